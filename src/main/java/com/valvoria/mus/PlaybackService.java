/*
 * Runs audio playback as a service that also answers media browser binds. onCreate sets up the
 * media session, its connector and the notification, and the connector's prepare callback builds a
 * fresh player for each request, turning the request bundle into a Playlist and a matching
 * concatenated media source. Player events then keep playlist.currentIndex in step with the
 * player, manage audio focus and resuming, and on errors either jump to a local track when offline
 * or drop the failing track from both lists at the same index. A flag and a mode are stored in
 * preferences when they change and reapplied to every player built.
 */
package com.valvoria.mus;

import android.app.Service;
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
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.media.session.MediaButtonReceiver;

import app.music.core.AudioDataSourceFactory;
import app.music.core.AudioItem;
import app.music.core.DownloadItem;
import app.music.core.DownloadStore;
import app.music.core.MusicNotificationManager;
import app.music.core.NotificationActions;
import app.music.core.NotificationListener;
import app.music.core.QueueHolder;
import app.music.core.Strings;

import d.c.b.a.i1.a0;
import d.c.b.a.i1.i0;
import d.c.b.a.i1.q;
import d.c.b.a.n0;
import d.c.b.a.n1.b0;
import d.c.b.a.p0;
import d.c.b.a.q0;
import d.c.b.a.r;
import d.c.b.a.w;
import d.c.b.a.w0;
import d.c.b.a.x0;
import d.c.b.a.y;
import d.c.b.a.z;
import d.c.b.b.i.s3;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Playback service that holds the player, media session and notification, rebuilds the player for
 * each prepare request, and keeps a Playlist whose indices line up with the windows of
 * concatenatedSource.
 */
