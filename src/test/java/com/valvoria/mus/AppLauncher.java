/*
 * Drives MainActivity through a scripted session and prints what a user would see. launch()
 * applies the launcher.nostorage and launcher.installed properties to the Host, starts the
 * activity, takes a silent baseline of the preferences and prints once. Then, for each action in
 * launcher.actions, it calls perform, pumps the host for 1500 ms and prints again; perform turns
 * each action into the framework call the real input would cause. print reports the screen, list
 * and drawer rows, dialogs and suggestions every time, but toasts, notifications, started
 * activities, files and preferences only when they differ from what the seen fields hold.
 */
package com.valvoria.mus;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app's start under Robolectric, its host here. Surefire excludes it; it runs only when named:
 *
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlauncher.actions="search:rain;tap:0:Audio;wait:3000"
 *
 * It starts the replacement server, creates MainActivity as the launcher does, hands it the services it starts or binds,
 * runs the main looper, performs the user's actions (separated by ';') and prints what the screen shows after each.
 * A tap lands on the nearest clickable view that holds the one named; a picture is named by its drawable resource
 * (or that name's last word) or, loaded at run time, "image".
 *   search:QUERY       the search box's SEARCH intent      menu:TITLE        an options-menu choice
 *   tap:ROW:LABEL      a view labelled LABEL in list row ROW (tap:ROW taps the row); drawer:ROW:LABEL in the open drawer
 *   click:LABEL        a view labelled LABEL (its first line) on the dialog in front, else on the screen
 *   type:TEXT          text into the dialog's first text box, else into the search box (its suggestions are printed)
 *   suggest:N          picks suggestion N                     refresh           the list's pull-to-refresh gesture
 *   notify:LABEL       a notification's action                back              the back key: the dialog in front, else the activity
 *   scroll             the list to its end                    wait:MS           let MS of time pass
 *   allow, deny        the user allows or refuses what the app last asked the system for: storage access, or installing from it
 *   relaunch           the user closes the app and opens it again (preferences, files and services kept)
 *   focus:loss, focus:transient, focus:gain   another app takes or gives back the sound    unplug   headphones unplugged
 *   key:NAME           a headset's media button: play-pause, stop, next...
 *   rate:N             N stars on the rating bar of the dialog in front
 * With -Dlauncher.nostorage=true the app starts without storage access (its permission dialog asks for it);
 * -Dlauncher.installed=PACKAGE installs another app with a launchable activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Both storage permissions, denied together under launcher.nostorage so the app starts without
     * either.
     */
    private static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The android XML namespace, needed to read the android: attributes of the searchable
     * resource.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Rendered texts of notifications already printed, so each distinct title, text and action set
     * prints once.
     */
    private final List<String> seenNotifications = new ArrayList<>();
    /**
     * Relative path to "length lastModified" of each file as last seen.
     */
    private final Map<String, String> seenFiles = new HashMap<>();
    /**
     * Keyed by preference name alone across every preference file, with each value as a string.
     */
    private final Map<String, String> seenSettings = new HashMap<>();
    /** The search box's suggestions: each one's text and query. */
    private final List<String[]> suggestions = new ArrayList<>();
    /**
     * Toast count at the last print; a higher count means at least one new toast.
     */
    private int seenToasts;
    /**
     * First visible list row at the last print; it starts at 0, so a first visible row of 0 is
     * never reported as a scroll.
     */
    private int firstShown;
    /**
     * Keeps the finish from being reported at every print; relaunch clears it.
     */
    private boolean finished;
    private Host host;
    private MainActivity activity;

    @Test
    public void launch() throws Exception {
        // Permissions are denied and the extra package installed before start, so the app sees
        // both from its first onCreate.
        host = new Host();
        if (Boolean.getBoolean("launcher.nostorage")) shadowOf(host.app).denyPermissions(STORAGE);
        if (System.getProperty("launcher.installed") != null) host.install(System.getProperty("launcher.installed"));
        start();
        System.out.println("LAUNCHER services bound: " + shadowOf(host.app).getBoundServiceConnections().size()
                + ", media browser connected: " + (android.support.v4.media.session.MediaControllerCompat.getMediaController(activity) != null));
        // Takes the preferences written during start as the baseline without printing them, so
        // SETTING lines show only later changes.
        settings(false);
        print("start");
        // An unset property yields a single empty action, which is skipped.
        for (String action : System.getProperty("launcher.actions", "").split(";")) {
            if (action.trim().isEmpty()) continue;
            perform(action.trim());
            host.pump(1500);
            print(action.trim());
        }
    }

    // The user opens the app from the launcher; the start runs for launcher.wait ms.
    private void start() {
        // The returned activity replaces the field that every later action and print reads.
        activity = host.launch(new Intent(Intent.ACTION_MAIN));
        host.pump(Long.getLong("launcher.wait", 3000));
    }

    private void perform(String action) throws Exception {
        // Splits into at most three parts so a label may itself contain ':'; "tap:0:Audio" gives
        // {"tap", "0", "Audio"}.
        String[] part = action.split(":", 3);
        String arg = part.length > 1 ? part[1] : "";
        switch (part[0]) {
            case "search":
                activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, action.substring(7))); // all after "search:", links included
                break;
            case "menu":
                android.view.Menu menu = menu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    // Titles are compared case-insensitively and every matching item is selected,
                    // not just the first.
                    if (arg.equalsIgnoreCase(String.valueOf(item.getTitle()))) activity.onOptionsItemSelected(item);
                }
                break;
            case "tap":
            case "drawer":
                // getChildAt counts the views laid out now, not adapter positions, so ROW counts
                // from the first visible row; a missing list or row gives null and tap does
                // nothing.
                RecyclerView list = part[0].equals("tap") ? activity.findViewById(R.id.academymakingthesesmallresi) : openDrawer();
                View row = list == null ? null : list.getChildAt(Integer.parseInt(arg));
                tap(part.length > 2 ? find(row, part[2]) : row);
                break;
            case "click":
                tap(find(front(), arg));
                break;
            case "type":
                // A showing dialog takes the text even when it has no text box, in which case
                // nothing is typed.
                if (frontDialog() != null) {
                    EditText box = firstOf(front(), EditText.class);
                    if (box != null) box.setText(arg);
                } else if (searchBox() != null) {
                    searchBox().setQuery(arg, false);
                    // Fills suggestions for this text; print lists them only after a type action
                    // that reached the search box.
                    suggest(arg);
                }
                break;
            case "rate":
                android.widget.RatingBar stars = firstOf(front(), android.widget.RatingBar.class);
                if (stars != null) stars.setRating(Float.parseFloat(arg));
                break;
            case "suggest":
                // Sends the suggestion's query column, not its displayed text; N indexes the last
                // suggest result and must lie within it.
                activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, suggestions.get(Integer.parseInt(arg))[1]));
                break;
            case "notify":
                for (Notification n : notifications()) {
                    // Every action with a matching title in every notification is sent.
                    if (n.actions == null) continue;
                    for (Notification.Action a : n.actions) {
                        if (arg.equalsIgnoreCase(String.valueOf(a.title))) send(a);
                    }
                }
                break;
            case "scroll":
                RecyclerView rows = activity.findViewById(R.id.academymakingthesesmallresi);
                rows.smoothScrollToPosition(rows.getChildCount() - 1);
                break;
            case "refresh":
                View refresh = activity.findViewById(R.id.renderingcoffeawhich);
                // The gesture is sent even to a disabled view, after noting it, so the printout
                // shows how the view takes it.
                if (!refresh.isEnabled()) System.out.println("LAUNCHER the list's pull-to-refresh is off");
                pull(refresh);
                break;
            case "back":
                Dialog inFront = frontDialog();
                // Back reaches the topmost showing dialog first, as the system routes it.
                if (inFront != null) inFront.onBackPressed();
                else activity.onBackPressed();
                break;
            case "allow":
            case "deny":
                answer(part[0].equals("allow"));
                break;
            case "relaunch":
                // Pause, stop and destroy run in framework order so the old activity's cleanup
                // happens before the new one is created.
                host.controller.pause().stop().destroy();
                ShadowDialog.reset(); // the closed app's windows go with it
                finished = false;
                start();
                break;
            case "focus":
                // Only the listener of the most recent focus request is told; with no request yet
                // the action does nothing.
                ShadowAudioManager.AudioFocusRequest focus = shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
                // Any argument other than gain or transient counts as a permanent loss.
                if (focus != null) focus.listener.onAudioFocusChange(arg.equals("gain") ? AudioManager.AUDIOFOCUS_GAIN
                        : arg.equals("transient") ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT : AudioManager.AUDIOFOCUS_LOSS);
                break;
            case "unplug":
                host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                break;
            case "key":
                // Builds the constant name by reflection: "play-pause" becomes
                // KEYCODE_MEDIA_PLAY_PAUSE; an unknown name throws NoSuchFieldException out of
                // launch.
                int code = KeyEvent.class.getField("KEYCODE_MEDIA_" + arg.toUpperCase(Locale.ROOT).replace('-', '_')).getInt(null);
                // A down and then an up event are broadcast, as a physical button press delivers
                // both.
                for (int press : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(press, code)));
                }
                break;
            case "wait":
                host.pump(Long.parseLong(arg));
                ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS); // the clock moves too
                break;
            default:
                // The loop still pumps and prints after an unknown action.
                System.out.println("LAUNCHER unknown action " + action);
        }
    }

    // A tap lands on the nearest clickable view that holds the one touched, and a disabled one takes it without acting.
    private static void tap(View view) {
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Reaching the root with no clickable ancestor drops the tap.
        if (view != null && view.isEnabled()) view.performClick();
    }

    // A finger pulled down over the view from its top, as the touch system delivers it.
    private static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        int[] steps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < steps.length; i++) {
            // Four events 50 ms apart down the middle column at y = 10 + i·h/6; for a 600 px view
            // that is 10, 110, 210 and 310, a 300 px drag.
            MotionEvent event = MotionEvent.obtain(time, time + 50 * i, steps[i], view.getWidth() / 2f, 10 + i * view.getHeight() / 6f, 0);
            view.dispatchTouchEvent(event);
            // obtain takes events from a shared pool, so each is recycled once dispatched.
            event.recycle();
        }
    }

    // The user's answer to what the app last asked the system for: storage access, or installing packages from it.
    private void answer(boolean allow) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Both kinds of request arrive as activities started for result; the next one is consumed,
        // and with none the answer is dropped.
        if (asked == null) return;
        if (asked.intent.getAction().endsWith("REQUEST_PERMISSIONS")) { // the system's answer as it reaches the activity
            String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            // A new int array is all zeros, which is PERMISSION_GRANTED, so allow only needs the
            // grant while deny fills PERMISSION_DENIED.
            int[] results = new int[names.length];
            if (allow) shadowOf(host.app).grantPermissions(names);
            else Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            // Goes through the activity-result path under the requestPermissions id, so the
            // activity receives onRequestPermissionsResult as from the system.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        } else { // the settings screen that lets the app install packages
            // The flag is set before the result arrives, so the app reads the new state when it
            // checks on return.
            shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(allow);
            shadowOf(activity).receiveResult(asked.intent, allow ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED, null);
        }
    }

    // The suggestions for the typed text, asked of the searchable's provider as the system's search UI asks it.
    private void suggest(String typed) throws Exception {
        android.content.res.XmlResourceParser searchable = activity.getResources().getXml(R.xml.searchable);
        // Advances past the document start to the first start tag, the root element whose
        // attributes are read next.
        while (searchable.next() != android.content.res.XmlResourceParser.START_TAG) {
            // to the <searchable> element
        }
        Uri uri = Uri.parse("content://" + searchable.getAttributeValue(ANDROID, "searchSuggestAuthority") + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        suggestions.clear();
        // The typed text is the sole argument for the searchSuggestSelection clause;
        // try-with-resources closes the cursor.
        try (Cursor rows = host.app.getContentResolver().query(uri, null, searchable.getAttributeValue(ANDROID, "searchSuggestSelection"), new String[]{typed}, null)) {
            while (rows.moveToNext()) {
                // Each row keeps its display text and its query column, which suggest:N sends.
                suggestions.add(new String[]{rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                        rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY))});
            }
        }
    }

    private android.view.Menu menu() {
        return ((android.widget.Toolbar) activity.findViewById(R.id.mendutfewcontrastthither)).getMenu();
    }

    // The search box (the menu's first item), or null without a menu.
    private SearchView searchBox() {
        // Casts the first item's action view to SearchView, so that item is expected to hold the
        // search box.
        return menu().size() > 0 ? (SearchView) menu().getItem(0).getActionView() : null;
    }

    // The list of the drawer that is open, or null.
    private RecyclerView openDrawer() {
        // The two drawer fragments are checked in this order and the first open one wins.
        for (int id : new int[]{R.id.wallaceprofileecosystemsarea, R.id.surabayalongdistanceicelanddistant}) {
            NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(id);
            if (drawer.isDrawerOpen()) return drawer.recyclerView;
        }
        return null;
    }

    private static void send(Notification.Action action) {
        try {
            // A PendingIntent that can no longer be sent throws; the error is printed and the
            // remaining actions still go out.
            action.actionIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The dialog or sheet in front, or null.
    private static Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the most recently shown dialog, skipping dismissed ones still held in
        // the shadow's list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View front() {
        Dialog dialog = frontDialog();
        // While a dialog shows, labels and boxes are searched on its window alone, so views behind
        // it cannot be hit.
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void print(String after) {
        System.out.println("==== after " + after);
        RecyclerView list = activity.findViewById(R.id.academymakingthesesmallresi);
        RecyclerView drawer = openDrawer();
        List<String> lines = new ArrayList<>();
        // The main list and the open drawer are skipped here because rows() prints them row by
        // row; a null drawer in the list matches no view.
        collect(activity.getWindow().getDecorView(), Arrays.asList(list, drawer), lines);
        for (String line : lines) System.out.println("SCREEN " + line);
        SearchView box = searchBox();
        if (box != null && !box.isIconified()) System.out.println("SCREEN search box open: " + box.getQuery());
        // Reports a scroll only when the first visible position changed; -1 for an empty list is
        // ignored.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        if (first >= 0 && first != firstShown) {
            firstShown = first;
            System.out.println("LIST scrolled to row " + first);
        }
        rows("ROW", list);
        if (drawer != null) rows("DRAWER", drawer);
        if (drawer != null && drawer.getChildCount() == 0) System.out.println("DRAWER open, no rows");
        if (after.startsWith("type:") && frontDialog() == null) {
            for (int i = 0; i < suggestions.size(); i++) System.out.println("SUGGESTION " + i + ": " + suggestions.get(i)[0]);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), Collections.emptyList(), texts);
            System.out.println("DIALOG " + String.join(" | ", texts));
        }
        // Only the latest toast's text is printed, so several toasts between prints show as one
        // line.
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : notifications()) {
            StringBuilder text = new StringBuilder(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.actions != null) for (Notification.Action a : n.actions) text.append(" [").append(a.title).append(']');
            // A notification is known by its rendered text, so one whose title, text or actions
            // change prints again and an unchanged one never repeats.
            if (!seenNotifications.contains(text.toString())) {
                seenNotifications.add(text.toString());
                System.out.println("NOTIFICATION " + text);
            }
        }
        Intent started;
        // Drains the queue of started activities so each is printed once.
        while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
            System.out.println("STARTED " + started.toUri(0));
        }
        if (activity.isFinishing() && !finished) {
            finished = true;
            System.out.println("LAUNCHER the app has finished");
        }
        File storage = MainActivity.getStorageDir(host.app);
        // Without a storage folder no files are listed.
        if (storage != null) files(storage, "");
        settings(true);
    }

    private static void rows(String heading, RecyclerView list) {
        // Numbered by child view, the same indices tap:ROW and drawer:ROW use.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), Collections.emptyList(), row);
            System.out.println(heading + " " + i + ": " + String.join(" | ", row));
        }
    }

    // FILE for each file in the app's storage folder that is new or changed since the last print.
    private void files(File dir, String prefix) {
        File[] all = dir.listFiles();
        if (all == null) return;
        for (File file : all) {
            if (file.isDirectory()) {
                files(file, prefix + file.getName() + "/");
                continue;
            }
            // A file counts as changed when its length or modification time differs; put returns
            // the previous state, null for a new file, so new files print too.
            String state = file.length() + " " + file.lastModified();
            if (!state.equals(seenFiles.put(prefix + file.getName(), state))) System.out.println("FILE " + prefix + file.getName() + " " + file.length());
        }
    }

    // SETTING for each preference that is new or changed since the last look.
    private void settings(boolean show) {
        // Preference files are found by name in the app's data folder and opened with .xml
        // stripped.
        String[] names = new File(host.app.getDataDir(), "shared_prefs").list();
        if (names == null) return;
        for (String name : names) {
            for (Map.Entry<String, ?> setting : host.app.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).getAll().entrySet()) {
                String value = String.valueOf(setting.getValue());
                // put runs before show is tested, so settings(false) still records the baseline.
                if (!value.equals(seenSettings.put(setting.getKey(), value)) && show) System.out.println("SETTING " + setting.getKey() + " = " + value);
            }
        }
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    // The shown texts under view, in order, leaving out the subtrees skip; buttons and pictures in brackets, checkboxes with their state.
    private static void collect(View view, List<View> skip, List<String> out) {
        // Hidden views and the skipped subtrees are left out together with their children.
        if (skip.contains(view) || !view.isShown()) return;
        String picture = picture(view);
        // Most specific first, since CompoundButton extends Button, which extends TextView; each
        // view adds at most one entry before its children.
        if (view instanceof CompoundButton) {
            out.add((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof android.widget.Button) {
            out.add("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (picture != null) {
            out.add("[" + picture + "]");
        } else if (view instanceof android.widget.RatingBar) {
            // Whole stars only: a rating of 3.5 prints as 3.
            out.add("stars " + (int) ((android.widget.RatingBar) view).getRating() + " of " + ((android.widget.RatingBar) view).getNumStars());
        } else if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
            out.add("(loading)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), skip, out);
        }
    }

    // What a picture shows: its drawable resource's name, or "image" for one made at run time; null for no picture.
    private static String picture(View view) {
        if (!(view instanceof ImageView) || ((ImageView) view).getDrawable() == null) return null;
        // The shadow records the resource id a drawable was made from; a drawable built in code
        // has none, which gives "image".
        int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return id > 0 ? view.getResources().getResourceEntryName(id) : "image";
    }

    // The shown view labelled label: a text's first line, or a picture's name or that name's last word.
    private static View find(View view, String label) {
        if (view == null || !view.isShown()) return null;
        // Compares only the first line, ignoring case, so "Rain\n3:20" matches the label "rain".
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString().split("\n")[0])) return view;
        String picture = picture(view);
        // ic_menu_delete matches "delete" through its last word after '_'.
        if (picture != null && (picture.equalsIgnoreCase(label) || picture.endsWith("_" + label))) return view;
        // Depth-first in child order; the first match wins, and a hidden parent hides its whole
        // subtree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first in child order, counting view itself, and without the visibility check find
     * makes.
     */
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
