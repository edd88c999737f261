/*
 * Runs MainActivity and the update classes under Robolectric against a local server whose update
 * answer is set through server.update.* system properties, which each test clears in finally so
 * the others see no update. The UI tests first go through launchAndAllowStorage, which denies
 * storage access, answers the permission dialog and feeds the system's reply back to the activity.
 * The update assertions follow after that. The other tests drive UpdateChecker, BackupWriter and
 * FileDownloader directly and wait through host.until for their listener callbacks. Dialogs and
 * buttons are found with MenuTest's helpers, using texts from resources.
 */
package com.valvoria.mus;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import static com.valvoria.mus.MenuTest.click;
import static com.valvoria.mus.MenuTest.prefs;
import static com.valvoria.mus.MenuTest.s;
import static com.valvoria.mus.MenuTest.shown;
import static com.valvoria.mus.MenuTest.started;
import static com.valvoria.mus.MenuTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check, APK download and install, retry, hand-over; backup and storage permission. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Both storage permissions, in the same order as the two results in the permission answer;
     * launchAndAllowStorage denies them together and grants them together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void updateAfterStoragePermissionInstallsDownloadedApk() throws Exception {
        // Version 999 is taken to be newer than the app's own, so the check reports an update.
        System.setProperty("server.update.version", "999");
        try {
            Host host = new Host();
            MainActivity a = launchAndAllowStorage(host, true);
            assertTrue(host.until(() -> shown(s(R.string.ProgramsDependentSekharipuram)) != null, 10000));
            // The update dialog first backs up the settings.
            File dir = MainActivity.getStorageDir(a);
            // The resource string is appended straight to dir, not joined as a child, so the path
            // works only if that string begins with a separator.
            assertTrue(host.until(() -> new File(dir + s(R.string.BaweanLutungKroefConflicts)).exists(), 5000));

            // Installs are not yet allowed, so the button opens the unknown-app-sources settings
            // for a result instead of installing.
            click(shown(s(R.string.ProgramsDependentSekharipuram)).getWindow().getDecorView(), s(R.string.ThemselvesCitedPasisirWarty));
            Intent allow = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
            // Allowed before RESULT_OK is delivered, so the activity sees the permission when it
            // handles the result.
            shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(a).receiveResult(allow, Activity.RESULT_OK, null);

            // The started intent is read only after the activity finishes, because the install is
            // started at that point.
            assertTrue(host.until(a::isFinishing, 10000));
            Intent install = started(host);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(s(R.string.MainlyBelitungPasisirUntilManimekalai), install.getType());
            File apk = new File(dir, s(R.string.CoordinatesThirtyeightSaidEvidencePatrick));
            // The APK is handed over as FileUriProvider's URI for the file in the storage folder.
            assertEquals(FileUriProvider.getUri(a, apk), install.getData());
            // The saved file is a real zip whose version.txt holds 999, so the download is the
            // file served for this update.
            try (ZipFile zip = new ZipFile(apk)) {
                assertEquals("999", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            System.clearProperty("server.update.version");
        }
    }

    @Test
    public void optionalUpdateOffersRetrySnackbar() {
        System.setProperty("server.update.version", "999");
        System.setProperty("server.update.optional", "true");
        try {
            Host host = new Host();
            MainActivity a = launchAndAllowStorage(host, false);
            // For an optional update the offer is a text in the activity's own views, and the
            // update dialog stays absent.
            assertTrue(host.until(() -> texts(a.getWindow().getDecorView()).contains(s(R.string.HenceJeanBanten)), 10000));
            assertNull(shown(s(R.string.ProgramsDependentSekharipuram)));
            // Installs are allowed before the click, so the retry leads straight to the install
            // intent, with no settings screen.
            shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
            click(a.getWindow().getDecorView(), s(R.string.RamaCooperationReceiveFailureAgain));
            assertTrue(host.until(a::isFinishing, 10000));
            assertEquals(s(R.string.MainlyBelitungPasisirUntilManimekalai), started(host).getType());
        } finally {
            System.clearProperty("server.update.version");
            System.clearProperty("server.update.optional");
        }
    }

    @Test
    public void updateNamingAnotherInstalledAppHandsOver() {
        System.setProperty("server.update.version", "999");
        System.setProperty("server.update.package", "com.other.player");
        try {
            Host host = new Host();
            // host.install registers the named package and returns the component that the
            // hand-over intent must target.
            ComponentName main = host.install("com.other.player");

            MainActivity a = launchAndAllowStorage(host, false);
            assertTrue(host.until(a::isFinishing, 10000));
            Intent handOver = started(host);
            assertEquals(main, handOver.getComponent());
            // The other app hears where it was started from.
            assertTrue(handOver.getStringExtra(s(R.string.InfluentialBusinessDel)).endsWith(a.getPackageName()));
        } finally {
            System.clearProperty("server.update.version");
            System.clearProperty("server.update.package");
        }
    }

    @Test
    public void updateCheckerReportsRouterOnlyForNewerVersion() {
        Host host = new Host();
        AtomicReference<String> heard = new AtomicReference<>();
        // The four arguments are joined into one string, so each case is a single comparison.
        UpdateChecker.Listener listener = (router, update, install, link) -> heard.set(router + " " + update + " " + install + " " + link);
        new UpdateChecker(host.app, listener).check();
        assertTrue(host.until(() -> heard.get() != null, 10000));
        // With no update the router is null, both flags are false and the link is empty, which
        // leaves the trailing space.
        assertEquals("null false false ", heard.get());

        System.setProperty("server.update.version", "999");
        System.setProperty("server.update.store", "true");
        try {
            heard.set(null);
            new UpdateChecker(host.app, listener).check();
            assertTrue(host.until(() -> heard.get() != null, 10000));
            // With version 999 and the store flag, the router is this app's own package, update is
            // true, install is false, and the link is the server's /apk path.
            assertEquals(host.app.getPackageName() + " true false http://localhost:" + Host.PORT + "/apk", heard.get());
        } finally {
            System.clearProperty("server.update.version");
            System.clearProperty("server.update.store");
        }
    }

    @Test
    public void backupKeepsSettingsAndExistingDownloadsOnly() throws Exception {
        Host host = new Host();
        File dir = MainActivity.getStorageDir(host.app);
        File song = new File(dir, "kept.mp3");
        Files.write(song.toPath(), new byte[10]);
        DownloadManager downloads = DownloadManager.getInstance(host.app);
        // One download whose file exists and one whose file was never written; the backup must
        // keep only the first.
        downloads.addDownload("backup-kept", song.getPath(), "Kept", 0);
        downloads.addDownload("backup-gone", new File(dir, "gone.mp3").getPath(), "Gone", 0);
        // A boolean that must reach the backup and a string naming another app's package that must
        // be left out of it.
        prefs().edit().putBoolean(s(R.string.IndependentOrderProvide), true)
                .putString(s(R.string.HighlandDiversityStrongly), "com.other.player").apply();

        // A one-element array, so the anonymous listener can set a flag that the lambda below
        // reads.
        boolean[] finished = new boolean[1];
        new BackupWriter(host.app, new BackupWriter.BackupListener() {
            public void onBackupStart() {}
            public void onBackupFinished() { finished[0] = true; }
        }).backup();
        assertTrue(host.until(() -> finished[0], 10000));

        // The same path form as in the update test: the storage dir with the resource string
        // appended.
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(new File(dir + s(R.string.BaweanLutungKroefConflicts)).toPath()), StandardCharsets.UTF_8));
        JSONObject settings = backup.getJSONObject(s(R.string.ConstitutionMentionedThe));
        assertTrue(settings.getBoolean(s(R.string.IndependentOrderProvide)));
        assertFalse(settings.has(s(R.string.HighlandDiversityStrongly)));
        // The songs are checked on the array's JSON text, so the id and the file name only need to
        // appear somewhere in it.
        String songs = backup.getJSONArray(s(R.string.FurtherCoordinatedPromoted)).toString();
        assertTrue(songs.contains("backup-kept") && songs.contains(song.getName()));
        assertFalse(songs.contains("backup-gone"));
    }

    @Test
    public void apkDownloadFallsBackOn404AndReportsFailure() {
        Host host = new Host();
        AtomicReference<Object> result = new AtomicReference<>();
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            public void onStarted() {}
            public void onProgress(int percent) {}
            public void onDownloaded(File file) { result.set(file); }
            public void onFailed() { result.set("failed"); }
        };
        // A missing file on the server: the download falls back to the APK link from the resources.
        new FileDownloader(host.app, "http://localhost:" + Host.PORT + "/missing.apk", listener).execute();
        assertTrue(host.until(() -> result.get() != null, 10000));
        assertTrue(((File) result.get()).length() > 0);

        result.set(null);
        // An unreachable port ends in onFailed, which the listener records as the string "failed".
        new FileDownloader(host.app, "http://localhost:1/app.apk", listener).execute();
        assertTrue(host.until(() -> result.get() != null, 10000));
        assertEquals("failed", result.get());
    }

    // Launches without storage access: the permission dialog asks, a refusal asks again, then access is given.
    private static MainActivity launchAndAllowStorage(Host host, boolean refuseFirst) {
        // Denied before launch, so the activity has to ask. Access is granted only at the pass
        // with ask == 1.
        shadowOf(host.app).denyPermissions(STORAGE);
        MainActivity a = host.launch(new Intent(Intent.ACTION_MAIN));
        // With refuseFirst the loop runs ask 0 (a refusal) and then ask 1 (the grant); otherwise
        // it runs only the grant pass.
        for (int ask = refuseFirst ? 0 : 1; ask < 2; ask++) {
            assertNotNull(shown(s(R.string.IncomesUniversityRegimePlain)));
            click(shown(s(R.string.IncomesUniversityRegimePlain)).getWindow().getDecorView(), s(R.string.BritainReferenceseditPdf));
            // The request must carry code 133, the same code that the answer below is dispatched
            // with.
            assertEquals(133, shadowOf(a).getLastRequestedPermission().requestCode);
            // The dialog closes on the click, so on a second pass the check at the top shows it
            // was shown again after the refusal.
            assertNull(shown(s(R.string.IncomesUniversityRegimePlain)));
            // Granted in the shadow before the answer is dispatched, so a permission check made
            // while handling it sees the grant.
            if (ask == 1) shadowOf(host.app).grantPermissions(STORAGE);
            // The system's answer, as it reaches the activity.
            int result = ask == 1 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
            // Robolectric routes the permission result as an activity result under the
            // requestPermissions who-string, with names and results in the extras.
            shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 133, Activity.RESULT_OK, answer);
        }
        return a;
    }
}
