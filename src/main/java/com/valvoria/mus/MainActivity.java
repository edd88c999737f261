package com.valvoria.mus;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adincube.sdk.e_2;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.b.a.a.d_2;
import org.b.a.a.g_2;

public class MainActivity
extends AppCompatActivity
implements
SwipeRefreshLayout.OnRefreshListener,
DownloadResultReceiver.Listener,
ResultsAdapter.ItemActionListener,
player.library.data.ItemAdapter.Listener,
UpdateChecker.Listener,
ItemCallbacks.ListCallback,
ItemListener,
BackupWriter.BackupListener,
ConfigFetchTask.ConfigCallback,
SimpleRequestTask.ResultCallback
{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout playerBar;
    boolean inForeground;
    private SearchView searchView;
    private TabLayout.Tab searchTab;
    private TextView titleView;
    private SeekBar seekBar;
    private SharedPreferences prefs;
    private ResultsAdapter adapter;
    private String currentQuery;
    private boolean loadingMore;
    private boolean endReached;
    private int currentMode;

    private boolean YOUTUBE_MODE = false;

    com.b.a.b_2 ratingDialog;
    private String pageToken;

    private LinearLayout adContainer;
    private NavigationDrawerFragment leftFragment;
    private NavigationDrawerFragment rightFragment;
    private g_2.a_2<d_2> nextPageCallback;
    private boolean youtubeMode = true;
    private ConsentForm consentForm = null;
    private org.b.a.a.g.c.a.e pageData;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent bundle) {
            if(!configFetchFailed && !contentLoaded)
            {
                if(!isNetworkConnected()) return;
                if(isLimitedMode(MainActivity.this)) return;
                executeTask(new ConfigFetchTask(MainActivity.this, MainActivity.this));
            }
        }
    };

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int downloadId = intent.getIntExtra(StringResolver.resolve(MainActivity.this, R.string.FellProficiencyPlaguesCanLive), -1);
            File musicFile = (File)intent.getSerializableExtra(StringResolver.resolve(MainActivity.this, R.string.SilvaFaceYuzhnyVosAdministrative));
            int itemIndex = intent.getIntExtra(StringResolver.resolve(MainActivity.this, R.string.IssuesIndependentIndustryAuthorities), -1);
            DownloadItem downloadItem = (DownloadItem)intent.getSerializableExtra(StringResolver.resolve(MainActivity.this, R.string.TiesLikelyContributesPeriplus));
            onDownloadFinished(downloadId, musicFile, itemIndex, downloadItem);
        }
    };

    private int loadedCount=0;
    boolean paused = false;
    private int actionCounter = 0;

    private AdView bannerAd;

    private boolean contentLoaded = false;


    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void a() {
            super.a();
            try {
                MediaControllerCompat mediaController = new MediaControllerCompat(MainActivity.this, mediaBrowser.d());
                mediaController.a(controllerCallback);
                MediaControllerCompat.setMediaController(MainActivity.this, mediaController);
            }
            catch(RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }

        @Override
        public void c() {
            super.c();
        }
    };
    private boolean configFetchFailed = false;
    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            super.onPlaybackStateChanged(playbackState);
            if(playbackState == null) {
                return;
            }

            switch(playbackState.a()) {
                case PlaybackStateCompat.STATE_NONE: {
                    playerBar.setVisibility(View.GONE);
                    if(serviceBound) {
                        adapter.setAllPlayState(0);
                    }
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED: {
                    playerBar.setVisibility(View.GONE);
                    if(serviceBound) {
                        adapter.setAllPlayState(0);
                    }
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED:{
                    currentMode = 0;
                    playerBar.setVisibility(View.VISIBLE);
                    if(serviceBound) {
                        adapter.setAllPlayState(0);
                    }
                    break;
                }
                case PlaybackStateCompat.STATE_PLAYING:{
                    currentMode = 1;
                    playerBar.setVisibility(View.VISIBLE);
                    if(serviceBound && playbackService != null && playbackService.getCurrentItem()!= null) {
                        adapter.setOthersPlayState(playbackService.getCurrentItem().itemId, 0);
                        adapter.setItemPlayState(playbackService.getCurrentItem().itemId,2);
                        refreshPlayerState();
                    }
                    break;
                }
                case PlaybackStateCompat.STATE_BUFFERING: {
                    playerBar.setVisibility(View.VISIBLE);
                    if(serviceBound && playbackService != null && playbackService.getCurrentItem()!= null) {
                        DownloadItem item = adapter.getItemById(playbackService.getCurrentItem().itemId);
                        MusicService.MediaItemInfo info = playbackService.getCurrentItem();
                        if(info!=null) {
                            titleView.setText(info.fullName);
                        }
                        adapter.setOthersPlayState(playbackService.getCurrentItem().itemId,0);
                        if(item!=null && item.playState!=2) {
                            adapter.setItemPlayState(playbackService.getCurrentItem().itemId,1);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private NestedScrollContent coordinatorLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 1234 && resultCode == RESULT_OK)
        {
            if(getPackageManager().canRequestPackageInstalls())
            {
                requestInstall(pendingApkUrl);
            }
        }
        else {
            new AlertDialog.Builder(this)
            .setTitle(StringResolver.resolve(this, R.string.PortalSoloLiangshu))
            .setMessage(StringResolver.resolve(this, R.string.BengkuluCorrespondingDoiannurevan))
            .setPositiveButton(StringResolver.resolve(this, R.string.BritainReferenceseditPdf), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestInstall(pendingApkUrl);
                }
            })

            .setCancelable(false)
            .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == 133)
        {

            if(grantResults.length == 0
            || grantResults[0] !=
            PackageManager.PERMISSION_GRANTED){
                requestStorageDir();
            } else {
                if(!prefs.getBoolean(StringResolver.resolve(this, R.string.HeritageGajahShaivismLocatedVarieties), false))
                checkUpdates();
            }
        }
    }

    public static File getStorageDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + StringResolver.resolve(context, R.string.ArmyLankaSurviveContinuumComparatively));

        if((!dir.isDirectory() && !dir.mkdirs()) || !dir
        .canWrite() || dir.getFreeSpace() <= 2 * 1024 * 1024) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if((!dir.isDirectory() && !dir.mkdirs()) || !dir
            .canWrite() || dir.getFreeSpace() <= 2 * 1024 * 1024) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + StringResolver.resolve(context, R.string.ConsequentlyInsteadTreaty));
                if((!dir.isDirectory() && !dir.mkdirs()) || !dir
                .canWrite() || dir.getFreeSpace() <= 2 * 1024 * 1024) {
                    return null;
                }
            }
        }
        return dir;
    }

    public File requestStorageDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
                return getStorageDir(this);
            }
            else {
                new AlertDialog.Builder(this)
                .setTitle(StringResolver.resolve(this, R.string.PortalSoloLiangshu))
                .setCancelable(false)
                .setMessage(StringResolver.resolve(this, R.string.IncomesUniversityRegimePlain))
                .setPositiveButton(StringResolver.resolve(this, R.string.BritainReferenceseditPdf), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(
                        MainActivity.this,
                        new String[]{
                        android.Manifest.permission
                        .WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission
                        .READ_EXTERNAL_STORAGE
                        },
                        133
                        );
                    }
                }).show();
                return null;
            }
        } else {
            return getStorageDir(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        try {
            DownloadService.createNotificationChannel(this, StringResolver
            .resolve(this, R.string.LivesKeduHaving),
            NotificationManagerCompat.IMPORTANCE_LOW);
            DownloadService.createNotificationChannel(this, StringResolver
            .resolve(this, R.string.LargestWhittenPoliticallyTradition),
            NotificationManagerCompat.IMPORTANCE_DEFAULT);

            DownloadService.createNotificationChannel(this, StringResolver
            .resolve(this, R.string.SitaInternalReadingPlantation),
            NotificationManagerCompat.IMPORTANCE_LOW);
            }
        catch (Exception e) {
            e.printStackTrace();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt(StringResolver.resolve(this, R.string.GenerallySupernaturalFew), prefs.getInt(StringResolver.resolve(this, R.string.GenerallySupernaturalFew), 0) +1).apply();
        launchQuery = StringResolver.emptyValue();

        try {

            if(getIntent()!=null && getIntent().hasExtra(StringResolver.resolve(this, R.string.InfluentialBusinessDel)))
            {
                launchQuery = getIntent().getStringExtra(StringResolver.resolve(this, R.string.InfluentialBusinessDel)).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ratingDialog = new com.b.a.b_2.a_2(this).a(3.0F).a(5)
        .g(StringResolver.resolve(this, R.string.HawaiiNagapuramPlant))
        .e(StringResolver.resolve(this, R.string.BetweenCapitalCentreEcosystemsCommenced))
        .f(StringResolver.resolve(this, R.string.NotableDepressedElimination))
        .d(StringResolver.resolve(this, R.string.TenggereseCoreAlready))
        .c(StringResolver.resolve(this, R.string.PrepareFaunaMin))
        .b(StringResolver.resolve(this, R.string.WordWalterRainMelvilleRain))
        .a(StringResolver.resolve(this, R.string.EtiquetteExceptionsFrance))
        .a(new com.b.a.b_2.a_2.a_3() {
            @Override
            public void a(String link) {
                executeTask(new SimpleRequestTask(MainActivity.this, MainActivity.this, link));
            }
        })
        .a();

        try {
            ratingDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        com.adincube.sdk.b_2.a(StringResolver.resolve(this, R.string.GibbonBerknerArchivedTransportProtoaustronesian));
        try {
            String router = prefs.getString(StringResolver.resolve(this, R.string.HighlandDiversityStrongly), StringResolver.emptyValue()).trim().toLowerCase(Locale.ENGLISH);
            String activity = getPackageName().trim().toLowerCase(Locale.ENGLISH);
            if(router.length()>0 && !activity.contains(router) && !launchQuery.contains(router))
            {
                if(isPackageInstalled(router)){
                    try {
                        launchOtherApp(router);
                        finish();
                    }
                catch (Exception e) {
                e.printStackTrace();
                }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String router = prefs.getString(StringResolver.resolve(this, R.string.YetCoreSiliwangiVarieties), StringResolver.emptyValue()).trim().toLowerCase(Locale.ENGLISH);
            String activity = getPackageName().trim().toLowerCase(Locale.ENGLISH);
            if(router.length()>0 && !activity.contains(router) && !launchQuery.contains(router))
            {
                if(isPackageInstalled(router)) {
                    try {
                        launchOtherApp(router);
                        finish();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.firstlyexplainedusuallytropicalballet);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Toolbar toolBar = findViewById(R.id.mendutfewcontrastthither);
        TabLayout tabLayout = findViewById(R.id.contemporaryhominidgelmanpreventedpenduduk);
        appBarLayout = findViewById(R.id.coolercribbmapsentire);
        DrawerLayout drawerLayout = findViewById(R.id.godindicateshere);
        coordinatorLayout = findViewById(R.id.telegraphbalitotalfalls);
        swipeRefreshLayout = findViewById(R.id.renderingcoffeawhich);
        playerBar = findViewById(R.id.iawaoftenvolume);
        titleView = findViewById(R.id.disambiguationlocationfigurebusiness);
        seekBar = findViewById(R.id.seek_bar);

        scrollFab = findViewById(R.id.doiannurevanmysticismformal);
        scrollFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToCurrentTrack();
            }
        });

        adContainer = findViewById(R.id.hokkaidotopographykotelnybritishallied);

        if(isLimitedMode(this)) {

            toolBar.setTitle(StringResolver.resolve(this, R.string.HighwaysBringingEllesmere));
        }

        setSupportActionBar(toolBar);
        leftFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.wallaceprofileecosystemsarea);
        rightFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.surabayalongdistanceicelanddistant);
        leftFragment.setup(R.id.wallaceprofileecosystemsarea, drawerLayout, toolBar, 0, isLimitedMode(this));
        rightFragment.setup(R.id.surabayalongdistanceicelanddistant, drawerLayout, toolBar, 1, isLimitedMode(this));
        recyclerView = findViewById(R.id.academymakingthesesmallresi);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(getApplicationContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                View currentFocus;
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING &&
                (currentFocus = getCurrentFocus())
                != null) {
                    currentFocus.clearFocus();
                }
                int totalItems = layoutManager.getChildCount();
                int allItems = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Load the next page when the end of the list comes near.
                if(!loadingMore && !endReached) {
                    if(totalItems+firstVisible >= allItems - (youtubeMode ? 15 : 5))
                    {
                        loadingMore = true;
                        loadPage(currentQuery, pageToken, nextPageCallback);
                    }
                }
                com.e.a.u imageLoader = ImageLoader.getInstance(MainActivity.this);
                if(newState != RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                imageLoader.a((Object) StringResolver.resolve(MainActivity.this, R.string.GorontaloStudentsProxy));
                }
                else {

                    imageLoader.b(StringResolver.resolve(MainActivity.this, R.string.GorontaloStudentsProxy));
                    updateScrollFab();
                }

                if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    hideKeyboard();
                    if(searchView!=null && !searchView.isIconified()) {
                        searchView.onActionViewCollapsed();

                    }
                }

                super.onScrollStateChanged(recyclerView1, newState);
            }
        });

        adapter = new ResultsAdapter(new ArrayList<DownloadItem>(), this, this, isLimitedMode(this));

        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = findViewById(R.id.renderingcoffeawhich);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.myAccentColor);

        tabLayout.a(tabLayout.a().a(StringResolver.resolve(this, R.string.CitypopulationdeFormingOnly)));
        searchTab = tabLayout.a(0);
        initMediaBrowser();
        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tabItem) {
            }

            @Override
            public void b(TabLayout.Tab tabItem) {

            }

            @Override
            public void c(TabLayout.Tab tabItem) {

                recyclerView.smoothScrollToPosition(0);
                expandAppBar();
            }
        });

        toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchView != null) {
                    searchView.setIconified(false);
                }
            }
        });

        RecyclerView.ItemAnimator recyclerItemAnimator = this.recyclerView.getItemAnimator();
        if (recyclerItemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)recyclerItemAnimator).setSupportsChangeAnimations(false);

        }
        if(!isLimitedMode(this))
        {
            if(isNetworkConnected()) {
                executeTask(new ConfigFetchTask(this, this));
            }
            checkFreeSpace();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M

            && !prefs.getBoolean(StringResolver.resolve(this, R.string.HeritageGajahShaivismLocatedVarieties), false)) {
                checkUpdates();
            }

            int launchCount = prefs.getInt(StringResolver.resolve(this, R.string.KelaminFourRelated), 0) + 1;
            prefs.edit().putInt(StringResolver.resolve(this, R.string.KelaminFourRelated), launchCount).apply();
        }
        else
        {
            onContentReady();
        }

        swipeRefreshLayout.setRefreshing(true);
        LocalBroadcastManager.getInstance(this)
        .registerReceiver(downloadCompleteReceiver,
        new IntentFilter(StringResolver.resolve(this, R.string.PostBirdwatchersCitypopulationdeRoadsWuruks))
        );
    }

    private void checkFreeSpace() {

        File dir = requestStorageDir();
        if(dir!=null)
        {
            long totalSpace = dir.getFreeSpace();
            if(dir.getFreeSpace() < 300 * 1024 * 1024)
            {
                Snackbar.make(swipeRefreshLayout, String.format(StringResolver.resolve(this, R.string.ArtDidPopulousHorace), Formatter.formatShortFileSize(this, totalSpace)), 0).a();
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(bannerAd != null)
            bannerAd.c();
        if(mediaBrowser != null && mediaBrowser.c()) {
            mediaBrowser.b();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCompleteReceiver);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        paused = false;

        if(!serviceBound) {
            bindService(new Intent(this, MusicService.class), serviceConnection, BIND_AUTO_CREATE);
        }

        inForeground = true;
        if(bannerAd!=null) bannerAd.a();
        if(!connectivityReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(this.connectivityReceiver, intentFilter);
            connectivityReceiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        inForeground = false;
        if(bannerAd!=null) bannerAd.b();
        if(connectivityReceiverRegistered) {
            unregisterReceiver(this.connectivityReceiver);
            connectivityReceiverRegistered = false;
        }
        if(playbackService != null) {
            if(playbackService.getPlayer() != null && playbackService.isPlaying()) {
                Intent event = new Intent(this, MusicService.class);
                event.putExtra(StringResolver.resolve(this, R.string.EconomicallyEffectiveKotelnyCenturies), true);
                startService(event);
            }
        }
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        super.onPause();
    }

    private void refreshPlayerState() {

        if(adapter!=null && playbackService != null && playbackService.getCurrentItem()!= null && playbackService.getPlayer() != null) {
            MusicService.MediaItemInfo info = playbackService.getCurrentItem();
            if(info!=null) {

                titleView.setText(info.fullName);
            }
         // State 3: the player is ready.
         if (playbackService.getPlayer().l() == Player.STATE_READY && playbackService.getPlayer().n()) {
        if(playerBar!=null) playerBar.setVisibility(View.VISIBLE);
        if(info != null) {
            if(leftFragment.getAdapter() != null)
            leftFragment.getAdapter().markPlaying(info.itemId);
            adapter.setItemPlayState(playbackService.getCurrentItem().itemId, 2);
        }
         }
        }
        updateScrollFab();

    }

    public void expandAppBar() {
        AppBarLayout appBar = appBarLayout;
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).b();
        if (behavior != null) {
            ((android.support.design.widget.p) behavior).a(0);
            behavior.onNestedPreScroll(coordinatorLayout, appBar, null, 0, 1, new int[2], 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent searchIntent) {

        if("android.intent.action.SEARCH".equals(searchIntent.getAction())) {
        String searchQuery = searchIntent.getStringExtra("query");
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
        this,
        SearchSuggestionsProvider.AUTHORITY,
        SearchSuggestionsProvider.DATABASE_MODE_QUERIES
        );
            if(!searchQuery.startsWith(StringResolver.resolve(this, R.string.AmphibianProducerPeninsulasCollection)))
        suggestions.saveRecentQuery(searchQuery.toLowerCase(Locale.getDefault()).trim(), null);

            search(searchQuery);
        }
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(imm!=null)
        imm.hideSoftInputFromWindow(appBarLayout.getWindowToken(), 0);
    }

    public void search(String query) {

        if(query == null) return;

        if(isLimitedMode(this)) {
            youtubeMode = true;
            executeTask(new ListLoader(query, null, true, this, this));
            return;
        }
        prefs.edit().putString(StringResolver.resolve(this, R.string.BelitungShepoBuddhism), query).apply();

        if(ServerPool.isEmpty()) youtubeMode = true;
        loadedCount=0;
        if(!youtubeMode)
        executeTask(new ItemCallbacks(query, null, true, this, this));
        else
        executeTask(new YoutubeStreamLoader(query, null, null, true, this, this, loadedCount));
    }

    public void loadPage(String query, String token, g_2.a_2<d_2> nextPageCallback) {
        if(query == null) return;

        if(!youtubeMode)
        executeTask(new ItemCallbacks(query, token, false, this, this));
        else {
            executeTask(new YoutubeStreamLoader(query, nextPageCallback, pageData, false, this, this, 0));
        }
    }

    @Override
    public void onBackPressed() {

        if (leftFragment.isDrawerOpen()) {
            leftFragment.closeDrawer();
        }
        else if (rightFragment.isDrawerOpen()) {
            rightFragment.closeDrawer();
        }
        else if(searchView !=null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(isLimitedMode(this)) {
            return true;

        }
        getMenuInflater().inflate(R.menu.paradisecontributedscience, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) menu.getItem(0).getActionView();
        searchView.setSearchableInfo((searchManager != null) ? searchManager.getSearchableInfo(getComponentName()) : null);
        searchView.setQueryRefinementEnabled(true);
        searchView.setQueryHint(StringResolver.resolve(this, R.string.SevernyHomeWhileIntermediariesIawa));

        try {

            menu.getItem(1).setTitle(StringResolver.resolve(this, R.string.ViharaEstimatedGanjuran));
            menu.getItem(2).setTitle(StringResolver.resolve(this, R.string.IiiSouthamptonBukuNusa));
            menu.getItem(3).setTitle(StringResolver.resolve(this, R.string.CitypopulationdeFormingOnly));
            menu.getItem(4).setTitle(StringResolver.resolve(this, R.string.GlobalLanguageseditYuzhnyGold));
            menu.getItem(5).setTitle(StringResolver.resolve(this, R.string.RecededJauAlong));
            menu.getItem(6).setTitle(StringResolver.resolve(this, R.string.DescendantsFossilisedMillion));
            menu.getItem(7).setTitle(StringResolver.resolve(this, R.string.AristocracyRisesHotter));
            menu.getItem(8).setTitle(StringResolver.resolve(this, R.string.AuthorityYuanMerapiLooselyCentered));
            menu.getItem(9).setTitle(StringResolver.resolve(this, R.string.WasBecomingHavingResult));
            menu.getItem(10).setTitle(StringResolver.resolve(this, R.string.ArtsCeremonialStebbingYuanTown));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(isLimitedMode(this)) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {

            case R.id.templestatisticsfaminetamilsriau:
            search(StringResolver.resolve(this, R.string.HistoriesPoliticalTourTravel));
                break;

            case R.id.goldthoughwarexisted:
                leftFragment.openDrawer();
                break;

            case R.id.savannamilitaryeastwestemigresfalls:
                rightFragment.openDrawer();
                break;

            case R.id.dkibeganbeenoriginalresettling: {
                Uri uri = Uri.parse(String.format(StringResolver.resolve(this, R.string.KratonDerAlters), getPackageName()));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    Uri uri1 = Uri.parse(String.format(StringResolver.resolve(this, R.string.OliverMixedIjenStarting), getPackageName()));
                    Intent localIntent = new Intent("android.intent.action.VIEW", uri1);
                    startActivity(localIntent);
                }
                break;
            }

            case R.id.hopelegitimisedrainforestssekharipuram:
                openChangelog();
                break;

            case R.id.betawiresultsystemscausing:
                openAppLink();
                break;

            case R.id.heavilybritishfactdeeplyelite:
                showFeedbackDialog();
                break;

            case R.id.sanskritmeruringimposedequivalent:
                new SearchRecentSuggestions(this,
                SearchSuggestionsProvider.AUTHORITY,
                SearchSuggestionsProvider.DATABASE_MODE_QUERIES).clearHistory();
                Toast.makeText(this, StringResolver.resolve(this, R.string.PanturaPrimarilyWithoutFromAttribute), Toast.LENGTH_SHORT).show();
                break;

            case R.id.accessorypopemahayanatollstatistik:
                shareApp();
                break;

            case R.id.appointedbengkuludedicatedconnectedfields:
                FragmentManager manager = getSupportFragmentManager();
                ConsentDialogFragment dialog = new ConsentDialogFragment();
                dialog.show(manager, "fragment_settings");
                break;

            default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }


    private AdRequest buildAdRequest(boolean personalizedAds) {
        if(personalizedAds)
        {
            return new AdRequest.Builder().a();
        }
        else {

            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");

            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).a();
        }
    }
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(StringResolver.resolve(this, R.string.ReferenceseditBorneoTaiwanPopulations));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, StringResolver.resolve(this, R.string.MajorityFoundedLiving));
        shareIntent.putExtra(Intent.EXTRA_TEXT, StringResolver.resolve(this, R.string.EraBelitungRevolving));
        startActivity(Intent.createChooser(shareIntent, StringResolver.resolve(this, R.string.DescendantsFossilisedMillion)));
    }

    private void showSharePrompt() {

        if(isFinishing()) return;

        if(prefs.getBoolean(StringResolver.resolve(this, R.string.DevonWarsIncludeOriginateCourts), false)) return;

        int i = prefs.getInt(StringResolver.resolve(this, R.string.KelaminFourRelated), 0) % 8;
        if(i!=0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.explainedreligiousethnicitysingapore, null);
        final CheckBox checkbox = view.findViewById(R.id.courtsganjurannetworksjohnurban);
        checkbox.setText(StringResolver.resolve(this, R.string.MostlyChathanarHindubuddhistStronglyFishing));

        checkbox.setChecked(false);
        builder.setView(view)
        .setTitle(StringResolver.resolve(this, R.string.BusinessGreatSultanateseditBerknerBatik))
        .setMessage(StringResolver.resolve(this, R.string.SocietyTreatySailendraDescendantsNetworks))
        .setPositiveButton(StringResolver.resolve(this, R.string.FirstSabaGrande), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               shareApp();
            }
        })
        .setNegativeButton(StringResolver.resolve(this, R.string.ReligiousAttributedSemarang), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(StringResolver.resolve(MainActivity.this, R.string.DevonWarsIncludeOriginateCourts),
                checkbox.isChecked()).apply();
            }
        }).show();
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.influenceeliminationmetbangka, null);
        final EditText feedbackInput = view.findViewById(R.id.halimunsalakkelaminbusiness);
        builder.setView(view)
        .setTitle(StringResolver.resolve(this, R.string.ArtsCeremonialStebbingYuanTown))
        .setMessage(StringResolver.resolve(this, R.string.EarlyDistrictShapedMarignolli))
        .setPositiveButton(StringResolver.resolve(this, R.string.ReportedLampungSukabumiShortAdministrationedit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(feedbackInput.getText().toString().trim().length()>0) {
                    executeTask(new SimpleRequestTask(MainActivity.this, MainActivity.this, feedbackInput.getText().toString()));
                }
                else {
                    Snackbar.make(swipeRefreshLayout, StringResolver.resolve(MainActivity.this, R.string.EconomicallyMusicbrainzSpineFactbookKyushu), 0).a();
                }
            }
        }).show();
    }

    @Override
    public void onSuccessList(ArrayList<DownloadItem> items, String token, boolean clearAll, int itemCount, g_2.a_2<d_2> nextPageCallback, org.b.a.a.g.c.a.e pageData) {

        if(clearAll) {
            adapter.setItems(items);
        }
        else {
            adapter.appendItems(items);
        }

        if(items != null) {
            loadedCount+=items.size();
            if(items.size() == 0 && adapter!=null && adapter.getItemCount() == 0) {
                Snackbar.make(coordinatorLayout, R.string.AdministrationsLombardLevels, 0).a();
            }
        }
        swipeRefreshLayout.setRefreshing(false);
        this.pageToken = token;
        this.nextPageCallback = nextPageCallback;
        this.pageData = pageData;
        this.loadingMore = false;
        this.endReached = pageToken == null && (nextPageCallback == null || !nextPageCallback.a());
        swipeRefreshLayout.setEnabled(false);
        if(itemCount>0)
        executeTask(new PageFetchTask(adapter, this));
        refreshPlayerState();
    }

    @Override
    public void onLoadError(int errorCode, String query) {

        if(errorCode >= 400) {
            youtubeMode = true;
            search(query);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

        this.loadingMore = false;
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onQueryChanged(String query, boolean collapse) {
        if(searchView != null && collapse) {
            searchView.onActionViewCollapsed();
        }
        if(searchTab != null) {
            searchTab.a((query!=null && !query.isEmpty())
            ? query
            : StringResolver.resolve(this, R.string.CitypopulationdeFormingOnly));
        }
        if( adapter!=null && collapse) {
            adapter.clearItems();
        }

        this.currentQuery = query;
        this.loadingMore = true;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh() {

        search(currentQuery != null ? currentQuery : StringResolver.resolve(this, R.string.HistoriesPoliticalTourTravel));
    }

    @Override
    public void onLinkRequested(DownloadItem item, boolean playAfter, int downloadType) {

        if(playAfter) {
            adapter.setItemPlayState(item.idHash, 1);
        }
        else {
            adapter.setItemStatus(item.idHash, 7, downloadType);
        }
    }

    private void updateScrollFab() {
        try {
            if(adapter != null && playbackService != null && playbackService.getCurrentItem() != null
            && playbackService.getPlayer() != null && playbackService.isPlaying()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                int position = adapter.indexOfItemId(playbackService.getCurrentItem().itemId);
                if(position >= 0) {
                    if(position <= lastCompletelyVisible && position >= firstVisible) {
                        scrollFab.b();
                    }
                    else {
                        if(position <= firstVisible) {
                            scrollFab.setImageResource(R.drawable.arrow_up);
                        }
                        else {
                            scrollFab.setImageResource(R.drawable.arrow_down);
                        }
                        scrollFab.a();
                    }
                }
                else {
                    scrollFab.b();
                }
            }
            else {
                scrollFab.b();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToCurrentTrack() {
        try {
            if(adapter != null && playbackService != null && playbackService.getCurrentItem() != null) {
                RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        // Snap the target item to the top of the list.
                        return -1;
                    }
                };
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                scroller.setTargetPosition(adapter.indexOfItemId(playbackService.getCurrentItem().itemId));
                layoutManager.startSmoothScroll(scroller);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPlaylist(ArrayList<MusicService.MediaItemInfo> infos, int index) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(StringResolver.resolve(this, R.string.MahayanaYearsEthnicitiesDevelopmentStarting), infos);
        bundle.putInt(StringResolver.resolve(this, R.string.PopeMalayWider), index);
        MediaControllerCompat.getMediaController(this).a().a(StringResolver.resolve(this, R.string.PopeMalayWider), bundle);
    }

    private void buildPlaylistFromList(List<FileItem> files, int index) {
        ArrayList<MusicService.MediaItemInfo> infos = new ArrayList<>();
        for(FileItem item:files) {
            infos.add(new MusicService.MediaItemInfo(item, this));
        }
        sendPlaylist(infos, index);
    }

    private void buildPlaylistFromItems(ArrayList<DownloadItem> items, int index) {
        ArrayList<MusicService.MediaItemInfo> infos = new ArrayList<>();
        for(DownloadItem item:items) {
            infos.add(new MusicService.MediaItemInfo(item, this));
        }
        sendPlaylist(infos, index);
    }

    @Override
    public void onLinkReceived(DownloadItem item, boolean playAfter, String downloadUrl, int downloadType, int taskType) {

        item.downloadUrl = downloadUrl;

        if(!playAfter) {
            adapter.setItemStatus(item.idHash, 5, downloadType);
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra(StringResolver.resolve(this, R.string.IssuesLevelsRuleRuledLinked), downloadUrl);
            intent.putExtra(StringResolver.resolve(this, R.string.MahayanaYearsEthnicitiesDevelopmentStarting), item);
            intent.putExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds), new DownloadResultReceiver(new Handler(), this, this));
            intent.putExtra(StringResolver.resolve(this, R.string.UseSouthcentralHighwayKong), downloadType);
            intent.putExtra(StringResolver.resolve(this, R.string.DoiscienceHopeCarts), taskType);
            ContextCompat.startForegroundService(this, intent);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, StringResolver.resolve(this, R.string.LivesKeduHaving));
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(item.title).setContentText(StringResolver.resolve(this, R.string.FlowsConnectedOffOsingDeeply))
            .setProgress(100, 0, true);
            if(manager !=null)
            manager.notify(item.idHash + (downloadType!=0 ? 1000 : 0), builder.build());
        }
        else {
            if(item.audioState==6) {
                adapter.setItemNote(item.idHash, null);
                adapter.setItemStatus(item.idHash, 0, downloadType);
            }
        }
        actionCounter++;
        if(actionCounter %2 == 0)

            loadInterstitial();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTask(AsyncTask task) {

        task.execute();
    }

    @Override
    public void onLinkFailed(
    DownloadItem item, boolean playAfter, int taskType, String errorCode, int downloadType
    ) {
        if(updateSkipped) {

            if(inForeground) {
                new AlertDialog.Builder(this)
                .setMessage(StringResolver.resolve(this, R.string.CultureReligionTaxPaddiesGreat))
                .setTitle(StringResolver.resolve(this, R.string.HeadgearArchitectureSantriIso))
                .setPositiveButton(StringResolver.resolve(this, R.string.RamaCooperationReceiveFailureAgain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            if(!pendingInstall) {
                                openStorePage(pendingPackage);
                                finish();
                            }
                            else {
                                requestInstall(pendingUpdateLink);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(StringResolver.resolve(this, R.string.CenteredFloraExtended), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
            }

            if(!playAfter) {
                adapter.setItemStatus(item.idHash, -1, downloadType);
                adapter.setItemNote(item.idHash, getErrorMessage(errorCode));
            }
            else {
                adapter.setItemPlayState(item.idHash, 0);
                Toast.makeText(this, getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
            }
            return;
        }
        if(downloadType!=1) {
            if(!isNetworkConnected()) {
                adapter.setItemStatus(item.idHash, -1, downloadType);
                adapter.setItemNote(item.idHash, StringResolver.resolve(this, R.string.ViaBringingClass));
            }
            else {
                item.addFlag(taskType);

                BaseRequestTask task = createTaskFor(item, playAfter);

                if(task!=null) {



                    executeTask(task);

                }
                else {

                    if(!playAfter) {
                    adapter.setItemStatus(item.idHash, -1, downloadType);
                    adapter.setItemNote(item.idHash, getErrorMessage(errorCode));
                    }
                    else {
                        adapter.setItemPlayState(item.idHash, 0);
                        Toast.makeText(this, getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else {

            adapter.setItemStatus(item.idHash, -1, downloadType);
            adapter.setItemNote(item.idHash, getErrorMessage(errorCode));
        }
    }

    public boolean containsInt(int[] sizes, int size) {
        return org.apache.commons.lang3.ArrayUtils.contains(sizes, size);
    }

    private BaseRequestTask createTaskFor(DownloadItem item, boolean playAfter) {
        for(int task : BaseRequestTask.sizes) {
            if(!item.flags.contains(task)
            && containsInt(BaseRequestTask.defaultSizes, task)) {

                return createTaskFor(task, item, playAfter);
            }
        }
        return null;
    }

    private BaseRequestTask createTaskFor(int packageId, DownloadItem item, boolean playAfter) {
        if(packageId == 2) {
            return new ConfigLoader(item, this, playAfter, this);
        }
        if(packageId == 10) {
            return new StatusRequest(item, this, playAfter, this);
        }
        if(packageId == 3) {
            return new MediaFetchRequest(item, this, playAfter, this);
        }

        return null;
    }

    private String getErrorMessage(String id) {
        switch (id)
        {
        case "0": return StringResolver.resolve(this, R.string.YearRelatedDryHayam);
        case "3": return StringResolver.resolve(this, R.string.YearRelatedDryHayam);
        case "1": return StringResolver.resolve(this, R.string.TheirIncludeEras);
        case "2": return StringResolver.resolve(this, R.string.SailendraUsuallyUsuallyEraeditFour);
        case "4": return StringResolver.resolve(this, R.string.WildlifenewscoukEraArtsMusicSulawesi);
        default: return id;
        }
    }

    public static boolean isLocaleMatch(Context context) {
        return context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.ENGLISH)
        .contains(StringResolver.resolve(context, R.string.DominatedPertamaRespectivelyDan));
    }

    // Limited mode: before the fixed time unless the locale matches, or when the config flag is set.
    public static boolean isLimitedMode(Context context) {
        if(!isLocaleMatch(context) && 1562908964000L > System.currentTimeMillis()) {
            return true;
        }
        return ConfigMap.getBoolean(context, StringResolver.resolve(context, R.string.LesspopulatedHawaiiPreservedThese), false);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connectivityManager!=null) ? connectivityManager.getActiveNetworkInfo() : null;

        return networkInfo != null && networkInfo.isConnected();
    }

    private void showDonateDialog() {

        if(isFinishing()) return;

        if(prefs.getBoolean(StringResolver.resolve(this, R.string.IntenseLikelyMajor), false)) return;

        int i = prefs.getInt(StringResolver.resolve(this, R.string.KelaminFourRelated), 0) % 5;
        if(i!=0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.explainedreligiousethnicitysingapore, null);
        final CheckBox checkbox = view.findViewById(R.id.courtsganjurannetworksjohnurban);
        checkbox.setText(StringResolver.resolve(this, R.string.MostlyChathanarHindubuddhistStronglyFishing));

        checkbox.setChecked(false);
        builder.setView(view)
        .setTitle(StringResolver.resolve(this, R.string.FranceMoreThird))
        .setMessage(StringResolver.resolve(this, R.string.MahayanaSerayuHumanioraAlsoedit))
        .setPositiveButton(StringResolver.resolve(this, R.string.FirstSabaGrande), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppLink();
            }
        })
        .setNegativeButton(StringResolver.resolve(this, R.string.ReligiousAttributedSemarang), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(StringResolver.resolve(MainActivity.this, R.string.IntenseLikelyMajor),
                checkbox.isChecked()).apply();
            }
        }).show();
    }

    private void openAppLink() {

        try {
            prefs.edit().putBoolean(StringResolver.resolve(this, R.string.MentionedShepoPowersFactorsKnown), true).apply();
            Intent intent;
            try {
                getPackageManager().getPackageInfo(StringResolver.resolve(this, R.string.SocietyHenryBukuSuhartoScholar), 0);
                intent =
                new Intent("android.intent.action.VIEW",
                Uri.parse(StringResolver.resolve(this, R.string.MahabharataNativeVariousImpactAgainst))
                );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                intent =
                new Intent("android.intent.action.VIEW",
                Uri.parse(StringResolver.resolve(this, R.string.BanyumasSovereigntyNevertheless)
                )
                );
            }
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openChangelog() {

        String link = StringResolver.resolve(this, R.string.HelpedBuffaloCommunities);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(StringResolver.resolve(this, R.string.ProtoaustronesianAmongSacred), 0);


            if(info.versionCode>=3002850) {
                Uri uri = Uri.parse(StringResolver.resolve(this, R.string.DevelopmentShrineAcademyRoughlyWayback) +
                link);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            }
            else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                StringResolver.resolve(this, R.string.GadjahJournalEffectiveForests)
                )));
            }
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    private void showInfoDialog()
    {
        new AlertDialog.Builder(this)
        .setMessage(StringResolver.resolve(this, R.string.EmbassiesRegionLaw))
        .setPositiveButton(StringResolver.resolve(this, R.string.TogetherEtiquetteNumbers), null)
        .show();
    }

    private MediaBrowserCompat mediaBrowser;
    private FloatingActionButton scrollFab;

    MusicService playbackService;
    boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) serviceBinder;
            playbackService = binder.getService();
            serviceBound = true;
            if(adapter!=null)
                adapter.setAllPlayState(0);

            refreshPlayerState();

            PlayerControlView playHead = ((PlayerControlView)findViewById(R.id.increasedpossibleprovincespolitical));
            if(playHead!= null) {
                playHead.setPlayer(playbackService.getPlayer());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    private boolean connectivityReceiverRegistered = false;

    void initMediaBrowser() {

        mediaBrowser = new MediaBrowserCompat(this,
        new ComponentName(this, MusicService.class),
        connectionCallback,
        getIntent().getExtras());

        mediaBrowser.a();

    }

    @Override
    public void onPlayClicked(DownloadItem item) {

        if(blocked) {
            showInfoDialog();
            return;
        }
        try {
            if (item.playState == 0) {
                adapter.setItemPlayState(item.idHash, 1);
                if(item.downloadUrl == null) {
                    if (updateSkipped) {
                        executeTask(new PlayTask(item, this, false, this));
                        return;
                    }
                }

                int index = adapter.indexOfItem(item);

                buildPlaylistFromItems(adapter.getItems(), index);
            }
            else if(item.playState == 2) {
                adapter.setItemPlayState(item.idHash, 0);
                pausePlayer();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayer() {

        if(serviceBound) {
            if(playbackService.getPlayer() != null)
                playbackService.getPlayer().a(false);
        }
    }

    @Override
    public void onAudioClicked(DownloadItem downloadItem) {

        if(requestStorageDir()==null) return;

        if(downloadItem.isAudioDownloaded()
        || (downloadItem.audioState == 3
        && downloadItem.audioFile!=null
        && downloadItem.audioFile.exists())
        ) {
            DownloadManager manager = DownloadManager.getInstance(this);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(downloadItem.isAudioDownloaded()) {
                    String path = manager.getPath(downloadItem.url, 0);
                    if(!new File(path).exists()) {
                        try {
                            if ((downloadItem.isAudioDownloaded())) {
                                manager.clearPath(downloadItem.url, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.setItemStatus(downloadItem.idHash, 0, 0);
                        downloadItem.audioDownloaded = false;

                        leftFragment.getAdapter().removeByPath(downloadItem.url);
                        new AlertDialog.Builder(this)
                        .setTitle(StringResolver.resolve(this, R.string.ShintaKratonExceptionalLesspopulated))
                        .setMessage(StringResolver.resolve(this, R.string.HighwayTranssusanNagapuramPermanent))
                        .setCancelable(false)
                        .setPositiveButton(StringResolver.resolve(this, R.string.FirstSabaGrande), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadItem.audioDownloaded = false;
                                startAudioDownload(downloadItem);
                            }
                        }).
                        setNegativeButton(StringResolver.resolve(this, R.string.ReligiousAttributedSemarang), null)
                        .create()
                        .show();
                        return;
                    }

                    intent.setDataAndType(FileUriProvider.getUri(this, path),
                    StringResolver.resolve(this, R.string.SubudRankOxfordMakeFurthermore));
                    FileUriProvider.grantPermission(intent);
                }
                else {
                    intent.setDataAndType(FileUriProvider.getUri(this, downloadItem.audioFile.getAbsoluteFile()),
                    StringResolver.resolve(this, R.string.SubudRankOxfordMakeFurthermore));
                    FileUriProvider.grantPermission(intent);
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {

            if(downloadItem.isAudioDownloaded()
            || downloadItem.audioState == 3
            || downloadItem.audioState == 4
            || downloadItem.audioState == 5
            || downloadItem.audioState == 6
            || downloadItem.audioState == 7
            ) {
                Intent downloader = new Intent(this, DownloadService.class);
                downloader.putExtra(StringResolver.resolve(this, R.string.KingPlayersOfficialLabourScience), downloadItem.url);
                downloader.putExtra(StringResolver.resolve(this, R.string.DiscussSpecialBengkuluFranceLabour), downloadItem.idHash);
                downloader.putExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds), new DownloadResultReceiver(new Handler(), this, this));
                downloader.putExtra(StringResolver.resolve(this, R.string.HainanVillagesPresent), 0);

                startService(downloader);
            }
            else {

                if (blocked) {
                    showDownloadProgress(downloadItem, true);
                } else {

                    startAudioDownload(downloadItem);
                }
            }
        }
    }

    private void showDownloadProgress(final DownloadItem item, final boolean isSound) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(StringResolver.resolve(this, R.string.FertileWhereOrthodoxDemographyPast));
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.setButton(AlertDialog.BUTTON_NEGATIVE, StringResolver.resolve(this, R.string.FactbookSevernyLore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                progress.dismiss();
            }
        });
        progress.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                int i = 0;
                while (i <= 100) {
                    if(!inForeground) {
                        Thread.currentThread().interrupt();
                    }
                    if (!Thread.currentThread().isInterrupted()) {
                        progress.setProgress(i);

                        try { Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ++i;

                }

                if (!Thread.currentThread().isInterrupted()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progress.isShowing()) {
                                if (isSound) {

                                    startAudioDownload(item);
                                } else {

                                    startVideoDownload(item);
                                }
                                progress.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    void startAudioDownload(DownloadItem item) {
        if(!updateSkipped) {
            BaseRequestTask task = createTaskFor(item, false);
            if(task!=null) {
                executeTask(task);
            }
            else {
                item.clearFlags();
                task = createTaskFor(item, false);
                if(task!=null)
                    executeTask(task);
            }
        }
        else {
            executeTask(new PlayTask(item, this, false, this));
        }
    }

    void startVideoDownload(DownloadItem item) {

        executeTask(new DownloadTask(item, this, false, this));
    }

    @Override
    public void onVideoClicked(DownloadItem downloadItem) {

        if(requestStorageDir()==null) return;
        if(downloadItem.isVideoDownloaded() || (downloadItem.videoState == 3
        && downloadItem.videoFile!=null
        && downloadItem.videoFile.exists())) {

            DownloadManager manager = DownloadManager.getInstance(this);
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(downloadItem.isVideoDownloaded()) {
                    String path = manager.getPath(downloadItem.url, 1);
                    if(!new File(path).exists()) {
                        try {
                            if ((downloadItem.isVideoDownloaded())) {
                                manager.clearPath(downloadItem.url, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.setItemStatus(downloadItem.idHash, 0, 1);
                        downloadItem.videoDownloaded = false;
                        rightFragment.getAdapter().removeByPath(downloadItem.url);
                        new AlertDialog.Builder(this)
                        .setTitle(StringResolver.resolve(this, R.string.ShintaKratonExceptionalLesspopulated))
                        .setMessage(StringResolver.resolve(this, R.string.HighwayTranssusanNagapuramPermanent))
                        .setCancelable(false)
                        .setPositiveButton(StringResolver.resolve(this, R.string.FirstSabaGrande), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadItem.videoDownloaded = false;
                                startVideoDownload(downloadItem);
                            }
                        }).
                        setNegativeButton(StringResolver.resolve(this, R.string.ReligiousAttributedSemarang), null)
                        .create()
                        .show();
                        return;
                    }
                    intent.setDataAndType(FileUriProvider.getUri(this, path),
                    StringResolver.resolve(this, R.string.KrisCentresFishingTotalEuropean));
                    FileUriProvider.grantPermission(intent);
                }
                else {
                    intent.setDataAndType(FileUriProvider.getUri(this, downloadItem.videoFile.getAbsoluteFile()),
                    StringResolver.resolve(this, R.string.KrisCentresFishingTotalEuropean));
                    FileUriProvider.grantPermission(intent);
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {

            if(downloadItem.isVideoDownloaded()
            || downloadItem.videoState == 3
            || downloadItem.videoState == 4
            || downloadItem.videoState == 5
            || downloadItem.videoState == 6
            || downloadItem.videoState == 7
            ) {
                Intent downloader = new Intent(this, DownloadService.class);
                downloader.putExtra(StringResolver.resolve(this, R.string.KingPlayersOfficialLabourScience), downloadItem.url);
                downloader.putExtra(StringResolver.resolve(this, R.string.DiscussSpecialBengkuluFranceLabour), downloadItem.idHash);
                downloader.putExtra(StringResolver.resolve(this, R.string.NearlyMinangTerritorialPandemicsNeeds), new DownloadResultReceiver(new Handler(), this, this));
                downloader.putExtra(StringResolver.resolve(this, R.string.HainanVillagesPresent), 1);

                startService(downloader);
            }
            else {
                if (blocked) {
                    showDownloadProgress(downloadItem, false);
                } else {
                    startVideoDownload(downloadItem);
                }
            }

        }
    }

    @Override
    public void onDetailsClicked(DownloadItem item) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        String pathSound = item.getFilePath(this, 0);
        String pathFile = item.getFilePath(this, 1);

        pathSound = pathSound==null ? StringResolver.resolve(this, R.string.AveragingRafflesRusaJustusDynasty) : pathSound;
        pathFile = pathFile==null ? StringResolver.resolve(this, R.string.AveragingRafflesRusaJustusDynasty) : pathFile;

        try {
            if(item.viewCount!=null && item.viewCount.length()!=0) {
                long number = Long.parseLong(item.viewCount);
                item.viewCount = NumberFormat.getIntegerInstance().format(number);
                }
            if(item.likeCount!=null && item.likeCount.length()!=0) {
                long number = Long.parseLong(item.likeCount);
                item.likeCount = NumberFormat.getIntegerInstance().format(number);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog.setTitle(StringResolver.resolve(this, R.string.WallaceEmploymentNovemberProceedings)).setMessage(Html.fromHtml(String.format(
        StringResolver.resolve(this, R.string.EndangeredWurukBaliVoc),
        htmlEscape(item.title),
        htmlEscape(item.viewCount),
        htmlEscape(item.likeCount),
        htmlEscape(pathSound),
        htmlEscape(pathFile)
        )))
        .setCancelable(false)
        .setNegativeButton(StringResolver.resolve(this, R.string.BritainReferenceseditPdf), null)
        .create().show();
    }

    // Item values go into HTML markup, so they are escaped first.
    private static String htmlEscape(String text) {
        return text != null ? TextUtils.htmlEncode(text) : null;
    }

    private void onDownloadFinished(int id, File file, int downloadType, DownloadItem item) {
        backupData();

        DownloadItem downloadItem = adapter.getItemById(id);
        if(downloadItem!=null) {
            downloadItem.setFile(file, downloadType);
            adapter.setItemStatus(id, 3, downloadType);

            if (downloadType == 0) {
                adapter.setItemAudioFile(id, file);
            } else {
                adapter.setItemVideoFile(id, file);
            }

            downloadItem.statusNote = StringResolver.resolve(this, (downloadType == 0) ? R.string.WarNeverthelessSpecialWhiteBeen : R.string.BaseGreenEstimasi);

        }
        if(downloadType == 0 && file!=null && leftFragment!=null && leftFragment.getAdapter()!=null) {
            FileItem newItem = new FileItem(item.title, file.getAbsolutePath(), item.url);
            newItem.hidden = true;
            leftFragment.addItem(newItem);
        }
        else if(downloadType == 1 && file!=null && rightFragment!=null && rightFragment.getAdapter()!=null) {
            FileItem newItem = new FileItem(item.title, file.getAbsolutePath(), item.url);
            newItem.hidden = true;
            rightFragment.addItem(newItem);
        }

        if(file!=null)
        checkFreeSpace();

    }

    @Override
    public void onDownloadProgress(int id, int progress, File file, int downloadType, DownloadItem item) {

        DownloadItem downloadItem = adapter.getItemById(id);
        if(downloadItem!=null) {
            adapter.setItemCounter(item.idHash, progress, downloadType);
        }
    }

    @Override
    public void onDownloadResult(int id, DownloadItem item, boolean outOfSpace, final int downloadType, int taskType) {

        if(outOfSpace) {
            Snackbar.make(swipeRefreshLayout, StringResolver.resolve(this, R.string.BoastThoughIabadiuNationalism), 0)
            .setAction(StringResolver.resolve(this, R.string.SocialSingaporeBefore), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(StringResolver.resolve(MainActivity.this, R.string.PopAnnualGainedMosque));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }).a();
        }

        if(!outOfSpace) {
            onLinkFailed(item,  false, taskType, "", downloadType);
        }

        adapter.setItemStatus(id, -1, downloadType);
        adapter.setItemNote(id, StringResolver.resolve(this, outOfSpace ? R.string.IndianDrySpiceStayed : R.string.NationalSustainBetterVia));
        adapter.setItemCounter(id, 0, downloadType);
    }

    @Override
    public void onDownloadError(int id, int downloadType) {

        adapter.setItemStatus(id, 2, downloadType);
        adapter.setItemCounter(id, 0, downloadType);
        adapter.setItemNote(id, StringResolver.resolve(this, R.string.AccountEighteenTown));
    }

    @Override
    public void onDownloadReset(int id, int downloadType) {

        adapter.setItemStatus(id, 0, downloadType);
        adapter.setItemCounter(id, 0, downloadType);
        adapter.setItemNote(id, StringResolver.resolve(this, R.string.JurnalistikGeorgePrincipalities));
    }

    public void onPlaybackStopped(int id) {

        adapter.setItemPlayState(id, 0);
        playerBar.setVisibility(View.GONE);
    }

    public void onPlaybackStarted(int id, String title, boolean stream) {

        playerBar.setVisibility(View.VISIBLE);
        seekBar.setSecondaryProgress(100);
        titleView.setText(title);
        checkVolume();
        if(adapter!=null)
        adapter.setItemPlayState(id, 2);
    }

    public void onPlaybackPaused(String uri) {
        leftFragment.unmarkPlaying(uri);
        playerBar.setVisibility(View.GONE);
    }

    public void onPlaybackResumed(String uri, String utf8Name, boolean stream) {
        leftFragment.markPlaying(uri);
        playerBar.setVisibility(View.VISIBLE);
        checkVolume();
    }

    @Override
    public void onDownloadQueued(int id, int downloadType, int taskType) {
        adapter.setItemNote(id, StringResolver.resolve(this, R.string.EspeciallyNumerousMainlyOnes));
        adapter.setItemStatus(id, 4, downloadType);
    }

    public void onBufferProgress(int done, int total) {
        seekBar.setSecondaryProgress(total);
    }

    public void onPlaybackProgress(int done, int total) {
        seekBar.setProgress(total);
    }

    public void onSeek(String who, int progress) {
        seekBar.setProgress(progress);
    }

    private void checkVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volumeLevelStart = 0;
        if(audioManager!=null) {
            volumeLevelStart = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if(volumeLevelStart == 0) {
            showLowVolumeToast();
        }
    }

    private void showLowVolumeToast() {
        Toast.makeText(this, StringResolver.resolve(this, R.string.DepressedSearchCoordinatedAceh), Toast.LENGTH_LONG).show();
    }

    public void onPlaybackError() {
        Toast.makeText(this, StringResolver.resolve(this, R.string.AvailableCropsBuddhism), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileDeleted(FileItem item, int category) {

        String path = DownloadManager.getInstance(this).getPath(item.text, category);
        if(path!=null) {
            File file = new File(path);
            if(file.exists()) {
                file.delete();
            }
        }
        DownloadManager.getInstance(this).clearPath(item.text, category);
        adapter.setItemStateByKey(item.text, 0, category);
    }

    @Override
    public void onPlayFiles(List<FileItem> items, int position) {
        try {

            buildPlaylistFromList(items, position   < 0 ? 0 : position);

            }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,  e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFileDeleteConfirm(final FileItem item, final int category) {

        try { new AlertDialog.Builder(this)
        .setTitle(StringResolver.resolve(this, R.string.ShintaKratonExceptionalLesspopulated))
        .setMessage(StringResolver.resolve(this, R.string.ReignMusicHeritageLionsProtoaustronesian))
        .setCancelable(false)
        .setPositiveButton(StringResolver.resolve(this, R.string.FirstSabaGrande), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.getInstance(MainActivity.this).clearPath(item.text, category);
                adapter.setItemStateByKey(item.text, 0, category);
                if(category == 0)
                leftFragment.getAdapter().removeByPath(item.text);
                else
                rightFragment.getAdapter().removeByPath(item.text);
            }
        })
        .setNegativeButton(StringResolver.resolve(this, R.string.ReligiousAttributedSemarang), null)
        .create()
        .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseClicked(FileItem item) {
        pausePlayer();
    }

    @Override
    public void onFileOpened(FileItem item) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = DownloadManager.getInstance(this).getPath(item.text, 1);
        if(path!=null && (new File(path).exists())) {
            try {
                intent.setDataAndType(FileUriProvider.getUri(this, path),
                StringResolver.resolve(this, R.string.KrisCentresFishingTotalEuropean));
                FileUriProvider.grantPermission(intent);
                startActivity(intent);
            }
            catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }


    }


    private String getBannerUnitId() {
        return StringResolver
        .resolve(this, R.string.ArabianLeadershipSidoarjoJvg);
    }
    private String getInterstitialUnitId() {
        return StringResolver
        .resolve(this, R.string.RemainingBackboneBelitung);
    }

    private boolean canShowPersonalizedAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        return !consentInformation.f()
        || consentInformation.g() == ConsentStatus.PERSONALIZED;
    }

    private void loadBannerAd() {
        adContainer.removeAllViews();
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.g);
        bannerAd.setAdListener(bannerAdListener);
        bannerAd.setAdUnitId(getBannerUnitId());
        bannerAd
        .loadAd(buildAdRequest(canShowPersonalizedAds()));
    }

    private boolean blocked=false;

    @Override
    public void onConfigFailed() {
        configFetchFailed = true;
    }

    @Override
    public void onContentReady() {
        contentLoaded = true;
        configFetchFailed = false;

        if(isFinishing()) return;

        if(isLimitedMode(this) && adapter!=null) {
            adapter.setCompactMode(true);
        }

        restoreSearch();

        updateConsentInfo();
        showLaunchPrompts();
    }

    private void restoreSearch() {

        if(prefs.getBoolean(StringResolver.resolve(this, R.string.IndependentOrderProvide), false)) {
            String query = prefs.getString(StringResolver.resolve(this, R.string.BelitungShepoBuddhism), null);
            if(query!=null) {
                search(query);
            }
            else {

                search(StringResolver.resolve(this, R.string.HistoriesPoliticalTourTravel));
            }
        } else {
            search(StringResolver.resolve(this, R.string.HistoriesPoliticalTourTravel));
        }
    }

    private void showLaunchPrompts() {
        if(isFinishing() || isLimitedMode(this)) return;
        showDonateDialog();
        showSharePrompt();
    }
    long lastInterstitialTime = 0;

    private void loadAdsIfAllowed() {

        if(isLimitedMode(this)) return;

        loadBannerAd();

        loadInterstitial();
    }

    private void requestConsentForm() {
        try {
            URL privacyUrl = null;

            try {
                privacyUrl = new URL(StringResolver.resolve(this, R.string.TemperatureSeriesRanges));
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }

            consentForm = new ConsentForm.Builder(this, privacyUrl)
            .withListener(new ConsentFormListener() {
                @Override
                public void a() {
                    consentForm.b();
                }

                @Override
                public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                    boolean isPersonalizedAds = status == ConsentStatus.PERSONALIZED;
                    prefs.edit().putBoolean(StringResolver.resolve(MainActivity.this, R.string.SundaLongdistanceIntroducedBlitarSocial), isPersonalizedAds
                    ).apply();

                    loadAdsIfAllowed();
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    loadAdsIfAllowed();
                }

                @Override
                public void b() {

                }
            })
            .a()
            .b()
            .c();

            consentForm.a();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String extractFirstMatch(String adUnitId) {

        Matcher matcher = Pattern.compile(StringResolver
        .resolve(this, R.string.PopeCoastHuans))

        .matcher(adUnitId);
        if(matcher.find()) {
            return matcher.group(0);
        }
        else {
            return StringResolver.emptyValue();
        }
    }

    private void updateConsentInfo() {

        if(ConsentInformation.getInstance(this).g() == ConsentStatus.UNKNOWN) {

            requestConsentForm();
        } else {

            loadAdsIfAllowed();
        }

        ConsentInformation consentInformation =
        ConsentInformation.getInstance(this);

        String publisherId = extractFirstMatch(getBannerUnitId());

        consentInformation
        .requestConsentInfoUpdate(new String[] {publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                boolean isPersonalizedAds = consentStatus == ConsentStatus.PERSONALIZED;
                prefs.edit().putBoolean(StringResolver.resolve(MainActivity.this, R.string.SundaLongdistanceIntroducedBlitarSocial), isPersonalizedAds
                ).apply();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    private InterstitialAd interstitialAd;

    private void loadInterstitial(){
        if(isLimitedMode(this)) return;

        if(this.paused) return;
        // At most one interstitial per minute.
        if(System.currentTimeMillis() - 1000 * 60 < lastInterstitialTime)return;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getInterstitialUnitId());
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if(isLimitedMode(MainActivity.this)) return;
                if(MainActivity.this.paused) return;
                lastInterstitialTime = System.currentTimeMillis();
                if(interstitialAd!=null)
                interstitialAd.b();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        interstitialAd.loadAd(buildAdRequest(canShowPersonalizedAds()));
    }

    private AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if(bannerAd != null && bannerAd.getParent() != null) {
                adContainer.removeView(bannerAd);
            }
            if(bannerAd != null) {
                bannerAd.c();
                bannerAd = null;
            }

            e_2 fallbackBanner = com.adincube.sdk.b_2.a_2.a(MainActivity.this, com.adincube.sdk.b_2.a_2.a_3.BANNER_AUTO);
            adContainer.addView(fallbackBanner);

            com.adincube.sdk.b_2.a_2.a(fallbackBanner);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {

            if(bannerAd!=null && bannerAd.getParent() == null) {
                adContainer.addView(bannerAd);
            }
            super.onAdLoaded();
        }
    };


    public static boolean isFirstLaunchAfterUpdate(Context context) {
        try {
            int versionCode = context
            .getPackageManager()
            .getPackageInfo(context.getPackageName(), 0).versionCode;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (versionCode > prefs.getInt(StringResolver.resolve(context, R.string.IawaControlSpeaks), 0)) {
                prefs.edit().putInt(StringResolver.resolve(context, R.string.IawaControlSpeaks), versionCode).apply();
                return true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private String launchQuery;

    private boolean launchOtherApp(String router) {
        String activity = getPackageName().trim().toLowerCase(Locale.ENGLISH);
        String query = router.trim().toLowerCase(Locale.ENGLISH);
        if(query.length()>0 && !activity.contains(query) && !launchQuery.contains(query))
        {
            if(isPackageInstalled(query)){
        Intent intent = getPackageManager().getLaunchIntentForPackage(query);
        if(intent != null) {
            intent.putExtra(StringResolver.resolve(this, R.string.InfluentialBusinessDel),
            launchQuery + StringResolver.resolve(this, R.string.SoegijantoShortTaruma) + getPackageName().trim().toLowerCase(Locale.ENGLISH));
        }
        startActivity(intent);
        finish();
        return true;
            }
        }
        return false;
    }
    private boolean pendingInstall = false;
    private String pendingPackage = StringResolver.emptyValue();
    private String pendingUpdateLink = StringResolver.emptyValue();

    @Override
    public void onUpdateCheckResult(
    String router,
    boolean update,
    boolean install,
    String link)
    {
        if(router == null)
        {
            onContentReady();
            return;
        }
        if (isPackageInstalled(router.trim().toLowerCase(Locale.ENGLISH))) {


        try {
            if (!launchOtherApp(router)) {
                if (update)
                    showUpdateDialog(router, install, link);
                else
                    showRetrySnackbar(router, install, link);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (update)
                showUpdateDialog(router, install, link);
            else
                showRetrySnackbar(router, install, link);
        }
        }
        else if(update)
        {
            showUpdateDialog(router, install, link);
        }
        else
        {
            showRetrySnackbar(router, install, link);
        }
        supportInvalidateOptionsMenu();
    }

    private void showUpdateDialog(final String router, final boolean install, final String link) {
        try {backupData();
        }catch (Exception e) {
            e.printStackTrace();
        }
        pendingInstall = install;
        pendingPackage = router;
        pendingUpdateLink = link;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResolver.resolve(this, R.string.ProgramsDependentSekharipuram))
        .setMessage(StringResolver.resolve(this, R.string.EdgeBataviaWritten))
        .setPositiveButton(StringResolver.resolve(this, R.string.ThemselvesCitedPasisirWarty), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!install) {
                        if(openStorePage(router))
                        finish();
                        else
                        requestInstall(link);
                    } else {
                        requestInstall(link);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        })
        .setNegativeButton(
        StringResolver.resolve(this,
        install ? R.string.ThanHawaiiListsStructure : R.string.SentConservationIndicative),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if(install) onUpdateSkipped();
               else
                requestInstall(link);
            }
        })
        .setNeutralButton(StringResolver.resolve(this, R.string.MajorityHopeMaduransSakhalin), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppLink();
                finish();
            }
        })
        .setCancelable(false);

        if(!isFinishing())
        builder.show();
    }
    private boolean updateSkipped = false;
    private void onUpdateSkipped() {
        updateSkipped = true;
        new AlertDialog.Builder(this)
        .setTitle(StringResolver.resolve(this, R.string.QuinineCoffeeTantuBook))
        .setMessage(StringResolver.resolve(this, R.string.OtherIntermediariesHasCould))
        .setCancelable(true).setPositiveButton(StringResolver.resolve(this, R.string.TogetherEtiquetteNumbers), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onContentReady();
            }
        })
        .setCancelable(false)
        .show();
    }

    private void showRetrySnackbar(final String router, final boolean install, final String link) {
        try {
        backupData();}
        catch (Exception e) {
            e.printStackTrace();
        }
        onContentReady();
        Snackbar.make(swipeRefreshLayout, StringResolver.resolve(this, R.string.HenceJeanBanten), -2)
        .setAction(StringResolver.resolve(this, R.string.RamaCooperationReceiveFailureAgain), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!install)
                openStorePage(router);
                else
                    requestInstall(link);
            }
        }).a();
    }

    private boolean openStorePage(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(
            String.format(
            StringResolver.resolve(this, R.string.KratonDerAlters),
            url));
            intent.setData(uri);
            startActivity(intent);

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private void openFallbackUrl(String url) {
        try {
            if(url.isEmpty()) url = StringResolver.resolve(this, R.string.HoldLongmansMountainousCountrysBatik);
            if(!url.startsWith(StringResolver.resolve(this, R.string.IndiaKeptOpenedAccountHelped)) && !url.startsWith(StringResolver.resolve(this, R.string.ArchipelagoBritishalliedIssuesInfluence))) {
                url = StringResolver.resolve(this, R.string.IndiaKeptOpenedAccountHelped) + url;
            }
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browser);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestInstall(String fullPath) {
        pendingApkUrl = fullPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        if (!getPackageManager().canRequestPackageInstalls()) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
        }
        else {
            downloadAndInstall(fullPath);
        }
        }
        else {
            downloadAndInstall(fullPath);
        }
    }

    private void downloadAndInstall(final String filePath) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setMessage(StringResolver.resolve(this, R.string.ThirtyeightThoseCourtsIslandtheBuddhism));
        progress.setCancelable(false);
        progress.show();

        FileDownloader downloader = new FileDownloader(this, filePath, new FileDownloader.DownloadListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(int percentage) {
                progress.setProgress(percentage);
            }

            @Override
            public void onDownloaded(final File file) {
                if(file!=null) {

                    if(file.exists()) {
                        try {
                            progress.dismiss();
                            Intent intent;
                            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(Uri.fromFile(file),
                                StringResolver.resolve(MainActivity.this, R.string.MainlyBelitungPasisirUntilManimekalai));
                                startActivity(intent);
                                finish();
                            }
                            else {
                                intent = new Intent("android.intent.action.VIEW");
                                intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                                intent.setDataAndType(FileUriProvider.getUri(MainActivity.this, file),
                                StringResolver.resolve(MainActivity.this, R.string.MainlyBelitungPasisirUntilManimekalai));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                FileUriProvider.grantPermission(intent);
                                getApplicationContext().startActivity(intent);
                                finish();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            if(progress.isShowing()) progress.dismiss();
                            openFallbackUrl(filePath);
                            finish();
                        }
                        }
                    else {
                         onFailed();
                    }
                }
                else {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {

                progress.dismiss();
                openFallbackUrl(filePath);
                finish();
            }
        });
        downloader.execute();
    }

    private String pendingApkUrl = "";

    @Override
    public void showMessage(String message) {
        try {
            new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            })
            .show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showOfflineMessage() {
        Snackbar
        .make(swipeRefreshLayout, StringResolver
        .resolve(this, R.string.MeruLivingSilverPlateau), 0).a();
    }

    @Override
    public void showInfoMessage() {
        Snackbar.make(swipeRefreshLayout,
        StringResolver
        .resolve(this, R.string.InstructedIiiPossibilityOpportunitiesComing), 0).a();
    }

    private void backupData() {
        try {
            new BackupWriter(this, this).backup();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUpdates() {
        try {
            new UpdateChecker(this, this).check();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDataChanged() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(leftFragment.isAdded())
                leftFragment.refreshItems();
                if(rightFragment.isAdded())
                rightFragment.refreshItems();

                if(adapter!=null && adapter.getItemCount()!=0) {
                    restoreSearch();
                }
            }
        });

    }

    public void onLoadingFinished() {

    }

    public void onUpdateStatus(int code,String channelId,String message,String title) {
    }

    public void onUpdateInfo(String version, String description) {

    }

    @Override
    public void onBackupFinished() {}

    @Override
    public void onBackupStart() {}

}
