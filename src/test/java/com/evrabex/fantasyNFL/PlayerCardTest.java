/*
 * Opens a player card from the first row of the Add/Drop section and checks what
 * PlayerCardActivity shows against the player's detail as fetched from the model. It covers the
 * title, the menu line with position, team and bye week, the Stats tab's season table and weekly
 * list, and the Updates tab's feed. The card's views are read only after its detail task has
 * cleared. The options menu is polled because Screens.menu returns null until the window has made
 * it.
 */
package com.evrabex.fantasyNFL;

import static com.evrabex.fantasyNFL.Screens.playerName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.fragments.PlayerCardUpdatesFragment;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.Stats;

import java.text.DecimalFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player card. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCardTest {
    @Test
    public void showsStatsWeeksUpdatesPositionAndBye() throws Exception {
        Fixtures.newUser("Pia");
        FantasyLeague league = Fixtures.leagueInSeason();
        InGameActivity game = InGameTest.open(league, "Add/Drop").get();
        ViewPager pages = (ViewPager) game.findViewById(R.id.addDropPositionPager);
        // Page 0 of the add/drop pager supplies the list whose first row is tapped.
        ListView agents = TradeTest.page(pages, game.mAddDropAdapter.getFragmentReferenceMap(), 0);
        shadowOf(agents).populateItems();
        shadowOf(agents).performItemClick(0);
        // The tapped row's adapter item is kept as the player to compare against.
        Player player = (Player) agents.getAdapter().getItem(0);

        PlayerCardActivity card = Screens.next(game, PlayerCardActivity.class);
        assertEquals(playerName(player), card.getActionBar().getTitle().toString());
        // The card clears mGetPlayerDetailTask once its detail has been delivered; fields read
        // before then would still be empty.
        Screens.waitForTasks(card, "mGetPlayerDetailTask");
        // The expected values come from the model's own fetch of the same detail.
        Player detail = player.getPlayerDetail(Fixtures.app());
        Screens.waitFor("the options menu", () -> Screens.menu(card) != null);
        // The menu item has two lines: position and team, then the bye week after a newline.
        assertEquals(detail.getPosition() + " - " + detail.getTeamName() + "\n Bye - " + detail.getByeWeek(),
                Screens.menu(card).findItem(R.id.positionTeam).getTitle().toString());

        ViewPager pager = (ViewPager) card.findViewById(R.id.playerDetailPager);
        PlayerCardActivity.PlayerCardPagerAdapter tabs = (PlayerCardActivity.PlayerCardPagerAdapter) pager.getAdapter();
        assertEquals("[Stats, Updates]", Screens.pageTitles(tabs));
        View stats = tabs.getFragmentReferenceMap().get(0).getView();
        List<String> seasons = Screens.texts(stats);
        // The first five texts form the header: YEAR, the projection's top three stat names with
        // underscores turned to spaces and upper-cased (a_b becomes A B), then POINTS.
        assertEquals("[YEAR, " + String.join(", ", detail.getSeasonProjection().getTopThreeStats()).replace("_", " ").toUpperCase() + ", POINTS]",
                seasons.subList(0, 5).toString());
        assertEquals("2013", Screens.text(stats, R.id.row1column1));
        // Row 1 is last season and row 2 this season, both truncated to whole points by the int
        // cast, so 123.7 shows as 123. Row 3 is the projection, shown with one decimal as 123.7.
        assertEquals(String.valueOf((int) detail.getLastSeasonStats().getPoints()), Screens.text(stats, R.id.row1column5));
        assertEquals(String.valueOf((int) detail.getSeasonStats().getPoints()), Screens.text(stats, R.id.row2column5));
        assertEquals(new DecimalFormat("0.0").format(detail.getSeasonProjection().getPoints()), Screens.text(stats, R.id.row3column5));

        ListView weeks = (ListView) stats.findViewById(R.id.playerCardStatsList);
        // The weekly list must have 16 rows, one per week.
        assertEquals(16, weeks.getAdapter().getCount());
        shadowOf(weeks).populateItems();
        Stats first = detail.getWeeklyStats().get(0);
        int week = (int) first.getWeek();
        // Rows are indexed by week minus one, so week 3 is child 2.
        View played = weeks.getChildAt(week - 1);
        assertEquals(String.valueOf(week), Screens.text(played, R.id.weekLabelCircle));
        assertEquals(new DecimalFormat("0.0").format(first.getPoints()), Screens.text(played, R.id.realPointsLabel));
        assertEquals(first.toString(), Screens.text(played, R.id.gameOrStats));
        // The bye week's row shows BYE and 0 points.
        View bye = weeks.getChildAt(detail.getByeWeek() - 1);
        assertTrue(Screens.texts(bye).contains("BYE"));
        assertEquals("0", Screens.text(bye, R.id.realPointsLabel));

        pager.setCurrentItem(1);
        PlayerCardUpdatesFragment updates = (PlayerCardUpdatesFragment) tabs.getFragmentReferenceMap().get(1);
        // The feed loads asynchronously; mTweetListAdapter stays null until it arrives.
        Screens.waitFor("the feed", () -> updates.mTweetListAdapter != null && updates.mTweetListAdapter.getCount() > 0);
        ListView tweets = (ListView) updates.getView().findViewById(R.id.tweetList);
        shadowOf(tweets).populateItems();
        // Every laid-out feed row must mention the player's last name.
        for (int i = 0; i < tweets.getChildCount(); i++) {
            assertTrue(Screens.texts(tweets.getChildAt(i)).toString().contains(player.getLastName()));
        }
    }
}
