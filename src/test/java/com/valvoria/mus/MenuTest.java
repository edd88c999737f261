/*
 * Drives the toolbar menu by passing its items straight to onOptionsItemSelected. It then observes
 * the results through Robolectric: started activity intents, toasts, shown dialogs, default shared
 * preferences and the search suggestions provider. Dialogs and their buttons are found by the text
 * they display, by walking the view tree, so these tests depend on the app's strings and dialog
 * layouts. Lists are read by pumping the Host once and joining the first row's visible texts.
 * Other tests reuse these static helpers.
 */
package com.valvoria.mus;

import android.app.Activity;
import android.app.SearchManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu, and the ads, consent, rating and donate prompts. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuItemsDoTheirJobs() {
        Host host = new Host();
        MainActivity a = host.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(host.until(() -> firstRow(host, a).length() > 0, 10000));
        String top = firstRow(host, a);
        // An ACTION_SEARCH intent with a query extra runs a search without the search box. The
        // first row is then polled until its text contains a result title with "Rain".
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "rain"));
        assertTrue(host.until(() -> firstRow(host, a).contains("Rain"), 10000));

        // This item must bring back the list shown at launch, checked by comparing the first row's
        // text with the one captured before the search.
        menu(a, R.id.templestatisticsfaminetamilsriau);
        assertTrue(host.until(() -> firstRow(host, a).equals(top), 10000));

        menu(a, R.id.dkibeganbeenoriginalresettling);
        // started() removes the next started activity, so each assertion consumes exactly the
        // intent its own menu item produced. The expected data is a string resource formatted with
        // the package name.
        assertEquals(String.format(s(R.string.KratonDerAlters), a.getPackageName()), started(host).getDataString());
        menu(a, R.id.hopelegitimisedrainforestssekharipuram);
        assertEquals(s(R.string.HelpedBuffaloCommunities), started(host).getDataString());
        menu(a, R.id.betawiresultsystemscausing);
        assertEquals(s(R.string.BanyumasSovereigntyNevertheless), started(host).getDataString());
        // The same item also stores true under the preference key that this string holds.
        assertTrue(prefs().getBoolean(s(R.string.MentionedShepoPowersFactorsKnown), false));

        menu(a, R.id.accessorypopemahayanatollstatistik);
        // Sharing wraps an ACTION_SEND intent in a chooser, and the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = started(host);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(s(R.string.EraBelitungRevolving), share.getStringExtra(Intent.EXTRA_TEXT));

        // The search is recorded among recent queries after the fact, so it is polled for before
        // the clearing item runs. The toast and the missing entry then show both effects.
        assertTrue(host.until(() -> recentQueries(a).contains("rain"), 5000));
        menu(a, R.id.sanskritmeruringimposedequivalent);
        assertEquals(s(R.string.PanturaPrimarilyWithoutFromAttribute), ShadowToast.getTextOfLatestToast());
        assertFalse(recentQueries(a).contains("rain"));
    }

    // The suggestions shown for an empty search box, recent queries among them.
    private static String recentQueries(MainActivity a) {
        StringBuilder texts = new StringBuilder();
        // Queries the suggest path with the selection " ?" and one empty argument, as for an empty
        // box. Each row's first text column is appended followed by a "|".
        try (Cursor cursor = a.getContentResolver().query(Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{""}, null)) {
            while (cursor.moveToNext()) texts.append(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))).append('|');
        }
        return texts.toString();
    }

    @Test
    public void feedbackFromMenuShowsServerReplyOrAsksForText() {
        Host host = new Host();
        MainActivity a = host.launch(new Intent(Intent.ACTION_MAIN));
        menu(a, R.id.heavilybritishfactdeeplyelite);
        // shown() returns a dialog by text it displays, so this dialog is found by its string
        // rather than held by reference.
        Dialog input = shown(s(R.string.EarlyDistrictShapedMarignolli));
        // "more jazz please" is 16 characters long, which is the length the server's reply below
        // must name.
        first(input.getWindow().getDecorView(), EditText.class).setText("more jazz please");
        click(input.getWindow().getDecorView(), s(R.string.ReportedLampungSukabumiShortAdministrationedit));
        // The server's acknowledgement names the length of the text it received.
        assertTrue(host.until(() -> shown("of 16 characters") != null, 10000));

        shown("of 16 characters").dismiss();
        menu(a, R.id.heavilybritishfactdeeplyelite);
        // Sending with the field left empty produces a prompt inside the activity's window after a
        // short pump, and no server reply is awaited.
        click(shown(s(R.string.EarlyDistrictShapedMarignolli)).getWindow().getDecorView(), s(R.string.ReportedLampungSukabumiShortAdministrationedit));
        host.pump(300);
        assertTrue(texts(a.getWindow().getDecorView()).contains(s(R.string.EconomicallyMusicbrainzSpineFactbookKyushu)));
    }

    @Test
    public void refusedFeedbackIsReportedAsInfo() {
        Host host = new Host();
        final String[] heard = new String[1];
        // The callback records which of its three outcomes fired, so the assertion can tell an
        // info result apart from an offline or text message.
        SimpleRequestTask.ResultCallback callback = new SimpleRequestTask.ResultCallback() {
            public void showMessage(String message) { heard[0] = "message " + message; }
            public void showOfflineMessage() { heard[0] = "offline"; }
            public void showInfoMessage() { heard[0] = "info"; }
        };
        // Blank text passes the task but the server refuses it (HTTP 400).
        new SimpleRequestTask(RuntimeEnvironment.getApplication(), callback, "   ").execute();
        // The result of the wait is not checked here; on a timeout heard[0] stays null and the
        // assertEquals below fails instead.
        host.until(() -> heard[0] != null, 10000);
        assertEquals("info", heard[0]);
    }

    @Test
    public void settingsTogglesReachWhatReadsThem() throws Exception {
        Host host = new Host();
        MainActivity a = host.launch(new Intent(Intent.ACTION_MAIN));
        menu(a, R.id.appointedbengkuludedicatedconnectedfields);
        // The sheet is found by a text that is also the title of the last toggle clicked below.
        View sheet = shown(s(R.string.SemeruRespectivelyEmerged)).getWindow().getDecorView();
        int[] toggles = {R.string.GadjahHistoricEraeditStructured, R.string.BangladeshProvinsiKyaisPresence,
                R.string.MillenniumBrantasOrphanTimeTaylor, R.string.BiodiversityPopulousDistributionServed, R.string.SemeruRespectivelyEmerged};
        // Each setting row is matched by its title, which tap() accepts even when a line break and
        // a summary follow it.
        for (int title : toggles) click(sheet, s(title));
        // dismiss() closes the latest dialog and idles the looper, so the listeners run before the
        // preferences are read.
        dismiss();
        // The keys restoreSearch and DownloadService read (post-processing, tags, hiding the finished notification).
        int[] keys = {R.string.IndependentOrderProvide, R.string.SchillerUniversityCoastsCitarum,
                R.string.SectsYavaConstitutionConduitHome, R.string.SubjugatedCensusHigherMuslimOrder};
        for (int key : keys) assertTrue(s(key), prefs().getBoolean(s(key), false));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(a).g());
        // With the consent toggle on, the ad request carries no npa value. Toggling it off again
        // below gives "1".
        assertNull(nonPersonalised(a));

        menu(a, R.id.appointedbengkuludedicatedconnectedfields);
        click(shown(s(R.string.SemeruRespectivelyEmerged)).getWindow().getDecorView(), s(R.string.SemeruRespectivelyEmerged));
        dismiss();
        assertEquals("1", nonPersonalised(a));

        // With "restore last search" on, the next start opens the last search instead of the top list.
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "rain"));
        assertTrue(host.until(() -> firstRow(host, a).contains("Rain"), 10000));
        // A second launch on the same Host must open the stored last search, so the first row
        // shows the rain result rather than the default list.
        MainActivity again = host.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(host.until(() -> firstRow(host, again).contains("Rain"), 10000));
    }

    @Test
    public void consentFormAndAdsFailToFallbackBannerWithoutPrompts() {
        Host host = new Host();
        MainActivity a = host.launch(new Intent(Intent.ACTION_MAIN));
        LinearLayout ads = a.findViewById(R.id.hokkaidotopographykotelnybritishallied);
        // The ads container is polled until it holds exactly one child, whose class is checked
        // next.
        assertTrue(host.until(() -> ads.getChildCount() == 1, 10000));
        assertTrue(ads.getChildAt(0) instanceof com.adincube.sdk.e_2);
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(a).g());
        assertTrue(host.until(() -> firstRow(host, a).length() > 0, 10000));
        // First launch: neither the donate nor the share prompt is due.
        assertNull(shown(s(R.string.FranceMoreThird)));
        assertNull(shown(s(R.string.BusinessGreatSultanateseditBerknerBatik)));
    }

    @Test
    public void promptsFollowLaunchCountAndKeepDontAskAgain() {
        Host host = new Host();
        // Presetting the counter to 4 makes this launch the 5th: 5 is a multiple of 5 but not of
        // 8, so only the support prompt is due.
        prefs().edit().putInt(s(R.string.KelaminFourRelated), 4).apply();
        host.launch(new Intent(Intent.ACTION_MAIN));
        // Launch 5: every 5th launch asks for support, every 8th to share (both come up together when due).
        assertTrue(host.until(() -> shown(s(R.string.FranceMoreThird)) != null, 10000));
        assertNull(shown(s(R.string.BusinessGreatSultanateseditBerknerBatik)));
        View donate = shown(s(R.string.FranceMoreThird)).getWindow().getDecorView();
        // The box is checked before the button is clicked, so the stored don't-ask preference is
        // what the 40th launch reads.
        first(donate, CheckBox.class).setChecked(true);
        click(donate, s(R.string.ReligiousAttributedSemarang));
        assertTrue(prefs().getBoolean(s(R.string.IntenseLikelyMajor), false));

        // Launch 40: both due, but "do not ask again" keeps the support prompt away.
        prefs().edit().putInt(s(R.string.KelaminFourRelated), 39).apply();
        host.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(host.until(() -> shown(s(R.string.BusinessGreatSultanateseditBerknerBatik)) != null, 10000));
        assertNull(shown(s(R.string.FranceMoreThird)));
        click(shown(s(R.string.BusinessGreatSultanateseditBerknerBatik)).getWindow().getDecorView(), s(R.string.FirstSabaGrande));
        // The share prompt's button starts a chooser, the same action that the menu's share item
        // produces.
        assertEquals(Intent.ACTION_CHOOSER, started(host).getAction());
    }

    @Test
    public void ratingDialogOnItsLaunchSendsLowRatingsFeedbackToServer() {
        Host host = new Host();
        MainActivity a = null;
        // Each launch after the first destroys the previous activity, so the launch counter rises
        // by one per pass. The dialog must show on the 5th launch only.
        for (int launch = 1; launch <= 5; launch++) {
            if (a != null) host.controller.pause().stop().destroy();
            a = host.launch(new Intent(Intent.ACTION_MAIN));
            assertEquals(launch == 5, a.ratingDialog.isShowing());
        }
        View rating = a.ratingDialog.getWindow().getDecorView();
        // A rating of 2 followed by the first button leads to a text field. "louder bass" is 11
        // characters, matching the reply awaited below.
        first(rating, android.widget.RatingBar.class).setRating(2);
        click(rating, s(R.string.BetweenCapitalCentreEcosystemsCommenced));
        first(rating, EditText.class).setText("louder bass");
        click(rating, s(R.string.WordWalterRainMelvilleRain));
        assertTrue(host.until(() -> shown("of 11 characters") != null, 10000));
    }

    // The "npa" extra of the ad request MainActivity builds from the consent state (null when personalised).
    private static String nonPersonalised(MainActivity a) throws Exception {
        Method can = MainActivity.class.getDeclaredMethod("canShowPersonalizedAds");
        Method build = MainActivity.class.getDeclaredMethod("buildAdRequest", boolean.class);
        can.setAccessible(true);
        build.setAccessible(true);
        Field extras = AdRequest.class.getDeclaredField("networkExtras");
        extras.setAccessible(true);
        // Reflection calls the private canShowPersonalizedAds and buildAdRequest, then reads
        // AdRequest's networkExtras to get the AdMob adapter's bundle; a missing bundle is
        // returned as null.
        Bundle npa = ((Bundle) extras.get(build.invoke(a, can.invoke(a)))).getBundle(AdMobAdapter.class.getName());
        return npa == null ? null : npa.getString("npa");
    }

    static void dismiss() {
        // getLatestDialog is the dialog shown last, so callers dismiss right after opening the one
        // they mean.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void menu(MainActivity a, int id) {
        // Selecting an item this way skips the toolbar's view click and goes straight to the
        // activity's handler.
        a.onOptionsItemSelected(((android.widget.Toolbar) a.findViewById(R.id.mendutfewcontrastthither)).getMenu().findItem(id));
    }

    static Intent started(Host host) {
        // getNextStartedActivity removes the intent from the queue, so calls must follow the order
        // in which the activity started its activities.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static String firstRow(Host host, Activity a) {
        // pump(0) runs one looper pass and delivers starts, so calling this from inside until()
        // keeps the app moving while the row is read.
        host.pump(0);
        RecyclerView list = a.findViewById(R.id.academymakingthesesmallresi);
        return list.getChildCount() == 0 ? "" : texts(list.getChildAt(0));
    }

    /** The latest showing dialog that shows text, or null. */
    static Dialog shown(String text) {
        Dialog found = null;
        // Every shown dialog is scanned and the last match is kept, so the most recently shown
        // dialog wins; dismissed dialogs fail isShowing and are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found = d;
        }
        return found;
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Hidden views and their children contribute nothing, so text in hidden parts of a layout
        // never matches.
        if (!v.isShown()) return "";
        // The " | " separator keeps the texts of neighbouring views from running together.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** Clicks the view whose text is label, or begins with label and a line break (a setting's title). */
    static void click(View v, String label) {
        assertTrue("no " + label + " in " + texts(v), tap(v, label));
        ShadowLooper.idleMainLooper();
    }

    private static boolean tap(View v, String label) {
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (text.equals(label) || text.startsWith(label + "\n")) {
                v.performClick();
                return true;
            }
        }
        // The search is depth-first and the first match wins. Unlike texts(), it also visits
        // hidden views.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    static <T extends View> T first(View v, Class<T> type) {
        // Pre-order depth-first search, so the first match in child order is returned, for example
        // a dialog's only EditText.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