public class PlaybackService extends c.p.f_2 implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener,
        q0.a {

    /**
     * Returned to every bind that is not a media browser bind.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * Created in onCreate, pointed at each new player by the prepare callback, and detached from
     * the player in onDestroy.
     */
    public d.c.b.a.l1.f_2 notificationManager;
    /**
     * Null until the first prepare request, replaced on each later one, and null again after
     * onDestroy.
     */
    public w0 player;
    /**
     * Refilled on every prepare request with one entry per playlist track in the same order; the
     * error handler removes entries at the same index it removes tracks.
     */
    public q concatenatedSource = new q();
    public MediaSessionCompat mediaSession;
    /**
     * Cleared by becomingNoisyReceiver and whenever playback becomes ready while set to play.
     */
    public boolean pausedByNoise;
    /**
     * Set only when a transient focus loss pauses playback, read on focus gain, and cleared when
     * playback goes idle, ends or is paused.
     */
    public boolean resumeOnFocusGain;
    /**
     * Clears pausedByNoise and refreshes the notification whenever the broadcast registered in
     * onCreate arrives.
     */
    public BroadcastReceiver becomingNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notificationManager.a();
                    pausedByNoise = false;
                }
            };

    /**
     * Replaced on each prepare request and null before the first, which getCurrentTrack and the
     * error handler check.
     */
    public Playlist playlist;
    /**
     * Built in onCreate around mediaSession; the prepare callback points it at each new player.
     */
    public d.c.b.a.e1.a.a mediaSessionConnector;



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public c.p.f_2.a a(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package gets a browsable root; any other caller gets null and is
        // refused.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new c.p.f_2.a(getString(R.string.app_name), null);
        }
        return null;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Raises the priority of the calling thread, which is the one running onCreate.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // The session is tagged with the package name, and the same token taken from it below is
        // later handed to the notification manager.
        mediaSession = new MediaSessionCompat(this, getPackageName());
        try {
            MediaSessionCompat.Token token = mediaSession.a();
            if (token == null) {
                throw new IllegalArgumentException("Session token may not be null.");
            }
            // The session token can be set only once; a second attempt throws, and the error is
            // printed without stopping onCreate.
            if (f != null) {
                throw new IllegalStateException("The session token has already been set.");
            }
            f = token;
            a_4.a(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The connector's preparer is swapped for mediaSessionCallback just below, which is what
        // routes prepare requests to this service.
        mediaSessionConnector = new d.c.b.a.e1.a.a(mediaSession);
        // player is still null on first creation; the prepare callback attaches the real player
        // after initializePlayer builds it.
        mediaSessionConnector.a(player);
        // install the playback preparer
        d.c.b.a.e1.a.a.g_2 currentPreparer = mediaSessionConnector.k;
        // The old preparer is removed from d_4 before the new one is installed, and the contains
        // check keeps the list free of duplicates.
        if (currentPreparer != mediaSessionCallback) {
            if (currentPreparer != null) {
                mediaSessionConnector.d_4.remove(currentPreparer);
            }
            mediaSessionConnector.k = mediaSessionCallback;
            if (mediaSessionCallback != null && !mediaSessionConnector.d_4.contains(mediaSessionCallback)) {
                mediaSessionConnector.d_4.add(mediaSessionCallback);
            }
            mediaSessionConnector.b();
        }

        // activate the session
        mediaSession.a_4.a(true);
        for (MediaSessionCompat.h sessionListener : mediaSession.c) {
            sessionListener.a();
        }

        NotificationListener exoPlayerNotificationListener = new NotificationListener(this);
        // 3 is the notification id that onDestroy cancels.
        notificationManager = new MusicNotificationManager(this,
                Strings.get(this, R.string.EuropeMetropolitanIntroductionEllesmere), 3, new NotificationDescriptionAdapter(),
                exoPlayerNotificationListener, new NotificationActions(this));
        notificationManager.a(player);

        // notification options, each change refreshes the notification
        if (!notificationManager.E) {
            notificationManager.E = true;
            notificationManager.a();
        }
        if (notificationManager.B != 0L) {
            notificationManager.B = 0L;
            notificationManager.a();
        }
        if (notificationManager.C != 0L) {
            notificationManager.C = 0L;
            notificationManager.a();
        }
        if (notificationManager.A) {
            notificationManager.A = false;
            notificationManager.a();
        }
        if (notificationManager.H != android.R.drawable.ic_media_play) {
            notificationManager.H = android.R.drawable.ic_media_play;
            notificationManager.a();
        }
        MediaSessionCompat.Token sessionToken = mediaSession.a();
        if (!b0.a(notificationManager.x, sessionToken)) {
            notificationManager.x = sessionToken;
            notificationManager.a();
        }

        // refresh the notification on this local broadcast
        IntentFilter filter = new IntentFilter(Strings.get(this, R.string.PotSpeaksConsequentlyVolcanoes));
        // onDestroy unregisters this same receiver from the same manager.
        c.o.a.a.a(this).a(becomingNoisyReceiver, filter);
    }

    /**
     * Stores the mode and shows a toast only when it changes; the default is 2. initializePlayer
     * applies the stored value to every new player.
     */
    @Override
    public void d(int pmode){
        try{
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            int mode = pref.getInt(Strings.get(this, R.string.ElaborateDuePlacesHighlandsLike), 2);
            if(mode != pmode){
                pref.edit().putInt(Strings.get(this, R.string.ElaborateDuePlacesHighlandsLike), pmode).apply();
                Toast toast;
                // Picks the toast by the new mode: 0 and 2 each have their own message, and every
                // other value, for example 1, shares the third.
                if(pmode == 0){
                    toast = Toast.makeText(this, Strings.get(this, R.string.ChineseDialectsBanyuwangi), Toast.LENGTH_SHORT);
                }else if(pmode == 2){
                    toast = Toast.makeText(this, Strings.get(this, R.string.SmallCornelisHinduRomanLongman), Toast.LENGTH_SHORT);
                }else{
                    toast = Toast.makeText(this, Strings.get(this, R.string.CentredIntroducedDispatchedPeaksAccording), Toast.LENGTH_SHORT);
                }
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the flag and shows a toast only when it changes; initializePlayer applies it to every
     * new player.
     */
    @Override
    public void b(boolean enabled){
        try{

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean mEnabled = pref.getBoolean(Strings.get(this, R.string.BiggerNorthernPeaksMystical), false);
            if(mEnabled != enabled) {//add to preferences
                pref.edit().putBoolean(Strings.get(this, R.string.BiggerNorthernPeaksMystical), enabled).apply();
                // Enabling picks the first message and disabling the second.
                Toast toast = Toast.makeText(this, enabled ?
                        Strings.get(this, R.string.FirstlyKingTreatyMainlyWhen):
                        Strings.get(this, R.string.JuneNameGuide)
                , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null before the first prepare request, and also when the playlist index is at or
     * past the end.
     */
    public Track getCurrentTrack(){
        if(playlist!=null) {

            return playlist.currentTrack();
        }else return null;
    }

    /**
     * May return null before the first prepare request or after onDestroy.
     */
    public w0 getPlayer() {
        return player;
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Every start intent is handed to MediaButtonReceiver together with the session; the
        // service does nothing else with it.
        MediaButtonReceiver.a(mediaSession, startIntent);
        // The service is not recreated after the system kills it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients get the base class binder; every other client gets LocalBinder.
        if ("android.media.browse.MediaBrowserService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Any state other than idle and ended counts, as long as h() is also true.
     */
    public boolean isPlaying() {
        // 4: ended, 1: idle
        return player != null && player.b() != 4 && player.b() != 1 && player.h();
    }

    /**
     * Any exception, such as a missing ConnectivityManager, yields false, and so does having no
     * active network.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        try {
            android.net.ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo!=null && networkInfo.isConnected();
        } catch (Exception ignored) {

        }
        return connected;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases only the MediaPlayer passed in; the main player is not affected.
        if (mediaPlayer!=null) mediaPlayer.release();
    }

    /**
     * Focus codes not listed fall through the switch with no effect, and exceptions are printed
     * rather than thrown.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            switch(focusChange) {
                // Lowers the volume to 30% instead of pausing; AUDIOFOCUS_GAIN restores it to 1.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if(player != null) {
                        player.a(0.3f);
                    }
                    break;
                // Pauses only if the preference (default true) allows it, and marks playback for
                // resuming when focus returns.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(player != null && player.h() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Strings.get(this, R.string.TamilsNonjavaneseIntelligenceCorporation), true)) {
                        player.a(false);
                        resumeOnFocusGain = true;
                    }
                    break;
                // A permanent loss pauses but does not set resumeOnFocusGain, so regaining focus
                // does not restart playback.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if(player != null && player.h() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Strings.get(this, R.string.TamilsNonjavaneseIntelligenceCorporation), true)) {
                        player.a(false);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if(player != null) {
                        // Resumes only after a transient pause, and never when the player is
                        // already playing.
                        if(resumeOnFocusGain && !player.h()) player.a(true);
                        player.a(1f);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * result starts as true, so an exception during the request still reports focus as granted; a
     * missing AudioManager or a refused request gives false.
     */
    public boolean requestAudioFocus() {
        boolean result = true;
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null) {
                result = audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                result = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // The player is detached from the notification manager before it is released and set to
        // null.
        if (notificationManager != null) {
            notificationManager.a(null);
        }
        if(player != null) {
            player.x();
        }

        player = null;
        // Focus is abandoned with the same listener that requestAudioFocus registered.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) audioManager.abandonAudioFocus(this);
        if (mediaSession != null) {
            mediaSession.a_4.a();
        }

        // Unregisters the receiver registered in onCreate.
        c.o.a.a.a(this).a(becomingNoisyReceiver);
        // cancels a notification
        new c.h.h.m(this).a(3);
        super.onDestroy();

    }


    /**
     * Builds a new player for the service and restores the stored flag and mode from preferences,
     * so each rebuilt player keeps the user's settings.
     */
    public static void initializePlayer(PlaybackService mediaService) {
        // Writes mediaService.player without releasing the previous player; the prepare callback
        // releases it first.
        y renderersFactory = new y(mediaService);

        d.c.b.a.k1.c_2 trackSelector = new d.c.b.a.k1.c_2(mediaService);
        w loadControl = new w();
        d.c.b.a.m1.o bandwidthMeter =
                d.c.b.a.m1.o.a(mediaService);
        // Uses the calling thread's looper when it has one, otherwise the main looper.
        Looper looper = (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        d.c.b.a.a1.a analyticsCollector = new d.c.b.a.a1.a(d.c.b.a.n1.e_2.a);
        d.c.b.a.n1.e_2 clock = d.c.b.a.n1.e_2.a;
        c.h.h.e_2.b(true);
        // Stored in the field before any setting below, since every setting goes through
        // mediaService.player.
        w0 player = new w0(mediaService, renderersFactory, trackSelector, loadControl,
                bandwidthMeter, analyticsCollector, clock, looper);
        mediaService.player = player;
        mediaService.player.p.a(true);
        mediaService.player.q.a(true);
        mediaService.player.z();
        if (!mediaService.player.I) {
            mediaService.player.n_2.a(true);
        }
        mediaService.player.a(1f);
        mediaService.player.z();
        mediaService.player.c_4.g.addIfAbsent(new r.a(mediaService));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mediaService);
        boolean enabled = pref.getBoolean(Strings.get(mediaService, R.string.BiggerNorthernPeaksMystical), false);
        mediaService.player.z();
        // Flag and mode use the same keys and defaults (false and 2) that b and d store under, so
        // a rebuilt player starts with the last values the user chose.
        mediaService.player.c_4.b(enabled);

        int mode = pref.getInt(Strings.get(mediaService, R.string.ElaborateDuePlacesHighlandsLike), 2);
        mediaService.player.z();
        mediaService.player.c_4.b(mode);
    }

    // binder returned to local clients
    public class LocalBinder extends Binder {
    }

    // builds the playlist from the bundle and starts playback
    public d.c.b.a.e1.a.a.g_2 mediaSessionCallback =
            new d.c.b.a.e1.a.a.g_2() {

                // Releases any previous player and builds a new one, then attaches the new player
                // to the session connector and the notification manager, which still point at the
                // released one.
                public void a(String s, boolean b, final Bundle bundle) {
                    try{
                        if(player!=null){
                            player.x();
                        }
                        initializePlayer(PlaybackService.this);
                        mediaSessionConnector.a(player);
                        notificationManager.a(player);

                        // Missing keys read as 0, which selects the downloads list and its first
                        // entry; a null bundle throws here and ends in the outer catch, which
                        // shows the message as a toast.
                        int selectedCat = bundle.getInt(Strings.get(PlaybackService.this, R.string.MaizeCoreBanyumasanGrowthLiving));
                        int position = bundle.getInt(Strings.get(PlaybackService.this, R.string.EconomicallyMappingBritannicaBanksTigers));
                        ArrayList<Track> audioFiles = new ArrayList<>();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PlaybackService.this);
                        // Defaults used when the preference reads below fail; isConnected starts
                        // false so a failed check never admits streaming by itself.
                        boolean WiFi = true;
                        boolean streamMobile = true;
                        boolean isConnected = false;
                        try{
                            WiFi = pref.getBoolean(Strings.get(PlaybackService.this, R.string.PopulationTunggalTjahajaSea), true);
                            streamMobile = pref.getBoolean(Strings.get(PlaybackService.this, R.string.PrelimSqmiDemographicsDemographicsDivided), true);

                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // If anything here throws, the preferences keep the values read so far
                            // and isConnected stays false, so only completed downloads pass the
                            // filter unless the WiFi preference alone admits them.
                            isConnected = mWifi.isConnected();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Category 0 builds tracks from the download store's list 0; any other
                        // category copies the shared queue as it is and leaves position unchanged.
                        if(selectedCat == 0){
                            int i=0, selected=position;
                            Iterator<DownloadItem> iterator =
                                    DownloadStore.getInstance(PlaybackService.this).getDownloads(0).iterator();
                            while (iterator.hasNext()){
                                DownloadItem download = iterator.next();
                                // A download is kept when it is complete or the WiFi preference
                                // lets it stream; anything else is skipped.
                                if((WiFi && !streamMobile) || (WiFi && isConnected) || download.isComplete()){
                                    // For example, with WiFi on, streamMobile on and no WiFi
                                    // connection, only complete downloads are kept; with WiFi on
                                    // and streamMobile off, every download is kept whatever the
                                    // connection.
                                    audioFiles.add(new Track(download, PlaybackService.this));
                                }else if(i<=selected){
                                    // Keeps position on the same entry in the shorter list. With
                                    // position 3 and entries 1 and 4 skipped, position becomes 2,
                                    // which is still the original entry 3. If the selected entry
                                    // itself is skipped, position moves to the kept entry before
                                    // it.
                                    position--;//skipped before the selected entry
                                }
                                // i counts every entry, kept or skipped, so it is compared against
                                // the original selected index rather than the shrinking position.
                                i++;
                            }
                        }else{
                            audioFiles = new ArrayList<>(QueueHolder.getInstance().tracks);
                        }

                        // Skipping the first entry can leave position at -1. With an empty list
                        // the playlist still starts at 0, and currentTrack returns null.
                        if(position<0)position=0;

                        // A position past the end is not clamped; currentTrack then returns null,
                        // and if the seek below throws, the catch starts at window 0.
                        final Playlist playlist = new Playlist(
                                audioFiles,
                                position);
                        PlaybackService.this.playlist = playlist;

                        // The user agent string goes to the data source factory, which every
                        // track's source below shares.
                        String userAgent = Strings.get(PlaybackService.this, R.string.FallSubudPriesthood);
                        AudioDataSourceFactory dataSourceFactory =
                                new AudioDataSourceFactory(
                                        PlaybackService.this,
                                        userAgent, null);

                        concatenatedSource.e();
                        d.c.b.a.f1.f_2 extractorsFactory = new d.c.b.a.f1.f_2();
                        // concatenatedSource is a field that is reused on every call; adding one
                        // source per track in playlist order makes window index equal to playlist
                        // index, which the error handler relies on.
                        for(Track track : playlist.tracks){
                            a0.a sourceFactory = new a0.a(dataSourceFactory, extractorsFactory);
                            // A downloaded file that exists on disk takes priority over the remote
                            // URI.
                            Uri trackUri = track.isLocal ? Uri.fromFile(track.file):Uri.parse(track.uri);
                            concatenatedSource.a(new a0(trackUri, sourceFactory.a, sourceFactory.b, sourceFactory.c,
                                    sourceFactory.d_4, null, sourceFactory.e, null));
                        }
                        // The player receives the whole list at once, and the seek below then
                        // picks the starting window.
                        player.a(concatenatedSource);
                        try
                        {
                            // start at the default position of the window
                            player.a(playlist.currentIndex, -9223372036854775807L);
                        } catch (Exception e) {
                            e.printStackTrace();
                            s3.a(e);
                            // If the requested index is rejected, playback starts at the first
                            // window instead.
                            player.a(0, -9223372036854775807L);
                        }

                        // Playback starts only when audio focus is granted.
                        if(requestAudioFocus()) {
                            player.a(true);
                        }
                    }catch (Exception e){
                        // Failures are printed, passed to s3.a and shown as a long toast with the
                        // exception message; steps already done, such as the new player, stay in
                        // place.
                        e.printStackTrace();
                        s3.a(e);
                        Toast.makeText(PlaybackService.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public boolean a(q0 player, d.c.b.a.u controlDispatcher, String action, Bundle extras, ResultReceiver cb) {
                    // No custom commands are handled.
                    return false;
                }

            };


    /**
     * Keeps playlist.currentIndex equal to the value player.u() reports, so the notification and
     * the error handler see the current track.
     */
    @Override
    public void c(int period) {
        try {

            // Reads u() on every call; a null player or playlist before the first prepare throws,
            // and the exception is printed and ignored.
            int newPosition = player.u();
            if (playlist.currentIndex != newPosition) {
                playlist.currentIndex = newPosition;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void a(boolean b) {
        p0.b(this, b);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // For example, ready and set to play requests focus and clears pausedByNoise, while ready
        // but paused only clears resumeOnFocusGain.
        try {
            // 3: ready
            if ((playbackState == 3) && playWhenReady) {
                // Focus is requested again each time playback becomes ready while set to play.
                requestAudioFocus();
                pausedByNoise = false;
            }
            // 1: idle, 4: ended
            if (playbackState == 1 || playbackState == 4
                    || !playWhenReady) {
                // Idle, ended or paused playback cancels any pending resume, so a later focus gain
                // does not restart it.
                resumeOnFocusGain = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serializable snapshot of one playable item: display fields, a remote uri and, when a file
     * exists, the local file that the prepare callback plays in place of the uri.
     */
    public static class Track implements Serializable{
        public int trackNumber;
        public String displayName;
        public String subtitle;
        public String uri;
        public String album;
        public String songTitle;
        public String artist;
        public AudioItem sourceItem;
        public boolean isLocal;
        public File file;

        public Track(AudioItem audioItem, Context context){
            trackNumber = audioItem.number;
            displayName = audioItem.title;
            album = audioItem.album;
            // URLs that already start with the configured prefix are kept as they are; any other
            // URL gets the second string prepended.
            uri = audioItem.url.startsWith(Strings.get(context, R.string.DifficultEconomicallyInlandBantenQuinine)) ? audioItem.url:
                    (Strings.get(context, R.string.ReligiousBeforeAuthorDer) + audioItem.url);
            subtitle = audioItem.subtitle;
            sourceItem = audioItem;

            try{
                // The local file is used only when the item is marked downloaded and the file
                // exists on disk.
                if(audioItem.downloaded){
                    File audioFile = audioItem.getLocalFile(context, 0);
                    if(audioItem.downloaded && audioFile!=null && audioFile.exists()){//use local file
                        isLocal = true;
                        file = audioFile;
                    }
                }

            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception ignored){

                }
            }
            try {
                // When the check returns 1, the title is split on the separator: the part after it
                // becomes the artist and the part before it the song title. Otherwise both fields
                // hold the whole title. split treats the separator as a regular expression. If
                // anything throws, both fields stay null.
                if(g.b.a.a.b_2.a(audioItem.title, Strings.get(context, R.string.ExtinctStruggleWent)) == 1){
                    String[] components = audioItem.title.split(Strings.get(context, R.string.ExtinctStruggleWent));
                    artist = components[1].trim();
                    songTitle = components[0].trim();
                }
                else{
                    artist = audioItem.title;
                    songTitle = audioItem.title;
                }
            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception ignored){

                }
            }
        }

        /**
         * Unlike the AudioItem constructor, isLocal depends only on the file at download.path
         * existing, not on a downloaded flag; the title is split by the same rule.
         */
        public Track(DownloadItem download, Context context){
            trackNumber = download.number;
            displayName = download.title;
            subtitle = download.title;
            // The remote URI is always built from remoteId, even when a local file exists; album
            // is never set for downloads.
            uri = String.format(Strings.get(context, R.string.PercentGainedVella), download.remoteId);
            album = null;

            // A null path makes the File constructor throw, which is not caught here and reaches
            // the caller.
            File audioFile = new File(download.path);
            if(audioFile.exists()){
                isLocal = true;
                file = audioFile;
            }

            try {
                if(g.b.a.a.b_2.a(download.title, Strings.get(context, R.string.ExtinctStruggleWent)) == 1){
                    String[] components = download.title.split(Strings.get(context, R.string.ExtinctStruggleWent));
                    artist = components[1].trim();
                    songTitle = components[0].trim();
                }
                else{
                    artist = download.title;
                    songTitle = download.title;
                }
            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception ignored){
                }
            }
        }
    }

    /**
     * currentIndex is written from outside: the prepare callback sets it, c(int) follows the
     * player, and the error handler moves it.
     */
    public static class Playlist implements Serializable{
        public int currentIndex;
        public ArrayList<Track> tracks;

        /**
         * Keeps the list passed in rather than copying it, so the error handler's removals change
         * that same list.
         */
        public Playlist(ArrayList<Track> audioList, int startIndex){
            tracks = audioList;
            currentIndex = startIndex;
        }

        /**
         * Returns null when currentIndex is at or past the end, which includes an empty list.
         */
        public Track currentTrack(){
            if(tracks.size()>currentIndex)
                return tracks.get(currentIndex);
            else return null;
        }
    }

    /**
     * These listener methods hand the event straight to p0 with the service as the first argument
     * and add no logic of their own.
     */
    @Override
    @Deprecated
    public void a(x0 timeline, Object manifest, int reason) {
        p0.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(x0 timeline, int reason) {
        p0.a(this, timeline, reason);
    }

    @Override
    public void c() {
        p0.a(this);
    }

    @Override
    public void c(boolean b) {
        p0.a(this, b);
    }

    @Override
    public void b(int repeatMode) {
        p0.a(this, repeatMode);
    }

    @Override
    public void a(n0 playbackParameters) {
        p0.a(this, playbackParameters);
    }

    /**
     * Track group and selection changes are ignored.
     */
    @Override
    public void a(i0 trackGroups, d.c.b.a.k1.h trackSelections) {

    }

    @Override
    public void a(z error) {

        try {
            error.getMessage();
            error.printStackTrace();
            try{
                if(playlist!=null) {
                    Track currentTrack = playlist.currentTrack();
                    // A remote track that fails with no network is not removed; playback moves to
                    // the next local track instead.
                    if(currentTrack!=null && !currentTrack.isLocal && !isNetworkConnected()) {
                        Toast.makeText(this, Strings.get(this, R.string.LiteratureButKangeaneseYavadvipaAreas), Toast.LENGTH_LONG).show();

                        //skip to the next local track
                        if(player!=null && player.hasNext()) {
                            int nextIndex = player.u();
                            // Searches from player.u() to the end, then wraps around from 0, and
                            // plays the first local track it finds. It indexes playlist.tracks by
                            // the source count, which assumes both have the same length.
                            for (int i = nextIndex; i < concatenatedSource.g(); i++) {
                                Track nextTrack = playlist.tracks.get(i);
                                if (nextTrack.isLocal) {
                                    playlist.currentIndex = i;
                                    player.a(concatenatedSource);
                                    player.a(i, -1L);
                                    player.a(true);
                                    return;
                                }
                            }
                            // For example, with five tracks, u() at 2 and only track 0 local, the
                            // first loop checks 2, 3 and 4, and this one finds 0.
                            for (int i = 0; i < concatenatedSource.g(); i++) {
                                Track nextTrack = playlist.tracks.get(i);
                                if (nextTrack.isLocal) {
                                    playlist.currentIndex = i;
                                    player.a(concatenatedSource);
                                    player.a(i, -1L);
                                    player.a(true);
                                    return;
                                }
                            }
                        }else{//stop playback
                            mediaSession.b_4.a().a();
                        }
                        // Reached even when no local track is found, and in that case playback is
                        // left as it is.
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // A null player throws here, and the outer catch prints it.
            if(player.hasNext()){
                // Removes the failing track from both the playlist and the source at the same
                // index so they stay aligned. The same index then points at the following track.
                playlist.tracks.remove(playlist.currentIndex);
                int newIndex = playlist.currentIndex;
                // For example, with tracks A, B and C and B failing at index 1, both lists become
                // A and C, and playback resumes at index 1, which is now C.
                concatenatedSource.b( playlist.currentIndex);
                player.a(concatenatedSource);
                player.a(newIndex, -1L);
                player.a(true);
            }else{
                // The failing track was the last one: playback restarts at the first remaining
                // track, or calls c(true) when none remain.
                playlist.tracks.remove(playlist.currentIndex);
                int newIndex = playlist.currentIndex;
                concatenatedSource.b(newIndex);
                // For example, with A, B and C and C failing at index 2, the lists become A and B
                // and playback restarts at 0; if C was the only track, nothing remains and c(true)
                // runs.
                if(concatenatedSource.g() > 0){
                    player.a(concatenatedSource);
                    player.a(0, -1L);
                    player.a(true);
                }else {
                    player.c(true);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Supplies notification content; the launcher icon is decoded once, when the adapter is
     * constructed.
     */
    public class NotificationDescriptionAdapter implements d.c.b.a.l1.f_2.d_2 {

        /**
         * Decoded from the enclosing service's resources, so the adapter must be built once the
         * service has them; onCreate builds it.
         */
        public Bitmap largeIcon;

        public NotificationDescriptionAdapter() {

            largeIcon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
        }

        /**
         * The only method overridden here, returning whatever d.c.b.a.l1.g_2.a gives for this
         * adapter and the player.
         */
        @Override
        public CharSequence a(q0 player){
            return d.c.b.a.l1.g_2.a(this, player);
        }
    }
}
