package com.valvoria.mus;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app's start under Robolectric, its host here. Surefire excludes it; it runs only when named:
 *
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlauncher.actions="search:rain;tap:0:Audio;wait:3000"
 *
 * It starts the replacement server, creates MainActivity as the launcher does, hands it the services it starts or binds,
 * runs the main looper, performs the user's actions (separated by ';') and prints what the screen shows after each:
 *   search:QUERY       the search box's SEARCH intent      menu:TITLE        an options-menu choice
 *   tap:ROW:LABEL      a view labelled LABEL in list row ROW (tap:ROW taps the row)
 *   click:LABEL        a view labelled LABEL (its first line) on the dialog in front, else on the screen
 *   type:TEXT          text into the dialog's (else the screen's) first text box
 *   notify:LABEL       a notification's action                back              the back key
 *   scroll             the list to its end                    wait:MS           let MS of time pass
 *   allow              the user allows what the app last asked the system for: storage access, or installing from it
 * With -Dlauncher.nostorage=true the app starts without storage access (its permission dialog asks for it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<String> seenNotifications = new ArrayList<>();
    private int seenToasts;
    private Host host;
    private MainActivity activity;

    @Test
    public void launch() {
        host = new Host();
        if (Boolean.getBoolean("launcher.nostorage")) shadowOf(host.app).denyPermissions(STORAGE);
        activity = host.launch(new Intent(Intent.ACTION_MAIN));
        host.pump(Long.getLong("launcher.wait", 3000));
        System.out.println("LAUNCHER services bound: " + shadowOf(host.app).getBoundServiceConnections().size()
                + ", media browser connected: " + (android.support.v4.media.session.MediaControllerCompat.getMediaController(activity) != null));
        print("start");
        for (String action : System.getProperty("launcher.actions", "").split(";")) {
            if (action.trim().isEmpty()) continue;
            perform(action.trim());
            host.pump(1500);
            print(action.trim());
        }
    }

    private void perform(String action) {
        String[] part = action.split(":", 3);
        String arg = part.length > 1 ? part[1] : "";
        switch (part[0]) {
            case "search":
                Intent search = new Intent(Intent.ACTION_SEARCH).putExtra("query", action.substring(7)); // all after "search:", links included
                activity.onNewIntent(search);
                break;
            case "menu":
                android.view.Menu menu = ((android.widget.Toolbar) activity.findViewById(R.id.mendutfewcontrastthither)).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (arg.equalsIgnoreCase(String.valueOf(item.getTitle()))) activity.onOptionsItemSelected(item);
                }
                break;
            case "tap":
                RecyclerView list = activity.findViewById(R.id.academymakingthesesmallresi);
                View row = list.getChildAt(Integer.parseInt(arg));
                View target = part.length > 2 ? find(row, part[2]) : row;
                if (target != null) target.performClick();
                break;
            case "click":
                View view = find(front(), arg);
                if (view != null) view.performClick();
                break;
            case "type":
                EditText box = firstOf(front(), EditText.class);
                if (box != null) box.setText(arg);
                break;
            case "notify":
                for (Notification n : notifications()) {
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
            case "back":
                activity.onBackPressed();
                break;
            case "allow":
                org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
                if (asked == null) break;
                if (asked.intent.getAction().endsWith("REQUEST_PERMISSIONS")) { // the system's answer as it reaches the activity: granted (0)
                    String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                    shadowOf(host.app).grantPermissions(names);
                    shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, android.app.Activity.RESULT_OK,
                            new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
                } else { // the settings screen that lets the app install packages
                    shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
                    shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK, null);
                }
                break;
            case "wait":
                host.pump(Long.parseLong(arg));
                ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS); // the clock moves too
                break;
            default:
                System.out.println("LAUNCHER unknown action " + action);
        }
    }

    private static void send(Notification.Action action) {
        try {
            action.actionIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void print(String after) {
        System.out.println("==== after " + after);
        RecyclerView list = activity.findViewById(R.id.academymakingthesesmallresi);
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), list, lines);
        for (String line : lines) System.out.println("SCREEN " + line);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), null, row);
            System.out.println("ROW " + i + ": " + String.join(" | ", row));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), null, texts);
            System.out.println("DIALOG " + String.join(" | ", texts));
        }
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : notifications()) {
            StringBuilder text = new StringBuilder(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.actions != null) for (Notification.Action a : n.actions) text.append(" [").append(a.title).append(']');
            if (!seenNotifications.contains(text.toString())) {
                seenNotifications.add(text.toString());
                System.out.println("NOTIFICATION " + text);
            }
        }
        Intent started;
        while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
            System.out.println("STARTED " + started.toUri(0));
        }
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    // The shown texts under view, in order, leaving out the subtree skip; buttons in brackets, checkboxes with their state.
    private static void collect(View view, View skip, List<String> out) {
        if (view == skip || !view.isShown()) return;
        if (view instanceof CompoundButton) {
            out.add((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof android.widget.Button) {
            out.add("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), skip, out);
        }
    }

    private static View find(View view, String label) {
        if (view == null) return null;
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString().split("\n")[0])) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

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
