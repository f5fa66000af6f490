/*
 * Robolectric tests for the league screen of an in-season league and the screens it opens: the
 * league home with its matchup and tweet feed, the Schedule pager, Standings, Rosters, the
 * settings page and the tutorial dialogs. open leads from Home to InGameActivity and waits until
 * the progress bar is gone and the league and free-agent tasks have finished. GameDetailTest
 * starts from it as well. section picks a drawer entry by its position in the in_game_menu_items
 * array and waits for the action bar title to match. week finds a ScheduleWeekFragment by its
 * "week" argument, so a test must page the pager to a week before reading it. rows and id turn
 * lists and resource names into plain values for the assertions.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.GameDetailActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.StandingsRosterActivity;
import com.evrabex.fantasyNFL.activities.UserProfileActivity;
import com.evrabex.fantasyNFL.activities.WebViewActivity;
import com.evrabex.fantasyNFL.adapters.TweetListAdapter;
import com.evrabex.fantasyNFL.fragments.ScheduleWeekFragment;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.Tweet;
import com.evrabex.fantasyNFL.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The league home, the schedule, the standings, the team rosters, the league settings page and the game tutorial. */
@RunWith(RobolectricTestRunner.class)
public class InGameTest {
    /** Home -> the league's row -> InGameActivity, its league update (and the free agents fetched after it) done. */
    static ActivityController<InGameActivity> open(FantasyLeague league) {
        ActivityController<InGameActivity> game = Screens.openLeague(league.getId(), InGameActivity.class);
        // A GONE progress bar is taken as the sign that the league update has ended.
        Screens.waitFor("the league update", () -> game.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The tasks are named by their field names in the activity, so renaming those fields
        // breaks every test that calls open.
        Screens.waitForTasks(game.get(), "mUpdateLeagueTask", "mGetFreeAgentsTask");
        return game;
    }

    /** As open, then the drawer item of this title. */
    static ActivityController<InGameActivity> open(FantasyLeague league, String section) {
        ActivityController<InGameActivity> game = open(league);
        section(game.get(), section);
        return game;
    }

    /** Picks the drawer item of this title. */
    static void section(InGameActivity game, String title) {
        ListView drawer = (ListView) game.findViewById(R.id.left_drawer);
        // A title missing from the menu array gives index -1.
        shadowOf(drawer).performItemClick(Arrays.asList(game.getResources().getStringArray(R.array.in_game_menu_items)).indexOf(title));
        // The fragment swap is committed before waiting, so the new section's views are attached
        // when the title check passes.
        game.getSupportFragmentManager().executePendingTransactions();
        Screens.waitFor(title, () -> title.equals(game.getActionBar().getTitle().toString()));
    }

    static FantasyLeague league(InGameActivity game) {
        // The league is looked up by the "FantasyLeagueId" extra, the same key HomeTest expects on
        // the intent from Home.
        return FantasyLeague.find(game, game.getIntent().getStringExtra("FantasyLeagueId"));
    }

    /** The shown rows' texts. */
    static List<List<String>> rows(ListView list) {
        // Laying the rows out first makes getChildCount count every adapter row.
        shadowOf(list).populateItems();
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Screens.texts(list.getChildAt(i)));
        }
        return rows;
    }

    static int id(String name) {
        // This resolves an id by its resource name in the app's package, and gives 0 when no id
        // has that name. The names are built by tests, such as "homeTeamLabel".
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.evrabex.fantasyNFL");
    }

    /** The schedule page of this week, once the pager has made it. */
    static ListView week(InGameActivity game, int week) {
        // The schedule fragment sits in the container, and its week pages live in its child
        // fragment manager. Only pages the pager has already made can be found.
        Fragment schedule = game.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : schedule.getChildFragmentManager().getFragments()) {
            if (page instanceof ScheduleWeekFragment && page.getArguments().getInt("week") == week) {
                return ((ScheduleWeekFragment) page).getListView();
            }
        }
        throw new AssertionError("no page for week " + week);
    }

    /**
     * Only dialogs shown after index shown are checked, so the tutorial from an earlier open does
     * not count.
     */
    static void noTutorialSince(int shown) {
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle().toString().startsWith("Tutorial"));
        }
    }

    @Test
    public void leagueHomeShowsThisWeeksMatchupAndPagesTheFeed() throws Exception {
        Fixtures.newUser("Hana");
        InGameActivity game = open(Fixtures.leagueInSeason()).get();
        FantasyLeague league = league(game);
        FantasyGame matchup = league.getGameForTeamInWeek(league.my_team(game).getId(), 4);
        View screen = game.getWindow().getDecorView();
        assertEquals("Week 4", Screens.text(screen, R.id.weekLabel));
        // The loop builds ids from the side, such as "homeTeamPoints" or "awayTeamAvatar", and
        // checks each side against its own team.
        for (String side : new String[] {"home", "away"}) {
            FantasyTeam team = league.findTeam(side.equals("home") ? matchup.getHomeTeamId() : matchup.getAwayTeamId());
            assertEquals(Arrays.asList(team.getUser().getName(), team.getStandingsText(),
                "" + (side.equals("home") ? matchup.getHomeTeamScore() : matchup.getAwayTeamScore())),
                Arrays.asList(Screens.text(screen, id(side + "TeamLabel")), Screens.text(screen, id(side + "TeamStandings")), Screens.text(screen, id(side + "TeamPoints"))));
            int avatar = shadowOf(screen.findViewById(id(side + "TeamAvatar")).getBackground()).getCreatedFromResId();
            // The avatar's background must be the drawable named "standings_" plus the owner's
            // current award in lower case.
            assertEquals("standings_" + team.getUser().getCurrentAward().toString().toLowerCase(), game.getResources().getResourceEntryName(avatar));
        }

        ListView list = (ListView) game.findViewById(R.id.tweetList);
        TweetListAdapter feed = (TweetListAdapter) list.getAdapter();
        // Both conditions are needed: the adapter must be initialized and hold at least one tweet.
        Screens.waitFor("the feed", () -> feed.isInitialized() && feed.getCount() > 0);
        int first = feed.getCount();
        // an add/drop makes news: a pull at the top brings it in above the others, repeating none
        FantasyTeam mine = league.my_team(game);
        // The first unlocked player on each side is used, and get() throws if there is none.
        Player dropped = mine.getPlayers().stream().filter(p -> !p.isLocked()).findFirst().get();
        Player added = league.getFreeAgents().stream().filter(p -> !p.isLocked()).findFirst().get();
        assertNotNull(mine.dropAddPlayers(game, dropped.getId(), added.getId()));
        // A drag at the top of the list from y = 10 to y = 300 over 100 ms makes the
        // pull-to-refresh gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // The feed must start loading at once after the gesture.
        assertTrue(feed.isLoading());
        Screens.waitFor("the pull", () -> !feed.isLoading());
        // Exactly one new tweet, the add/drop, means the pull repeated none of the loaded tweets.
        assertEquals(first + 1, feed.getCount());
        assertTrue(((Tweet) feed.getItem(0)).getText().contains("added " + added.getFirstName() + " " + added.getLastName()
                + " and dropped " + dropped.getFirstName() + " " + dropped.getLastName()));
        // the end of the list brings older tweets after the loaded ones, until there are no more
        for (int count = 0; count != feed.getCount(); ) {
            count = feed.getCount();
            list.setSelection(count - 1);
            Screens.waitFor("older tweets", () -> !feed.isLoading());
        }
        assertTrue(feed.getCount() > first);
        // Tweet ids parsed as long must strictly decrease down the list, newest first, with no
        // repeats across pages.
        for (int i = 1; i < feed.getCount(); i++) {
            assertTrue(Long.parseLong(((Tweet) feed.getItem(i - 1)).getIdStr()) > Long.parseLong(((Tweet) feed.getItem(i)).getIdStr()));
        }
    }

    @Test
    public void theFeedsTimesAndTheFinalGamesWinnersShowInATurkishLocale() throws Exception {
        Fixtures.newUser("Ilkay");
        FantasyLeague season = Fixtures.leagueInSeason();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));   // "final" upper-cases to "FİNAL", and "Tue" is no Turkish weekday
        // Clearing the static dateFormat on Tweet means no formatter set up under an earlier
        // default locale is left in it.
        ReflectionHelpers.setStaticField(Tweet.class, "dateFormat", null);
        try {
            InGameActivity game = open(season).get();
            ListView list = (ListView) game.findViewById(R.id.tweetList);
            Screens.waitFor("the feed", () -> ((TweetListAdapter) list.getAdapter()).getCount() > 0);
            // The time is either a number with one of s, m, h, d or w, or a number, a space, some
            // text and a period.
            assertTrue(Screens.text(Screens.row(list, 0), R.id.time).matches("\\d+[smhdw]|\\d+ .+\\."));
            section(game, "Schedule");
            ((ViewPager) game.findViewById(R.id.scheduleViewPager)).setCurrentItem(0);
            Screens.waitFor("week 1", () -> true);
            View row = Screens.row(week(game, 1), 0);
            // At least one team label in a finished week 1 game must be bold, marking the winner,
            // even under the Turkish locale.
            assertTrue(Arrays.asList(R.id.homeTeamLabel, R.id.awayTeamLabel).stream()
                .map(id -> ((TextView) row.findViewById(id)).getTypeface()).anyMatch(Typeface.DEFAULT_BOLD::equals));
        } finally {
            // The default locale is restored even when an assertion fails, since later tests share
            // it.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void scheduleShowsTheWeeksAndPlayoffsAndOpensAGame() throws Exception {
        Fixtures.newUser("Sid");
        InGameActivity game = open(Fixtures.leagueInSeason()).get();
        FantasyLeague league = league(game);
        section(game, "Schedule");
        ViewPager pager = (ViewPager) game.findViewById(R.id.scheduleViewPager);
        // Pages 0 to 15 are weeks 1 to 16, and the last two are playoff weeks.
        assertEquals(16, pager.getAdapter().getCount());
        // The pager opens on the current week, week 4.
        assertEquals("Week 4", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        List<FantasyGame> games = league.getGamesForWeek(4);
        // The schedule rows follow getGamesForWeek's order, and each row holds the home side's
        // three texts before the away side's.
        for (int i = 0; i < 4; i++) {
            FantasyTeam home = league.findTeam(games.get(i).getHomeTeamId()), away = league.findTeam(games.get(i).getAwayTeamId());
            assertEquals(Arrays.asList(home.getUser().getName(), home.getStandingsText(), "" + games.get(i).getHomeTeamScore(),
                away.getUser().getName(), away.getStandingsText(), "" + games.get(i).getAwayTeamScore()), rows(week(game, 4)).get(i));
        }

        // the playoff weeks: seeds and descriptions until the teams are known; their rows open nothing
        pager.setCurrentItem(14);
        Screens.waitFor("week 15", () -> true);
        // A playoff row shows its label, then for each side a seed number, a seed label and a
        // score of 0.
        assertEquals("[Semifinal, 1, 1st Seed, 0, 4, 4th Seed, 0]", rows(week(game, 15)).get(0).toString());
        assertEquals("[Consolation, 6, 6th Seed, 0, 7, 7th Seed, 0]", rows(week(game, 15)).get(3).toString());
        Screens.row(week(game, 15), 0).performClick();
        // A playoff row starts no activity.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        pager.setCurrentItem(15);
        Screens.waitFor("week 16", () -> true);
        // Teams not yet known show "?" for their seed.
        assertEquals("[Championship, ?, Semifinal 1 Winner, 0, ?, Semifinal 2 Winner, 0]", rows(week(game, 16)).get(0).toString());

        // Page 3 is week 4.
        pager.setCurrentItem(3);
        Screens.waitFor("week 4", () -> true);
        FantasyGame mine = league.getGameForTeamInWeek(league.my_team(game).getId(), 4);
        Screens.row(week(game, 4), games.indexOf(mine)).performClick();
        GameDetailActivity detail = Screens.next(game, GameDetailActivity.class);
        assertEquals(mine.getId(), detail.getIntent().getStringExtra("GameId"));
        // The detail title is the home owner, " vs. ", then the away owner.
        assertEquals(league.findTeam(mine.getHomeTeamId()).getUser().getName() + " vs. "
            + league.findTeam(mine.getAwayTeamId()).getUser().getName(), detail.getActionBar().getTitle());
    }

    @Test
    public void standingsRankTheTeamsChartThemAndOpenProfiles() throws Exception {
        Fixtures.newUser("Stan");
        InGameActivity game = open(Fixtures.leagueInSeason()).get();
        section(game, "Standings");
        ListView list = (ListView) game.findViewById(R.id.standingsList);
        shadowOf(list).populateItems();
        assertEquals(8, list.getChildCount());
        // last starts above any real {wins, ties, points}, so row 0 passes the order check. leader
        // is set from row 0.
        int[] last = {99, 0, 99999}, leader = null, points = new int[8];
        int most = 0;
        for (int i = 0; i < 8; i++) {
            View row = list.getChildAt(i);
            assertEquals(new String[] {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th"}[i], Screens.text(row, R.id.standingsPlace));
            // by wins, then ties, then points
            String[] record = Screens.text(row, R.id.standingsRecord).split("-");
            // The record splits on "-", and index 0 is read as wins and index 2 as ties.
            int[] now = {Integer.parseInt(record[0]), Integer.parseInt(record[2]), Integer.parseInt(Screens.text(row, R.id.standingsPoints))};
            // A row must rank no higher than the one above it: fewer wins, or equal wins and fewer
            // ties, or equal wins and ties and no more points.
            assertTrue(Arrays.toString(now), now[0] < last[0] || now[0] == last[0] && (now[1] < last[1] || now[1] == last[1] && now[2] <= last[2]));
            // the chart above: a bar per team in the same order, wins against the leader's
            leader = i == 0 ? now : leader;
            // Child 0 carries the chart views along with the first team's row.
            View chart = list.getChildAt(0);
            assertEquals(Screens.text(row, R.id.standingsTeam).toUpperCase(), Screens.text(chart, id("team" + i)));
            // Integer division: with the leader at 6 wins, a team with 4 gets 150 * 4 / 6 = 100. A
            // team with no wins gets a floor of 5.
            assertEquals(now[0] == 0 ? 5 : 150 * now[0] / leader[0], ((TextView) chart.findViewById(id("winsGraph" + i))).getMaxHeight());
            most = Math.max(most, now[2]);
            points[i] = now[2];
            last = now;
        }
        for (int i = 0; i < 8; i++) {   // points against the most any team has, which need not be the leader's
            assertEquals(points[i] == 0 ? 5 : 150 * points[i] / most, ((TextView) list.getChildAt(0).findViewById(id("pointsGraph" + i))).getMaxHeight());
        }

        String name = Screens.text(list.getChildAt(2), R.id.standingsTeam);
        // Row 2 is the third-placed team, whose name was read from that row just before.
        Screens.row(list, 2).performClick();
        UserProfileActivity profile = Screens.next(game, UserProfileActivity.class);
        assertEquals(name, ((User) profile.getIntent().getSerializableExtra("User")).getName());
        // The profile must come to show the tapped team owner's name.
        Screens.waitFor("the profile", () -> Screens.screenText(profile).contains(name));
    }

    @Test
    public void rostersOpenATeamsRoster() throws Exception {
        Fixtures.newUser("Rosa");
        InGameActivity game = open(Fixtures.leagueInSeason()).get();
        section(game, "Rosters");
        ListView list = (ListView) game.findViewById(R.id.teamsList);
        List<List<String>> rows = rows(list);
        // Row 0 starts with the list header and also holds the rank 1 team, so a team of rank r
        // sits in row r - 1 with its owner's name last.
        assertEquals("Team Rosters", rows.get(0).get(0));
        FantasyTeam second = null;
        for (FantasyTeam team : league(game).getFantasyTeams()) {
            List<String> row = rows.get(team.getRank() - 1);
            assertEquals(team.getUser().getName(), row.get(row.size() - 1));
            second = team.getRank() == 2 ? team : second;
        }

        // Row 1 is the rank 2 team, so the roster opened must be second's.
        Screens.row(list, 1).performClick();
        StandingsRosterActivity roster = Screens.next(game, StandingsRosterActivity.class);
        assertEquals(second.getId(), roster.getIntent().getStringExtra("TeamId"));
        String shown = rows((ListView) roster.findViewById(R.id.list)).toString();
        // The roster list begins with the owner's name and "'s Roster", and every player on the
        // team must appear in it.
        assertTrue(shown, shown.startsWith("[[" + second.getUser().getName() + "'s Roster"));
        for (Player player : second.getPlayers()) {
            assertTrue(shown.contains(Screens.playerName(player)));
        }
    }

    @Test
    public void settingsMenuOpensTheLeagueSettingsPage() throws Exception {
        Fixtures.newUser("Seth");
        InGameActivity game = open(Fixtures.leagueInSeason()).get();
        Screens.clickMenu(game, R.id.settingsMenuItem);
        WebViewActivity page = Screens.next(game, WebViewActivity.class);
        assertEquals("League Settings", page.getActionBar().getTitle());
        // The settings page must be the last address the WebView loaded.
        assertEquals("http://app.example/settings", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void gameTutorialShowsOnce() throws Exception {
        Fixtures.newUser("Tim");
        FantasyLeague league = Fixtures.leagueInSeason();
        open(league);
        // The first open of the league shows the first of two tutorial tips.
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tutorial 1/2", shadowOf(one).getTitle().toString());
        one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second tip counts as shown once a different alert has become the latest.
        Screens.waitFor("the second tip", () -> ShadowAlertDialog.getLatestAlertDialog() != one);
        AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tutorial 2/2", shadowOf(two).getTitle().toString());
        assertEquals(one.getContext().getString(R.string.game_tutorial_two), shadowOf(two).getMessage().toString());
        two.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The count before the second open lets noTutorialSince check only the dialogs shown from
        // then on.
        int shown = ShadowDialog.getShownDialogs().size();
        open(league);
        noTutorialSince(shown);
    }

    // the league screen comes back after a recreation (a rotation); its refresh restarts after a pause, on the UI thread
    @Test
    public void survivesARecreationAndRefreshesAfterAPause() throws Exception {
        Fixtures.newUser("Remy");
        ActivityController<InGameActivity> game = open(Fixtures.leagueInSeason());
        // recreate rebuilds the activity, as a rotation would, and the league home must come back.
        game.recreate();
        Screens.waitFor("the league home", () -> game.get().findViewById(R.id.weekLabel) != null);

        game.pause().resume();
        // Resuming restarts the refresh, so its tasks are awaited before the session is removed.
        Screens.waitForTasks(game.get(), "mUpdateLeagueTask", "mGetFreeAgentsTask");
        Fixtures.signedOut();
        // With the user signed out, the refresh's next run must report "Not signed in." as a
        // toast.
        Screens.tick(game.get());
        Screens.waitFor("the refresh's answer", () -> ShadowToast.showedToast("Not signed in."));
    }
}
