/*
 * Runs as a started service in which each start intent is either a completion request or a
 * download request. A completion request goes to completeTask. A download request sets up a
 * notification, reports 8366, picks a free output file and hands a DownloadTask to a new thread.
 * DownloadTask registers its task in tasks, updates the notification from progress callbacks,
 * broadcasts the finished file once and routes failures to handleError. handleError either gives
 * up through completeTask or takes the retry branch, and all paths share the notification id
 * track.id or track.id + 1000. tasks is the shared state, and its emptiness decides when the
 * service leaves the foreground or stops.
 */
package com.valvoria.mus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import app.shared.util.MediaScanner;
import app.shared.util.StringRes;
import app.shared.util.Track;

import c.h.h.i;
import c.h.h.m;

import d.e.a.c_2;
import d.e.a.g0.d_2;
import d.e.a.p;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLProtocolException;

/**
 * Background downloader. Each start intent either starts a track download on its own thread or
 * finishes a tracked one. Results go to the caller's ResultReceiver as codes 8366 (started), 8322
 * (retrying), 8333 (gave up) and 8377 (sent from completeTask).
 */
public class TrackDownloadService extends Service {
    /**
     * Holds the value from the most recent API 26+ start command and is assigned to f of each
     * later download notification.
     */
    public PendingIntent pendingIntent;
    /**
     * Keyed by track hash, with an extra string appended for mode 1. This lets both modes of one
     * track be held at once. run() and completeTask must build the key the same way.
     */
    public Map<String, d.e.a.a> tasks = Collections.synchronizedMap(new HashMap<>());

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is used only through start commands.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification before the service is destroyed.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later every start command puts the service in the foreground under
        // notification id 1, before any branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // pendingIntent is only assigned here. Below API 26 it stays null when later attached
            // to download notifications.
            this.pendingIntent = PendingIntent.getService(this, 0, new Intent(), 0);
            i builder = new i(this, StringRes.get(this, R.string.HavingBorobudurDel));
            builder.b(StringRes.get(this, R.string.ClassicalHotterEtymology));
            builder.f = pendingIntent;
            builder.a(0, 0, false);
            builder.P.icon = android.R.drawable.stat_sys_download_done;
            // Because id 1 is reused, each start command replaces the same foreground notification
            // instead of adding a new one.
            startForeground(1, builder.a());
        }

        // An intent with this extra only finishes a tracked task and returns. No download is
        // started.
        if (intent != null && intent.hasExtra(StringRes.get(this, R.string.BetterLowRemaining))) {
            // Missing extras leave mode and trackId at 0 and the receiver null. completeTask
            // accepts a null receiver.
            String hash = intent.getStringExtra(StringRes.get(this, R.string.BetterLowRemaining));
            int mode = intent.getIntExtra(StringRes.get(this, R.string.WhileMenWijayaCasava), 0);
            int trackId = intent.getIntExtra(StringRes.get(this, R.string.SpeciesBalineseHomoTwothirdsRemains), 0);
            ResultReceiver receiver = intent.getParcelableExtra(StringRes.get(this, R.string.PestilencePossibilitySugrivaRequired));
            completeTask(hash, trackId, mode, receiver);
            return START_NOT_STICKY;
        }

        if (intent != null && intent.hasExtra(StringRes.get(this, R.string.YogyakartaPrepareThanWave))) {

            // m and i are created fresh for every download request. Only the id passed to m ties
            // this notification to the later updates.
            m notificationManager = new m(this);
            i notification = new i(this, StringRes.get(this, R.string.MuchAnnualBaduy));
            notification.v = StringRes.get(this, R.string.TwothirdsConflictsAppreciative);
            Track track = (Track) intent.getSerializableExtra(StringRes.get(this, R.string.YogyakartaPrepareThanWave));
            int mode = intent.getIntExtra(StringRes.get(this, R.string.MarriageOccupationPossessionDedesRanges), 0);
            // code defaults to -1 and mode to 0 when the extras are absent.
            int code = intent.getIntExtra(StringRes.get(this, R.string.IntermediariesSumarahClasses), -1);

            // The track extra has to hold a non-null Track, because its title and id are used at
            // once.
            notification.b(track.title);
            notification.a(StringRes.get(this, R.string.PestilenceEtymologyHokkaidoDieng));
            notification.f = pendingIntent;
            notification.a(100, 0, true);
            notification.P.icon = android.R.drawable.stat_sys_download;
            // The notification id is track.id for mode 0 and track.id + 1000 otherwise; track 7
            // gives 7 or 1007. run() and handleError use the same formula, so their updates
            // replace this notification.
            notificationManager.a(track.id + (mode == 0 ? 0 : 1000), notification.a());

            // Without the receiver extra, DownloadTask carries null. handleError does not depend
            // on this variable, because it reads the extra from the intent itself.
            ResultReceiver receiver = null;

            if (intent.hasExtra(StringRes.get(this, R.string.PestilencePossibilitySugrivaRequired))) {
                 receiver = intent.getParcelableExtra(StringRes.get(this, R.string.PestilencePossibilitySugrivaRequired));
                Bundle bundle = new Bundle();
                bundle.putInt(StringRes.get(this, R.string.SpeciesBalineseHomoTwothirdsRemains), track.id);
                bundle.putInt(StringRes.get(this, R.string.IntermediariesSumarahClasses), code);
                bundle.putInt(StringRes.get(this, R.string.MarriageOccupationPossessionDedesRanges), mode);
                // 8366 is sent before the output file is chosen, so it goes out even if the
                // storage folder is missing.
                receiver.send(8366, bundle);
            }

            // Mode 0 picks between two suffixes by code, with 3 and 10 sharing one. Every other
            // mode gets a third.
            String suffix = mode == 0 ?
                    (code == 3 || code == 10
                            ? StringRes.get(this, R.string.ApproximatelyMixedPot)
                            : StringRes.get(this, R.string.PesantrenDifficultPartConservationKanakasabhai))
                    : StringRes.get(this, R.string.BpsgoidBeliefsConservationFor);

            // A null folder means no output file is chosen, and the request goes to handleError
            // instead of a thread.
            File folder = MainActivity.getStorageDirectory(this);
            File outFile = null;
            if (folder != null) {
                String fileName = folder.getAbsolutePath();
                // The suffix is appended before cleaning, so it passes through the same character
                // replacement as the title.
                String songFileName = track.title + suffix;
                // Removes characters that are not allowed in file names, including the path
                // separator, so the title cannot add directories.
                songFileName = songFileName.replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]", StringRes.get(this, R.string.GeographyKakawinConflicts));

                outFile = new File(fileName + StringRes.get(this, R.string.PeafowlConquestsMountainsJasa) + songFileName);

                // Creates the folder chain so the existence check and the later write see a real
                // directory.
                outFile.getParentFile().mkdirs();

                // pick a numbered name while the file already exists, starting at 1
                int dupCounter = 0;
                // Each pass rebuilds the name from the unnumbered songFileName, so numbers never
                // stack. For songFileName "Title.xyz", the base is "Title", the counter sits
                // between the two resource strings, and the suffix follows, with counter 1, then
                // 2, until no file of that name exists.
                while (outFile.exists()) {
                    dupCounter++;
                    // The last four characters of songFileName are cut before the counter and
                    // suffix is appended again. The name keeps its ending only when suffix is
                    // exactly four characters.
                    outFile = new File(
                            fileName + StringRes.get(this, R.string.PeafowlConquestsMountainsJasa) +
                                    songFileName.substring(0, songFileName.length() - 4) +
                                    StringRes.get(this, R.string.CoffeaChaowaAccordingSpecies) + dupCounter +
                                    StringRes.get(this, R.string.EthnicitiesRemnantsMinglingPeopleWhile) +
                                    suffix
                    );
                }
            }

            if (outFile != null) {
                // The constructor's attempt slot receives startId and its startId slot receives
                // code. They reach handleError in that order.
                new Thread(new DownloadTask(track, outFile, receiver, mode, startId, intent, this, code)).start();
            } else {
                // With no storage folder the request takes the normal error path, so retry
                // counting and receiver reports still happen.
                handleError(intent, new IOException(
                        StringRes.get(this, R.string.LedTraditionMindanaoIndies)),
                        track, mode, startId, code);
            }

        }

        // With START_NOT_STICKY, the system does not recreate the service after it is killed. The
        // null checks on intent above still handle a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Runs one download. attempt holds the service start id and startId holds the result code from
     * the start intent.
     */
    public class DownloadTask implements Runnable {
        public Track item;
        public File file;
        public ResultReceiver receiver;
        public int mode;
        public int attempt;
        public boolean dismissed = false;
        public Intent intent;
        public Context context;
        /**
         * Set once at construction and never reset. After the first second, every progress
         * callback posts a notification.
         */
        public long startTime = System.currentTimeMillis();
        /**
         * Because this holds the code, handleError puts it into the 8333 bundle under the same key
         * onStartCommand uses for code.
         */
        public int startId;

        public DownloadTask(Track item, File file, ResultReceiver receiver, int mode, int attempt, Intent intent, Context context, int startId) {
            this.item = item;
            this.file = file;
            this.receiver = receiver;
            this.mode = mode;
            this.attempt = attempt;
            this.intent = intent;
            this.context = context;
            this.startId = startId;
        }

        @Override
        public void run() {
            try {
                NotificationManager notificationManager = (NotificationManager) TrackDownloadService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                i notification = new i(context, StringRes.get(context, R.string.MuchAnnualBaduy));
                p.d();
                d.e.a.a task = new c_2(item.url)
                        .a(file.getAbsolutePath()).c(50).b(2).a(true)
                        .a(new d.e.a.i() {
                            @Override
                            protected void a(d.e.a.a task) {
                                // Computed in double, so large values do not overflow int; 512 of
                                // 2048 gives 25. Under Java's cast rules a zero c() yields 0 or
                                // Integer.MAX_VALUE.
                                int progress = (int) (100d * task.b() / task.c());
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - startTime > 1000) {
                                    notification.a(progress, 0, false);
                                    notificationManager.notify(item.id + (mode == 0 ? 0 : 1000), notification.a());
                                }
                            }

                            protected void c(d.e.a.a task) {
                                // The whole DownloadTask is passed, so the broadcast can read
                                // item, file and mode, and dismissed can stop a second send.
                                sendBroadcastResult(DownloadTask.this);
                            }

                            public void a(d.e.a.a task, Throwable e) {
                                e.printStackTrace();
                                // Failures reported by the task share the error path with
                                // exceptions thrown while it is built.
                                handleError(intent, e, item, mode, attempt, startId);
                            }
                        });

                // The key has to match the one completeTask looks up, or the task is never
                // removed.
                tasks.put(item.hash + (mode == 1 ? StringRes.get(TrackDownloadService.this, R.string.IndonesiaGlennGoldThoughSpurred) : ""), task);
                task.start();
            } catch (Exception e) {
                e.printStackTrace();
                // Failures while the task is built or registered, including from p.d(), reach
                // handleError with the same attempt and code as callback failures.
                handleError(intent, e, item, mode, attempt, startId);
            }
        }

        /**
         * Runs at most once per task because of dismissed. A failed media scan does not stop the
         * broadcast.
         */
        public static void sendBroadcastResult(DownloadTask task) {
            if (!task.dismissed) {
                try {
                    // The media scan is started with the context and file, and any exception it
                    // throws is only logged.
                    new MediaScanner(task.context, task.file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent broadcast = new Intent(StringRes.get(task.context, R.string.PotSpeaksConsequentlyVolcanoes))
                            .putExtra(StringRes.get(task.context, R.string.BatikPreserveViafTogetherWorldcat), task.item.id)
                            .putExtra(StringRes.get(task.context, R.string.LucasDatedOliverMelville), task.file)
                            .putExtra(StringRes.get(task.context, R.string.JuneIslamContributed), task.mode)
                            .putExtra(StringRes.get(task.context, R.string.WhiteArchitectureMaryonoAppreciativeSpine), task.item);
                    // The broadcast goes through c.o.a.a. A failure is logged, and dismissed is
                    // still set below.
                    c.o.a.a.a(task.context).a(broadcast);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // This is set after both steps whether they failed or not, so a failed broadcast
                // is never repeated.
                task.dismissed = true;
            }
        }

    }

    /**
     * Looks up the task by hash plus the mode 1 suffix. If task.a() is true and a receiver is
     * given, it sends 8377. The entry is removed either way. Once the map is empty the service
     * leaves the foreground on API 26 and later, or stops itself below that.
     */
    public final void completeTask(String hash, int trackId, int mode, ResultReceiver receiver) {
        // An empty map skips the lookup but still reaches the stop logic below. So a completion
        // with nothing tracked still ends the foreground state, or the service below API 26.
        if (tasks != null && !tasks.isEmpty()) {
            String suffix;
            if (mode == 1) {
                suffix = StringRes.get(this, R.string.IndonesiaGlennGoldThoughSpurred);
            } else {
                StringRes.empty();
                suffix = "";
            }
            d.e.a.a task = tasks.get(hash + suffix);
            if (task != null) {
                if (task.a()) {
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(StringRes.get(this, R.string.SpeciesBalineseHomoTwothirdsRemains), trackId);
                        bundle.putInt(StringRes.get(this, R.string.MarriageOccupationPossessionDedesRanges), mode);
                        receiver.send(8377, bundle);
                    }
                }
                String removeSuffix = "";
                if (mode == 1) {
                    removeSuffix = StringRes.get(this, R.string.IndonesiaGlennGoldThoughSpurred);
                } else {
                    StringRes.empty();
                }
                // The key is rebuilt the same way as the lookup key, so the entry removed is the
                // one just checked.
                tasks.remove(hash + removeSuffix);
            }
        }
        // On API 26 and later only the foreground notification is removed here. The service itself
        // keeps running.
        if (tasks == null || tasks.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                // Below API 26 the shown code never enters the foreground, so stopping the service
                // is the only step left.
                stopSelf();
            }
        }
    }

    /**
     * intent must be non-null because its receiver extra is read unconditionally. A null item ends
     * the call with no report.
     */
    public final void handleError(Intent intent, Throwable e, Track item, int mode, int attempt, int startId) {
        // With a null item, nothing is counted, reported or posted.
        if (item == null)
            return;
        if (e != null) {
            e.toString();
        }

        boolean notify;

        // notify is set for d_2 or when the lower-cased message contains the resource string. Only
        // the message is lower-cased, not the resource string.
        if (e instanceof d_2 || (e != null && e.getMessage() != null && e.getMessage().toLowerCase().contains(StringRes.get(TrackDownloadService.this, R.string.VolAnyerAdvances)))) {
            notify = true;
        } else {
            notify = false;
        }

        // SSL failures are counted apart from other retries and are never reset here.
        if (e instanceof SSLProtocolException) {
            item.sslErrors++;
        } else {
            item.retries++;
        }

        // The receiver is read from the intent, so it is the same whether the call comes from
        // DownloadTask or from onStartCommand.
        ResultReceiver receiver = intent.getParcelableExtra(StringRes.get(this, R.string.PestilencePossibilitySugrivaRequired));
        Bundle bundle = new Bundle();
        bundle.putInt(StringRes.get(this, R.string.SpeciesBalineseHomoTwothirdsRemains), item.id);
        bundle.putInt(StringRes.get(this, R.string.MarriageOccupationPossessionDedesRanges), mode);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        i notification = new i(this, StringRes.get(this, R.string.MuchAnnualBaduy));
        notification.v = StringRes.get(this, R.string.TwothirdsConflictsAppreciative);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or active network counts as offline, and offline always
        // takes the give-up branch.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        // Gives up when offline, at the second ordinary failure, when notify is set, or at the
        // 21st SSL error. For example, retries goes 0 to 1 and retries, then 1 to 2 and gives up.
        if (!isConnected || item.retries >= 2 || notify || item.sslErrors > 20) {

            item.retries = 0;
            if (mode == 0) {
                // Mode 0 writes state and every other mode writes altState, the same split as in
                // the retry branch.
                item.state = -1;
            } else {
                item.altState = -1;
            }
            // notify travels in the bundle, so the receiver can tell this kind of give-up from the
            // others. The Track is sent whole under the literal key "track".
            bundle.putBoolean(StringRes.get(this, R.string.AllusionCreoleSakhalinDemakManagement), notify);
            bundle.putSerializable("track", item);
            bundle.putInt(StringRes.get(this, R.string.IntermediariesSumarahClasses), startId);
            if (receiver != null) {
                receiver.send(8333, bundle);
            }
            notification.b(item.title);
            notification.a(notify ? StringRes.get(this, R.string.HominidaeValleysKangeaneseWartyJagatkarta) : StringRes.get(this, R.string.SicilyParkTheBanda));
            notification.a(0, 0, false);
            notification.P.icon = android.R.drawable.stat_sys_download_done;
            notification.a(2, false);
            // Request code item.id with FLAG_UPDATE_CURRENT gives each track its own
            // PendingIntent, carrying the latest extras of the original intent.
            notification.f = PendingIntent.getService(this, item.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.a(Notification.FLAG_AUTO_CANCEL, true);
            // Without notify the failure is not posted. Only the receiver hears about it.
            if (notify && notificationManager != null)
                notificationManager.notify(item.id + (mode == 0 ? 0 : 1000), notification.a());
            // Drops the task and may take the service out of the foreground.
            completeTask(item.hash, item.id, mode, receiver);
        } else {
            try {
                if (mode == 0) {
                    // State 2 together with code 8322 marks the track as being retried.
                    item.state = 2;
                } else {
                    item.altState = 2;
                }
                if (receiver != null) {
                    receiver.send(8322, bundle);
                }

                // The retry notification gets a plain service PendingIntent with request code 0,
                // unlike the per-track one used when giving up.
                PendingIntent retryIntent = PendingIntent.getService(this, 0, new Intent(), 0);
                notification.b(item.title);
                notification.a(StringRes.get(this, R.string.FailurePresenceScatteredMadureseOrigin));
                notification.f = retryIntent;
                notification.a(0, 0, false);
                notification.P.icon = android.R.drawable.stat_sys_download_done;
                notification.a(2, false);
                if (notificationManager != null)
                    notificationManager.notify(item.id + (mode == 0 ? 0 : 1000), notification.a());
                // c.h.i.a.a gets the unchanged intent, so its extras, including code, mode and
                // receiver, stay as they were.
                c.h.i.a.a(this, intent);
            } catch (Exception e2) {
                // Unlike the give-up branch, this branch never calls completeTask. The tasks entry
                // stays until a put with the same key replaces it or a completion removes it.
                e2.printStackTrace();
            }
        }
    }

    /**
     * Does nothing below API 26. The id also serves as channel name and description. The channel
     * is silent, with lights and vibration off.
     */
    public static void createNotificationChannel(Context context, String id, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates its name and description instead
            // of adding a second channel.
            NotificationChannel channel = new NotificationChannel(id, id, importance);
            channel.setDescription(id);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            // The class-based getSystemService exists from API 23, so the version check above
            // covers it.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }
}
