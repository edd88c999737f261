/*
 * Sets up a Robolectric test process in which the app can run as if the system were present. The
 * constructor starts the local replacement server once per JVM, clears the download record, grants
 * storage permissions and registers MusicService's binder for both the media-browser intent and
 * the plain bind intent, so an activity can connect as soon as it launches. Services are created
 * on first use and cached per class. until() is the loop every test waits in: it idles the main
 * looper, hands each queued start to the cached service, and polls a condition until a wall-clock
 * deadline.
 */
package com.valvoria.mus;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the launcher and the tests: runs the replacement server, creates the
 * services the app starts or binds, and runs the main looper while the app's threads work.
 */
final class Host {
    /**
     * The port comes from the system property server.port and defaults to 8089; PlaybackTest
     * builds its expected stream URLs from this same value.
     */
    static final int PORT = Integer.getInteger("server.port", 8089);

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one instance per service class for the Host's lifetime, so delivered starts and the
     * bound MusicService reach the same object.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Counts every start that until() delivers, so each onStartCommand gets a distinct, rising id
     * beginning at 1.
     */
    private int startId;
    /** The service starts delivered so far, in order. */
    final java.util.List<Intent> startedServices = new java.util.ArrayList<>();
    /** The last launched activity's lifecycle. */
    ActivityController<MainActivity> controller;

    Host() {
        try {
            server.ReplacementServer.start(PORT);
        } catch (IOException alreadyRunning) {
            // started by an earlier test in this JVM
        }
        try {
            // Each test's application opens its own download record, as a new process would.
            java.lang.reflect.Field record = DownloadManager.class.getDeclaredField("instance");
            record.setAccessible(true);
            record.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // MusicService is created before any activity exists, so the binder given to bind requests
        // comes from the same instance that service() returns later.
        MusicService music = (MusicService) service(MusicService.class);
        ComponentName name = new ComponentName(app, MusicService.class);
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // Without this registration Robolectric has no service to answer bindService. Each intent
        // gets the binder that MusicService itself returns for it.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(browse, name, music.onBind(browse));
        Intent local = new Intent(app, MusicService.class);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(local, name, music.onBind(local));
    }

    Service service(Class<? extends Service> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return service;
    }

    MainActivity launch(Intent intent) {
        // setup() runs the activity through to resumed and visible. controller is overwritten on
        // each launch, so only the latest activity can be paused or destroyed through it.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        pump(500);
        return controller.get();
    }

    /** Installs another app with a launchable activity, and returns that activity. */
    ComponentName install(String packageName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo other = new PackageInfo();
        other.packageName = packageName;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = packageName;
        // Installing the package alone gives no launchable entry, so the activity and a
        // MAIN/LAUNCHER filter are added for intent resolution to find it.
        pm.installPackage(other);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** Runs the main looper and delivers started services for about ms milliseconds. */
    void pump(long ms) {
        // A condition that never holds makes until() run for the whole period and return false;
        // with ms of 0 it still makes one full pass.
        until(() -> false, ms);
    }

    /** Runs the main looper until done holds or ms milliseconds pass; returns done's last answer. */
    boolean until(BooleanSupplier done, long ms) {
        // The deadline uses wall-clock time because the app's background threads work in real
        // time; the main looper is only idled by hand.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper();
            Intent started;
            // Starts are drained before done is tested, and the looper is idled after each one, so
            // work a service posts, including further starts, is handled in the same pass.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                startedServices.add(started);
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                    // flags is always 0, and the one shared counter gives every delivery a new id,
                    // whichever service it goes to.
                    service(type).onStartCommand(started, 0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                ShadowLooper.idleMainLooper();
            }
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() >= end) return false;
            try {
                // The 20 ms sleep gives background threads time to post their results to the main
                // looper between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the time had run out.
                return false;
            }
        }
    }
}
