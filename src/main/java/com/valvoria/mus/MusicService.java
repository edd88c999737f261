/*
 * Plays audio in the background as a media browser service. A SimpleExoPlayer plays a queue of
 * tracks that clients pass in a Bundle through the session's PlaybackPreparer, and a
 * MediaSessionConnector links that player to a MediaSessionCompat. The player's listener callbacks
 * drive the rest: they take audio focus and the Wi-Fi and wake locks while playing, release the
 * locks when playback stops, copy a position into MediaQueue.index, drop failing items, and save
 * shuffle and repeat changes to default preferences. A PlayerNotificationManager builds the
 * playback notification from the current MediaItemInfo, puts the service in the foreground, and
 * offers download and close actions. MediaQueue and the shared ConcatenatingMediaSource hold the
 * same items at the same positions, and the error handler removes from both at one index.
 */
package com.valvoria.mus;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, Player.EventListener {

    private final IBinder binder = new LocalBinder();
    private MediaQueue queue;
    private SimpleExoPlayer exoPlayer;

    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;

    private boolean pausedByFocusLoss;
    private PlayerNotificationManager notificationManager;

    private boolean released = false;

    /**
     * True only when a player exists, its state from l() is neither STATE_ENDED nor STATE_IDLE,
     * and n() returns true. The null check makes callers get false instead of an exception after
     * onDestroy sets exoPlayer to null.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.l() != Player.STATE_ENDED && exoPlayer.l() != Player.STATE_IDLE && exoPlayer.n();
    }

    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY in registerNoisyReceiver and unregistered in
     * onDestroy. It calls a(false) only when n() reports true, so a broadcast while n() is false
     * changes nothing.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (exoPlayer != null && exoPlayer.n()) {
                exoPlayer.a(false);
            }
        }
    };

    // Refreshes the notification once a started download no longer needs to be shown as pending
    private BroadcastReceiver refreshNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notificationManager.invalidate();
            downloadStarting = false;
        }
    };


    public MusicService() {

    }

    /**
     * Components are built before the local receiver is registered, so a refresh broadcast never
     * finds notificationManager unset.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
        // Registration goes through LocalBroadcastManager, so only broadcasts from inside this
        // process reach refreshNotificationReceiver.
        LocalBroadcastManager.getInstance(MusicService.this).registerReceiver(refreshNotificationReceiver, new IntentFilter(StringResolver.resolve(MusicService.this, R.string.action_refresh_notification)));
    }


    /**
     * The order matters: initMediaSession hands exoPlayer to the session connector and to the
     * notification manager, so the player must exist first.
     */
    private void initComponents() {
        initPlayer();
        initMediaSession();
        registerNoisyReceiver();
    }

    /**
     * Creates and takes a high-performance Wi-Fi lock and a partial wake lock, each tagged with a
     * string resource. It is called each time playback becomes ready and from b(int). Any failure
     * is logged, and playback continues without locks.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireLocks() {
        try
        {
            // A held wake lock is taken to mean both locks are held, because they are acquired
            // together. This keeps repeated calls from stacking new lock objects.
            if(wakeLock != null && wakeLock.isHeld()) return;

            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, StringResolver.resolve(MusicService.this, R.string.wifi_lock_tag));
            wifiLock.acquire();

            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringResolver.resolve(MusicService.this, R.string.wake_lock_tag));
            wakeLock.acquire();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases each lock only if it is held, so calling this when nothing was acquired, or calling
     * it twice, does nothing. It runs on pause, idle and end, and in onDestroy.
     */
    private void releaseLocks() {
        try
        {
            if(wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
            if(wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both locks are null until the first acquireLocks call, and they are replaced by new objects
     * whenever acquireLocks gets past its early return.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    /**
     * READY with playWhenReady true takes focus and locks. IDLE, ENDED or playWhenReady false
     * releases the locks and clears pausedByFocusLoss, which onAudioFocusChange needs set before
     * it resumes on AUDIOFOCUS_GAIN. The two branches are disjoint, and buffering with
     * playWhenReady true matches neither, so it leaves the locks as they are.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            // Clearing downloadStarting lets getCustomActions offer the download action again at the
            // next notification refresh.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                requestAudioFocus();
                acquireLocks();
                downloadStarting = false;
            }

            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                releaseLocks();
                pausedByFocusLoss = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Listener override that the player calls with a reason code. It takes the locks again and
     * copies t() into queue.index, which getCurrentItem, the notification text and onPlayerError's
     * removeCurrent all read. If queue is still null, the assignment throws and the exception is
     * only logged.
     */
    @Override
    public void b(int reason) {
        try
        {
            acquireLocks();
            // Keep the queue position in sync with the player
            queue.index = exoPlayer.t();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Media browser clients binding with SERVICE_INTERFACE get the MediaBrowserServiceCompat
     * binder. Any other bind gets the LocalBinder so the caller can use getService directly.
     */
    @Override
    public IBinder onBind(Intent intent) {

        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }

        return binder;
    }


    /**
     * Creates the player, registers this service as its listener, and passes it the saved shuffle
     * flag (default false) and repeat mode (default REPEAT_MODE_ALL). These defaults match the
     * ones in b(boolean) and a_(int), so a first run with no saved preferences compares equal
     * there.
     */
    private void initPlayer() {
        this.exoPlayer = ExoPlayerFactory.newSimpleInstance(this);
        exoPlayer.setVolume(1.0f);
        exoPlayer.a(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicService.this);

        boolean shuffleMode = preferences.getBoolean(StringResolver.resolve(MusicService.this, R.string.pref_shuffle), false);

        int repeatMode = preferences.getInt(StringResolver.resolve(MusicService.this, R.string.pref_repeat_mode), Player.REPEAT_MODE_ALL);

        exoPlayer.b(shuffleMode);
        exoPlayer.b(repeatMode);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Creates the session and hands its token to the browser service. It then connects the player
     * with sessionCallback as the preparer and builds the notification manager with id 3, the same
     * id onStartCommand passes to startForeground and onDestroy cancels.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(MusicService.this, getPackageName());
        setSessionToken(mediaSession.getSessionToken());

        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // sessionCallback is a field initializer, so it is already set when onCreate reaches this
        // point.
        mediaSessionConnector.setPlayer(exoPlayer, sessionCallback, null);

        mediaSession.a(true);

        notificationManager = new PlaybackNotificationManager(MusicService.this, StringResolver.resolve(MusicService.this, R.string.playback_channel_id), 3, new NotificationInfoProvider(), new PlayerNotificationManager.CustomActionReceiver() {
            @Override
            public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {
                // Builds three broadcast actions keyed by their action strings. Each intent is
                // limited to this app's package, and FLAG_CANCEL_CURRENT replaces any earlier
                // pending intent with the same request code and action.
                Map<String, NotificationCompat.Action> actions = new HashMap<>();

                Intent downloadIntent = new Intent(StringResolver.resolve(MusicService.this, R.string.action_download)).setPackage(context.getPackageName());
                PendingIntent downloadPendingIntent =
                        PendingIntent.getBroadcast(context, instanceId, downloadIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action downloadAction =
                        new NotificationCompat.Action(android.R.drawable.stat_sys_download_done, StringResolver.resolve(MusicService.this, R.string.action_download), downloadPendingIntent);

                Intent stopIntent = new Intent(StringResolver.resolve(MusicService.this, R.string.action_close)).setPackage(context.getPackageName());
                PendingIntent stopPendingIntent =
                        PendingIntent.getBroadcast(context, instanceId, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action stopAction =
                        new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, StringResolver.resolve(MusicService.this, R.string.action_close), stopPendingIntent);

                Intent addIntent = new Intent(StringResolver.resolve(MusicService.this, R.string.action_add)).setPackage(context.getPackageName());
                PendingIntent addPendingIntent =
                        PendingIntent.getBroadcast(context, instanceId, addIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action addAction =
                        new NotificationCompat.Action(android.R.drawable.btn_plus, StringResolver.resolve(MusicService.this, R.string.action_add), addPendingIntent);

                actions.put(StringResolver.resolve(MusicService.this, R.string.action_download), downloadAction);
                actions.put(StringResolver.resolve(MusicService.this, R.string.action_add), addAction);
                actions.put(StringResolver.resolve(MusicService.this, R.string.action_close), stopAction);

                return actions;
            }

            // Chooses which created actions appear, in order. Download appears only while no
            // download is starting and the current track exists and is not yet downloaded; close
            // appears on every call. For example, once download is tapped, downloadStarting hides
            // it until a refresh broadcast or the player reaching READY clears the flag.
            @Override
            public List<String> getCustomActions(Player player) {

                List<String> list = new ArrayList<>();

                if (!downloadStarting) {

                    if (getCurrentItem() != null && getCurrentItem().track != null && !DownloadManager.getInstance(MusicService.this).isDownloaded(getCurrentItem().track.url, 0)) {
                        list.add(StringResolver.resolve(MusicService.this, R.string.action_download));
                    }
                }
                list.add(StringResolver.resolve(MusicService.this, R.string.action_close));
                return list;
            }

            // Handles taps on the notification actions. Download repeats the visibility checks,
            // posts a progress notification keyed by track.idHash, hides the button and starts
            // DownloadService. Close calls d() on the player, detaches the notification manager,
            // and leaves the foreground with the notification removed.
            @Override
            public void onCustomAction(Player player, String action, Intent intent) {
                if (action.equals(StringResolver.resolve(MusicService.this, R.string.action_download))) {

                    if (getCurrentItem() != null) {

                        if (getCurrentItem().track != null && !DownloadManager.getInstance(MusicService.this).isDownloaded(getCurrentItem().track.url, 0)) {
                            final DownloadItem track = getCurrentItem().track;

                            if (track != null) {
                                final NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicService.this, StringResolver.resolve(MusicService.this, R.string.download_channel_id));

                                // This local notificationManager shadows the field, which is why
                                // the playback notification manager is reached through
                                // MusicService.this below.
                                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MusicService.this);

                                PendingIntent pending = PendingIntent.getService(MusicService.this, 0, new Intent(), 0);

                                builder.setContentTitle(track.title)
                                        .setContentText(StringResolver.resolve(MusicService.this, R.string.download_starting_text))
                                        .setContentIntent(pending).setProgress(100, 0, true).setSmallIcon(android.R.drawable.stat_sys_download);
                                // The progress bar is indeterminate (max 100, progress 0) and
                                // posted on the download channel, apart from the playback
                                // notification.
                                notificationManager.notify(track.idHash, builder.build());

                                // The flag is set before invalidate so the refreshed playback
                                // notification leaves out the download action.
                                downloadStarting = true;
                                MusicService.this.notificationManager.invalidate();

                                Intent downloadIntent = new Intent(MusicService.this, DownloadService.class);

                                // downloadUrl is written onto the DownloadItem held by the current
                                // queue item, so that object carries the value afterwards.
                                track.downloadUrl = CacheLocator.locate(track.path);

                                // The extras are keyed by string resources, and the option and
                                // command numbers are passed as given.
                                if (track.downloadUrl != null) {

                                    downloadIntent.putExtra(StringResolver.resolve(MusicService.this, R.string.extra_display_name), track.downloadUrl);
                                    downloadIntent.putExtra(StringResolver.resolve(MusicService.this, R.string.key_tracks), track);
                                    downloadIntent.putExtra(StringResolver.resolve(MusicService.this, R.string.extra_option), 0);
                                    downloadIntent.putExtra(StringResolver.resolve(MusicService.this, R.string.extra_command), 3);

                                    MusicService.this.startService(downloadIntent);
                                }
                                else {
                                    // When no download URL is found, the progress notification is
                                    // cancelled and the flag is reset, so the download action
                                    // comes back at the next refresh.
                                    notificationManager.cancel(track.idHash);
                                    downloadStarting = false;
                                    MusicService.this.notificationManager.invalidate();
                                }
                            }
                        }

                    }
                } else if (action.equals(StringResolver.resolve(MusicService.this, R.string.action_close))) {
                    exoPlayer.d();
                    notificationManager.setPlayer(null);
                    stopForeground(true);
                }
            }
        });

        // The session token is set so the notification is tied to mediaSession.
        notificationManager.setPlayer(exoPlayer);
        notificationManager.a(true);
        notificationManager.a(0L);
        notificationManager.b(0L);
        notificationManager.a((String) null);
        notificationManager.a(android.R.drawable.ic_media_play);
        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());

        // The first notification posted makes the service a foreground service and is kept in
        // notification for onStartCommand. A cancelled notification takes the service out of the
        // foreground and removes it. Failures are logged, not rethrown.
        notificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                try {
                    MusicService.this.notification = notification;
                    MusicService.this.startForeground(notificationId, notification);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNotificationCancelled(int notificationId) {
                try {
                    MusicService.this.stopForeground(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses Context.registerReceiver rather than LocalBroadcastManager, because
     * ACTION_AUDIO_BECOMING_NOISY is sent by the system.
     */
    private void registerNoisyReceiver() {
        try
        {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(becomingNoisyReceiver, filter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reacts to focus changes that follow requestAudioFocus. Both loss cases pause only when
     * pref_pause_on_focus_loss is true, which is also the default when the preference is unset.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:

                try
                {
                    if (exoPlayer != null) {
                        // Resumes only if the pause came from a transient focus loss and n() is
                        // false. Every gain restores full volume, which undoes a duck to 0.3.
                        if (pausedByFocusLoss && !exoPlayer.n()) {
                            exoPlayer.a(true);
                        }
                        exoPlayer.setVolume(1.0f);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            // Ducking lowers the volume to 0.3 of full without pausing, and the next
            // AUDIOFOCUS_GAIN sets it back to 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    if (exoPlayer != null)
                        exoPlayer.setVolume(0.3f);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                try {
                    if (exoPlayer != null && exoPlayer.n()) {
                        if (PreferenceManager.getDefaultSharedPreferences(MusicService.this).getBoolean(StringResolver.resolve(MusicService.this, R.string.pref_pause_on_focus_loss), true)) {
                            exoPlayer.a(false);
                            pausedByFocusLoss = true;
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS:

                // Lost focus for an unbounded amount of time: pause playback
                try {
                    // A permanent loss pauses but leaves pausedByFocusLoss as it is, so a later
                    // gain does not restart playback unless an earlier transient loss set the
                    // flag.
                    if (exoPlayer != null && exoPlayer.n()) {
                        if (PreferenceManager.getDefaultSharedPreferences(MusicService.this).getBoolean(StringResolver.resolve(MusicService.this, R.string.pref_pause_on_focus_loss), true)) {
                            exoPlayer.a(false);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * onBind hands this out for every bind that is not SERVICE_INTERFACE. getService is
     * package-private, so only classes in this package can reach the service through it.
     */
    public class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }


    /**
     * Returns the live player, which is null after onDestroy.
     */
    public SimpleExoPlayer getPlayer() {
        return exoPlayer;
    }

    /**
     * Returns null when no queue has been set yet, or when queue.index is at or past the end of
     * items, for example after the last item was removed.
     */
    public MediaItemInfo getCurrentItem() {
        MediaItemInfo info = null;

        if (queue != null) {
            info = queue.getCurrent();
        }

        return info;
    }

    /**
     * True from a tap on the download action until a refresh broadcast arrives or the player
     * reaches READY with playWhenReady. While it is true, getCustomActions leaves out the download
     * action.
     */
    private boolean downloadStarting;

    /**
     * Preparer given to the MediaSessionConnector. b(String, Bundle) is the callback that builds a
     * queue and starts playback; the other prepare and command callbacks do nothing.
     */
    private MediaSessionConnector.PlaybackPreparer sessionCallback = new MediaSessionConnector.PlaybackPreparer() {


        @Override
        public long getSupportedPrepareActions() {
            return 196608L;
        }

        @Override
        public void a(String query, Bundle extras) {
        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
        }

        // Reads an ArrayList of MediaItemInfo and a start index from extras and makes them the
        // current queue. It rebuilds mediaSource with one ExtractorMediaSource per item over
        // HttpDataFactory, prepares the player, and seeks. Playback starts only if focus is
        // granted or the focus request throws. Any failure, such as extras without the track list,
        // is logged and shown as a long toast.
        @Override
        public void b(String mediaId, Bundle extras) {

            try {
                // The player is attached again because the close action detaches it from the
                // notification manager.
                if (exoPlayer != null) {
                    notificationManager.setPlayer(exoPlayer);
                }

                ArrayList<MediaItemInfo> items = (ArrayList<MediaItemInfo>) extras.getSerializable(StringResolver.resolve(MusicService.this, R.string.key_tracks));
                int index = extras.getInt(StringResolver.resolve(MusicService.this, R.string.key_index));

                MediaQueue mediaQueue = new MediaQueue(items, index);

                setQueue(mediaQueue);

                HttpDataFactory httpDataSourceFactory = new HttpDataFactory(MusicService.this, StringResolver.resolve(MusicService.this, R.string.user_agent), null);

                // d() is called on the shared source before the new children are added in queue
                // order. onPlayerError relies on each child's position matching its queue index.
                mediaSource.d();

                DefaultExtractorsFactory extractorFactory = new DefaultExtractorsFactory();

                for (MediaItemInfo track : mediaQueue.items) {

                    mediaSource.addMediaSource(new ExtractorMediaSource.Factory(httpDataSourceFactory).setExtractorsFactory(extractorFactory).createMediaSource(track.getUri()));
                }

                exoPlayer.prepare(mediaSource);

                // If seeking to the requested index throws, for example for an index past the end
                // of the list, playback starts from the first item. queue.index keeps the
                // requested value until b(int) sets it.
                try {
                    exoPlayer.seekTo(index, 0);
                } catch (Exception ex) {
                    exoPlayer.seekTo(0, 0);
                }

                if (requestAudioFocus()) {
                    exoPlayer.a(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MusicService.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public String[] getCommands() {
            return new String[0];
        }

        @Override
        public void onPrepareFromUri(Uri uri, Bundle extras) {

        }
    };

    /**
     * Ordered list of items with a current position. items and index are public and changed from
     * outside, by b(int) and by the preparer.
     */
    public static class MediaQueue implements Serializable {
        public ArrayList<MediaItemInfo> items;
        public int index;

        public MediaQueue(ArrayList<MediaItemInfo> items, int index) {
            this.items = items;
            this.index = index;
        }

        /**
         * Returns null rather than throwing when index is at or past the end. For example, with 3
         * items and index 3, the check 3 > 3 fails.
         */
        public MediaItemInfo getCurrent() {
            MediaItemInfo info = null;

            if (items.size() > index) {
                info = items.get(index);
            }

            return info;
        }

        /**
         * Removes the item at index and returns the same index, which now points at the item that
         * followed. With [A, B, C] and index 1, B is removed and 1 now names C. With index 2, C is
         * removed and 2 is past the two items left, so getCurrent then gives null. An empty list
         * throws from ArrayList.remove.
         */
        public int removeCurrent() {

            items.remove(index);

            return index;
        }
    }

    /**
     * Display and source data for one queue entry, built from a DownloadItem or a FileItem. It is
     * Serializable so a list of entries can travel in a Bundle to the session preparer.
     */
    public static class MediaItemInfo implements Serializable {
        String fullName, uri, artworkUrl, subtitle, artistName, trackTitle;
        int itemId;
        DownloadItem track;
        boolean hasLocalCopy;
        File localFile;

        /**
         * Copies the id, title, artwork and uploader from the track and resolves its address. A
         * local copy is used only when the track is flagged as downloaded and the file from
         * getFile exists. An exception in that check or in the title split is logged, and the
         * fields set so far are kept.
         */
        public MediaItemInfo(DownloadItem track, Context context) {
            this.itemId = track.idHash;
            this.fullName = track.title;
            this.artworkUrl = track.thumbnailUrl;
            // A path that already starts with url_scheme_prefix is kept as is; any other path is
            // appended to url_base.
            this.uri = track.path.startsWith(StringResolver.resolve(context, R.string.url_scheme_prefix)) ? track.path : StringResolver.resolve(context, R.string.url_base) + track.path;
            this.subtitle = track.uploader;
            this.track = track;

            try {

                if (track.audioDownloaded) {
                    File file = track.getFile(context, 0);
                    if (track.isAudioDownloaded() && file != null && file.exists()) {
                        hasLocalCopy = true;
                        localFile = file;
                    }
                }

                // Titles of the form "artist<separator>track" are split into both parts
                if (StringUtils.countMatches(track.title, StringResolver.resolve(context, R.string.title_separator)) == 1) {
                    String[] parts = track.title.split(StringResolver.resolve(context, R.string.title_separator));
                    this.trackTitle = parts[1].trim();
                    this.artistName = parts[0].trim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The file name serves as both title and subtitle, there is no artwork URL, and the stream
         * address is formatted from file.text. The file at file.path, when it exists, becomes the
         * local copy that getUri prefers.
         */
        public MediaItemInfo(FileItem file, Context context) {

            this.itemId = file.hash;
            this.fullName = file.name;
            this.subtitle = file.name;
            this.uri = String.format(StringResolver.resolve(context, R.string.file_url_format), file.text);
            this.artworkUrl = null;

            File audioFile = new File(file.path);
            if(audioFile.exists())
            {
                this.hasLocalCopy = true;
                this.localFile = audioFile;
            }



            // The name is split only when the separator appears exactly once: "X<separator>Y"
            // gives artistName "X" and trackTitle "Y", both trimmed. With zero or several
            // separators both stay null, and the notification text falls back to fullName and
            // subtitle.
            if (StringUtils.countMatches(file.name, StringResolver.resolve(context, R.string.title_separator)) == 1) {
                String[] parts = file.name.split(StringResolver.resolve(context, R.string.title_separator));
                this.trackTitle = parts[1].trim();
                this.artistName = parts[0].trim();
            }
        }

        /**
         * Returns a file Uri for the local copy when hasLocalCopy is set, and otherwise parses the
         * stored address. Each ExtractorMediaSource is built from this Uri.
         */
        public Uri getUri() {
            Uri audioUri = null;
            if(hasLocalCopy)
            {
                audioUri = Uri.fromFile(localFile);
            }
            else {
                audioUri = Uri.parse(uri);
            }
            return audioUri;
        }

        public String getArtworkUrl(Context context) {
            String description = null;

            try {
                // Without an artworkUrl, the description becomes a thumbnail URL built from the
                // video id in uri. getCurrentLargeIcon loads that image. The result is null if
                // building it throws.
                if (artworkUrl == null || artworkUrl.isEmpty()) {
                    description = String.format(StringResolver.resolve(context, R.string.thumbnail_url_format), YoutubeStreamLoader.extractVideoId(this.uri));
                } else {
                    description = artworkUrl;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return description;
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray trackSelections) {
    }

    /**
     * Only this app's own package gets a root, named by app_name. Any other caller gets null,
     * which MediaBrowserServiceCompat treats as a refused connection.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        BrowserRoot root = null;

        if (TextUtils.equals(clientPackageName, getPackageName())) {
            // Returns a root ID that clients can use with onLoadChildren() to retrieve
            // the content hierarchy.
            root = new BrowserRoot(this.getString(R.string.app_name), null);
        }

        return root;
    }

    /**
     * The current item is removed from both queue and mediaSource at the same index. When c() is
     * true and another item follows, the player is prepared again at that index, which now holds
     * the next item. With 4 items and a failure at position 1, 1 + 1 < 4 holds, so item 1 is
     * removed and position 1 plays what was item 2.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        try {
            error.printStackTrace();

            // Drop the failing item from the queue and continue with the remaining ones
            // Under repeat-all c() is true on the last item too, which has no item after it to seek to.
            if (exoPlayer.c() && exoPlayer.t() + 1 < mediaSource.e()) {
                // queue.index has to equal the failing position here, and b(int) sets it from t().
                int index = queue.removeCurrent();
                mediaSource.a(index);

                exoPlayer.prepare(mediaSource);
                exoPlayer.seekTo(index, 0);
                exoPlayer.a(true);
            } else {
                // With 3 items and a failure at position 2, 2 + 1 < 3 fails, so item 2 is removed
                // and the 2 that remain restart from position 0. If none remain, c(true) is called
                // instead.
                int index = queue.removeCurrent();
                mediaSource.a(index);

                if (mediaSource.e() > 0) {
                    exoPlayer.prepare(mediaSource);
                    exoPlayer.seekTo(0, 0);
                    exoPlayer.a(true);
                } else {
                    exoPlayer.c(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the MediaPlayer that reports completion, when one is given. The ExoPlayer in this
     * class is not touched.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            mp.release();
        }

    }

    /**
     * Writes the flag and shows a centered toast only when the flag differs from the stored value.
     * A value equal to the saved one, such as the one restored in initPlayer, writes and shows
     * nothing.
     */
    @Override
    public void b(boolean shuffleModeEnabled) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicService.this);
            if (preferences.getBoolean(StringResolver.resolve(MusicService.this, R.string.pref_shuffle), false) != shuffleModeEnabled) {
                preferences.edit().putBoolean(StringResolver.resolve(MusicService.this, R.string.pref_shuffle), shuffleModeEnabled).apply();
                Toast toast;
                if (shuffleModeEnabled) {
                    toast = Toast.makeText(MusicService.this, StringResolver.resolve(MusicService.this, R.string.shuffle_enabled), Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(MusicService.this, StringResolver.resolve(MusicService.this, R.string.shuffle_disabled), Toast.LENGTH_SHORT);
                }

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Saves and announces only a changed repeat mode. REPEAT_MODE_OFF and REPEAT_MODE_ALL get
     * their own text, and any other value is announced as repeat one.
     */
    @Override
    public void a_(int repeatMode) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicService.this);
            if (preferences.getInt(StringResolver.resolve(MusicService.this, R.string.pref_repeat_mode), Player.REPEAT_MODE_ALL) != repeatMode) {
                preferences.edit().putInt(StringResolver.resolve(MusicService.this, R.string.pref_repeat_mode), repeatMode).apply();

                Toast toast;
                if (repeatMode == Player.REPEAT_MODE_OFF) {
                    toast = Toast.makeText(MusicService.this, StringResolver.resolve(MusicService.this, R.string.repeat_off), Toast.LENGTH_SHORT);
                } else if (repeatMode == Player.REPEAT_MODE_ALL) {
                    toast = Toast.makeText(MusicService.this, StringResolver.resolve(MusicService.this, R.string.repeat_all), Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(MusicService.this, StringResolver.resolve(MusicService.this, R.string.repeat_one), Toast.LENGTH_SHORT);
                }

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Releases the locks, detaches the notification manager before E() is called and exoPlayer is
     * cleared, and abandons focus. It then unregisters each receiver from the manager it was
     * registered with, calls a() on the session, and cancels notification 3.
     */
    @Override
    public void onDestroy() {
        releaseLocks();
        notificationManager.setPlayer(null);
        exoPlayer.E();
        exoPlayer = null;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        unregisterReceiver(becomingNoisyReceiver);
        LocalBroadcastManager.getInstance(MusicService.this).unregisterReceiver(refreshNotificationReceiver);
        //release the session
        mediaSession.a();

        NotificationManagerCompat.from(MusicService.this).cancel(3);

        super.onDestroy();
    }


    /**
     * Last notification passed to the notification listener, reused by onStartCommand. It is null
     * until the first one is posted.
     */
    private Notification notification;

    private void setQueue(MediaQueue queue) {
        this.queue = queue;
    }


    /**
     * A start intent carrying extra_start_foreground puts the service in the foreground at once
     * with id 3. It uses the last playback notification or, if none exists yet, a plain
     * placeholder on the playback channel, and invalidate then asks the notification manager to
     * redraw. Each intent is then passed to MediaButtonReceiver so media button presses reach the
     * session.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if (startIntent != null) {

            if (startIntent.hasExtra(StringResolver.resolve(MusicService.this, R.string.extra_start_foreground))) {
                if (notification == null) {
                    PendingIntent pending = PendingIntent.getService(MusicService.this, 0, new Intent(), 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicService.this, StringResolver.resolve(MusicService.this, R.string.playback_channel_id));
                    builder.setContentTitle(StringResolver.resolve(MusicService.this, R.string.notification_title))
                            .setContentIntent(pending)
                            .setSmallIcon(android.R.drawable.ic_media_play);
                    notification = builder.build();
                }

                startForeground(3, notification);
                notificationManager.invalidate();
            }
        }

        MediaButtonReceiver.handleIntent(mediaSession, startIntent);

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until a new start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * Requests permanent focus for STREAM_MUSIC and returns whether it was granted. With no
     * AudioManager the result stays FAILED and false is returned. If the request throws, true is
     * returned, so the prepare path in sessionCallback still starts playback.
     */
    public boolean requestAudioFocus() {
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * True only when an active network exists and reports connected; any exception gives false.
     * getCurrentLargeIcon uses it to decide whether to load artwork.
     */
    public boolean isOnline() {

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = null;

            if (cm != null) {
                netInfo = cm.getActiveNetworkInfo();
            }
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.b(null);
    }


    /**
     * Shared playlist source, rebuilt in sessionCallback for each new queue and shrunk by
     * onPlayerError. Its child at each position holds the same item as queue.items at that index.
     */
    ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();

    /**
     * Supplies the notification's title, text, large icon and tap intent from the current queue
     * item. Every method but b(Player) reads queue directly, so a queue must be set before they
     * run.
     */
    private class NotificationInfoProvider implements PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * Last artwork shown. It starts as the launcher icon and is replaced by each bitmap the
         * loader thread returns, so it can still hold the previous track's art when a new track
         * begins.
         */
        private Bitmap largeIcon;

        NotificationInfoProvider() {
            largeIcon = BitmapFactory.decodeResource(MusicService.this.getResources(), R.mipmap.ic_launcher);
        }

        /**
         * Title: the trackTitle split from the name when present, else fullName, else the empty
         * value when there is no current item.
         */
        @Override
        public String a(Player player) {
            if (queue.getCurrent() != null && queue.getCurrent().trackTitle != null && !queue.getCurrent().trackTitle.isEmpty()) {
                return queue.getCurrent().trackTitle;
            } else if (queue.getCurrent() != null) {
                return queue.getCurrent().fullName;
            }


            return StringResolver.emptyValue();
        }

        /**
         * Text below the title: artistName when the name was split, else subtitle (the uploader or
         * file name), else the empty value.
         */
        @Override
        public String c(Player player) {
            if (queue.getCurrent() != null && queue.getCurrent().artistName != null && !queue.getCurrent().artistName.isEmpty()) {
                return queue.getCurrent().artistName;
            } else if (queue.getCurrent() != null) {
                return queue.getCurrent().subtitle;
            }


            return StringResolver.emptyValue();
        }

        /**
         * Returns an icon at once and may deliver another later through callback. With no current
         * item it returns largeIcon, and offline it returns a fresh launcher icon. Online, it
         * returns the current largeIcon and starts a thread that loads the artwork and passes the
         * result, or the old largeIcon if loading yields null, to callback.
         */
        @Override
        public Bitmap getCurrentLargeIcon(Player player, final PlayerNotificationManager.BitmapCallback callback) {

            Bitmap item = null;
            try {
                if (queue.getCurrent() == null) {
                    item = largeIcon;
                } else {
                    if (isOnline()) {

                        // Load the artwork in the background and hand it to the notification when ready
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Bitmap newBitmap = null;

                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // The current item is read again on the worker thread, so if
                                    // the track changed after the request, the newer item's
                                    // artwork is loaded.
                                    newBitmap = ImageLoader.getInstance(MusicService.this).load(queue.getCurrent().getArtworkUrl(MusicService.this)).getBitmap();

                                    if (newBitmap != null) {
                                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                                        final Bitmap reducedImage = newBitmap;
                                        // Stored before the callback, so the next synchronous
                                        // request returns this bitmap right away.
                                        largeIcon = reducedImage;
                                        callback.onBitmap(reducedImage);
                                    } else {
                                        if (largeIcon != null) {
                                            callback.onBitmap(largeIcon);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }).start();
                        item = largeIcon;
                    } else {
                        item = BitmapFactory.decodeResource(MusicService.this.getResources(), R.mipmap.ic_launcher);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return item;
        }

        /**
         * Tap intent that opens MainActivity as a launcher MAIN intent, with FLAG_UPDATE_CURRENT
         * refreshing any existing pending intent for it. If building it throws, an empty intent is
         * used instead.
         */
        @Override
        public PendingIntent b(Player player) {
            try {
                Intent openUI = new Intent(MusicService.this, MainActivity.class);
                openUI.setAction(Intent.ACTION_MAIN);
                openUI.addCategory(Intent.CATEGORY_LAUNCHER);
                return PendingIntent.getActivity(MusicService.this, 0, openUI, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception ex) {
                ex.printStackTrace();
                return PendingIntent.getActivity(MusicService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }
}
