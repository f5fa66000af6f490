package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.activities.StandingsRosterActivity;
import com.evrabex.fantasyNFL.fragments.DraftFragment;
import com.evrabex.fantasyNFL.model.DraftResult;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    /** Opens the draft as Home does and waits for its first league and free-agent refresh. */
    private static InDraftActivity open(String leagueId) {
        Intent intent = new Intent(Fixtures.app(), InDraftActivity.class);
        intent.putExtra("FantasyLeagueId", leagueId);
        InDraftActivity a = Robolectric.buildActivity(InDraftActivity.class, intent).setup().get();
        Screens.waitFor("the draft's refresh", () -> idle(a, "mUpdateLeagueTask") && idle(a, "mGetFreeAgentsTask"));
        return a;
    }

    private static boolean idle(InDraftActivity a, String task) {
        try {
            Field field = InDraftActivity.class.getDeclaredField(task);
            field.setAccessible(true);
            return field.get(a) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The position tab on show. */
    private static DraftFragment tab(InDraftActivity a) {
        Fragment section = a.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) {
                return (DraftFragment) f;
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static List<Player> players(DraftFragment tab) {
        List<Player> list = new ArrayList<Player>();
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            list.add((Player) tab.getListAdapter().getItem(i));
        }
        return list;
    }

    private static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** Opens a drawer section (0 players, 1 my team, 2 rosters, 3 results) and gives its list. */
    private static ListView section(InDraftActivity a, int position, int listId) {
        shadowOf((ListView) a.findViewById(R.id.left_drawer)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(listId);
        shadowOf(list).populateItems();
        return list;
    }

    private static String name(Player p) {
        return p.getFirstName() + " " + p.getLastName();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // job 16 (draft part): the welcome message and its tutorial, shown once
    @Test
    public void draftWelcomeIsShownOnce() throws Exception {
        Fixtures.newUser("Tess Tutor");
        String id = Fixtures.leagueInDraft().getId();
        open(id);
        assertEquals(Fixtures.app().getString(R.string.draft_welcome_message), shadowOf(latestDialog()).getMessage().toString());
        int[] steps = {R.string.draft_tutorial_one, R.string.draft_tutorial_two, R.string.draft_tutorial_three};
        for (int step : steps) {
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Fixtures.app().getString(step), shadowOf(latestDialog()).getMessage().toString());
        }
        int shown = ShadowDialog.getShownDialogs().size();
        open(id);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());   // the draft status only
        assertEquals("Draft Status", shadowOf(latestDialog()).getTitle().toString());
    }

    /** A draft with Ann first on the clock and Ben second, Ben signed in; gives Ann. */
    private static User twoUserDraft(String ann, String ben) throws Exception {
        User first = Fixtures.newUser(ann);
        FantasyLeague league = Fixtures.privateLeague();
        Fixtures.newUser(ben);
        FantasyLeague.joinPrivateLeague(Fixtures.app(), league.getPID());
        Fixtures.filled(FantasyLeague.find(Fixtures.app(), league.getId()));
        return first;
    }

    private static String onlyLeague() {
        return FantasyLeague.fantasy_leagues(Fixtures.app()).get(0).getId();
    }

    // job 19
    @Test
    public void draftStatusShowsWhoIsOnTheClockAndTheTimeLeft() throws Exception {
        twoUserDraft("Ann Clock", "Ben Bench");
        InDraftActivity a = open(onlyLeague());
        shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.draftStatusMenuItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog status = latestDialog();
        assertEquals("Draft Status", shadowOf(status).getTitle().toString());
        assertEquals("Ann Clock is on the clock.", ((TextView) status.findViewById(R.id.draft_status_message_1)).getText().toString());
        TextView timer = (TextView) status.findViewById(R.id.draft_status_timer);
        String left = timer.getText().toString();
        assertTrue(left, left.matches("00:00:5\\d|00:01:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        String later = timer.getText().toString();
        assertTrue(later, later.matches("00:00:[34]\\d") && later.compareTo(left) < 0);
    }

    // rule: the draft button only for the team on the clock
    @Test
    public void draftButtonOnlyOnTheClock() throws Exception {
        User amy = twoUserDraft("Amy Ahead", "Bob Behind");
        String id = onlyLeague();
        InDraftActivity bob = open(id);
        assertEquals(View.GONE, row(tab(bob).getListView(), 0).findViewById(R.id.draft_button).getVisibility());

        Fixtures.signIn(amy);
        FantasyLeague.updateLeagues(Fixtures.app());
        InDraftActivity a = open(id);
        assertEquals(View.VISIBLE, row(tab(a).getListView(), 0).findViewById(R.id.draft_button).getVisibility());
    }

    // job 20
    @Test
    public void browsesFreeAgentsByPositionAndSearchesByName() throws Exception {
        Fixtures.newUser("Bea Browser");
        InDraftActivity a = open(Fixtures.leagueInDraft().getId());
        ViewPager pager = (ViewPager) a.findViewById(R.id.draftPositionPager);
        String[] titles = {"ALL - 0/12", "QB - 0/2", "RB - 0/2", "WR - 0/4", "TE - 0/2"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }
        int all = players(tab(a)).size();

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Player> qbs = players(tab(a));
        assertTrue(qbs.size() > 1 && qbs.size() < all);
        for (Player p : qbs) {
            assertEquals("QB", p.getPosition());
        }
        View first = row(tab(a).getListView(), 0);
        assertEquals(name(qbs.get(0)), ((TextView) first.findViewById(R.id.playerName)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.positionTeamName)).getText().toString().startsWith("QB - "));

        String wanted = qbs.get(qbs.size() - 1).getLastName();
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery(wanted.toUpperCase(), false);
        Screens.waitFor("the search", () -> players(tab(a)).size() < qbs.size());
        for (Player p : players(tab(a))) {
            assertTrue(name(p), name(p).toLowerCase().contains(wanted.toLowerCase()));
        }
        assertTrue(Screens.texts(tab(a).getListView()).contains(name(qbs.get(qbs.size() - 1))));
        search.setQuery("", false);
        Screens.waitFor("all quarterbacks", () -> players(tab(a)).size() == qbs.size());
    }

    // job 21
    @Test
    public void draftsAPlayerAndOffersTheTweet() throws Exception {
        Fixtures.newUser("Dan Drafter");
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(Fixtures.app().getPackageManager()).installPackage(twitter);
        String id = Fixtures.leagueInDraft().getId();
        InDraftActivity a = open(id);
        Player chosen = players(tab(a)).get(0);
        row(tab(a).getListView(), 0).findViewById(R.id.draft_button).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Are you sure you want to draft " + name(chosen) + " to your team?", shadowOf(confirm).getMessage().toString());
        assertTrue(((Switch) confirm.findViewById(R.id.ToggleButton)).isChecked());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = (ViewPager) a.findViewById(R.id.draftPositionPager);
        Screens.waitFor("the pick", () -> pager.getAdapter().getPageTitle(0).toString().equals("ALL - 1/12"));
        for (Player p : players(tab(a))) {
            assertFalse(p.getId().equals(chosen.getId()));
        }
        String titles = "";
        for (int i = 1; i < 5; i++) {
            titles += pager.getAdapter().getPageTitle(i) + ",";
        }
        assertTrue(titles, titles.contains(chosen.getPosition() + " - 1/"));
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just drafted "));
        assertTrue(Screens.texts(section(a, 1, R.id.myTeamList)).contains(name(chosen)));
    }

    /** Drafts the best free agent for the signed-in user, as the draft button does. */
    private static Player pick(FantasyLeague league) throws Exception {
        Player p = league.getFreeAgents().get(0);
        assertTrue(league.my_team(Fixtures.app()).draft_player(Fixtures.app(), p.getId()));
        return p;
    }

    // job 22
    @Test
    public void showsMyDraftedTeamBySlot() throws Exception {
        Fixtures.newUser("Mo Myteam");
        FantasyLeague league = Fixtures.leagueInDraft();
        Player first = pick(league);
        InDraftActivity a = open(league.getId());
        ListView list = section(a, 1, R.id.myTeamList);
        assertEquals("My Team", a.getActionBar().getTitle().toString());
        assertEquals(10, list.getAdapter().getCount());   // 2 QB, 2 RB, 4 WR, 2 TE
        List<String> texts = Screens.texts(list);
        assertEquals("My Team", texts.get(0));
        assertTrue(texts.toString(), texts.contains(name(first)));
        assertEquals(1, texts.stream().filter(t -> t.equals(name(first))).count());
        assertTrue(texts.contains("TE") && texts.contains("WR"));
        rowWith(list, name(first)).performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(first.getId(), ((Player) card.getSerializableExtra("Player")).getId());
    }

    /** The row (below its header, if any) of a sticky list showing the text. */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup container = (ViewGroup) list.getChildAt(i);
            View row = container.getChildAt(container.getChildCount() - 1);
            if (Screens.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    // job 23
    @Test
    public void opensAnotherTeamsRoster() throws Exception {
        Fixtures.newUser("Rita Rosters");
        FantasyLeague league = Fixtures.leagueInDraft();
        pick(league);
        InDraftActivity a = open(league.getId());
        FantasyTeam other = FantasyLeague.find(Fixtures.app(), league.getId()).getFantasyTeams().get(7);
        ListView list = section(a, 2, R.id.teamsList);
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(Screens.texts(list).contains("Rita Rosters"));
        rowWith(list, other.getUser().getName()).performClick();

        StandingsRosterActivity roster = Screens.next(a, StandingsRosterActivity.class);
        ListView players = (ListView) roster.findViewById(R.id.list);
        shadowOf(players).populateItems();
        List<String> texts = Screens.texts(players);
        assertEquals(2, other.getPlayers().size());
        for (Player p : other.getPlayers()) {
            assertTrue(texts.toString(), texts.contains(name(p)));
        }
        assertFalse(rowWith(players, name(other.getPlayers().get(0))).findViewById(R.id.addButton).isShown());
    }

    // job 24
    @Test
    public void showsTheDraftResultsByRound() throws Exception {
        Fixtures.newUser("Rex Results");
        FantasyLeague league = Fixtures.leagueInDraft();
        Player first = pick(league);
        InDraftActivity a = open(league.getId());
        ListView list = section(a, 3, R.id.list);
        assertEquals(15, list.getAdapter().getCount());   // 7 picks of round 2 so far, 8 of round 1
        List<String> texts = Screens.texts(list);
        assertEquals("Round 2", texts.get(0));
        int round1 = texts.indexOf("Round 1");
        assertTrue(texts.toString(), round1 > 0);
        View mine = rowWith(list, name(first));
        assertEquals("1", ((TextView) mine.findViewById(R.id.pickNumber)).getText().toString());
        assertEquals("Rex Results", ((TextView) mine.findViewById(R.id.userName)).getText().toString());
        assertEquals(first.getPosition() + " - " + first.getTeamName(), ((TextView) mine.findViewById(R.id.positionTeamName)).getText().toString());
    }

    // rule: picks run in snake order, round 1 in join order, round 2 reversed
    @Test
    public void resultsFollowTheSnake() throws Exception {
        Fixtures.newUser("Sid Snake");
        FantasyLeague league = Fixtures.leagueInDraft();
        for (int picks = 1; picks <= 2; picks++) {
            pick(league);
            league = FantasyLeague.find(Fixtures.app(), league.getId()).updateLeague(Fixtures.app());
            List<FantasyTeam> joined = league.getFantasyTeams();
            List<DraftResult> results = league.getFantasyDraft().getFormattedResults(Fixtures.app());
            assertEquals(picks == 1 ? 15 : 16, results.size());
            for (DraftResult r : results) {
                int slot = r.getRound() % 2 == 1 ? r.getPick() - 1 : 8 - r.getPick();
                FantasyTeam team = joined.get(slot);
                assertEquals("round " + r.getRound() + " pick " + r.getPick(), team.getUser().getName(), r.getUserName());
                assertEquals(team.getPlayers().get(r.getRound() - 1).getId(), r.getPlayer().getId());
            }
        }
    }

    // rule: a player taken meanwhile is refused
    @Test
    public void pickOfATakenPlayerIsRefused() throws Exception {
        Fixtures.newUser("Tom Toolate");
        FantasyLeague league = Fixtures.leagueInDraft();
        InDraftActivity a = open(league.getId());
        Player shown = players(tab(a)).get(0);
        pick(FantasyLeague.find(Fixtures.app(), league.getId()));   // drafted elsewhere; the list is not refreshed yet
        assertEquals(shown.getId(), players(tab(a)).get(0).getId());
        row(tab(a).getListView(), 0).findViewById(R.id.draft_button).performClick();
        AlertDialog confirm = latestDialog();
        assertNull(confirm.findViewById(R.id.ToggleButton));   // no Twitter app: no tweet switch
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the refusal", () -> "Unable to draft player.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, FantasyLeague.find(Fixtures.app(), league.getId()).my_team(Fixtures.app()).getPlayers().size());
    }
}
