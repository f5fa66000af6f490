/*
 * Walks the profile-related screens from Home: choosing an avatar award, the leaderboard and its
 * score explanation, a user's profile reached from a leaderboard row, a team's roster reached from
 * the profile, and the FAQ and league settings web pages. leaderboard opens the board and waits
 * for rows, leader finds a row by user id, and profile taps that row and waits for the profile's
 * team list to fill. Tests chain these so each screen is reached as a user would reach it. Rows
 * are built with the adapter's getView rather than read from laid-out children, so positions
 * beyond the visible area work too.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.LeaderboardActivity;
import com.evrabex.fantasyNFL.activities.SelectAvatarActivity;
import com.evrabex.fantasyNFL.activities.UserProfileActivity;
import com.evrabex.fantasyNFL.activities.UserRosterActivity;
import com.evrabex.fantasyNFL.activities.WebViewActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Leader;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.User;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The avatar, leaderboard, a user's profile, a team's roster, the FAQ and settings pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static LeaderboardActivity leaderboard() {
        HomeActivity home = Screens.home();
        Screens.clickButton(home, "Leaderboard");
        LeaderboardActivity board = Screens.next(home, LeaderboardActivity.class);
        ListView list = (ListView) board.findViewById(R.id.leaderboardList);
        // The leaders load asynchronously; an empty adapter means the fetch has not delivered yet.
        Screens.waitFor("the leaders", () -> list.getAdapter().getCount() > 0);
        return board;
    }

    /** The position of the first leader row of this user (or, with other, of another user). */
    private static int leader(ListView list, String userId, boolean other) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The != flips the match. With other false it finds the user's own row, and with other
            // true the first row of anyone else. For rows of users A and B and userId A, false
            // returns 0 and true returns 1.
            if (((Leader) list.getAdapter().getItem(i)).getUser().getId().equals(userId) != other) {
                return i;
            }
        }
        throw new AssertionError("no leader row");
    }

    /** Taps the leaderboard's row and waits for the profile it opens to show the user's teams. */
    private static UserProfileActivity profile(LeaderboardActivity board, int position) {
        ListView list = (ListView) board.findViewById(R.id.leaderboardList);
        // performClick returns true only when a click listener ran, so this also checks that the
        // row is clickable.
        assertTrue(list.getAdapter().getView(position, null, list).performClick());
        UserProfileActivity profile = Screens.next(board, UserProfileActivity.class);
        ListView teams = (ListView) profile.findViewById(R.id.userTeamList);
        Screens.waitFor("the profile's teams", () -> teams.getAdapter().getCount() > 0);
        return profile;
    }

    @Test
    public void selectedAvatarShowsOnHome() throws Exception {
        Fixtures.newUser("Ava");
        ActivityController<HomeActivity> controller = Screens.homeController();
        HomeActivity home = controller.get();
        TextView avatarName = (TextView) home.findViewById(R.id.avatarName);
        // A new user starts with the Waterboy award.
        assertEquals("Waterboy", avatarName.getText().toString());
        // The click goes to the avatar image's parent, which must handle it for performClick to
        // return true.
        assertTrue(((View) home.findViewById(R.id.avatarImage).getParent()).performClick());

        SelectAvatarActivity select = Screens.next(home, SelectAvatarActivity.class);
        ViewPager pager = (ViewPager) select.findViewById(R.id.pager);
        // The pager is built from the user's awards, so a new user sees two pages.
        assertEquals(2, pager.getAdapter().getCount());   // a new user's awards: waterboy, intern
        assertEquals("intern", pager.getAdapter().getPageTitle(1).toString().toLowerCase());
        ((LinePageIndicator) select.findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        Screens.clickButton(select, "Select");
        // The select screen finishes once the chosen award has been saved.
        Screens.waitFor("the award saved", select::isFinishing);

        // Home shows the new avatar only after this pause and resume; the same views are then read
        // again.
        controller.pause().resume();
        assertEquals("Intern", avatarName.getText().toString());
        assertEquals(R.drawable.intern, shadowOf(home.findViewById(R.id.avatarImage).getBackground()).getCreatedFromResId());
    }

    @Test
    public void leaderboardRanksTeamsAndExplainsTheScore() throws Exception {
        User me = Fixtures.newUser("Leo");
        FantasyLeague league = Fixtures.leagueInSeason();
        LeaderboardActivity board = leaderboard();
        ListView list = (ListView) board.findViewById(R.id.leaderboardList);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", Screens.text(first, R.id.rankCircle));
        // The first-ranked row's circle uses its own drawable.
        assertTrue(Screens.drawn(first.findViewById(R.id.rankCircle), R.drawable.circle_first));
        int mine = leader(list, me.getId(), false);
        View row = list.getAdapter().getView(mine, null, list);
        assertEquals(String.valueOf(((Leader) list.getAdapter().getItem(mine)).getRank()), Screens.text(row, R.id.rankCircle));
        assertEquals("Leo", Screens.text(row, R.id.teamName));
        assertEquals(league.getName(), Screens.text(row, R.id.leagueName));
        // The score must have exactly two decimals, as in 104.25.
        assertTrue(Screens.text(row, R.id.scoreLabel).matches("\\d+\\.\\d\\d"));

        // clickMenu returns whether the window handled the item.
        assertTrue(Screens.clickMenu(board, R.id.scoreMenuItem));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gridstar Score", shadowOf(dialog).getTitle().toString());
        assertEquals(board.getString(R.string.leaderboard_evrabex_score), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void profileListsTeamsAndSharesOnlyOnesOwn() throws Exception {
        User me = Fixtures.newUser("Pat");
        FantasyLeague pending = Fixtures.privateLeague();
        FantasyLeague league = Fixtures.leagueInSeason();
        LeaderboardActivity board = leaderboard();
        ListView boardList = (ListView) board.findViewById(R.id.leaderboardList);
        int mine = leader(boardList, me.getId(), false);
        UserProfileActivity own = profile(board, mine);
        assertEquals("Pat", Screens.text(own, R.id.userName));
        assertTrue(own.findViewById(R.id.shareButtonHolder).isShown());
        ListView teams = (ListView) own.findViewById(R.id.userTeamList);
        List<String> rows = new ArrayList<String>();
        // Each team row becomes rank|league|record|score, so rows can be compared as single
        // strings.
        for (int i = 0; i < teams.getAdapter().getCount(); i++) {
            View row = teams.getAdapter().getView(i, null, teams);
            rows.add(Screens.text(row, R.id.rankCircle) + "|" + Screens.text(row, R.id.leagueName) + "|"
                    + Screens.text(row, R.id.record) + "|" + Screens.text(row, R.id.scoreLabel));
        }
        // Sorting puts the in-season row first, because its rank starts with a digit and digits
        // sort before the n of n/a.
        rows.sort(null);
        // The in-season row's rank must match the user's leaderboard rank, with a wins-losses-ties
        // record and a whole-number score.
        assertTrue(rows.toString(), rows.get(0).matches(((Leader) boardList.getAdapter().getItem(mine)).getRank() + "\\|" + league.getName() + "\\|\\d+-\\d+-\\d+\\|\\d+"));
        // A league still waiting for its draft has no rank, a 0-0-0 record and a score of 0.
        assertEquals("n/a|" + pending.getName() + "|0-0-0|0", rows.get(1));

        UserProfileActivity other = profile(board, leader(boardList, me.getId(), true));
        // Only the user's own profile shows the share buttons.
        assertFalse(other.findViewById(R.id.shareButtonHolder).isShown());
    }

    @Test
    public void aProfileTeamRowOpensItsRoster() throws Exception {
        User me = Fixtures.newUser("Rory");
        FantasyLeague league = Fixtures.leagueInSeason();
        LeaderboardActivity board = leaderboard();
        ListView boardList = (ListView) board.findViewById(R.id.leaderboardList);
        UserProfileActivity profile = profile(board, leader(boardList, me.getId(), false));
        ListView teams = (ListView) profile.findViewById(R.id.userTeamList);
        // The first team row opens that team's roster.
        assertTrue(teams.getAdapter().getView(0, null, teams).performClick());

        UserRosterActivity roster = Screens.next(profile, UserRosterActivity.class);
        // The roster is titled with the team's name, which here equals the user's name.
        assertEquals("Rory", roster.getActionBar().getTitle().toString());
        ListView players = (ListView) roster.findViewById(R.id.userPlayerList);
        Screens.waitFor("the roster", () -> players.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<String>(), mine = new ArrayList<String>();
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            shown.add(Screens.text(players.getAdapter().getView(i, null, players), R.id.playerName));
        }
        for (Player player : league.my_team(roster).getPlayers()) {
            mine.add(Screens.playerName(player));
        }
        // Both name lists are sorted so that order does not matter; the roster must show all 12 of
        // the user's players.
        shown.sort(null);
        mine.sort(null);
        assertEquals(12, shown.size());
        assertEquals(mine, shown);
    }

    @Test
    public void faqAndLeagueSettingsPagesLoad() throws Exception {
        Fixtures.newUser("Quinn");
        // A league in its draft is needed so that its row opens InDraftActivity, whose menu offers
        // the settings item.
        FantasyLeague drafting = Fixtures.leagueInDraft();
        HomeActivity home = Screens.home();
        assertTrue(Screens.clickMenu(home, R.id.questionsMenuItem));
        WebViewActivity faq = Screens.next(home, WebViewActivity.class);
        // The FAQ page's address is read back from the WebView's shadow as its last loaded URL.
        assertEquals("http://splash.example/faq", shadowOf((WebView) faq.findViewById(R.id.webView1)).getLastLoadedUrl());

        Screens.tapLeague(home, drafting.getId());
        InDraftActivity inDraft = Screens.next(home, InDraftActivity.class);
        assertTrue(Screens.clickMenu(inDraft, R.id.settingsMenuItem));
        WebViewActivity settings = Screens.next(inDraft, WebViewActivity.class);
        assertEquals("http://app.example/settings", shadowOf((WebView) settings.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The settings page reuses WebViewActivity with its own action bar title.
        assertEquals("League Settings", settings.getActionBar().getTitle().toString());
    }
}
