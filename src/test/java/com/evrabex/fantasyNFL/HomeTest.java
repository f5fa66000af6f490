package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.PreDraftActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.utils.ChatHelper;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6, 7, 16: the leagues list, opening a league by its draft status, the first-run tips. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Home as the launcher opens it for the signed-in user, its first league fetch done. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.waitFor("the league fetch", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        return home;
    }

    /** Clicks the shown button with this text (android:onClick ones included). */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(view -> !(view instanceof Button) || !view.isShown() || !text.equals(((TextView) view).getText().toString()));
        assertEquals("views showing " + text, 1, views.size());
        assertTrue(views.get(0).performClick());
        Screens.waitFor("the click", () -> true);
    }

    /** Picks an options menu item as the user would: through the window's options panel. */
    static boolean menu(Activity activity, int itemId) {
        boolean done = activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, itemId, 0);
        Screens.waitFor("the menu item's action", () -> true);
        return done;
    }

    private static int position(ListView list, String leagueId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FantasyLeague) list.getAdapter().getItem(i)).getId().equals(leagueId)) {
                return i;
            }
        }
        throw new AssertionError("no row for league " + leagueId);
    }

    /** The row the adapter binds for the league of this id. */
    static View row(ListView list, String leagueId) {
        return list.getAdapter().getView(position(list, leagueId), null, list);
    }

    /** Taps Home's row of the league of this id. */
    static void open(HomeActivity home, String leagueId) {
        ListView list = (ListView) home.findViewById(R.id.leagueListView);
        assertTrue(shadowOf(list).performItemClick(position(list, leagueId)));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the view's background is the drawable of this id. */
    static boolean drawn(View view, int drawableId) {
        return shadowOf(view.getBackground()).getCreatedFromResId() == drawableId;
    }

    private static String alertTitles() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog))
                .map(d -> shadowOf((AlertDialog) d).getTitle().toString()).collect(Collectors.toList()).toString();
    }

    @Test
    public void homeListsMyLeaguesWithStatusTypeAndUnreadMark() throws Exception {
        Fixtures.newUser("Lena");
        HomeActivity empty = home();
        assertTrue(empty.findViewById(R.id.noLeaguesLabel).isShown());

        FantasyLeague mine = Fixtures.privateLeague();
        String pub = FantasyLeague.joinPublicLeague(Fixtures.app());
        ChatHelper.setUnreadChats(Fixtures.app(), mine.getId(), true);
        FantasyLeague.clearLeagues(Fixtures.app());   // the list below comes from the server's answer

        HomeActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.leagueListView);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(home.findViewById(R.id.noLeaguesLabel).isShown());
        View row = row(list, mine.getId());
        assertEquals(mine.getName(), text(row, R.id.leagueName));
        assertEquals("Waiting to fill (1/8)", text(row, R.id.leagueLabel));
        assertEquals("PRI", text(row, R.id.leagueTypeCircle));
        assertTrue(drawn(row.findViewById(R.id.leagueTypeCircle), R.drawable.circle_private));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadChat).getVisibility());
        View pubRow = row(list, pub);
        assertEquals("PUB", text(pubRow, R.id.leagueTypeCircle));
        assertTrue(drawn(pubRow.findViewById(R.id.leagueTypeCircle), R.drawable.circle_public));
    }

    @Test
    public void aLeagueRowOpensTheScreenOfItsDraftStatus() throws Exception {
        Fixtures.newUser("Odin");
        FantasyLeague pending = Fixtures.privateLeague();
        FantasyLeague drafting = Fixtures.leagueInDraft();
        FantasyLeague season = Fixtures.leagueInSeason();
        HomeActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.leagueListView);
        assertEquals("You are on the clock!", text(row(list, drafting.getId()), R.id.leagueLabel));
        assertTrue(text(row(list, season.getId()), R.id.leagueLabel).matches("W: \\d+, L: \\d+(, T: \\d+)?"));

        Object[][] cases = {{pending, PreDraftActivity.class}, {drafting, InDraftActivity.class}, {season, InGameActivity.class}};
        for (Object[] c : cases) {
            String id = ((FantasyLeague) c[0]).getId();
            open(home, id);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            assertEquals(id, intent.getStringExtra("FantasyLeagueId"));
        }
    }

    @Test
    public void welcomeShowsOnceAndTheRatePromptAfterTenLaunchesAndFiveDays() throws Exception {
        Fixtures.newUser("Willa");
        long day = 24 * 60 * 60 * 1000L;
        SharedPreferences rater = Fixtures.app().getSharedPreferences("appRater", 0);
        rater.edit().putLong("launchCount", 8).putLong("dateFirstLaunch", System.currentTimeMillis() - 6 * day).commit();

        home();   // launch 9
        assertEquals("[Welcome!]", alertTitles());
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Fixtures.app().getString(R.string.home_welcome_message), shadowOf(welcome).getMessage().toString());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the welcome dialog closed", () -> !welcome.isShowing());

        ShadowDialog.reset();
        home();   // launch 10, six days after the first
        assertEquals("[Rate FantasyNFL]", alertTitles());

        ShadowDialog.reset();
        rater.edit().putLong("launchCount", 9).putLong("dateFirstLaunch", System.currentTimeMillis() - 4 * day).commit();
        home();   // launch 10, only four days after the first
        assertEquals("[]", alertTitles());
    }
}
