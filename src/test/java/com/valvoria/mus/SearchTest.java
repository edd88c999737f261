/*
 * Drives MainActivity under Robolectric through search intents, list scrolling and the suggestions
 * content provider, and compares the titles the RecyclerView shows with the fixed page lists. Each
 * test calls launch first, which stores the host, activity, list and refresh view in fields that
 * every helper then reads. The helpers search, run and scroll each trigger one load and end in
 * settled, which waits for the SwipeRefreshLayout to stop refreshing before it reads the rows.
 * Some tests set server.* system properties and clear them in finally blocks, so later tests run
 * without them.
 */
package com.valvoria.mus;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Base for the channel, user, playlist and server links below; it is built from Host.PORT on
     * localhost.
     */
    private static final String LINK = "http://localhost:" + Host.PORT;
    /**
     * The first page for "rain drive folk": every title holds rain or drive. SECOND_PAGE is what
     * one scroll appends after it.
     */
    private static final List<String> FIRST_PAGE = Arrays.asList("Morning Rain Piano", "Evening Rain Guitar",
            "Rain on the Roof Jazz", "Summer Drive Rock", "Night Drive Synth");
    private static final List<String> SECOND_PAGE = Arrays.asList("Drive Slow Blues", "Mountain Song Folk", "Valley Morning Folk");

    private Host host;
    private MainActivity activity;
    private RecyclerView list;
    private SwipeRefreshLayout refresh;

    @Test
    public void searchListsTheMatchesAndLoadsTheNextPageOnScrollUntilTheEnd() {
        launch();
        // launch already filled the list with a default result, so getting exactly these five
        // titles shows that the search replaced the old rows.
        assertEquals(FIRST_PAGE, search("rain drive folk"));
        View row = list.getChildAt(0);
        // Row 0 binds two more text views: one holds "Quiet Keys" and the other a time in m:ss
        // form.
        assertEquals("Quiet Keys", ((TextView) row.findViewById(R.id.aboveleavebanyumasan)).getText().toString());
        assertEquals("3:05", ((TextView) row.findViewById(R.id.tarumanagarasacredhierarchycomparatively)).getText().toString());
        ImageView thumb = row.findViewById(R.id.thosekompasmembershipaltersminang);
        // The thumbnail is checked through host.until rather than at once, and only a
        // BitmapDrawable whose bitmap is 32 pixels wide counts.
        assertTrue("thumbnail", host.until(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32, 5000));

        // Reaching the last row requests page two, which is appended after page one, giving eight
        // titles.
        assertEquals(concat(FIRST_PAGE, SECOND_PAGE), scroll());
        // scroll() is not reused here because it asserts that a load starts; at the end of the
        // last page the refresh indicator must stay off.
        list.smoothScrollToPosition(list.getChildCount() - 1);
        assertFalse("no load after the last page", refresh.isRefreshing());
    }

    // Links of the channel, user and playlist forms, and the preset words, list those pages; nothing found shows the snackbar, a failed load does not.
    @Test
    public void queryFormsListTheirPagesAndAnEmptyResultShowsTheSnackbar() {
        launch();
        // Each link form lists only that source's items, two titles each, taken from both fixed
        // pages.
        assertEquals(Arrays.asList("Rain on the Roof Jazz", "Drive Slow Blues"), search(LINK + "/channel/bluecellar"));
        assertEquals(Arrays.asList("Mountain Song Folk", "Valley Morning Folk"), search(LINK + "/user/greenvalley"));
        assertEquals(Arrays.asList("Summer Drive Rock", "Night Drive Synth"), search(LINK + "/playlist?list=road"));
        // "jazz" is a preset: its playlist, not the search for the word (which finds only the first).
        assertEquals(Arrays.asList("Rain on the Roof Jazz", "Drive Slow Blues"), search("jazz"));
        // shows only walks visible views, so a hidden snackbar would not count as shown.
        assertFalse(shows(activity.getWindow().getDecorView(), activity.getString(R.string.AdministrationsLombardLevels)));
        // a server out of reach is a failed load, not an empty result: no snackbar, and the list can be pulled to retry
        System.setProperty("server.port", "1");
        try {
            search("rain");
        } finally {
            System.clearProperty("server.port");
        }
        assertTrue(refresh.isEnabled());
        assertFalse(shows(activity.getWindow().getDecorView(), activity.getString(R.string.AdministrationsLombardLevels)));
        // "zzzz" matches nothing: the list is empty, and only this empty result brings up the
        // snackbar text.
        assertEquals(Collections.emptyList(), search("zzzz"));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.AdministrationsLombardLevels)));
    }

    // The config's keywords drop items whose title or uploader holds one, ignoring case, on every page.
    @Test
    public void configKeywordsFilterTheResults() {
        // Set before launch, because the assertions start with the first search after it.
        System.setProperty("server.filter", "folk,NEON");
        try {
            launch();
            // "Night Drive Synth" (index 4) is dropped although its title holds neither keyword,
            // so its uploader must match. On page two only "Drive Slow Blues" stays, and the two
            // "Folk" titles match "folk" without regard to case.
            assertEquals(FIRST_PAGE.subList(0, 4), search("rain drive folk"));
            assertEquals(concat(FIRST_PAGE.subList(0, 4), SECOND_PAGE.subList(0, 1)), scroll());
        } finally {
            System.clearProperty("server.filter");
            // Clearing the property does not reset the filter ConfigMap already holds, so an empty
            // filter list is loaded back for the tests that follow.
            ConfigMap.load("{\"filter\":[]}");
        }
    }

    // The server search (ItemCallbacks) pages by token; a failing server leaves the pool, an HTTP error falls back to the extractor.
    @Test
    public void serverSearchPagesAndDropsAFailingServer() {
        launch();
        // With a null token and true the task gives page one. With token "1" and false it gives
        // both pages, so the next page is appended, not swapped in.
        assertEquals(FIRST_PAGE, run(new ItemCallbacks("rain drive folk", null, true, activity, activity)));
        assertEquals(concat(FIRST_PAGE, SECOND_PAGE), run(new ItemCallbacks("rain drive folk", "1", false, activity, activity)));

        // Taken before the two extra servers are added; the loop at the end expects every pick to
        // come back to it.
        String builtIn = ServerPool.pickServer(activity);
        String refusing = LINK + "/missing?q=%s&page=%s", unreadable = LINK + "/api/time?q=%s&page=%s";
        ServerPool.addServer(activity, refusing);
        ServerPool.setSelected(refusing);
        // The missing path gives an HTTP error, yet the task still finds the three page-one titles
        // that hold "rain".
        assertEquals(FIRST_PAGE.subList(0, 3), run(new ItemCallbacks("rain", null, true, activity, activity)));
        ServerPool.addServer(activity, unreadable);
        ServerPool.setSelected(unreadable);
        // The unreadable server yields an empty list instead.
        assertEquals(Collections.emptyList(), run(new ItemCallbacks("rain", null, true, activity, activity)));
        // Twenty picks check that neither failed server is returned on any pick, not only on the
        // first.
        for (int i = 0; i < 20; i++) {
            assertEquals(builtIn, ServerPool.pickServer(activity));
        }
    }

    // Suggestions: the defaults (one more for the US) and the recent queries for an empty query; recent then the server's for typed text.
    @Test
    public void suggestionsMergeDefaultsRecentQueriesAndTheServersSuggestions() {
        launch();
        // The link is searched but never appears among the recent suggestions below. The padded,
        // mixed-case text comes back trimmed and lower-cased.
        search(LINK + "/channel/bluecellar");
        search("  Rain Drive Folk ");
        assertTrue(host.until(() -> suggestions("").contains("rain drive folk"), 5000));
        host.pump(300);
        Locale locale = Locale.getDefault();
        try {
            // The empty-query defaults depend on the default locale: US adds "top" before the
            // three shared entries. The recent query always comes last.
            Locale.setDefault(Locale.US);
            assertEquals(Arrays.asList("top", "calm", "jazz", "road", "rain drive folk"), suggestions(""));
            Locale.setDefault(Locale.UK);
            assertEquals(Arrays.asList("calm", "jazz", "road", "rain drive folk"), suggestions(""));
        } finally {
            Locale.setDefault(locale);
        }
        // For typed text the matching recent query comes first. After it come three suggestions,
        // which are the page-one titles holding "rain", lower-cased.
        assertEquals(Arrays.asList("rain drive folk", "morning rain piano", "evening rain guitar", "rain on the roof jazz"), suggestions("rain"));
    }

    /**
     * A fresh Host and activity for each test; the fields then point at this activity's views, and
     * every test starts from a filled list.
     */
    private void launch() {
        host = new Host();
        activity = host.launch(new Intent(Intent.ACTION_MAIN));
        list = activity.findViewById(R.id.academymakingthesesmallresi);
        refresh = activity.findViewById(R.id.renderingcoffeawhich);
        assertTrue("default list", host.until(() -> list.getChildCount() > 0, 10000));
    }

    private List<String> search(String query) {
        // Delivered through onNewIntent with ACTION_SEARCH and the "query" extra, as the system
        // does for an activity that is already running.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", query));
        return settled();
    }

    /**
     * Runs an ItemCallbacks task on the activity without a search intent, then reads the list the
     * same way.
     */
    private List<String> run(ItemCallbacks task) {
        activity.executeTask(task);
        return settled();
    }

    private List<String> scroll() {
        list.smoothScrollToPosition(list.getChildCount() - 1);
        // Checked at once, before settled: if no load started, settled would return the old rows
        // straight away.
        assertTrue("next page requested", refresh.isRefreshing());
        return settled();
    }

    private List<String> settled() {
        // Precondition: a load was started. If refreshing never began, this returns the current
        // rows at once.
        assertTrue(host.until(() -> !refresh.isRefreshing(), 10000));
        return titles(list);
    }

    private List<String> suggestions(String typed) {
        List<String> texts = new ArrayList<>();
        // The typed text is the only selection argument. Each row's SUGGEST_COLUMN_TEXT_1 is
        // collected in cursor order, and try-with-resources closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{typed}, null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return texts;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /**
     * Only attached children are read, so the expected lists assume that every result has a row
     * attached.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.railwaymedangindiesemergedkementerian)).getText().toString());
        }
        return titles;
    }

    /**
     * Depth-first search for a TextView whose text equals the given one exactly. isShown is
     * checked before descending, so a hidden parent hides its whole subtree.
     */
    static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
