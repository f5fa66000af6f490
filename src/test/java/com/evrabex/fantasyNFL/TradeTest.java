package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;

import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.StandingsRosterActivity;
import com.evrabex.fantasyNFL.activities.StandingsTradeRosterActivity;
import com.evrabex.fantasyNFL.activities.TradeGiveActivity;
import com.evrabex.fantasyNFL.activities.TradeReceiveActivity;
import com.evrabex.fantasyNFL.model.BasePlayer;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 31, 32, 33: proposing trades and answering them. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    /** Home -> the league's row -> InGameActivity (its league update done) -> the drawer item of this title. */
    static ActivityController<InGameActivity> inGame(FantasyLeague league, String section) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView leagues = (ListView) home.findViewById(R.id.leagueListView);
        Screens.waitFor("the leagues", () -> leagues.getOnItemClickListener() != null);
        for (int i = 0; i < leagues.getAdapter().getCount(); i++) {
            if (((FantasyLeague) leagues.getAdapter().getItem(i)).getId().equals(league.getId())) {
                shadowOf(leagues).performItemClick(i);
            }
        }
        ActivityController<InGameActivity> game = Robolectric.buildActivity(InGameActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ListView drawer = (ListView) game.get().findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(Arrays.asList(game.get().getResources().getStringArray(R.array.in_game_menu_items)).indexOf(section));
        Screens.waitFor("the league update", () -> ReflectionHelpers.getField(game.get(), "mUpdateLeagueTask") == null
                && ReflectionHelpers.getField(game.get(), "mGetFreeAgentsTask") == null);
        return game;
    }

    /** The laid-out row of the list showing this text. */
    static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static String name(BasePlayer p) {
        return p.getFirstName() + " " + p.getLastName();
    }

    /** The players a list shows. */
    static List<Player> players(ListView list) {
        List<Player> players = new ArrayList<Player>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            players.add((Player) list.getAdapter().getItem(i));
        }
        return players;
    }

    /** The players whose games have (locked) or haven't started. */
    static List<Player> locked(List<Player> players, boolean locked) {
        List<Player> found = new ArrayList<Player>();
        for (Player p : players) {
            if (p.isLocked() == locked) {
                found.add(p);
            }
        }
        return found;
    }

    static boolean has(List<Player> players, Player player) {
        for (Player p : players) {
            if (p.getId().equals(player.getId())) {
                return true;
            }
        }
        return false;
    }

    static String titles(PagerAdapter pages) {
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i));
        }
        return titles.toString();
    }

    /** Shows the page of the pager and waits for its player list. */
    static ListView page(ViewPager pager, java.util.Map<Integer, ? extends ListFragment> fragments, int i) {
        pager.setCurrentItem(i);
        Screens.waitFor("page " + i, () -> fragments.get(i) != null && fragments.get(i).getListAdapter() != null);
        return fragments.get(i).getListView();
    }

    /** The options menu the window made for the action bar. */
    static Menu menu(Activity activity) {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
    }

    /** Opens the search action and types the text; waits until the list shows fewer rows. */
    static void search(Activity activity, ListView list, String text) {
        Screens.waitFor("the options menu", () -> menu(activity) != null);
        MenuItem item = menu(activity).findItem(R.id.action_search);
        item.expandActionView();
        int before = list.getAdapter().getCount();
        ((SearchView) item.getActionView()).setQuery(text, false);
        Screens.waitFor("the search", () -> list.getAdapter().getCount() < before);
    }

    static FantasyTeam other(FantasyLeague league) {
        return league.getFantasyTeams().get(league.getFantasyTeams().get(0) == league.my_team(Fixtures.app()) ? 1 : 0);
    }

    /** A league in its season of user a, who joined first, and user b, each drafting when on the clock; a signed in. */
    static FantasyLeague leagueOf(User a, User b) throws Exception {
        Fixtures.signIn(a);
        FantasyLeague league = Fixtures.privateLeague();
        Fixtures.signIn(b);
        FantasyLeague.joinPrivateLeague(Fixtures.app(), league.getPID());
        league = Fixtures.filled(FantasyLeague.find(Fixtures.app(), league.getId()));
        for (int i = 0; i < 400 && !league.getFantasyDraft().isFinal(); i++) {
            Fixtures.signIn(i % 2 == 0 ? a : b);
            league = league.updateLeague(Fixtures.app());
            if (league.isMyTeamOnTheClock(Fixtures.app())) {
                league.my_team(Fixtures.app()).draft_player(Fixtures.app(), league.getFreeAgents().get(0).getId());
            }
        }
        Fixtures.signIn(a);
        return league.updateLeague(Fixtures.app());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // job 31
    @Test
    public void proposesATradeFromTheTradesSection() throws Exception {
        Fixtures.newUser("Tessa");
        FantasyLeague league = Fixtures.leagueInSeason();
        ActivityController<InGameActivity> game = inGame(league, "Trades");
        ListView trades = (ListView) game.get().findViewById(R.id.tradesList);
        row(trades, "Propose a new trade").performClick();

        TradeReceiveActivity receive = Screens.next(game.get(), TradeReceiveActivity.class);
        ViewPager pager = (ViewPager) receive.findViewById(R.id.tradeReceivePager);
        TradeReceiveActivity.PlayerPagerAdapter pages = (TradeReceiveActivity.PlayerPagerAdapter) pager.getAdapter();
        assertEquals("[ALL, QB, RB, WR, TE]", titles(pages));
        ListView wrs = page(pager, pages.getFragmentReferenceMap(), 3);
        String myName = league.my_team(Fixtures.app()).getUser().getName();
        for (Player p : players(wrs)) {
            assertEquals("WR", p.getPosition());
            assertFalse(myName.equals(p.getOwnerName()));
        }
        Player wanted = locked(players(wrs), false).get(0);
        search(receive, wrs, wanted.getLastName().toLowerCase());
        for (Player p : players(wrs)) {
            assertTrue(name(p), name(p).toLowerCase().contains(wanted.getLastName().toLowerCase()));
        }
        View wantedRow = row(wrs, name(wanted));
        assertTrue(Screens.texts(wantedRow).contains("WR - " + wanted.getOwnerName()));
        wantedRow.findViewById(R.id.addButton).performClick();

        TradeGiveActivity give = Screens.next(receive, TradeGiveActivity.class);
        assertTrue(receive.isFinishing());
        ListView roster = (ListView) give.findViewById(R.id.list);
        assertEquals("Trade a player to add " + name(wanted), Screens.texts(roster).get(0));
        Player mine = locked(league.my_team(Fixtures.app()).getPlayers(), false).get(0);
        row(roster, name(mine)).findViewById(R.id.tradeButton).performClick();
        assertEquals("Are you sure you want to propose trading " + name(mine) + " for " + name(wanted) + "?",
                shadowOf(dialog()).getMessage().toString());
        confirm();
        Screens.waitFor("the trade", give::isFinishing);

        game.pause().resume();
        List<String> trade = Screens.texts(row(trades, name(wanted)));
        assertTrue(trade.toString(), trade.containsAll(Arrays.asList(wanted.getOwnerName(), name(mine), "Cancel")));
        assertFalse(trade.contains("Accept"));
    }

    // job 32
    @Test
    public void proposesATradeFromAnotherTeamsRoster() throws Exception {
        Fixtures.newUser("Rory");
        FantasyLeague league = Fixtures.leagueInSeason();
        FantasyTeam me = league.my_team(Fixtures.app()), other = other(league);
        ActivityController<InGameActivity> game = inGame(league, "Rosters");
        ViewGroup team = (ViewGroup) row((ListView) game.get().findViewById(R.id.teamsList), other.getUser().getName());
        team.getChildAt(team.getChildCount() - 1).performClick();   // the row, below any section header

        StandingsRosterActivity roster = Robolectric.buildActivity(StandingsRosterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Player wanted = locked(other.getPlayers(), false).get(0);
        row((ListView) roster.findViewById(R.id.list), name(wanted)).findViewById(R.id.addButton).performClick();

        StandingsTradeRosterActivity give = Screens.next(roster, StandingsTradeRosterActivity.class);
        ListView mine = (ListView) give.findViewById(R.id.list);
        assertEquals("Trade a player to add " + name(wanted), Screens.texts(mine).get(0));
        Player offered = locked(me.getPlayers(), false).get(0);
        row(mine, name(offered)).findViewById(R.id.tradeButton).performClick();
        confirm();
        Screens.waitFor("the trade", give::isFinishing);
        assertTrue(ShadowToast.showedToast("Your trade has been submitted!"));
        Trade trade = FantasyLeague.find(Fixtures.app(), league.getId()).getTrades().get(0);
        assertEquals(Arrays.asList(me.getId(), other.getId(), offered.getId(), wanted.getId()), Arrays.asList(trade.getTraderId(),
                trade.getTradeeId(), trade.getTraderGivePlayerId(), trade.getTraderReceivePlayerId()));
    }

    @Test
    public void refusesALockedPlayerAndOneNoLongerOnTheRosterWithTheServersMessage() throws Exception {
        Fixtures.newUser("Lars");
        FantasyLeague league = Fixtures.leagueInSeason();
        FantasyTeam me = league.my_team(Fixtures.app()), other = other(league);
        Player wanted = locked(other.getPlayers(), false).get(0);
        Intent intent = new Intent(Fixtures.app(), StandingsTradeRosterActivity.class).putExtra("leagueID", league.getId())
                .putExtra("teamID", other.getId()).putExtra("playerID", wanted.getId())
                .putExtra("playerFirstName", wanted.getFirstName()).putExtra("playerLastName", wanted.getLastName());
        StandingsTradeRosterActivity give = Robolectric.buildActivity(StandingsTradeRosterActivity.class, intent).setup().get();
        ListView mine = (ListView) give.findViewById(R.id.list);

        Player locked = locked(me.getPlayers(), true).get(0);
        row(mine, name(locked)).findViewById(R.id.tradeButton).performClick();
        confirm();
        Screens.waitFor("the refusal", () -> ShadowToast.showedToast(name(locked) + " is locked: his game has started."));

        Player dropped = locked(me.getPlayers(), false).get(0);
        me.dropAddPlayers(Fixtures.app(), dropped.getId(), locked(league.getFreeAgents(), false).get(0).getId());
        row(mine, name(dropped)).findViewById(R.id.tradeButton).performClick();
        confirm();
        Screens.waitFor("the refusal", () -> ShadowToast.showedToast(name(dropped) + " is not on the roster of " + me.getUser().getName() + "."));
        assertFalse(give.isFinishing());
        assertTrue(FantasyLeague.find(Fixtures.app(), league.getId()).getTrades().isEmpty());
    }

    // job 33
    @Test
    public void acceptsDeclinesAndCancelsTrades() throws Exception {
        User a = Fixtures.newUser("Ada"), b = Fixtures.newUser("Ben");
        FantasyLeague league = leagueOf(a, b);
        FantasyTeam ta = league.my_team(Fixtures.app()), tb = league.getFantasyTeams().get(1);
        List<Player> pa = locked(ta.getPlayers(), false), pb = locked(tb.getPlayers(), false);
        Fixtures.signIn(b);
        Trade.create(Fixtures.app(), league.getId(), tb.getId(), ta.getId(), pa.get(0).getId(), pb.get(0).getId());
        Trade.create(Fixtures.app(), league.getId(), tb.getId(), ta.getId(), pa.get(1).getId(), pb.get(1).getId());
        Fixtures.signIn(a);
        Trade.create(Fixtures.app(), league.getId(), ta.getId(), tb.getId(), pb.get(2).getId(), pa.get(2).getId());

        ActivityController<InGameActivity> game = inGame(league, "Trades");
        ListView trades = (ListView) game.get().findViewById(R.id.tradesList);
        assertEquals(4, trades.getAdapter().getCount());
        View offer = row(trades, name(pb.get(0)));
        assertTrue(Screens.texts(offer).containsAll(Arrays.asList("Ben", name(pa.get(0)), "Decline", "Accept")));
        offer.findViewById(R.id.accept).performClick();
        assertEquals("Are you sure you want to accept this trade?", shadowOf(dialog()).getMessage().toString());
        confirm();
        Screens.waitFor("the accepted trade gone", () -> trades.getAdapter().getCount() == 3);
        FantasyLeague after = FantasyLeague.find(Fixtures.app(), league.getId());
        assertTrue(has(after.findTeam(ta.getId()).getPlayers(), pb.get(0)) && !has(after.findTeam(ta.getId()).getPlayers(), pa.get(0)));
        assertTrue(has(after.findTeam(tb.getId()).getPlayers(), pa.get(0)) && !has(after.findTeam(tb.getId()).getPlayers(), pb.get(0)));

        row(trades, name(pb.get(1))).findViewById(R.id.decline).performClick();
        confirm();
        Screens.waitFor("the declined trade gone", () -> trades.getAdapter().getCount() == 2);
        row(trades, name(pb.get(2))).findViewById(R.id.cancel).performClick();
        confirm();
        Screens.waitFor("the cancelled trade gone", () -> trades.getAdapter().getCount() == 1);
        assertTrue(FantasyLeague.find(Fixtures.app(), league.getId()).updateLeague(Fixtures.app()).getTrades().isEmpty());
    }
}
