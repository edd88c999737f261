/*
 * Exercises the download flow end to end under Robolectric: each test launches MainActivity
 * through a Host, runs a search, taps a row's audio or video button and then checks the saved
 * file, the record in DownloadManager, the notification and the drawers. The helpers share the
 * host, activity and list fields that open sets, so open must run before label, tap, item or
 * downloads. The last tests call TokenCache, DownloadResultReceiver, DownloadManager and
 * DownloadItem directly on a fresh Host's application, with no activity. System properties set
 * around a block are cleared in finally so they never carry over into other tests.
 */
package com.valvoria.mus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * View ids of a result row's title label and its audio and video buttons, used with label and
     * tap.
     */
    static final int TITLE = R.id.railwaymedangindiesemergedkementerian, AUDIO = R.id.rulersfiveraffles, VIDEO = R.id.cartsnationjavanpurnamatourism;
    /**
     * RAIN is the item id behind the "rain" search's first row, as the getPath and notification
     * checks show; BROKEN only builds a media link that fails.
     */
    static final String RAIN = "a1b2c3d4e5f", BROKEN = "a3b4c5d6e7f";

    /**
     * Set by open, or beforehand by a caller that seeds files in the same application; activity
     * and list are replaced on every open.
     */
    Host host;
    MainActivity activity;
    RecyclerView list;

    /** Starts the app (on the host already made, if any) and searches query until row 0 shows firstTitle. */
    void open(String query, String firstTitle) {
        // Keeps a host the caller already made, so data seeded in its application is there when
        // the activity starts.
        host = host != null ? host : new Host();
        activity = host.launch(new Intent(Intent.ACTION_MAIN));
        list = activity.findViewById(R.id.academymakingthesesmallresi);
        // Waits for the first rows before sending the search, then for row 0 to show firstTitle,
        // so later taps hit the new results and not the earlier ones.
        assertTrue(host.until(() -> list.getChildCount() > 0, 10000));
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        assertTrue(host.until(() -> label(0, TITLE).equals(firstTitle), 10000));
    }

    String label(int row, int id) {
        // Gives an empty string while the row isn't laid out yet, so polling conditions just stay
        // false instead of throwing.
        return list.getChildCount() > row ? ((TextView) list.getChildAt(row).findViewById(id)).getText().toString() : "";
    }

    void tap(int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
    }

    /** The item behind a row (the row shows its title and buttons, not all of its state). */
    DownloadItem item(int row) {
        try {
            // Reads MainActivity's private adapter field by reflection; if that field is renamed,
            // every item() call throws IllegalStateException.
            Field field = MainActivity.class.getDeclaredField("adapter");
            field.setAccessible(true);
            return ((ResultsAdapter) field.get(activity)).getItemAt(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The download requests DownloadService was started with. */
    List<Intent> downloads() {
        List<Intent> downloads = new ArrayList<>();
        for (Intent started : host.startedServices) {
            // Only started service intents carrying a "task" extra count as download requests;
            // other started services are skipped.
            if (started.hasExtra("task")) downloads.add(started);
        }
        return downloads;
    }

    Notification notification(int id) {
        // Robolectric's shadow keeps posted notifications by id and gives null when none was
        // posted under that id.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    File storage(String name) {
        return new File(MainActivity.getStorageDir(activity), name);
    }

    @Test
    public void audioButtonSavesTheSongNotifiesAndListsItInTheLeftDrawer() throws Exception {
        open("rain", "Morning Rain Piano");
        tap(0, AUDIO);
        // The audio button turns to "Open" once the file is saved, while the video button keeps
        // "Video" since only type 0 was fetched.
        assertTrue(host.until(() -> label(0, AUDIO).equals("Open"), 15000));
        assertEquals("Video", label(0, VIDEO));

        File file = storage("Morning Rain Piano.mp3");
        // More than 1000 bytes shows real content was written, not an empty file.
        assertTrue(file.length() > 1000);
        assertEquals(file.getAbsolutePath(), DownloadManager.getInstance(activity).getPath(RAIN, 0));
        // The audio notification's id is the item id's hashCode; the video one adds 1000, as the
        // next test shows.
        Notification done = notification(RAIN.hashCode());
        assertEquals("Download finished, tap to open", done.extras.getString(Notification.EXTRA_TEXT));
        Intent viewer = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("audio/*", viewer.getType());
        // The notification opens the file through a content URI; reading it back must give exactly
        // the bytes on disk.
        try (InputStream in = activity.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        NavigationDrawerFragment left = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wallaceprofileecosystemsarea);
        assertEquals(file.getAbsolutePath(), left.getAdapter().items.get(0).path);
    }

    @Test
    public void videoButtonSavesTheVideoAndListsItInTheRightDrawer() throws Exception {
        open("rain", "Morning Rain Piano");
        // Row 1 is the second "rain" result, whose id is b2c3d4e5f6a in the checks below.
        tap(1, VIDEO);
        assertTrue(host.until(() -> label(1, VIDEO).equals("Open"), 15000));
        assertEquals("Audio", label(1, AUDIO));

        File file = storage("Evening Rain Guitar.mp4");
        // Bytes 4 to 8 of an MP4 file hold the "ftyp" box type, so this checks an MP4 container
        // was saved.
        assertEquals("ftyp", new String(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 4, 8), "US-ASCII"));
        assertEquals(file.getAbsolutePath(), DownloadManager.getInstance(activity).getPath("b2c3d4e5f6a", 1));
        // A video download fills only slot 1 of the record; slot 0 for audio stays empty.
        assertNull(DownloadManager.getInstance(activity).getPath("b2c3d4e5f6a", 0));
        // Adding 1000 keeps the video notification apart from an audio one for the same item.
        Notification done = notification("b2c3d4e5f6a".hashCode() + 1000);
        assertEquals("video/*", shadowOf(done.contentIntent).getSavedIntent().getType());
        NavigationDrawerFragment right = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.surabayalongdistanceicelanddistant);
        assertEquals("Evening Rain Guitar", right.getAdapter().items.get(0).name);
    }

    @Test
    public void refusedLinkRequestsMoveToTheNextTypeUntilNoneRemains() throws Exception {
        open("broken", "Broken Link Song");
        tap(0, AUDIO);
        assertTrue(host.until(() -> label(0, AUDIO).equals("Retry"), 15000));
        // link (2) answers 404, status (10) an empty reply, media (3) 404; then the row shows the last error.
        assertEquals(Arrays.asList(2, 10, 3), item(0).flags);
        assertEquals("This item is not available", item(0).statusNote);
        // No request type gave a link, so DownloadService was never started.
        assertTrue(downloads().isEmpty());
    }

    @Test
    public void failedTransferIsRetriedOnceThenGivenUpForTheNextRequestType() throws Exception {
        open("rain", "Morning Rain Piano");
        DownloadItem item = item(0);
        String failing = "http://localhost:" + Host.PORT + "/media/" + BROKEN + ".mp3";
        // As if the link request (type 2) had answered with a link the server then fails.
        activity.onLinkReceived(item, false, failing, 0, 2);
        assertTrue(host.until(() -> label(0, AUDIO).equals("Open"), 20000));

        List<String> links = new ArrayList<>();
        for (Intent started : downloads()) links.add(started.getStringExtra("link"));
        // The failing link is started twice, the first try and one retry, and only then the status
        // request's .m4a link, which succeeds.
        assertEquals(Arrays.asList(failing, failing, "http://localhost:" + Host.PORT + "/media/" + RAIN + ".m4a"), links);
        // flags lists the request types given up on; type 10, which succeeded, is not added.
        assertEquals(Arrays.asList(2), item.flags);
        // The status request's link (type 10) is saved under its own suffix.
        assertEquals(storage("Morning Rain Piano.m4a").getAbsolutePath(), DownloadManager.getInstance(activity).getPath(RAIN, 0));
        // downloadCount is back to 0 once all three transfers have ended.
        assertEquals(0, item.downloadCount);
    }

    @Test
    public void secondTapCancelsTheRunningDownload() throws Exception {
        open("rain", "Morning Rain Piano");
        // Slows the media reply so the transfer is still running when the second tap comes.
        System.setProperty("server.media.delay", "3000");
        try {
            tap(0, AUDIO);
            // The pattern needs a percentage of at least 1, e.g. "37%" matches but "0%" doesn't,
            // proving the transfer had started before it is cancelled.
            assertTrue(host.until(() -> label(0, AUDIO).matches("[1-9]\\d*%"), 15000));
            tap(0, AUDIO);
            assertTrue(host.until(() -> label(0, AUDIO).equals("Audio"), 2000));
            assertEquals("Download cancelled", item(0).statusNote);
            // Pumps 4000 ms, longer than the 3000 ms delay, so a transfer that ignored the cancel
            // would have finished before the checks below.
            host.pump(4000);
        } finally {
            System.clearProperty("server.media.delay");
        }
        assertEquals("Audio", label(0, AUDIO));
        assertNull(DownloadManager.getInstance(activity).getPath(RAIN, 0));
        // A cancelled download leaves neither a record nor a finished notification.
        assertNull(notification(RAIN.hashCode()));
    }

    @Test
    public void postProcessingTagsTheSavedSongs() throws Exception {
        open("rain", "Morning Rain Piano");
        // The preferences are written before the taps so the post-processing of both downloads
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("write_tags", true).putBoolean("normalize_titles", true).apply();
        // Per the assertions below, this title is split into artist "Rain Band" and title "Morning
        // Rain Live": the tab, colon and double space are dropped.
        item(0).title = "Rain Band - Morning\tRain:  Live";
        // Row 1 skips the link request: the status request's link (type 10) gives an .m4a, which AudioTagWriter tags itself.
        item(1).addFlag(2);
        tap(0, AUDIO);
        tap(1, AUDIO);
        // Both rows download at once; the wait ends only when both buttons read Open.
        assertTrue(host.until(() -> label(0, AUDIO).equals("Open") && label(1, AUDIO).equals("Open"), 15000));
        File mp3 = new File(DownloadManager.getInstance(activity).getPath(RAIN, 0));
        File m4a = new File(DownloadManager.getInstance(activity).getPath("b2c3d4e5f6a", 0));
        assertEquals(storage("Evening Rain Guitar.m4a"), m4a);
        // Polls the tags because they may still be written after the buttons read Open.
        assertTrue(host.until(() -> "Morning Rain Live".equals(tag(mp3, FieldKey.TITLE)) && "Evening Rain Guitar".equals(tag(m4a, FieldKey.TITLE)), 10000));
        assertEquals("Rain Band", tag(mp3, FieldKey.ARTIST));
        // The .m4a row's title has no artist part, so its artist falls back to "Unknown", as the
        // album does for both files.
        assertEquals("Unknown", tag(m4a, FieldKey.ARTIST));
        for (File file : new File[]{mp3, m4a}) {
            assertEquals("Unknown", tag(file, FieldKey.ALBUM));
            assertTrue(AudioFileIO.read(file).getTag().getFirstArtwork().getBinaryData().length > 0);
        }
    }

    /**
     * Gives null when the file has no tag or can't be read yet, such as while it is still being
     * written, so polling conditions stay false.
     */
    static String tag(File file, FieldKey key) {
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            return tag == null ? null : tag.getFirst(key);
        } catch (Exception writing) {
            return null;
        }
    }

    @Test
    public void tokenIsReusedWithinItsHourKeptWhenARefreshFailsAndA401RetriesWithTheServersTime() throws Exception {
        // A fresh Host gives an application context without launching the activity.
        Context context = new Host().app;
        String token = TokenCache.fetchToken(context, RAIN);
        assertNotNull(token);
        // A second fetch within the hour returns the cached token unchanged.
        assertEquals(token, TokenCache.fetchToken(context, RAIN));

        // Backdates the stored token time by one hour so the next fetch tries a refresh.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("hashtime", System.currentTimeMillis() - 60 * 60 * 1000).apply();
        // a refresh the server refuses falls back to the token while it is under 118 minutes old
        assertEquals(token, TokenCache.fetchToken(context, "refused&id"));
        // With the server's time offset, the refresh must still end with a new token the link API
        // answers "ok" to, which the test name ties to a 401 retry using the server's time.
        System.setProperty("server.time.offset", "3600");
        try {
            String renewed = TokenCache.fetchToken(context, RAIN);
            assertNotNull(renewed);
            assertNotEquals(token, renewed);
            assertTrue(ApiClient.get("http://localhost:" + Host.PORT + "/api/link?id=" + RAIN + "&token=" + renewed).contains("\"ok\""));
        } finally {
            System.clearProperty("server.time.offset");
        }
    }

    @Test
    public void receiverTurnsEachCodeIntoItsListenerCall() {
        Context context = new Host().app;
        List<String> calls = new ArrayList<>();
        DownloadItem item = new DownloadItem(context, "Song", "", "", "", RAIN, false, false);
        File file = new File("song.mp3");
        DownloadResultReceiver receiver = new DownloadResultReceiver(new Handler(Looper.getMainLooper()), context, new DownloadResultReceiver.Listener() {
            public void onDownloadQueued(int id, int type, int flag) {
                calls.add("queued " + id + " " + type + " " + flag);
            }

            public void onDownloadError(int id, int type) {
                calls.add("error " + id + " " + type);
            }

            public void onDownloadResult(int id, DownloadItem track, boolean outOfSpace, int type, int flag) {
                calls.add("result " + id + " " + (track == item) + " " + outOfSpace + " " + type + " " + flag);
            }

            public void onDownloadProgress(int id, int progress, File saved, int type, DownloadItem track) {
                calls.add("progress " + id + " " + progress + " " + saved + " " + type + " " + (track == item));
            }

            public void onDownloadReset(int id, int type) {
                calls.add("reset " + id + " " + type);
            }
        });
        // One bundle holds every key any callback reads, so each code finds its fields in it.
        Bundle data = new Bundle();
        data.putInt("id", 7);
        data.putInt("type", 1);
        data.putInt("flag", 10);
        data.putBoolean("out_of_space", true);
        data.putSerializable("track", item);
        data.putInt("progress", 40);
        data.putSerializable("file", file);
        data.putSerializable("task", item);
        // By the assertion below, 8366, 8322, 8333, 8344 and 8377 reach queued, error, result,
        // progress and reset in that order, and code 1 reaches no listener call.
        for (int code : new int[]{8366, 8322, 8333, 8344, 8377, 1}) receiver.send(code, data);
        // The receiver's handler is on the main looper, so the deliveries run only when it is
        // idled here.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("queued 7 1 10", "error 7 1", "result 7 true true 1 10", "progress 7 40 song.mp3 1 true", "reset 7 1"), calls);
    }

    @Test
    public void recordKeepsOnePathPerUrlAndType() {
        DownloadManager record = DownloadManager.getInstance(new Host().app);
        record.addDownload("u1", "/a/one.mp3", "One", 0);
        record.addDownload("u1", "/a/one.mp4", "One", 1);
        record.addDownload("u2", "/a/two.mp3", "Two", 0);
        // A second path for u1 and type 0 replaces the first instead of adding a row.
        record.addDownload("u1", "/a/one (1).mp3", "One", 0);
        assertEquals("/a/one (1).mp3", record.getPath("u1", 0));
        assertEquals("/a/one.mp4", record.getPath("u1", 1));
        // getItems(0) lists only type 0 entries, one per url, in this order.
        assertEquals(Arrays.asList("/a/one (1).mp3", "/a/two.mp3"), paths(record.getItems(0)));
        // clearPath removes only that type; u1's video entry stays.
        record.clearPath("u1", 0);
        assertFalse(record.isDownloaded("u1", 0));
        assertTrue(record.isDownloaded("u1", 1));
        assertEquals(Arrays.asList("/a/two.mp3"), paths(record.getItems(0)));
    }

    static List<String> paths(List<FileItem> items) {
        List<String> paths = new ArrayList<>();
        for (FileItem item : items) paths.add(item.path);
        return paths;
    }

    @Test
    public void dateLabelShowsTheDurationOrTheRowsOwnText() {
        Context context = new Host().app;
        DownloadItem item = new DownloadItem(context, "Song", "", "", "", RAIN, false, false);
        // With no duration set the label is "0:00".
        assertEquals("0:00", item.getDurationLabel(context));
        item.setDurationText("3:05");
        assertEquals("3:05", item.getDurationLabel(context));
        item.durationMillis = 65 * 1000;
        // durationMillis wins over the text: 65 s gives "01:05", and 3725 s, that is 1 h 2 min 5
        // s, gives "01:02:05".
        assertEquals("01:05", item.getDurationLabel(context));
        item.durationMillis = 3725 * 1000;
        assertEquals("01:02:05", item.getDurationLabel(context));
    }
}
