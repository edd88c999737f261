/*
 * Runs downloads as a started foreground service. A start intent that carries a DownloadItem posts
 * a notification, picks a free target file and hands the transfer to a DownloadTask thread, which
 * builds a FileDownloader task and records it in downloadTasks. A start intent that carries only a
 * url is passed to finishTask instead, which drops the matching task and stops the service once no
 * task is left. Progress, completion, restart and failure reach the caller's ResultReceiver as
 * fixed result codes and are mirrored in one notification per track and type, with id idHash for
 * type 0 and idHash + 1000 otherwise. Failures go through handleDownloadError, which either
 * re-sends the start intent or marks the item as given up; finished files may be tagged or
 * normalized in the background, and are then media-scanned, recorded with DownloadManager and
 * announced by a local broadcast.
 */
package com.valvoria.mus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Used only as a started service. Each command either finishes a task or starts one, and the
 * service stops itself only from finishTask, when downloadTasks has become empty.
 */
public class DownloadService extends Service {

    /**
     * Read by handleDownloadError as an exclusive limit on DownloadItem.downloadCount. It is
     * static, so every request shares the same limit.
     */
    private static int maxRestarts = 2;
    /**
     * Assigned only in the start branch of onStartCommand and reused by the listener's
     * notifications, so it is null until the first start request has been handled.
     */
    private PendingIntent contentIntent;
    /**
     * Running tasks, keyed by item url plus a suffix for type 1. It is a synchronized wrapper
     * because DownloadTask threads add entries while finishTask removes them, from onStartCommand
     * and from listener callbacks.
     */
    private Map<String, BaseDownloadTask> downloadTasks = Collections.synchronizedMap(new HashMap<>());

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no binder. Callers reach the service only through start intents and the
        // ResultReceiver they put in them.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A finish request names a task by url and type and never starts a download. Its type is
        // read from a different extra key than the one the start branch uses.
        if (intent != null && intent.hasExtra(StringResolver.resolve(this, R.string.KingPlayersOfficialLabourScience))) {
            String url = intent.getStringExtra(StringResolver.resolve(this, R.string.KingPlayersOfficialLabourScience));
            int type = intent.getIntExtra(StringResolver.resolve(this, R.string.HainanVillagesPresent), 0);
            int id = intent.getIntExtra(StringResolver.resolve(this, R.string.IsolatedCoedesLakshmanaRamaArea), 0);
            // getParcelableExtra returns null when the extra is absent, and finishTask sends
            // nothing in that case.
            ResultReceiver resultReceiver = intent.getParcelableExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds));
            finishTask(url, id, type, resultReceiver, startId);
        } else if (intent != null && intent.hasExtra(StringResolver.resolve(this, R.string.MahayanaYearsEthnicitiesDevelopmentStarting))) {
            ResultReceiver receiver = null;
            // A PendingIntent for an empty Intent, used only so the notifications have a content
            // intent. The same object is kept in contentIntent for the listener's later
            // notifications.
            contentIntent = PendingIntent.getService(this, 0, new Intent(), 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, StringResolver.resolve(this, R.string.SitaInternalReadingPlantation));
            Notification notification = mBuilder
                    .setContentTitle(StringResolver.resolve(this, R.string.HomeRecognisesDeeply))
                    .setContentIntent(contentIntent)
                    .setProgress(0, 0, false)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .build();
            // The foreground notification always uses id 1 and its own channel, separate from the
            // per-track ones. finishTask and onDestroy take it down with stopForeground(true).
            startForeground(1, notification);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, StringResolver.resolve(this, R.string.LivesKeduHaving));
            builder.setGroup(StringResolver.resolve(this, R.string.ViafBaduyOrder));
            DownloadItem task = (DownloadItem) intent.getSerializableExtra(StringResolver.resolve(this, R.string.MahayanaYearsEthnicitiesDevelopmentStarting));
            int type = intent.getIntExtra(StringResolver.resolve(this, R.string.UseSouthcentralHighwayKong), 0);
            // When the flag extra is absent the flag is -1, which matches no case in
            // createTargetFile or the completion routing. A type 0 file then gets the default
            // audio extension and goes to the TextNormalizer branch.
            int flag = intent.getIntExtra(StringResolver.resolve(this, R.string.DoiscienceHopeCarts), -1);
            builder.setContentTitle(task.title)
                    .setContentText(StringResolver.resolve(this, R.string.ProducedMetPanturaSriEmerged))
                    .setContentIntent(contentIntent)
                    .setProgress(100, 0, true)
                    .setSmallIcon(android.R.drawable.stat_sys_download);

            // Notification id example: idHash 42 gives 42 for type 0 and 1042 for type 1. Every
            // later update for this track and type reuses that id, so each replaces the last.
            notificationManager.notify(task.idHash + (type == 0 ? 0 : 1000), builder.build());

            if (intent.hasExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds))) {
                receiver = intent.getParcelableExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds));
                Bundle data = new Bundle();
                data.putInt(StringResolver.resolve(this, R.string.IsolatedCoedesLakshmanaRamaArea), task.idHash);
                data.putInt(StringResolver.resolve(this, R.string.DoiscienceHopeCarts), flag);
                data.putInt(StringResolver.resolve(this, R.string.UseSouthcentralHighwayKong), type);
                // Result code 8366 tells the receiver the request was accepted, with id, flag and
                // type, before any file is chosen.
                receiver.send(8366, data);
            }

            // The flag is stored on the item, which later travels in the progress, completion and
            // give-up bundles.
            task.trackType = flag;
            File targetFile = createTargetFile(task, type, flag);
            if (targetFile != null) {
                // onStartCommand returns at once. The new thread builds and registers the
                // FileDownloader task in DownloadTask.run.
                new Thread(new DownloadTask(task, targetFile, receiver, type, startId, intent, this, flag)).start();
            } else {
                // No storage directory means no file. The error path gets a null file and a plain
                // IOException, so it counts a failure and goes on to the restart-or-give-up check.
                handleDownloadError(null, intent, new IOException(StringResolver.resolve(this, R.string.ConquestsReceiveTamilsLankaCame)), task, type, startId, flag);
            }
        }
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it, so every command handled here carries a real intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Looks up the task by the same url-plus-suffix key that DownloadTask.run stores, reports 8377
     * when needed, and removes the entry. It is called after every finished, failed or interrupted
     * download and for each finish request.
     */
    private void finishTask(String url, int id, int type, ResultReceiver receiver, int startId) {
        if (downloadTasks != null && !downloadTasks.isEmpty()) {
            // Key example: url u with type 1 gives u plus the resolved suffix. Any other type
            // gives u plus emptyValue(), so type 0 and type 1 downloads of one url get separate
            // entries.
            BaseDownloadTask downloadTask = downloadTasks.get(url + (type == 1 ? StringResolver.resolve(this, R.string.BecameRegionsFactbookLow) : StringResolver.emptyValue()));
            if (downloadTask != null) {
                // 8377 with id and type is sent only when d() returns true and a receiver was
                // given. The entry is removed either way.
                if (downloadTask.d() && receiver != null) {
                    Bundle data = new Bundle();
                    data.putInt(StringResolver.resolve(this, R.string.IsolatedCoedesLakshmanaRamaArea), id);
                    data.putInt(StringResolver.resolve(this, R.string.UseSouthcentralHighwayKong), type);
                    receiver.send(8377, data);
                }
                downloadTasks.remove(url + (type == 1 ? StringResolver.resolve(this, R.string.BecameRegionsFactbookLow) : StringResolver.emptyValue()));
            }
        }
        // This check runs even when no entry matched. stopSelf(startId) stops the service only if
        // startId belongs to the most recent start command, so a newer request keeps it running.
        if (downloadTasks == null || downloadTasks.isEmpty()) {
            stopForeground(true);
            stopSelf(startId);
        }
    }

    /**
     * Counts the failure, deletes the partial file, then takes one of three paths. An
     * InterruptedIOException just ends the task quietly. Otherwise, with a network, a count below
     * maxRestarts and outOfSpace false, the start intent is re-sent. In every other case the item
     * is marked given up with a retry notification. The intent must be the original start intent,
     * since its receiver and retry use it.
     */
    private void handleDownloadError(final File targetFile, final Intent intent, final Throwable e, final DownloadItem task, final int type, final int startId, final int flag) {
        if (task == null) return;
        // The count rises on every path, including the interrupted one, before any decision is
        // made.
        task.downloadCount += 1;
        // Deleting first means a restarted request finds the old name free again in
        // createTargetFile.
        deleteFile(targetFile);
        // Only this flag decides the notification text in the give-up branch. It also forces that
        // branch even when a restart would otherwise be allowed.
        boolean outOfSpace = e != null && e instanceof com.liulishuo.filedownloader.e.d;
        if (e != null && e instanceof InterruptedIOException) {
            if (type == 0) {
                // Type 0 records state in audioState, and other types in videoState: 2 on a restart
                // or interruption, 7 once the task is given up.
                task.audioState = 2;
            } else {
                task.videoState = 2;
            }

            ResultReceiver receiver = null;
            // This branch checks for the receiver extra before sending. The code after it reads
            // the extra without a check and guards each send with a null test instead.
            if (intent.hasExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds))) {
                receiver = intent.getParcelableExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds));
                // The 8377 sent here carries an empty Bundle, unlike the one from finishTask,
                // which carries id and type.
                receiver.send(8377, new Bundle());
            }
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotifyMgr != null) {
                // The per-track notification is removed, so an interruption leaves no failure or
                // retry notice behind.
                mNotifyMgr.cancel(task.idHash + (type == 0 ? 0 : 1000));
            }
            finishTask(task.url, task.idHash, type, receiver, startId);
            return;
        }

        // One Bundle with id and type serves both branches below. The give-up branch adds its own
        // entries to it.
        ResultReceiver receiver = intent.getParcelableExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds));
        Bundle data = new Bundle();
        data.putInt(StringResolver.resolve(this, R.string.IsolatedCoedesLakshmanaRamaArea), task.idHash);
        data.putInt(StringResolver.resolve(this, R.string.UseSouthcentralHighwayKong), type);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, StringResolver.resolve(this, R.string.LivesKeduHaving));
        mBuilder.setGroup(StringResolver.resolve(this, R.string.ViafBaduyOrder));
        // Allows one automatic restart per request. Example: downloadCount goes from 0 to 1 on the
        // first failure, and since 1 < 2 the download restarts. The second failure makes it 2,
        // which is not below maxRestarts, so the request falls through to the give-up branch. A
        // restart also needs a connected network, and the failure must not be of the e.d type.
        if (isNetworkAvailable() && task.downloadCount < maxRestarts && !outOfSpace) {
            try {
                if (type == 0) {
                    task.audioState = 2;
                } else {
                    task.videoState = 2;
                }

                if (receiver != null) {
                    // Result code 8322 reports an automatic restart, with id and type.
                    receiver.send(8322, data);
                }

                // The restart notification gets a PendingIntent for an empty Intent, so tapping it
                // does not re-send the request.
                Intent dummyIntent = new Intent();
                PendingIntent notificationPendingIntent = PendingIntent.getService(this, 0,
                        dummyIntent, 0);

                mBuilder.setContentTitle(task.title)
                        .setContentText(StringResolver.resolve(this, R.string.AccountEighteenTown))
                        .setContentIntent(notificationPendingIntent)
                        .setProgress(0, 0, false)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done).setOngoing(false);
                if (mNotifyMgr != null) {
                    mNotifyMgr.notify(task.idHash + (type == 0 ? 0 : 1000), mBuilder.build());
                }
                // Re-delivers the same start intent to onStartCommand. That posts the
                // notifications again, sends 8366 again and chooses a new target file. Any
                // exception here is only printed.
                ContextCompat.startForegroundService(this, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // downloadCount is reset before the item is put into the 8333 bundle, so the receiver
            // sees a count of 0.
            task.downloadCount = 0;
            if (type == 0) {
                task.audioState = 7;
            } else {
                task.videoState = 7;
            }

            // The receiver gets outOfSpace, the item under the literal key "track" and the flag,
            // alongside id and type, with result code 8333.
            data.putBoolean(StringResolver.resolve(this, R.string.CathayShoresAboveResiLegends), outOfSpace);
            data.putSerializable("track", task);
            data.putInt(StringResolver.resolve(this, R.string.DoiscienceHopeCarts), flag);

            if (receiver != null) {
                receiver.send(8333, data);
            }
            mBuilder.setContentTitle(task.title)
                    .setContentText(StringResolver.resolve(this, outOfSpace ? R.string.IndianDrySpiceStayed : R.string.VillageLabourSearchVosCame))
                    .setProgress(0, 0, false)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done).setOngoing(false);

            // Tapping the failure notification re-sends the original intent, which starts the
            // download again. The request code is the notification id, so type 0 and type 1
            // failures of one track keep their own PendingIntent.
            PendingIntent retryIntent = PendingIntent.getService(this, task.idHash + (type == 0 ? 0 : 1000),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(retryIntent);
            mBuilder.setAutoCancel(true);
            if (mNotifyMgr != null) {
                mNotifyMgr.notify(task.idHash + (type == 0 ? 0 : 1000), mBuilder.build());
            }

            // Unlike the restart branch, giving up ends the task here, which removes its map entry
            // and may stop the service.
            finishTask(task.url, task.idHash, type, receiver, startId);
        }
    }

    /**
     * Does nothing for a null or missing file. The result of delete() is ignored, so a file that
     * cannot be removed stays in place.
     */
    private void deleteFile(File targetFile) {
        if (targetFile != null && targetFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            targetFile.delete();
        }
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network, and otherwise the
     * connected state of the active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Chooses a file path but does not create the file. Type 0 with flag 3 or 10 gets one
     * extension, other type 0 flags get another, and every non-zero type gets a third. It returns
     * null only when MainActivity.getStorageDir gives no directory.
     */
    public File createTargetFile(DownloadItem task, int type, int flag) {
        StringResolver.emptyValue();
        String extension = "";
        if (type == 0) {
            if (flag == 3 || flag == 10) {
                extension = StringResolver.resolve(this, R.string.ServicesPaleoanthropologyDay);
            } else {
                extension = StringResolver.resolve(this, R.string.ChildbearingProperAuthorProvideExport);
            }
        } else {
            extension = StringResolver.resolve(this, R.string.DailyDynastyTahun);
        }

        File storageDir = MainActivity.getStorageDir(this);
        if (storageDir != null) {
            String path;
            String fileName;
            // Each of the characters | ? * < " : > + [ ] / ' and backslash in title plus extension
            // is replaced by one resolved string, so a title cannot add path segments.
            fileName = (task.title + extension).replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]", StringResolver.resolve(this, R.string.AlreadyArtShaped));
            path = storageDir.getAbsolutePath();

            File targetFile = new File(path + StringResolver.resolve(this, R.string.TogetherTeaReignChithalaiEras) + fileName);

            // The directory is created if needed. The mkdirs() result is ignored, and it also
            // returns false when the directory already exists.
            File parentFile = targetFile.getParentFile();
            //noinspection ResultOfMethodCallIgnored
            parentFile.mkdirs();

            // Picks the first free name by counting up. The base drops the last four characters of
            // fileName, which assumes extension is four characters long, and then appends extension
            // again after the counter.
            int i = 0;
            // Each pass rebuilds the name from the same base with the next i, so if the i = 1 name
            // also exists the next try uses 2 rather than adding a second counter.
            while (targetFile.exists()) {
                i++;
                targetFile = new File(path + StringResolver.resolve(this, R.string.TogetherTeaReignChithalaiEras) + fileName.substring(0, fileName.length() - 4) + StringResolver.resolve(this, R.string.PeninsulasCultureeditFallFar) + i + StringResolver.resolve(this, R.string.EndangeredCalledScientific) + extension);
            }

            // The chosen path is only checked for existence, not reserved, so the file appears
            // when the downloader writes to it.
            return targetFile;
        }
        return null;
    }

    /**
     * The channel's name and description are both channelId. This must run before notifications
     * are posted on that channel on API 26 and later.
     */
    public static void createNotificationChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = channelId;
            String description = channelId;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Sound, lights and vibration are all turned off, so the frequent progress updates
            // posted on this channel do not alert the user.
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * An inner, non-static class, so it calls the service's getSystemService, handleDownloadError
     * and finishTask and shares contentIntent and downloadTasks. Each instance handles exactly one
     * file.
     */
    public class DownloadTask implements Runnable {
        private DownloadItem task;
        private File file;
        private ResultReceiver receiver;
        private int type;
        private int startId;
        private Intent intent;
        private Context context;
        private int flag;
        /**
         * Throttles progress notifications. Because it starts at construction time, the first
         * progress notification is shown only after at least one second has passed.
         */
        private long lastUpdateTime = System.currentTimeMillis();

        DownloadTask(DownloadItem task, File file, ResultReceiver receiver, int type, int startId, Intent intent, Context context, int flag) {
            this.task = task;
            this.file = file;
            this.receiver = receiver;
            this.type = type;
            this.startId = startId;
            this.intent = intent;
            this.context = context;
            this.flag = flag;
        }

        /**
         * Builds the FileDownloader task for the item's downloadUrl and the chosen path, attaches
         * the listener, records the task in downloadTasks and calls c() on it. Any exception
         * during setup goes to handleDownloadError with the chosen file.
         */
        @Override
        public void run() {
            try {
                // One builder per download is shared by all listener callbacks. Each callback
                // changes some fields, so the title and group set in a() carry over to the
                // progress and completion notifications.
                final NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, StringResolver.resolve(context, R.string.LivesKeduHaving));
                // The download uses downloadUrl, while the map key and finishTask use the item's
                // url field, so the two must stay consistent only in how the key is built.
                BaseDownloadTask downloadTask = FileDownloader.getImpl()
                        .create(task.downloadUrl)
                        .setPath(file.getAbsolutePath())
                        .a(50)
                        .b(2)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void a(final BaseDownloadTask task) {
                                // Posts an indeterminate progress notification under the track's
                                // id, with contentIntent as its tap action.
                                mBuilder.setGroup(StringResolver.resolve(DownloadService.this, R.string.ViafBaduyOrder))
                                        .setContentTitle(DownloadTask.this.task.title)
                                        .setContentText(StringResolver.resolve(DownloadService.this, R.string.EspeciallyNumerousMainlyOnes))
                                        .setContentIntent(contentIntent)
                                        .setProgress(100, 0, true)
                                        .setSmallIcon(android.R.drawable.stat_sys_download)
                                        .setOngoing(false)
                                        .setChannelId(StringResolver.resolve(context, R.string.LivesKeduHaving))
                                        .build();
                                if (mNotifyMgr != null) {
                                    mNotifyMgr.notify(DownloadTask.this.task.idHash + (DownloadTask.this.type == 0 ? 0 : 1000), mBuilder.build());
                                }
                            }

                            @Override
                            protected void connected(final BaseDownloadTask task, final String etag, final boolean isContinue, final int originFileDownloaded, final int originTotal) {
                                // A reported total under 1000 bytes is treated as a failed
                                // download, and its transfer is stopped.
                                if (originTotal < 1000) {
                                    // handleDownloadError gets a plain Exception here, so it runs
                                    // the restart-or-give-up check rather than the interrupted
                                    // path. task.d() is called only after that.
                                    handleDownloadError(DownloadTask.this.file, DownloadTask.this.intent, new Exception(StringResolver.resolve(context, R.string.IndependenceOnesRenderingServicesComing)), DownloadTask.this.task, DownloadTask.this.type, DownloadTask.this.startId, DownloadTask.this.flag);
                                    task.d();
                                }
                            }

                            @Override
                            protected void b(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                                // Worked example: 512 of 2048 bytes gives 0.25 times 100, so
                                // progress is 25. The division is done in double, so a totalBytes
                                // of 0 throws no ArithmeticException.
                                int progress = (int) ((double) soFarBytes / totalBytes * 100);
                                try {
                                    if (receiver != null) {
                                        Bundle data = new Bundle();
                                        data.putInt(StringResolver.resolve(context, R.string.ConflictJvgIndias), progress);
                                        data.putInt(StringResolver.resolve(DownloadService.this, R.string.IsolatedCoedesLakshmanaRamaArea), DownloadTask.this.task.idHash);
                                        data.putInt(StringResolver.resolve(context, R.string.UseSouthcentralHighwayKong), DownloadTask.this.type);
                                        data.putSerializable(StringResolver.resolve(context, R.string.MahayanaYearsEthnicitiesDevelopmentStarting), DownloadTask.this.task);
                                        // The receiver gets 8344 on every progress call, with
                                        // progress, id, type and the item. Only the notification
                                        // below is throttled.
                                        receiver.send(8344, data);
                                    }

                                    //noinspection ConstantConditions
                                    int speed = task.r() / 1000;
                                    // The notification updates only if more than 1000 ms have
                                    // passed since the last update. speed is r() divided by 1000
                                    // using integer division, so 2500 would show as 2.
                                    if (lastUpdateTime < (System.currentTimeMillis() - 1000)) {
                                        mBuilder.setChannelId(StringResolver.resolve(context, R.string.LivesKeduHaving))
                                                .setProgress(100, progress, false)
                                                .setContentText(String.format(StringResolver.resolve(DownloadService.this, R.string.GrownInlandStrongTopographyVol), speed)).setOngoing(false);
                                        if (mNotifyMgr != null) {
                                            mNotifyMgr.notify(DownloadTask.this.task.idHash + (DownloadTask.this.type == 0 ? 0 : 1000), mBuilder.build());
                                        }
                                        lastUpdateTime = System.currentTimeMillis();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void c(final BaseDownloadTask task) {
                                mBuilder.setChannelId(StringResolver.resolve(context, R.string.LivesKeduHaving))
                                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                        .setProgress(0, 0, false)
                                        .setContentText(StringResolver.resolve(DownloadService.this, R.string.WarNeverthelessSpecialWhiteBeen))
                                        .setOngoing(false);

                                if (receiver != null) {
                                    Bundle data = new Bundle();
                                    // The final 8344 differs from the progress bundles by a fixed
                                    // progress of 100 and an extra entry holding the File.
                                    data.putInt(StringResolver.resolve(context, R.string.ConflictJvgIndias), 100);
                                    data.putInt(StringResolver.resolve(DownloadService.this, R.string.IsolatedCoedesLakshmanaRamaArea), DownloadTask.this.task.idHash);
                                    data.putSerializable(StringResolver.resolve(context, R.string.AdherentsMeetWereGibbon), DownloadTask.this.file);
                                    data.putSerializable(StringResolver.resolve(context, R.string.MahayanaYearsEthnicitiesDevelopmentStarting), DownloadTask.this.task);
                                    data.putInt(StringResolver.resolve(context, R.string.UseSouthcentralHighwayKong), DownloadTask.this.type);
                                    receiver.send(8344, data);
                                }

                                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DownloadService.this);
                                // Tagging and normalizing run only when this preference is true.
                                // Otherwise the file is only media-scanned.
                                if (preferences.getBoolean(StringResolver.resolve(DownloadService.this, R.string.SchillerUniversityCoastsCitarum), false)) {
                                    try {
                                        // Type 0 files outside flags 3 and 10 go through
                                        // TextNormalizer, and flags 3, 10 and 100 go to the
                                        // tag-writing branch below. Other combinations, such as
                                        // type 1 with any other flag, are only media-scanned.
                                        if (flag != 3 && flag != 10 && file != null && file.exists() && type == 0) {
                                            Runtime runtime = Runtime.getRuntime();
                                            // availableHeap is maxMemory minus what is in use
                                            // (totalMemory - freeMemory).
                                            long usedHeap = runtime.totalMemory() - runtime.freeMemory();
                                            long maxHeap = runtime.maxMemory();
                                            long availableHeap = maxHeap - usedHeap;
                                            // Worked example: a 10 MiB file is below the 30 MiB
                                            // limit, but needs more than 2 × 10 + 5 = 25 MiB of
                                            // free heap before the background pass runs. Larger
                                            // files or lower heap are only media-scanned.
                                            if (file.length() < 30 * 1024 * 1024) {
                                                if (availableHeap > (file.length() * 2) + (5 * 1024 * 1024)) {
                                                    // TextNormalizer runs on its own thread, so this
                                                    // callback goes on to addDownload and the broadcast
                                                    // without waiting for it.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                TextNormalizer audioEdit = new TextNormalizer(DownloadTask.this.task, file, context, preferences.getBoolean(StringResolver.resolve(DownloadService.this, R.string.SectsYavaConstitutionConduitHome), false), preferences.getBoolean(StringResolver.resolve(DownloadService.this, R.string.SchillerUniversityCoastsCitarum), true));
                                                                audioEdit.process();

                                                                try {
                                                                    new MediaScanner(context, file);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } catch (Exception e) {
                                                                // Even when normalizing fails the file is still
                                                                // media-scanned, and only then is the error printed.
                                                                try {
                                                                    new MediaScanner(context, file);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                } else {
                                                    try {
                                                        new MediaScanner(context, file);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                try {
                                                    new MediaScanner(context, file);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (flag == 3 || flag == 10 || (flag == 100 && file != null && file.exists())) {
                                            Runtime runtime = Runtime.getRuntime();
                                            long usedHeap = runtime.totalMemory() - runtime.freeMemory();
                                            long maxHeap = runtime.maxMemory();
                                            long availableHeap = maxHeap - usedHeap;
                                            if (file.length() < 30 * 1024 * 1024) {
                                                if (availableHeap > (file.length() * 2) + (5 * 1024 * 1024)) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                AudioTagWriter writer = new AudioTagWriter(DownloadService.this);
                                                                String album = StringResolver.resolve(DownloadService.this, R.string.AuthorWestPesantren);
                                                                StringResolver.emptyValue();
                                                                String title;
                                                                String artist;
                                                                // If the separator string occurs exactly once in the
                                                                // title, the text before it becomes the artist and
                                                                // the text after it the title, both normalized.
                                                                // Otherwise the whole title is used and the artist
                                                                // is the same resolved string as the album.
                                                                if (org.apache.commons.lang3.StringUtils.countMatches(DownloadTask.this.task.title, StringResolver.resolve(DownloadService.this, R.string.AloneShenglanDistricts)) == 1) {
                                                                    String[] names = DownloadTask.this.task.title.split(StringResolver.resolve(DownloadService.this, R.string.AloneShenglanDistricts));
                                                                    title = TextNormalizer.normalize(names[1].trim());
                                                                    artist = TextNormalizer.normalize(names[0].trim());
                                                                } else {
                                                                    title = TextNormalizer.normalize(DownloadTask.this.task.title.trim());
                                                                    artist = StringResolver.resolve(DownloadService.this, R.string.AuthorWestPesantren);
                                                                }

                                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                                // When no bitmap is available, baos stays empty and
                                                                // the writer gets a zero-length byte array for the
                                                                // artwork.
                                                                Bitmap albumArt = ImageLoader.getInstance(DownloadService.this).load(DownloadTask.this.task.thumbnailUrl).getBitmap();
                                                                if (albumArt != null) {
                                                                    albumArt.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                                                }
                                                                // The tags are written before the media scan, so the
                                                                // scanner indexes the new title, artist and album.
                                                                writer.write(file.getAbsolutePath(), title, album, artist, baos.toByteArray(), StringResolver.emptyValue());

                                                                try {
                                                                    new MediaScanner(context, file);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                } else {
                                                    try {
                                                        new MediaScanner(context, file);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                try {
                                                    new MediaScanner(context, file);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // Every other combination, such as a non-zero type
                                            // with a flag other than 3, 10 or 100, is only
                                            // scanned.
                                            new MediaScanner(context, file);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        try {
                                            new MediaScanner(context, file);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        new MediaScanner(context, file);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    if (file != null) {
                                        // Recorded under the item's url, path, title and type. Any
                                        // failure is only printed, so the broadcast and
                                        // notification still happen.
                                        DownloadManager.getInstance(context).addDownload(DownloadTask.this.task.url, file.getAbsolutePath(), DownloadTask.this.task.title, type);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A LocalBroadcastManager broadcast reaches only receivers
                                // registered within this app. It carries id, file, type and the
                                // item under literal keys.
                                Intent completionBroadcast = new Intent("INTENT_DOWNLOAD_COMPLETED")
                                        .putExtra("id", DownloadTask.this.task.idHash)
                                        .putExtra("file", file)
                                        .putExtra("type", type)
                                        .putExtra("track", DownloadTask.this.task);
                                LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(completionBroadcast);

                                // When this preference is true, the finished download leaves no
                                // notification.
                                if (preferences.getBoolean(StringResolver.resolve(DownloadService.this, R.string.SubjugatedCensusHigherMuslimOrder), false)) {
                                    if (mNotifyMgr != null) {
                                        mNotifyMgr.cancel(DownloadTask.this.task.idHash + (type == 0 ? 0 : 1000));
                                    }
                                } else {
                                    mBuilder.setChannelId(StringResolver.resolve(context, R.string.LivesKeduHaving)).setContentIntent(contentIntent);
                                    mBuilder.setContentText(StringResolver.resolve(DownloadService.this, R.string.OthersJosephLanguagesProduced))
                                            .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false).setOngoing(false);

                                    // Tapping the done notification opens the file in a viewer.
                                    // Type 0 and type 1 each get a MIME type, and other types get
                                    // only the data Uri.
                                    Intent viewer = new Intent(Intent.ACTION_VIEW);
                                    viewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (type == 0) {
                                        viewer.setDataAndType(FileUriProvider.getUri(context, file), StringResolver.resolve(context, R.string.SubudRankOxfordMakeFurthermore));
                                    } else if (type == 1) {
                                        viewer.setDataAndType(FileUriProvider.getUri(context, file), StringResolver.resolve(context, R.string.KrisCentresFishingTotalEuropean));
                                    }
                                    FileUriProvider.grantPermission(viewer);
                                    // Request code 0 is shared by all completion notifications.
                                    // PendingIntents are told apart by the intent's data, so files
                                    // with different Uris get separate PendingIntents.
                                    PendingIntent viewIntent = PendingIntent.getActivity(context, 0, viewer, PendingIntent.FLAG_UPDATE_CURRENT);

                                    mBuilder.setContentIntent(viewIntent);
                                    mBuilder.setAutoCancel(true);
                                    if (mNotifyMgr != null) {
                                        mNotifyMgr.notify(DownloadTask.this.task.idHash + (type == 0 ? 0 : 1000), mBuilder.build());
                                    }
                                }

                                // Runs even while the background tagging or normalizing thread may
                                // still be working on the file.
                                finishTask(DownloadTask.this.task.url, DownloadTask.this.task.idHash, type, receiver, startId);
                            }

                            @Override
                            protected void c(BaseDownloadTask task, int errorCode, int errorMsgId) {
                                if (mNotifyMgr != null) {
                                    mNotifyMgr.cancel(DownloadTask.this.task.idHash + (type == 0 ? 0 : 1000));
                                }

                                finishTask(DownloadTask.this.task.url, DownloadTask.this.task.idHash, type, receiver, startId);
                            }

                            // This override and the next three have empty bodies, so they never
                            // notify or report.
                            @Override
                            protected void b(final BaseDownloadTask task) {
                            }

                            @Override
                            protected void retry(final BaseDownloadTask task, final Throwable e, final int soFarBytes, final int totalBytes) {
                            }

                            @Override
                            protected void a(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                            }

                            @Override
                            protected void d(final BaseDownloadTask task) {
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                e.printStackTrace();

                                try {
                                    String errorMessage = e.getMessage();
                                    if (errorMessage == null || errorMessage.isEmpty()) errorMessage = StringResolver.resolve(context, R.string.BeliefStatusNorthwestern);

                                    e.printStackTrace();
                                    mBuilder.setChannelId(StringResolver.resolve(context, R.string.LivesKeduHaving))
                                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                            .setContentTitle(DownloadTask.this.task.title)
                                            .setProgress(0, 0, false)
                                            .setContentText(errorMessage)
                                            .setOngoing(false);
                                    if (mNotifyMgr != null && DownloadTask.this.task != null) {
                                        mNotifyMgr.notify(DownloadTask.this.task.idHash + (type == 0 ? 0 : 1000), mBuilder.build());
                                    }

                                    // handleDownloadError may replace this notification with a
                                    // restart or give-up notice, or cancel it for an
                                    // InterruptedIOException.
                                    handleDownloadError(DownloadTask.this.file, DownloadTask.this.intent, e, DownloadTask.this.task, type, startId, flag);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs even if handleDownloadError already called finishTask. In
                                // that case the entry is gone and only the empty-map stop check
                                // repeats. After a restart, this call removes the old entry.
                                finishTask(DownloadTask.this.task.url, DownloadTask.this.task.idHash, type, receiver, startId);
                            }
                        });
                // The entry is stored before c() is called, so a finishTask reached from the
                // listener can find and remove it.
                downloadTasks.put(task.url + (type == 1 ? StringResolver.resolve(DownloadService.this, R.string.BecameRegionsFactbookLow) : StringResolver.emptyValue()), downloadTask);
                downloadTask.c();

            } catch (Exception e) {
                e.printStackTrace();
                // Setup failures reach the same error path as listener errors, but no error
                // notification is posted first.
                handleDownloadError(file, intent, e, task, type, startId, flag);
            }
        }
    }


}
