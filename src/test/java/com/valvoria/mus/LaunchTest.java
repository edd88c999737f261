/*
 * Checks the first start of the main activity: it fetches the config from the replacement server,
 * then fills its RecyclerView, creates the notification channels, menu and fragments, and connects
 * the media browser. The config's limited flag switches the activity to a reduced list and an
 * empty menu. The parsing of that flag is checked directly through ConfigMap.load and
 * MainActivity.isLimitedMode. ConfigMap.load is static, so the tests that change the flag load a
 * false value again in finally.
 */
package com.valvoria.mus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valvoria.mus.SearchTest.shows;
import static com.valvoria.mus.SearchTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchSetsUpTheScreenFetchesTheConfigThenShowsTheDefaultList() {
        // Each test builds a new Host, which resets the download record and registers
        // MusicService's binder again.
        Host host = new Host();
        MainActivity activity = host.launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = activity.findViewById(R.id.academymakingthesesmallresi);
        // The default list ("top", remapped to its playlist) is searched only once the config has been fetched.
        assertTrue(host.until(() -> list.getChildCount() > 0, 10000));
        // The titles are compared as a list, so the order in which the rows appear is fixed by
        // this assertion too.
        assertEquals(Arrays.asList("City Lights Pop", "Dance All Night Pop", "Top Hits Mix Pop"), titles(list));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.HistoriesPoliticalTourTravel)));

        List<String> channels = new ArrayList<>();
        // Channel ids are collected after the launch. containsAll lets other channels exist next
        // to the three expected ones.
        for (NotificationChannel channel : ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
            channels.add(channel.getId());
        }
        assertTrue(channels.containsAll(Arrays.asList(activity.getString(R.string.LivesKeduHaving),
                activity.getString(R.string.LargestWhittenPoliticallyTradition), activity.getString(R.string.SitaInternalReadingPlantation))));
        assertFalse("no rating dialog at the first launch", activity.ratingDialog.isShowing());
        // The menu size is a plain count, so adding or removing a menu item needs this number
        // changed; the limited-mode test expects 0 for the same toolbar.
        assertEquals(11, ((android.widget.Toolbar) activity.findViewById(R.id.mendutfewcontrastthither)).getMenu().size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.wallaceprofileecosystemsarea));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.surabayalongdistanceicelanddistant));
        assertNotNull("media browser connected", MediaControllerCompat.getMediaController(activity));
    }

    // Limited mode (the config's flag): the server's fixed list in compact rows without buttons, a tap plays, no menu.
    @Test
    public void limitedModeShowsCompactRowsThatPlayOnTap() {
        // The property is set before new Host() and cleared in finally, so only this test runs
        // against the limited setup.
        System.setProperty("server.limited", "true");
        try {
            Host host = new Host();
            MainActivity activity = host.launch(new Intent(Intent.ACTION_MAIN));
            RecyclerView list = activity.findViewById(R.id.academymakingthesesmallresi);
            assertTrue(host.until(() -> list.getChildCount() > 0, 12000));
            // The row count must equal the server's whole catalogue rather than a search result.
            assertEquals(server.ReplacementServer.catalogue().size(), list.getChildCount());
            // Compact rows lack this view, which is how the test tells them apart from full rows.
            assertNull(list.getChildAt(0).findViewById(R.id.rulersfiveraffles));
            assertEquals(0, ((android.widget.Toolbar) activity.findViewById(R.id.mendutfewcontrastthither)).getMenu().size());

            String first = titles(list).get(0);
            // The click goes to a view inside the first row, not to the row itself. The bar's
            // title is then polled until it equals that row's title.
            list.getChildAt(0).findViewById(R.id.numbersenclavesames).performClick();
            TextView playing = activity.findViewById(R.id.disambiguationlocationfigurebusiness);
            assertTrue(host.until(() -> first.equals(playing.getText().toString()), 8000));
        } finally {
            System.clearProperty("server.limited");
            // Clearing the property alone would leave the limited flag loaded in ConfigMap, so a
            // false flag is loaded explicitly.
            ConfigMap.load("{\"limited\":\"false\"}");
        }
    }

    // The flag is read case-blind and trimmed, as "true" or "1"; later loads merge into the map, a malformed one keeps it.
    @Test
    public void limitedFlagRule() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            ConfigMap.load("{\"limited\":\" TRUE \"}");
            assertTrue(MainActivity.isLimitedMode(context));
            ConfigMap.load("{\"limited\":\"yes\"}");
            assertFalse(MainActivity.isLimitedMode(context));
            ConfigMap.load("{\"limited\":1}");
            assertTrue(MainActivity.isLimitedMode(context));
            // Trace: this load has no limited key and keeps the earlier 1. The truncated JSON on
            // the next line is rejected whole, so the flag still reads true.
            ConfigMap.load("{\"filter\":[]}");
            ConfigMap.load("{\"limited\":");
            assertTrue(MainActivity.isLimitedMode(context));
        } finally {
            // Resets the flag so tests that launch later in this JVM are not in limited mode.
            ConfigMap.load("{\"limited\":\"false\"}");
        }
    }
}
