/*
 * Robolectric tests for the game detail screen, reached by opening an in-season league with
 * InGameTest.open and clicking into a matchup. The tests check the Stats, Updates and Charts tabs
 * against the model data from FantasyLeague, FantasyGame and SpecialPlayer. They also check that a
 * final game's score equals the sum of its starters' points, and that an error from the server
 * appears as a toast. The static helpers tab and players move the ViewPager to a fragment's page
 * and return its view or list once the condition passed to Screens.waitFor is true, so tests read
 * tab widgets only through them. Each test creates a user through Fixtures before it builds a
 * league.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.GameDetailActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.fragments.GameChartsFragment;
import com.evrabex.fantasyNFL.fragments.GameStatsFragment;
import com.evrabex.fantasyNFL.fragments.GameUpdatesFragment;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.SpecialPlayer;
import com.evrabex.fantasyNFL.model.Tweet;
import com.evrabex.fantasyNFL.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A game's detail, and its score as the sum of its starters' points. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {
    /** Shows the tab (Stats, Updates, Charts) of this fragment and gives its view. */
    static View tab(GameDetailActivity detail, Class<? extends Fragment> type) {
        ((ViewPager) detail.findViewById(R.id.gameDetailPager)).setCurrentItem(
            Arrays.asList(GameStatsFragment.class, GameUpdatesFragment.class, GameChartsFragment.class).indexOf(type));
        // A one-element array lets the lambda below record the fragment, because a lambda may only
        // capture effectively final locals.
        Fragment[] found = new Fragment[1];
        // The condition runs again on every check. executePendingTransactions commits the pager's
        // pending fragment work, so getFragments can include the page just selected.
        Screens.waitFor(type.getSimpleName(), () -> {
            detail.getSupportFragmentManager().executePendingTransactions();
            for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
                // A fragment can be attached before its view exists, so a null view does not count
                // as found. If several fragments match, the last one wins.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        // This depends on waitFor having seen the condition true, which is what set found[0].
        return found[0].getView();
    }

    /** The game's player rows as the Stats tab shows them, once they have arrived. */
    static ListView players(GameDetailActivity detail) {
        // The tab is looked up again on each check, and the players count as arrived once the
        // adapter has at least one row.
        Screens.waitFor("the players", () ->
            ((ListView) tab(detail, GameStatsFragment.class).findViewById(R.id.gameStatsList)).getAdapter().getCount() > 0);
        ListView list = (ListView) tab(detail, GameStatsFragment.class).findViewById(R.id.gameStatsList);
        // populateItems lays the adapter's rows out as child views, so getChildCount and
        // getChildAt in the callers see every row, not only the rows a real screen would show.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The point bars are sized through the label's minimum width, so that value is what the
     * assertions compare.
     */
    static int width(View row, int id) {
        return ((TextView) row.findViewById(id)).getMinWidth();
    }

    @Test
    public void gameDetailShowsStatsUpdatesAndCharts() throws Exception {
        Fixtures.newUser("Gail");
        InGameActivity game = InGameTest.open(Fixtures.leagueInSeason()).get();
        FantasyLeague league = InGameTest.league(game);
        // Week 4 is the week the league home shows as current in InGameTest.
        FantasyGame matchup = league.getGameForTeamInWeek(league.my_team(game).getId(), 4);
        FantasyTeam home = league.findTeam(matchup.getHomeTeamId()), away = league.findTeam(matchup.getAwayTeamId());
        game.findViewById(R.id.gameData).performClick();
        GameDetailActivity detail = Screens.next(game, GameDetailActivity.class);
        // The detail screen identifies its game through the "GameId" extra, and this must be the
        // matchup the league home showed.
        assertEquals(matchup.getId(), detail.getIntent().getStringExtra("GameId"));

        // Stats: both teams, then a row per starter with his projected and actual bars on one scale
        ListView list = players(detail);
        List<String> shown = Screens.texts(tab(detail, GameStatsFragment.class));
        // Texts 0 to 2 are the home header and texts 5 to 7 the away header. Texts 3 and 4 between
        // them are not checked.
        assertEquals(Arrays.asList(home.getUser().getName(), home.getStandingsText(), "" + matchup.getHomeTeamScore()), shown.subList(0, 3));
        assertEquals(Arrays.asList(away.getUser().getName(), away.getStandingsText(), "" + matchup.getAwayTeamScore()), shown.subList(5, 8));
        // Projected and actual bars share one scale: the largest value of either kind across all
        // rows. For example, with max 20, a projection of 10 gives (int)(10 / 20 * 160) = 80
        // pixels.
        double max = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SpecialPlayer player = (SpecialPlayer) list.getAdapter().getItem(i);
            max = Math.max(max, Math.max(player.getWeeklyProjection().getPoints(), player.getStats().getPoints()));
        }
        int kickoffs = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            SpecialPlayer player = (SpecialPlayer) list.getAdapter().getItem(i);
            assertEquals(player.getFirstName().charAt(0) + ". " + player.getLastName(), Screens.text(row, R.id.playerName));
            double projected = player.getWeeklyProjection().getPoints(), actual = player.getStats().getPoints();
            // The int cast truncates, so 12.9 / 20 * 160 = 103.2 is expected as 103.
            assertEquals((int) (projected / max * 160), width(row, R.id.projPointsLabel));
            assertEquals(String.valueOf((int) actual), Screens.text(row, R.id.realPointsLabel));
            // A row whose stats text starts with the opponent from the player's "vs" schedule
            // entry and a newline takes the fixed 33-pixel actual bar instead of a scaled one.
            if (Screens.text(row, R.id.stats).startsWith(player.getSchedule().get("vs") + "\n")) {
                kickoffs++;
                assertEquals(33, width(row, R.id.realPointsLabel));
            } else {
                assertEquals((int) (actual / max * 160), width(row, R.id.realPointsLabel));
            }
        }
        // The fixture league must have at least one row of each kind, or this check fails.
        assertTrue(kickoffs > 0 && kickoffs < list.getChildCount());

        // Updates: the news about both teams' players
        ListView tweets = (ListView) tab(detail, GameUpdatesFragment.class).findViewById(R.id.tweetList);
        Screens.waitFor("the news", () -> tweets.getAdapter().getCount() > 0);
        // Each news item must name some player of either team, by last name, in its name or its
        // text.
        List<Player> players = new ArrayList<Player>(home.getPlayers());
        players.addAll(away.getPlayers());
        for (int i = 0; i < tweets.getAdapter().getCount(); i++) {
            Tweet tweet = (Tweet) tweets.getAdapter().getItem(i);
            assertTrue(tweet.getText(), players.stream().anyMatch(p -> (tweet.getName() + tweet.getText()).contains(p.getLastName())));
        }

        // Charts: the two teams on each chart, with rising axes
        shown = Screens.texts(tab(detail, GameChartsFragment.class));
        // Text 0 is the chart title, then the home and away owners in that order.
        assertEquals(Arrays.asList("Points by position", home.getUser().getName(), away.getUser().getName()), shown.subList(0, 3));
        // Labels 3 to 7 must strictly decrease in reading order, so the axis values grow upward.
        // That is five labels and four comparisons.
        for (int tick = 3; tick < 7; tick++) {
            assertTrue(Integer.parseInt(shown.get(tick)) > Integer.parseInt(shown.get(tick + 1)));
        }
    }

    // rule: chart bars grow with the screen density, also below 1
    @Test
    @Config(qualifiers = "ldpi")
    public void chartBarsScaleToTheScreenDensity() throws Exception {
        Fixtures.newUser("Lou");
        InGameActivity game = InGameTest.open(Fixtures.leagueInSeason()).get();
        game.findViewById(R.id.gameData).performClick();
        GameDetailActivity detail = Screens.next(game, GameDetailActivity.class);
        // This waits for the game's players to load before the charts are read, so the bars have
        // heights.
        players(detail);
        View charts = tab(detail, GameChartsFragment.class);
        int tallest = 0;
        // The tallest of the eight projection bars, home and away over four positions, marks the
        // chart's top.
        for (int id : new int[] {R.id.homeProjGraphOne, R.id.awayProjGraphOne, R.id.homeProjGraphTwo, R.id.awayProjGraphTwo,
                R.id.homeProjGraphThree, R.id.awayProjGraphThree, R.id.homeProjGraphFour, R.id.awayProjGraphFour}) {
            tallest = Math.max(tallest, ((TextView) charts.findViewById(id)).getMinHeight());
        }
        assertEquals(102, tallest);   // the chart's top, 136 dp, at 0.75 pixels a dp
    }

    @Test
    public void aFinalGamesScoreIsTheSumOfItsStartersPoints() throws Exception {
        Fixtures.newUser("Finn");
        InGameActivity game = InGameTest.open(Fixtures.leagueInSeason()).get();
        FantasyLeague league = InGameTest.league(game);
        InGameTest.section(game, "Schedule");
        ((ViewPager) game.findViewById(R.id.scheduleViewPager)).setCurrentItem(0);
        // With an always-true condition nothing is awaited on a state. If the pager has not made
        // week 1's page, week() below throws an AssertionError.
        Screens.waitFor("week 1", () -> true);
        // a game of two of the stand-in's teams, which fill every starting spot
        List<FantasyGame> games = league.getGamesForWeek(1);
        FantasyGame mine = league.getGameForTeamInWeek(league.my_team(game).getId(), 1);
        // This takes the first week 1 game that is not the user's own: if index 0 is the user's
        // game, index 1 is used.
        FantasyGame first = games.get(games.get(0) == mine ? 1 : 0);
        // The schedule row index is the game's index in getGamesForWeek, so the two orders must
        // agree.
        Screens.row(InGameTest.week(game, 1), games.indexOf(first)).performClick();
        GameDetailActivity detail = Screens.next(game, GameDetailActivity.class);
        assertEquals(first.getId(), detail.getIntent().getStringExtra("GameId"));

        ListView list = players(detail);
        View stats = tab(detail, GameStatsFragment.class);
        String awayName = league.findTeam(first.getAwayTeamId()).getUser().getName();
        double[] sums = new double[2];
        int[] starters = new int[2];
        // side latches: once a row's first text equals the away owner's name, that row and every
        // later row count as away, and the rows before it count as home.
        int side = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            side = side == 1 || Screens.texts(list.getChildAt(i)).get(0).equals(awayName) ? 1 : 0;
            sums[side] += ((SpecialPlayer) list.getAdapter().getItem(i)).getStats().getPoints();
            starters[side]++;
        }
        // Ten starters per side means every starting spot is filled, so no empty slot can hide
        // points.
        assertEquals(10, starters[0]);
        assertEquals(10, starters[1]);
        // Math.round of a double gives a long, so a sum of 87.6 is expected to be shown as "88".
        assertEquals(String.valueOf(Math.round(sums[0])), Screens.text(stats, R.id.homeTeamPoints));
        assertEquals(String.valueOf(Math.round(sums[1])), Screens.text(stats, R.id.awayTeamPoints));
    }

    @Test
    public void theServersErrorOnAGameShowsAsAToast() throws Exception {
        Fixtures.newUser("Ezra");
        InGameActivity game = InGameTest.open(Fixtures.leagueInSeason()).get();
        User.current(game).setToken("expired");   // a session the server no longer knows
        game.findViewById(R.id.gameData).performClick();
        Screens.next(game, GameDetailActivity.class);
        // The toast text must match the server's message exactly.
        Screens.waitFor("the server's answer", () -> ShadowToast.showedToast("Invalid token. Please sign in again."));
    }
}
