/*
 * Tests the result rows and drawers for files that are already on disk. seed writes a file into
 * the storage folder and records it in DownloadManager before app.open launches the activity on
 * the same Host, so the activity starts with those downloads known. DownloadTest's helpers are
 * reused through the app field, whose host must be set before seed and open are called. The checks
 * cover opening files through FileUriProvider URIs, the details dialog, a file that has gone
 * missing, playback through MusicService and deleting from a drawer.
 */
package com.valvoria.mus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Item ids of the three seeded files.
     */
    static final String RAIN = DownloadTest.RAIN, GUITAR = "b2c3d4e5f6a", JAZZ = "c3d4e5f6a7b";
    /**
     * A plain DownloadTest instance used only for its helpers; each test sets its host first.
     */
    private final DownloadTest app = new DownloadTest();

    /** A downloaded file as DownloadService leaves it: in the storage folder and in the record (10 s long at the player's 128 kbit/s). */
    File seed(String id, String title, int type) throws Exception {
        // Type 0 gets .mp3 and any other type .mp4.
        File file = new File(MainActivity.getStorageDir(app.host.app), title + (type == 0 ? ".mp3" : ".mp4"));
        // 160000 zero bytes at 128 kbit/s, that is 16000 bytes a second, last 10 s.
        Files.write(file.toPath(), new byte[160000]);
        DownloadManager.getInstance(app.host.app).addDownload(id, file.getAbsolutePath(), title, type);
        return file;
    }

    Intent nextStarted() {
        // Robolectric records started activities; each call takes the next one, and the test fails
        // if there is none.
        Intent started = shadowOf(app.host.app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    NavigationDrawerFragment drawer(int id) {
        return (NavigationDrawerFragment) app.activity.getSupportFragmentManager().findFragmentById(id);
    }

    static String name(NavigationDrawerFragment drawer, int row) {
        // A drawer row's first child is its name label; child 2 is the delete button used below.
        return ((TextView) ((ViewGroup) drawer.recyclerView.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    void menu(int id) {
        // Passes the toolbar's menu item to onOptionsItemSelected, as a tap on it would.
        app.activity.onOptionsItemSelected(((android.widget.Toolbar) app.activity.findViewById(R.id.mendutfewcontrastthither)).getMenu().findItem(id));
    }

    @Test
    public void downloadedRowOpensItsFileShowsItsDetailsAndOpensItsLink() throws Exception {
        app.host = new Host();
        File song = seed(RAIN, "Morning Rain Piano", 0);
        app.open("rain", "Morning Rain Piano");
        // The seeded record makes the row show "Open" without any download.
        assertEquals("Open", app.label(0, DownloadTest.AUDIO));

        app.tap(0, DownloadTest.AUDIO);
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("audio/*", viewer.getType());
        assertEquals(FileUriProvider.getUri(app.activity, song), viewer.getData());
        // The viewer gets read permission on the content URI, since the file is opened through
        // FileUriProvider.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The counts arrive from the server after the list.
        assertTrue(app.host.until(() -> !app.item(0).likeCount.isEmpty(), 10000));
        app.tap(0, R.id.thusidentifyshintasupportsymbols);
        // The details dialog lists title, counts and both file paths, with the video slot reported
        // as not downloaded.
        assertEquals("Title: Morning Rain Piano\nViews: 120,400\nLikes: 3,100\nSong file: " + song.getAbsolutePath() + "\nVideo file: Not downloaded",
                message(ShadowAlertDialog.getLatestAlertDialog()));

        app.tap(0, R.id.thosekompasmembershipaltersminang);
        // The link button opens the watch page for the item id on the local server.
        assertEquals(Uri.parse("http://localhost:" + Host.PORT + "/watch?v=" + RAIN), nextStarted().getData());
    }

    @Test
    public void openingAFileThatIsGoneClearsItsRecordAndOffersTheDownloadAgain() throws Exception {
        app.host = new Host();
        File song = seed(RAIN, "Morning Rain Piano", 0);
        app.open("rain", "Morning Rain Piano");
        assertTrue(song.delete());

        app.tap(0, DownloadTest.AUDIO);
        // Opening a missing file starts no viewer; instead the record is cleared, the button goes
        // back to "Audio" and the left drawer empties.
        assertNull(shadowOf(app.host.app).getNextStartedActivity());
        assertEquals("Audio", app.label(0, DownloadTest.AUDIO));
        assertNull(DownloadManager.getInstance(app.activity).getPath(RAIN, 0));
        assertEquals(0, drawer(R.id.wallaceprofileecosystemsarea).getAdapter().getItemCount());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog downloads the song again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.host.until(() -> app.label(0, DownloadTest.AUDIO).equals("Open"), 15000));
    }

    @Test
    public void drawersListTheFilesPlayDeleteAndOpenThem() throws Exception {
        app.host = new Host();
        File song = seed(RAIN, "Morning Rain Piano", 0);
        seed(GUITAR, "Evening Rain Guitar", 0);
        File video = seed(JAZZ, "Rain on the Roof Jazz", 1);
        app.open("rain", "Morning Rain Piano");

        NavigationDrawerFragment songs = drawer(R.id.wallaceprofileecosystemsarea), videos = drawer(R.id.surabayalongdistanceicelanddistant);
        menu(R.id.goldthoughwarexisted);
        assertTrue(songs.isDrawerOpen());
        // Only the two type 0 files are in the songs drawer; the video goes to the other one.
        assertEquals(2, songs.recyclerView.getChildCount());
        assertEquals("Evening Rain Guitar", name(songs, 0));
        assertEquals("Morning Rain Piano", name(songs, 1));

        // A tap plays the list from that file.
        songs.recyclerView.getChildAt(1).performClick();
        // The running MusicService instance is taken from the host.
        MusicService music = (MusicService) app.host.service(MusicService.class);
        assertTrue(app.host.until(() -> music.isPlaying() && music.getCurrentItem() != null && "Morning Rain Piano".equals(music.getCurrentItem().fullName), 10000));
        assertEquals(Uri.fromFile(song), music.getCurrentItem().getUri());
        TextView bar = app.activity.findViewById(R.id.disambiguationlocationfigurebusiness);
        // The playback bar shows the current file's name.
        assertTrue(app.host.until(() -> "Morning Rain Piano".contentEquals(bar.getText()), 5000));

        // Delete asks first, then leaves the list and the record.
        ((ViewGroup) songs.recyclerView.getChildAt(0)).getChildAt(2).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this file?", message(ask));
        // Nothing is removed before the dialog is confirmed.
        assertEquals(2, songs.recyclerView.getChildCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.host.until(() -> songs.recyclerView.getChildCount() == 1, 2000));
        assertEquals("Morning Rain Piano", name(songs, 0));
        // Deleting row 0 also clears GUITAR's record.
        assertNull(DownloadManager.getInstance(app.activity).getPath(GUITAR, 0));

        menu(R.id.savannamilitaryeastwestemigresfalls);
        assertTrue(videos.isDrawerOpen());
        assertEquals("Rain on the Roof Jazz", name(videos, 0));
        // A tap on a video row opens a viewer rather than playing it in MusicService.
        videos.recyclerView.getChildAt(0).performClick();
        Intent viewer = nextStarted();
        assertEquals("video/*", viewer.getType());
        assertEquals(FileUriProvider.getUri(app.activity, video), viewer.getData());
    }
}
