package com.evrabex.fantasyNFL;

import static com.evrabex.fantasyNFL.Screens.playerName;
import static com.evrabex.fantasyNFL.Screens.players;
import static com.evrabex.fantasyNFL.Screens.row;
import static com.evrabex.fantasyNFL.TradeTest.has;
import static com.evrabex.fantasyNFL.TradeTest.locked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.AddDropRosterActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Add a free agent, dropping a player of the roster. */
@RunWith(RobolectricTestRunner.class)
public class AddDropTest {
    @Test
    public void addsAFreeAgentForADroppedPlayer() throws Exception {
        Fixtures.newUser("Abe");
        FantasyLeague league = Fixtures.leagueInSeason();
        FantasyTeam me = league.my_team(Fixtures.app());
        ActivityController<InGameActivity> game = InGameTest.open(league, "Add/Drop");
        ViewPager pager = (ViewPager) game.get().findViewById(R.id.addDropPositionPager);
        List<String> tabs = Arrays.asList("ALL", "QB", "RB", "WR", "TE");
        assertEquals(tabs.toString(), Screens.pageTitles(pager.getAdapter()));
        Map<Integer, ? extends android.support.v4.app.ListFragment> pages = game.get().mAddDropAdapter.getFragmentReferenceMap();
        ListView tes = TradeTest.page(pager, pages, 4);
        for (Player p : players(tes)) {
            assertEquals("TE", p.getPosition());
        }
        View lockedAgent = row(tes, playerName(locked(players(tes), true).get(0)));
        assertTrue(lockedAgent.findViewById(R.id.lock).isShown() && !lockedAgent.findViewById(R.id.addButton).isShown());

        Player wanted = locked(players(tes), false).get(0);
        Screens.waitFor("the search field", () -> game.get().mSearchView != null);
        TradeTest.search(game.get(), tes, wanted.getFirstName().toUpperCase());
        for (Player p : players(tes)) {
            assertTrue(playerName(p), playerName(p).toLowerCase().contains(wanted.getFirstName().toLowerCase()));
        }
        row(tes, playerName(wanted)).findViewById(R.id.addButton).performClick();

        AddDropRosterActivity drop = Screens.next(game.get(), AddDropRosterActivity.class);
        ListView roster = (ListView) drop.findViewById(R.id.list);
        assertEquals("Drop a player to add " + playerName(wanted), Screens.texts(roster).get(0));
        View lockedRow = row(roster, playerName(locked(me.getPlayers(), true).get(0)));
        assertTrue(lockedRow.findViewById(R.id.lock).isShown() && !lockedRow.findViewById(R.id.dropButton).isShown());
        Player dropped = locked(me.getPlayers(), false).get(0);
        row(roster, playerName(dropped)).findViewById(R.id.dropButton).performClick();
        assertEquals("Are you sure you want to add " + playerName(wanted) + " for " + playerName(dropped) + "?",
                shadowOf(Screens.latestDialog()).getMessage().toString());
        Screens.confirmLatestDialog();
        Screens.waitFor("the add/drop", drop::isFinishing);

        game.pause().resume();
        Screens.waitForTasks(game.get(), "mUpdateLeagueTask", "mGetFreeAgentsTask");
        TradeTest.search(game.get(), tes, wanted.getLastName());
        assertFalse(has(players(tes), wanted));   // the search finds the league's free agents of now
        Screens.menu(game.get()).findItem(R.id.action_search).collapseActionView();
        List<Player> agents = players(TradeTest.page(pager, pages, tabs.indexOf(dropped.getPosition())));
        assertTrue(has(agents, dropped));
        assertFalse(has(FantasyLeague.find(Fixtures.app(), league.getId()).getFreeAgents(), wanted));
        List<Player> mine = FantasyLeague.find(Fixtures.app(), league.getId()).my_team(Fixtures.app()).getPlayers();
        assertTrue(has(mine, wanted) && !has(mine, dropped));
    }
}
