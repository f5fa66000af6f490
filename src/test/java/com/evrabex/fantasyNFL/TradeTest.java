/*
 * Robolectric tests of trading players in one league. They cover proposing from the Trades tab
 * (TradeReceiveActivity, then TradeGiveActivity) and from another team's roster
 * (StandingsRosterActivity, then StandingsTradeRosterActivity), refusals for a locked player, a
 * dropped player and a signed-out user, and accepting, declining and cancelling. Each test makes
 * its own users and league through Fixtures and clicks rows found by their shown text through
 * Screens. Results are checked on the screens and on the league read back with FantasyLeague.find.
 * The static helpers filter players by lock state, match players by id, show one pager page and
 * run the search action, each waiting until the list has changed.
 */
package com.evrabex.fantasyNFL;

import static com.evrabex.fantasyNFL.Screens.playerName;
import static com.evrabex.fantasyNFL.Screens.players;
import static com.evrabex.fantasyNFL.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.StandingsRosterActivity;
import com.evrabex.fantasyNFL.activities.StandingsTradeRosterActivity;
import com.evrabex.fantasyNFL.activities.TradeGiveActivity;
import com.evrabex.fantasyNFL.activities.TradeReceiveActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.Trade;
import com.evrabex.fantasyNFL.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Proposing trades and answering them. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    /** The players whose games have (locked) or haven't started. */
    static List<Player> locked(List<Player> players, boolean locked) {
        // Keeps the input order, so get(0) on the result is the first matching player in roster
        // order; if none match, the list is empty and a caller's get(0) throws.
        List<Player> found = new ArrayList<Player>();
        for (Player p : players) {
            if (p.isLocked() == locked) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * Matches by id rather than by object, so a player taken before a trade is still found in a
     * league read back afterwards.
     */
    static boolean has(List<Player> players, Player player) {
        for (Player p : players) {
            if (p.getId().equals(player.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Shows the page of the pager and waits for its player list. */
    static ListView page(ViewPager pager, java.util.Map<Integer, ? extends ListFragment> fragments, int i) {
        // Select the page first; the pager's fragment map is then read at index i until it holds a
        // fragment with a list adapter, so getListView has rows to return.
        pager.setCurrentItem(i);
        Screens.waitFor("page " + i, () -> fragments.get(i) != null && fragments.get(i).getListAdapter() != null);
        return fragments.get(i).getListView();
    }

    /** Opens the search action and types the text; waits until the list shows fewer rows. */
    static void search(Activity activity, ListView list, String text) {
        // The options menu is only read once Screens.menu returns one.
        Screens.waitFor("the options menu", () -> Screens.menu(activity) != null);
        MenuItem item = Screens.menu(activity).findItem(R.id.action_search);
        item.expandActionView();
        // The count is taken before typing so that the wait below can detect the filter. A query
        // that keeps every row never satisfies that wait.
        int before = list.getAdapter().getCount();
        ((SearchView) item.getActionView()).setQuery(text, false);
        Screens.waitFor("the search", () -> list.getAdapter().getCount() < before);
    }

    static FantasyTeam other(FantasyLeague league) {
        // Takes the second team when the first is the signed-in user's team (compared by
        // reference), otherwise the first. Example: teams [mine, X] give X, and [X, mine] also
        // give X.
        return league.getFantasyTeams().get(league.getFantasyTeams().get(0) == league.my_team(Fixtures.app()) ? 1 : 0);
    }

    @Test
    public void proposesATradeFromTheTradesSection() throws Exception {
        Fixtures.newUser("Tessa");
        FantasyLeague league = Fixtures.leagueInSeason();
        ActivityController<InGameActivity> game = InGameTest.open(league, "Trades");
        ListView trades = (ListView) game.get().findViewById(R.id.tradesList);
        row(trades, "Propose a new trade").performClick();

        TradeReceiveActivity receive = Screens.next(game.get(), TradeReceiveActivity.class);
        ViewPager pager = (ViewPager) receive.findViewById(R.id.tradeReceivePager);
        TradeReceiveActivity.PlayerPagerAdapter pages = (TradeReceiveActivity.PlayerPagerAdapter) pager.getAdapter();
        // Page order fixes the indices: ALL 0, QB 1, RB 2, WR 3, so page 3 below is the WR list.
        assertEquals("[ALL, QB, RB, WR, TE]", Screens.pageTitles(pages));
        ListView wrs = page(pager, pages.getFragmentReferenceMap(), 3);
        String myName = league.my_team(Fixtures.app()).getUser().getName();
        // Every row on the WR page must be a WR whose owner is not the signed-in user.
        for (Player p : players(wrs)) {
            assertEquals("WR", p.getPosition());
            assertFalse(myName.equals(p.getOwnerName()));
        }
        // An unlocked player is taken; the later steps expect this trade to go through.
        Player wanted = locked(players(wrs), false).get(0);
        // The last name is lowercased, and the check below compares case-insensitively, so every
        // row left must contain it.
        search(receive, wrs, wanted.getLastName().toLowerCase());
        for (Player p : players(wrs)) {
            assertTrue(playerName(p), playerName(p).toLowerCase().contains(wanted.getLastName().toLowerCase()));
        }
        View wantedRow = row(wrs, playerName(wanted));
        // The row names the player's position and owning team, as "WR - owner".
        assertTrue(Screens.texts(wantedRow).contains("WR - " + wanted.getOwnerName()));
        wantedRow.findViewById(R.id.addButton).performClick();

        TradeGiveActivity give = Screens.next(receive, TradeGiveActivity.class);
        // The receive screen finishes as soon as the give screen opens.
        assertTrue(receive.isFinishing());
        ListView roster = (ListView) give.findViewById(R.id.list);
        // The first text of the roster list is the prompt naming the wanted player.
        assertEquals("Trade a player to add " + playerName(wanted), Screens.texts(roster).get(0));
        // This also takes an unlocked player, from the user's own roster.
        Player mine = locked(league.my_team(Fixtures.app()).getPlayers(), false).get(0);
        row(roster, playerName(mine)).findViewById(R.id.tradeButton).performClick();
        // The confirmation names both players, the user's first.
        assertEquals("Are you sure you want to propose trading " + playerName(mine) + " for " + playerName(wanted) + "?",
                shadowOf(Screens.latestDialog()).getMessage().toString());
        Screens.confirmLatestDialog();
        // The give screen closes only once the trade has been made.
        Screens.waitFor("the trade", give::isFinishing);

        // The game screen is paused and resumed before its list is read; the new trade must then
        // be in that list.
        game.pause().resume();
        List<String> trade = Screens.texts(row(trades, playerName(wanted)));
        // The proposer sees Cancel on the trade, never Accept.
        assertTrue(trade.toString(), trade.containsAll(Arrays.asList(wanted.getOwnerName(), playerName(mine), "Cancel")));
        assertFalse(trade.contains("Accept"));
    }

    // the search still filters the trade list after a recreation (a rotation)
    @Test
    public void searchesTheTradeListAfterARecreation() throws Exception {
        Fixtures.newUser("Sol");
        Intent intent = new Intent(Fixtures.app(), TradeReceiveActivity.class).putExtra("FantasyLeagueId", Fixtures.leagueInSeason().getId());
        ActivityController<TradeReceiveActivity> receive = Robolectric.buildActivity(TradeReceiveActivity.class, intent).setup();
        // Recreation replaces the activity, so the pager, its fragment map and the menu below are
        // all taken from receive.get() after it.
        receive.recreate();
        ViewPager pager = (ViewPager) receive.get().findViewById(R.id.tradeReceivePager);
        ListView all = page(pager, ((TradeReceiveActivity.PlayerPagerAdapter) pager.getAdapter()).getFragmentReferenceMap(), 0);
        // The first player's last name is searched; the wait inside search needs the ALL page to
        // hold at least one player with another last name.
        search(receive.get(), all, players(all).get(0).getLastName());
    }

    @Test
    public void proposesATradeFromAnotherTeamsRoster() throws Exception {
        Fixtures.newUser("Rory");
        FantasyLeague league = Fixtures.leagueInSeason();
        FantasyTeam me = league.my_team(Fixtures.app()), other = other(league);
        ActivityController<InGameActivity> game = InGameTest.open(league, "Rosters");
        // The other team's row in the Rosters tab is found by its owner's user name.
        row((ListView) game.get().findViewById(R.id.teamsList), other.getUser().getName()).performClick();

        StandingsRosterActivity roster = Screens.next(game.get(), StandingsRosterActivity.class);
        Player wanted = locked(other.getPlayers(), false).get(0);
        row((ListView) roster.findViewById(R.id.list), playerName(wanted)).findViewById(R.id.addButton).performClick();

        StandingsTradeRosterActivity give = Screens.next(roster, StandingsTradeRosterActivity.class);
        ListView mine = (ListView) give.findViewById(R.id.list);
        // As on the Trades path, the first text of the list is the prompt naming the wanted
        // player.
        assertEquals("Trade a player to add " + playerName(wanted), Screens.texts(mine).get(0));
        Player offered = locked(me.getPlayers(), false).get(0);
        row(mine, playerName(offered)).findViewById(R.id.tradeButton).performClick();
        Screens.confirmLatestDialog();
        Screens.waitFor("the trade", give::isFinishing);
        assertTrue(ShadowToast.showedToast("Your trade has been submitted!"));
        // The trade is read from a league found anew by id, not from the league object made
        // earlier.
        Trade trade = FantasyLeague.find(Fixtures.app(), league.getId()).getTrades().get(0);
        // Field order: the user's team trades, the other team receives the offer, the user gives
        // offered and receives wanted.
        assertEquals(Arrays.asList(me.getId(), other.getId(), offered.getId(), wanted.getId()), Arrays.asList(trade.getTraderId(),
                trade.getTradeeId(), trade.getTraderGivePlayerId(), trade.getTraderReceivePlayerId()));
    }

    @Test
    public void refusesALockedPlayerOneNoLongerOnTheRosterAndASignedOutUser() throws Exception {
        Fixtures.newUser("Lars");
        FantasyLeague league = Fixtures.leagueInSeason();
        FantasyTeam me = league.my_team(Fixtures.app()), other = other(league);
        Player wanted = locked(other.getPlayers(), false).get(0);
        // The screen is opened directly with the league, the other team and the wanted player as
        // extras, without going through the roster screen.
        Intent intent = new Intent(Fixtures.app(), StandingsTradeRosterActivity.class).putExtra("leagueID", league.getId())
                .putExtra("teamID", other.getId()).putExtra("playerID", wanted.getId())
                .putExtra("playerFirstName", wanted.getFirstName()).putExtra("playerLastName", wanted.getLastName());
        StandingsTradeRosterActivity give = Robolectric.buildActivity(StandingsTradeRosterActivity.class, intent).setup().get();
        ListView mine = (ListView) give.findViewById(R.id.list);

        // A locked player of the user's own team is still listed, but confirming the trade gives
        // the locked refusal.
        Player locked = locked(me.getPlayers(), true).get(0);
        row(mine, playerName(locked)).findViewById(R.id.tradeButton).performClick();
        Screens.confirmLatestDialog();
        Screens.waitFor("the refusal", () -> ShadowToast.showedToast(playerName(locked) + " is locked: his game has started."));

        // Behind the open screen, the first unlocked player is dropped for an unlocked free agent,
        // so the list still shows him while the team no longer has him.
        Player dropped = locked(me.getPlayers(), false).get(0);
        me.dropAddPlayers(Fixtures.app(), dropped.getId(), locked(league.getFreeAgents(), false).get(0).getId());
        row(mine, playerName(dropped)).findViewById(R.id.tradeButton).performClick();
        Screens.confirmLatestDialog();
        Screens.waitFor("the refusal", () -> ShadowToast.showedToast(playerName(dropped) + " is not on the roster of " + me.getUser().getName() + "."));
        // Neither refusal closes the screen or stores a trade.
        assertFalse(give.isFinishing());
        assertTrue(FantasyLeague.find(Fixtures.app(), league.getId()).getTrades().isEmpty());

        // The same refusal is checked on the Trades path's give screen, which takes its wanted
        // player and a ResultReceiver as extras.
        Intent fromTrades = new Intent(Fixtures.app(), TradeGiveActivity.class).putExtra("FantasyLeagueId", league.getId())
                .putExtra("PlayerToReceive", wanted).putExtra("finishThis", new ResultReceiver(null));
        TradeGiveActivity give2 = Robolectric.buildActivity(TradeGiveActivity.class, fromTrades).setup().get();
        User.clear(Fixtures.app());   // signed out meanwhile: no trade is made, and either screen stays
        for (Activity screen : Arrays.asList(give, give2)) {
            // The count is taken first, so the wait needs a new toast rather than one left from an
            // earlier step.
            int toasts = ShadowToast.shownToastCount();
            // The second unlocked player is used, since the first was dropped above.
            row((ListView) screen.findViewById(R.id.list), playerName(locked(me.getPlayers(), false).get(1))).findViewById(R.id.tradeButton).performClick();
            Screens.confirmLatestDialog();
            Screens.waitFor("the error", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Error creating trade", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void acceptsDeclinesAndCancelsTrades() throws Exception {
        // Two users, then one private league filled and drafted through both of them.
        User a = Fixtures.newUser("Ada"), b = Fixtures.newUser("Ben");
        FantasyLeague league = Fixtures.draftedThrough(Fixtures.filled(Fixtures.privateLeagueOf(a, b)), a, b);
        FantasyTeam ta = league.my_team(Fixtures.app()), tb = league.getFantasyTeams().get(1);
        // Each team's unlocked players; indices 0, 1 and 2 give three separate trades.
        List<Player> pa = locked(ta.getPlayers(), false), pb = locked(tb.getPlayers(), false);
        // Two trades are created while signed in as Ben, then one while signed in as Ada; the
        // screen below is seen as Ada.
        Fixtures.signIn(b);
        Trade.create(Fixtures.app(), league.getId(), tb.getId(), ta.getId(), pa.get(0).getId(), pb.get(0).getId());
        Trade.create(Fixtures.app(), league.getId(), tb.getId(), ta.getId(), pa.get(1).getId(), pb.get(1).getId());
        Fixtures.signIn(a);
        Trade.create(Fixtures.app(), league.getId(), ta.getId(), tb.getId(), pb.get(2).getId(), pa.get(2).getId());

        ActivityController<InGameActivity> game = InGameTest.open(league, "Trades");
        ListView trades = (ListView) game.get().findViewById(R.id.tradesList);
        // 4 rows are three trades plus one other row (the first test clicks "Propose a new trade"
        // in this list); the waits below expect 3, 2 and then 1.
        assertEquals(4, trades.getAdapter().getCount());
        View offer = row(trades, playerName(pb.get(0)));
        // An offer made by Ben shows his name, the player Ada would give, and Decline and Accept,
        // not Cancel.
        assertTrue(Screens.texts(offer).containsAll(Arrays.asList("Ben", playerName(pa.get(0)), "Decline", "Accept")));
        offer.findViewById(R.id.accept).performClick();
        assertEquals("Are you sure you want to accept this trade?", shadowOf(Screens.latestDialog()).getMessage().toString());
        Screens.confirmLatestDialog();
        Screens.waitFor("the accepted trade gone", () -> trades.getAdapter().getCount() == 3);
        FantasyLeague after = FantasyLeague.find(Fixtures.app(), league.getId());
        // After accepting, the two players have swapped teams in the league read back by id.
        assertTrue(has(after.findTeam(ta.getId()).getPlayers(), pb.get(0)) && !has(after.findTeam(ta.getId()).getPlayers(), pa.get(0)));
        assertTrue(has(after.findTeam(tb.getId()).getPlayers(), pa.get(0)) && !has(after.findTeam(tb.getId()).getPlayers(), pb.get(0)));

        row(trades, playerName(pb.get(1))).findViewById(R.id.decline).performClick();
        Screens.confirmLatestDialog();
        Screens.waitFor("the declined trade gone", () -> trades.getAdapter().getCount() == 2);
        // Ada's own trade offers Cancel instead of Decline and Accept.
        row(trades, playerName(pb.get(2))).findViewById(R.id.cancel).performClick();
        Screens.confirmLatestDialog();
        Screens.waitFor("the cancelled trade gone", () -> trades.getAdapter().getCount() == 1);
        // The league is found and then updated before its trades are read, so all three trades
        // must be gone from it.
        assertTrue(FantasyLeague.find(Fixtures.app(), league.getId()).updateLeague(Fixtures.app()).getTrades().isEmpty());
    }
}
