/*
 * Searches on a fresh Host, taps a row's play control, and then polls MusicService, the player
 * bar, the row labels and the notification posted under PLAYBACK_NOTIFICATION together, because
 * each of these updates separately. Notification actions are fired by sending their
 * PendingIntents. Queues reach the service through the media controller as a bundle of
 * MediaItemInfo items plus a start index. Other tests build MediaItemInfo and MediaQueue directly
 * to check title splitting, the choice between a local file and a server URI, and the removal of
 * the current item.
 */
package com.valvoria.mus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The id under which the playback notification is looked up in the notification manager.
     */
    private static final int PLAYBACK_NOTIFICATION = 3;

    /**
     * host, activity and list are set only by search(), which every UI test calls first.
     */
    private Host host;
    private MainActivity activity;
    private RecyclerView list;

    @Test
    public void playingAnItemShowsItAndASecondTapMovesPlayback() {
        search("rain", "Morning Rain Piano");
        // The wait covers the service, the bar, the label turning to "Pause" and the notification,
        // since each changes on its own.
        tapPlay(0);
        assertTrue(host.until(() -> playing("Morning Rain Piano") && barShows("Morning Rain Piano")
                && "Pause".equals(playLabel(0)) && notification() != null, 10000));
        Notification shown = notification();
        assertEquals("Morning Rain Piano", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Quiet Keys", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(actionTitles(shown).containsAll(Arrays.asList("Download", "Close")));

        // Tapping a second row moves playback to it, and the first row's label must return to
        // "Play", so only one row shows "Pause".
        tapPlay(1);
        assertTrue(host.until(() -> playing("Evening Rain Guitar") && barShows("Evening Rain Guitar")
                && "Pause".equals(playLabel(1)) && "Play".equals(playLabel(0)), 10000));
        assertEquals("Evening Rain Guitar", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the song ends: the queue's position follows the player to the next item
        for (int task = 0; task < 20 && service().getPlayer().t() == 1; task++) shadowOf(Looper.getMainLooper()).runToNextTask();
        assertTrue(host.until(() -> playing("Rain on the Roof Jazz") && barShows("Rain on the Roof Jazz"), 10000));

        tapPlay(2);
        // The third row holds the item now playing, and tapping it turns its label back to "Play".
        assertTrue(host.until(() -> !service().getPlayer().n() && "Play".equals(playLabel(2)), 5000));

        // The wait needs the idle state, no notification and the bar hidden together.
        send(notification(), "Close");
        assertTrue(host.until(() -> service().getPlayer().l() == Player.STATE_IDLE && notification() == null
                && activity.findViewById(R.id.iawaoftenvolume).getVisibility() != View.VISIBLE, 5000));
    }

    @Test
    public void anItemTheServerRefusesIsSkipped() {
        search("broken song", "Mountain Song Folk");
        // the refused item is the last: playback goes on from the first item left
        tapPlay(1);
        assertTrue(host.until(() -> playing("Mountain Song Folk") && service().mediaSource.e() == 1, 10000));

        DownloadItem broken = item("Broken Link Song", "a3b4c5d6e7f"), mountain = item("Mountain Song Folk", "b8c9d0e1f2a");
        // nothing left to play: the player stops
        sendQueue(0, broken);
        assertTrue(host.until(() -> service().getPlayer().l() == Player.STATE_IDLE && service().getCurrentItem() == null
                && notification() == null, 10000));

        // an item follows the refused one: it takes the refused one's place
        sendQueue(1, mountain, broken, item("Valley Morning Folk", "c9d0e1f2a3b"));
        assertTrue(host.until(() -> playing("Valley Morning Folk") && service().mediaSource.e() == 2
                && service().getPlayer().t() == 1, 10000));
    }

    @Test
    public void queuesAreBuiltFromItemsAndDownloadedFiles() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // "Quiet Keys - Morning Rain Piano" splits at " - " into the artist "Quiet Keys" and the
        // track "Morning Rain Piano". The relative "watch?v=" link is resolved against localhost
        // on Host.PORT.
        DownloadItem split = new DownloadItem(context, "Quiet Keys - Morning Rain Piano", "Quiet Keys", "", "watch?v=a1b2c3d4e5f", "a1b2c3d4e5f", false, false);
        MusicService.MediaItemInfo info = new MusicService.MediaItemInfo(split, context);
        assertEquals("Morning Rain Piano", info.trackTitle);
        assertEquals("Quiet Keys", info.artistName);
        assertEquals(Uri.parse("http://localhost:" + Host.PORT + "/watch?v=a1b2c3d4e5f"), info.getUri());
        // "A - B - C" has two separators, so no split is made and trackTitle stays null.
        assertNull(new MusicService.MediaItemInfo(new DownloadItem(context, "A - B - C", "", "", "watch?v=x", "x", false, false), context).trackTitle);

        // a downloaded item plays its file while the file is there, else it streams
        File song = new File(context.getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // 2048 bytes are written only so that the file exists; its content is never played.
            out.write(new byte[2048]);
        }
        // Registering the path under "localsong" lets a downloaded item with that id resolve to
        // the file.
        DownloadManager.getInstance(context).addDownload("localsong", song.getAbsolutePath(), "Local Song", 0);
        DownloadItem downloaded = new DownloadItem(context, "Local Song", "", "", "http://localhost/watch?v=localsong", "localsong", true, false);
        assertEquals(Uri.fromFile(song), new MusicService.MediaItemInfo(downloaded, context).getUri());
        // The same id with the downloaded flag false streams from its link, even though the file
        // exists.
        DownloadItem notDownloaded = new DownloadItem(context, "Local Song", "", "", "http://localhost/watch?v=localsong", "localsong", false, false);
        assertEquals(Uri.parse("http://localhost/watch?v=localsong"), new MusicService.MediaItemInfo(notDownloaded, context).getUri());
        // Cleared here so later tests in this JVM find no record under "localsong".
        DownloadManager.getInstance(context).clearPath("localsong", 0);

        FileItem gone = new FileItem("Quiet Keys - Morning Rain Piano", new File(context.getFilesDir(), "gone.mp3").getPath(), "a1b2c3d4e5f");
        // A FileItem whose path no longer exists falls back to the server URL "/media/<id>.mp3"
        // built from its id.
        assertEquals(Uri.parse("http://localhost:" + Host.PORT + "/media/a1b2c3d4e5f.mp3"), new MusicService.MediaItemInfo(gone, context).getUri());
        assertEquals(Uri.fromFile(song), new MusicService.MediaItemInfo(new FileItem("Local Song", song.getPath(), "localsong"), context).getUri());

        // removing the current item lets the next slide into its place; removing the last leaves none
        MusicService.MediaQueue queue = new MusicService.MediaQueue(new ArrayList<>(Arrays.asList(info, info, new MusicService.MediaItemInfo(downloaded, context))), 1);
        assertEquals(1, queue.removeCurrent());
        assertEquals("Local Song", queue.getCurrent().fullName);
        queue.removeCurrent();
        assertNull(queue.getCurrent());
    }

    @Test
    public void aDownloadedFilesListPlaysWithTheTitleSplit() {
        search("rain", "Morning Rain Piano");
        // the drawer hands its files over; this one is no longer on disk and streams
        FileItem file = new FileItem("Quiet Keys - Morning Rain Piano", new File(activity.getFilesDir(), "gone.mp3").getPath(), "a1b2c3d4e5f");
        // onPlayFiles takes the files and a start position; the file is missing on disk, so the
        // item streams.
        activity.onPlayFiles(new ArrayList<>(Arrays.asList(file)), 0);
        // playing() compares fullName, which for a file is the unsplit name, while the
        // notification shows the split parts.
        assertTrue(host.until(() -> playing("Quiet Keys - Morning Rain Piano") && notification() != null, 10000));
        Notification shown = notification();
        assertEquals("Morning Rain Piano", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Quiet Keys", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // no track behind a file: nothing to download
        assertFalse(actionTitles(shown).contains("Download"));
    }

    @Test
    public void shuffleAndRepeatChangesAreStoredAndToastedOnce() {
        search("rain", "Morning Rain Piano");
        // the stored defaults are the player's: no mode is announced at start
        assertFalse(ShadowToast.showedToast("Repeat all") || ShadowToast.showedToast("Shuffle off"));
        // Toasts are counted from here so that each click must add exactly one toast.
        int shown = ShadowToast.shownToastCount();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // The controls are labelled with their current mode, so clicking "Shuffle off" turns
        // shuffle on.
        click("Shuffle off");
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("shuffle", false));
        service().b(true);
        // The direct call on the service adds no toast, since the count stays one above the start.
        assertEquals(shown + 1, ShadowToast.shownToastCount());

        String[] toasts = {"Repeat off", "Repeat one", "Repeat all"};
        String label = "Repeat all";
        // Clicking the label from "Repeat all" cycles through off, one and all. The toast names
        // the new mode, and repeat_mode is stored as 0, 1, 2 in turn.
        for (int mode = 0; mode < 3; mode++) {
            click(label);
            label = toasts[mode];
            assertEquals(label, ShadowToast.getTextOfLatestToast());
            assertEquals(mode, prefs.getInt("repeat_mode", -1));
        }
        click("Shuffle on");
        assertEquals("Shuffle off", ShadowToast.getTextOfLatestToast());
        // Five toasts: shuffle on, three repeat changes, then shuffle off.
        assertEquals(shown + 5, ShadowToast.shownToastCount());

        // a service started later takes the stored modes over without a toast
        click("Shuffle off");
        click("Repeat all");
        // Trace: the two clicks above store shuffle true and repeat 0. A MusicService created
        // apart from the Host reads them at creation, and only those two clicks added toasts,
        // giving 7.
        MusicService restarted = Robolectric.buildService(MusicService.class).create().get();
        assertTrue(restarted.getPlayer().getShuffleModeEnabled());
        assertEquals(Player.REPEAT_MODE_OFF, restarted.getPlayer().getRepeatMode());
        assertEquals(shown + 7, ShadowToast.shownToastCount());
    }

    @Test
    public void focusLossPausesPerTheSetting() {
        search("rain", "Morning Rain Piano");
        tapPlay(0);
        assertTrue(host.until(() -> playing("Morning Rain Piano"), 10000));
        MusicService service = service();
        Player player = service.getPlayer();

        // With pause_on_focus_loss unset, a transient loss pauses and regaining focus resumes.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.n());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.n());

        // commit() writes synchronously, so the next focus change already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pause_on_focus_loss", false).commit();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // With the setting false, neither a transient nor a lasting loss pauses playback.
        assertTrue(player.n());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pause_on_focus_loss", true).commit();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.n());
        // a lasting loss is not undone by regaining focus
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.n());
    }

    @Test
    public void theDownloadActionHandsTheStreamedLinkToDownloadService() {
        search("ocean", "Ocean Waves Ambient");
        DownloadManager downloads = DownloadManager.getInstance(activity);
        // Clearing first makes the download begin from nothing, even if an earlier run left a
        // record under this id.
        downloads.clearPath("a7b8c9d0e1f", 0);
        try {
            downloadCurrent(downloads);
        } finally {
            // the record outlives the test (one DownloadManager per class loader)
            downloads.clearPath("a7b8c9d0e1f", 0);
        }
    }

    private void downloadCurrent(DownloadManager downloads) {
        tapPlay(0);
        assertTrue(host.until(() -> playing("Ocean Waves Ambient") && notification() != null, 10000));

        send(notification(), "Download");
        // Idling runs the action so that its DownloadService start is queued. Peeking leaves the
        // start in the queue for until() to deliver below.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host.app).peekNextStartedService();
        assertNotNull(started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        DownloadItem track = (DownloadItem) started.getSerializableExtra("task");
        assertEquals("a7b8c9d0e1f", track.url);
        assertEquals("http://localhost:" + Host.PORT + "/watch?v=a7b8c9d0e1f", track.downloadUrl);
        assertEquals(0, started.getIntExtra("type", -1));
        // type and flag are pinned to the exact values the service is started with.
        assertEquals(3, started.getIntExtra("flag", -1));
        // while it starts, the action is not offered twice
        assertFalse(actionTitles(notification()).contains("Download"));

        // The download runs only after until() delivers the queued start. The file must then exist
        // and be longer than 1000 bytes.
        assertTrue(host.until(() -> downloads.isDownloaded("a7b8c9d0e1f", 0), 15000));
        assertTrue(new File(downloads.getPath("a7b8c9d0e1f", 0)).length() > 1000);
        assertTrue(host.until(() -> "Open".equals(label(0, R.id.rulersfiveraffles)), 5000));
        service().getPlayer().a(false);
        // After the call on the player, the notification is polled until Download stays gone for
        // the downloaded item while Close remains.
        assertTrue(host.until(() -> notification() != null && !actionTitles(notification()).contains("Download")
                && actionTitles(notification()).contains("Close"), 5000));
    }

    private void search(String query, String firstTitle) {
        host = new Host();
        activity = host.launch(new Intent(Intent.ACTION_MAIN));
        list = activity.findViewById(R.id.academymakingthesesmallresi);
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", query));
        // Waiting for the expected first title also waits out the default list, whose rows would
        // otherwise satisfy the child count alone.
        assertTrue(host.until(() -> MediaControllerCompat.getMediaController(activity) != null && list.getChildCount() > 0
                && firstTitle.equals(label(0, R.id.railwaymedangindiesemergedkementerian)), 10000));
    }

    private MusicService service() {
        return (MusicService) host.service(MusicService.class);
    }

    private boolean playing(String title) {
        MusicService service = service();
        // A matching title is not enough: the service must report playing, and the player must be
        // in STATE_READY with a current item.
        return service.isPlaying() && service.getPlayer().l() == Player.STATE_READY
                && service.getCurrentItem() != null && title.equals(service.getCurrentItem().fullName);
    }

    private boolean barShows(String title) {
        TextView titleView = activity.findViewById(R.id.disambiguationlocationfigurebusiness);
        // contentEquals compares whatever CharSequence the bar's title view holds.
        return activity.findViewById(R.id.iawaoftenvolume).getVisibility() == View.VISIBLE && title.contentEquals(titleView.getText());
    }

    private void tapPlay(int row) {
        list.getChildAt(row).findViewById(R.id.beinginfrastructurehonshuarrivedends).performClick();
    }

    private String playLabel(int row) {
        return label(row, R.id.beinginfrastructurehonshuarrivedends);
    }

    private String label(int row, int id) {
        View rowView = list.getChildAt(row);
        // Returns null when the row is not laid out, so a polled condition on a missing row stays
        // false instead of throwing.
        return rowView == null ? null : ((TextView) rowView.findViewById(id)).getText().toString();
    }

    private DownloadItem item(String title, String id) {
        // Items are built with the localhost watch link on Host.PORT, and neither flag is set.
        return new DownloadItem(activity, title, "", "", "http://localhost:" + Host.PORT + "/watch?v=" + id, id, false, false);
    }

    private void sendQueue(int index, DownloadItem... items) {
        ArrayList<MusicService.MediaItemInfo> infos = new ArrayList<>();
        for (DownloadItem item : items) infos.add(new MusicService.MediaItemInfo(item, activity));
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", infos);
        bundle.putInt("index", index);
        // The bundle with the keys "task" and "index" is passed through the activity's media
        // controller together with the string "index".
        MediaControllerCompat.getMediaController(activity).a().a("index", bundle);
    }

    private void click(String label) {
        // Only views inside the view with this id are searched, so labels elsewhere in the
        // activity cannot match.
        View view = find(activity.findViewById(R.id.increasedpossibleprovincespolitical), label);
        assertNotNull(label, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String label) {
        // Exact text match, depth-first, with hidden views included.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under PLAYBACK_NOTIFICATION.
        return shadowOf(manager).getNotification(PLAYBACK_NOTIFICATION);
    }

    private static ArrayList<String> actionTitles(Notification notification) {
        ArrayList<String> titles = new ArrayList<>();
        // A notification without actions gives an empty list.
        if (notification.actions != null) for (Notification.Action action : notification.actions) titles.add(String.valueOf(action.title));
        return titles;
    }

    private static void send(Notification notification, String title) {
        // Every action with a matching title is sent; a title that matches nothing sends nothing
        // and raises no error.
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                try {
                    action.actionIntent.send();
                } catch (Exception e) {
                    // A failed send becomes an AssertionError, so it fails the test.
                    throw new AssertionError(e);
                }
            }
        }
    }
}
