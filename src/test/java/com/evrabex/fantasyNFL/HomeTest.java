/*
 * Robolectric tests for the home screen. The screen lists the user's leagues, sends a tapped
 * league to PreDraftActivity, InDraftActivity or InGameActivity according to its draft status, and
 * shows the welcome and rate dialogs. Leagues are made through Fixtures, and Screens.home opens
 * the screen. row builds a league's row straight from the adapter, so it does not depend on the
 * ListView having laid that row out. alertTitles collects the titles of every alert shown since
 * the last ShadowDialog.reset, which is why the dialog test resets between launches. The
 * Turkish-locale test changes the JVM default locale and must restore it in finally.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.PreDraftActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.utils.ChatHelper;

import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The leagues list, opening a league by its draft status, the first-run tips. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** The row the adapter binds for the league of this id. */
    static View row(ListView list, String leagueId) {
        // A null convertView makes the adapter inflate a fresh row on each call, so the returned
        // row is never one recycled from another league.
        return list.getAdapter().getView(Screens.leaguePosition(list, leagueId), null, list);
    }

    private static String alertTitles() {
        // ProgressDialog extends AlertDialog, so the second check drops the fetch spinner. The
        // result is List.toString form, such as "[Welcome!]", and "[]" when no alert was shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog))
                .map(d -> shadowOf((AlertDialog) d).getTitle().toString()).collect(Collectors.toList()).toString();
    }

    @Test
    public void homeListsMyLeaguesWithStatusTypeAndUnreadMark() throws Exception {
        Fixtures.newUser("Lena");
        HomeActivity empty = Screens.home();
        // With no leagues yet, the empty-state label must be visible.
        assertTrue(empty.findViewById(R.id.noLeaguesLabel).isShown());

        FantasyLeague mine = Fixtures.privateLeague();
        String pub = FantasyLeague.joinPublicLeague(Fixtures.app());
        ChatHelper.setUnreadChats(Fixtures.app(), mine.getId(), true);
        FantasyLeague.clearLeagues(Fixtures.app());   // the list below comes from the server's answer

        HomeActivity home = Screens.home();
        ListView list = (ListView) home.findViewById(R.id.leagueListView);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(home.findViewById(R.id.noLeaguesLabel).isShown());
        View row = row(list, mine.getId());
        assertEquals(mine.getName(), Screens.text(row, R.id.leagueName));
        // 1/8 means the league has one member of its eight.
        assertEquals("Waiting to fill (1/8)", Screens.text(row, R.id.leagueLabel));
        assertEquals("PRI", Screens.text(row, R.id.leagueTypeCircle));
        assertTrue(Screens.drawn(row.findViewById(R.id.leagueTypeCircle), R.drawable.circle_private));
        // The unread flag set for this league before the fetch must show as the marker on its row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadChat).getVisibility());
        View pubRow = row(list, pub);
        assertEquals("PUB", Screens.text(pubRow, R.id.leagueTypeCircle));
        assertTrue(Screens.drawn(pubRow.findViewById(R.id.leagueTypeCircle), R.drawable.circle_public));
    }

    @Test
    public void aLeagueRowOpensTheScreenOfItsDraftStatus() throws Exception {
        Fixtures.newUser("Odin");
        FantasyLeague pending = Fixtures.privateLeague();
        FantasyLeague drafting = Fixtures.leagueInDraft();
        FantasyLeague season = Fixtures.leagueInSeason();
        HomeActivity home = Screens.home();
        ListView list = (ListView) home.findViewById(R.id.leagueListView);
        assertEquals("You are on the clock!", Screens.text(row(list, drafting.getId()), R.id.leagueLabel));
        // A season league shows its record, with the ties part optional, for example "W: 3, L: 1"
        // or "W: 3, L: 1, T: 1".
        assertTrue(Screens.text(row(list, season.getId()), R.id.leagueLabel).matches("W: \\d+, L: \\d+(, T: \\d+)?"));

        // Each case is a league and the activity a tap must start. getNextStartedActivity takes
        // the oldest unread intent, so each tap is checked on its own.
        Object[][] cases = {{pending, PreDraftActivity.class}, {drafting, InDraftActivity.class}, {season, InGameActivity.class}};
        for (Object[] c : cases) {
            String id = ((FantasyLeague) c[0]).getId();
            Screens.tapLeague(home, id);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            assertEquals(id, intent.getStringExtra("FantasyLeagueId"));
        }
    }

    // rule: Home closed (a rotation, Back) while its first fetch runs closes the fetch's dialog with it
    @Test
    public void closingHomeDuringTheFirstFetchClosesItsDialog() throws Exception {
        Fixtures.newUser("Cora");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
        // This reads the private field mProgressDialog by reflection, so renaming that field
        // breaks the test.
        ProgressDialog updating = ReflectionHelpers.getField(home.get(), "mProgressDialog");
        assertTrue(updating.isShowing());
        // destroy is called while the first fetch still shows its dialog, which must close with
        // the activity.
        home.destroy();
        assertFalse(updating.isShowing());
    }

    @Test
    public void theDraftStatusShowsInATurkishLocale() throws Exception {
        Fixtures.newUser("Ilke");
        FantasyLeague pending = Fixtures.privateLeague();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));   // "pending" upper-cases to "PENDİNG" here
        try {
            ListView list = (ListView) Screens.home().findViewById(R.id.leagueListView);
            // The label must match the English text even when the default locale is Turkish.
            assertEquals("Waiting to fill (1/8)", Screens.text(row(list, pending.getId()), R.id.leagueLabel));
        } finally {
            // The JVM default locale is shared with later tests, so it is restored even if the
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void welcomeShowsOnceAndTheRatePromptAfterTenLaunchesAndFiveDays() throws Exception {
        Fixtures.newUser("Willa");
        // One day in milliseconds, 86,400,000. The L suffix keeps the multiplication in long.
        long day = 24 * 60 * 60 * 1000L;
        SharedPreferences rater = Fixtures.app().getSharedPreferences("appRater", 0);
        // Eight earlier launches, the first one six days ago, so the next Screens.home is launch
        // 9.
        rater.edit().putLong("launchCount", 8).putLong("dateFirstLaunch", System.currentTimeMillis() - 6 * day).commit();

        Screens.home();   // launch 9
        // On launch 9 only the welcome alert may show.
        assertEquals("[Welcome!]", alertTitles());
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Fixtures.app().getString(R.string.home_welcome_message), shadowOf(welcome).getMessage().toString());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the welcome dialog closed", () -> !welcome.isShowing());

        ShadowDialog.reset();
        // The welcome alert does not repeat here, and launch 10 six days after the first brings
        // the rate prompt.
        Screens.home();   // launch 10, six days after the first
        assertEquals("[Rate FantasyNFL]", alertTitles());

        ShadowDialog.reset();
        // Resetting to nine launches with the first four days ago tests the day rule alone: launch
        // 10 comes too early, so no alert may show.
        rater.edit().putLong("launchCount", 9).putLong("dateFirstLaunch", System.currentTimeMillis() - 4 * day).commit();
        Screens.home();   // launch 10, only four days after the first
        assertEquals("[]", alertTitles());
    }
}
