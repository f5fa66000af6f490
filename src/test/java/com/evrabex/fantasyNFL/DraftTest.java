/*
 * Exercises the in-draft screen under Robolectric. The open helper starts InDraftActivity as Home
 * would and waits for its league and free-agent tasks. The tab helper finds the position page on
 * show among the container fragment's children, and the section helper switches drawer sections.
 * Leagues come from Fixtures, where the league's maker is first in the draft order. Picks made
 * through the models directly play the part of picks made on other phones, after which the screen
 * must refresh to see them. Idling the main Looper runs posted work and, with idleFor, advances
 * the draft timer.
 */
package com.evrabex.fantasyNFL;

import static com.evrabex.fantasyNFL.Screens.playerName;
import static com.evrabex.fantasyNFL.Screens.players;
import static com.evrabex.fantasyNFL.Screens.row;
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

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test here begins with Fixtures.newUser, because the signed-in user and the leagues outlive
 * a test in the models' statics.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    /** Opens the draft as Home does and waits for its first league and free-agent refresh. */
    private static InDraftActivity open(String leagueId) {
        InDraftActivity a = Screens.leagueScreen(InDraftActivity.class, leagueId);
        // The screen is not ready to inspect until both named tasks have finished.
        Screens.waitForTasks(a, "mUpdateLeagueTask", "mGetFreeAgentsTask");
        return a;
    }

    /** The position tab on show. */
    private static DraftFragment tab(InDraftActivity a) {
        Fragment section = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The position pages live in the container fragment's child manager. Null entries are
        // skipped, and the page the ViewPager shows is the one whose user-visible hint is true.
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) {
                return (DraftFragment) f;
            }
        }
        // Failing here means the pager showed no page, rather than returning null for the caller
        // to trip on.
        throw new AssertionError("no tab shown");
    }

    /** Opens a drawer section (0 players, 1 my team, 2 rosters, 3 results) and gives its list. */
    private static ListView section(InDraftActivity a, int position, int listId) {
        // The drawer item is clicked by position, and idling the main Looper runs the resulting
        // fragment change before the new list is looked up.
        shadowOf((ListView) a.findViewById(R.id.left_drawer)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(listId);
        shadowOf(list).populateItems();
        return list;
    }

    // the draft's welcome message and its tutorial, shown once
    @Test
    public void draftWelcomeIsShownOnce() throws Exception {
        Fixtures.newUser("Tess Tutor");
        String id = Fixtures.leagueInDraft().getId();
        open(id);
        // The first opening shows the welcome message, and each confirmation then shows the next
        // of the three tutorial steps.
        assertEquals(Fixtures.app().getString(R.string.draft_welcome_message), shadowOf(Screens.latestDialog()).getMessage().toString());
        int[] steps = {R.string.draft_tutorial_one, R.string.draft_tutorial_two, R.string.draft_tutorial_three};
        for (int step : steps) {
            Screens.confirmLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Fixtures.app().getString(step), shadowOf(Screens.latestDialog()).getMessage().toString());
        }
        // Dialogs shown so far, so the second opening can be checked to add exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        open(id);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());   // the draft status only
        assertEquals("Draft Status", shadowOf(Screens.latestDialog()).getTitle().toString());
    }

    @Test
    public void draftStatusShowsWhoIsOnTheClockAndTheTimeLeft() throws Exception {
        // Ann made the league and so picks first; Ben joined last and is the one signed in. filled
        // refreshes until the draft is under way.
        FantasyLeague league = Fixtures.filled(Fixtures.privateLeagueOf(Fixtures.newUser("Ann Clock"), Fixtures.newUser("Ben Bench")));
        InDraftActivity a = open(league.getId());
        Screens.clickMenu(a, R.id.draftStatusMenuItem);
        AlertDialog status = Screens.latestDialog();
        assertEquals("Draft Status", shadowOf(status).getTitle().toString());
        assertEquals("Ann Clock is on the clock.", ((TextView) status.findViewById(R.id.draft_status_message_1)).getText().toString());
        TextView timer = (TextView) status.findViewById(R.id.draft_status_timer);
        String left = timer.getText().toString();
        // The clock starts at one minute and may have ticked by fewer than ten seconds by the time
        // it is read.
        assertTrue(left, left.matches("00:00:5\\d|00:01:00"));
        // Twenty seconds of main-Looper time later, the text must read between 30 and 49 seconds
        // and sort below the first reading. The fixed-width format makes a string comparison order
        // the times correctly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        String later = timer.getText().toString();
        assertTrue(later, later.matches("00:00:[34]\\d") && later.compareTo(left) < 0);
    }

    // rule: the draft button only for the team on the clock
    @Test
    public void draftButtonOnlyOnTheClock() throws Exception {
        User amy = Fixtures.newUser("Amy Ahead");
        String id = Fixtures.filled(Fixtures.privateLeagueOf(amy, Fixtures.newUser("Bob Behind"))).getId();
        // Bob, the joiner, is signed in and not on the clock, so row 0 has no draft button.
        InDraftActivity bob = open(id);
        assertEquals(View.GONE, row(tab(bob).getListView(), 0).findViewById(R.id.draft_button).getVisibility());

        Fixtures.signIn(amy);
        // signIn cleared the cached leagues, so they are loaded again for Amy before her screen
        // opens.
        FantasyLeague.updateLeagues(Fixtures.app());
        InDraftActivity a = open(id);
        assertEquals(View.VISIBLE, row(tab(a).getListView(), 0).findViewById(R.id.draft_button).getVisibility());
    }

    @Test
    public void browsesFreeAgentsByPositionAndSearchesByName() throws Exception {
        Fixtures.newUser("Bea Browser");
        InDraftActivity a = open(Fixtures.leagueInDraft().getId());
        ViewPager pager = (ViewPager) a.findViewById(R.id.draftPositionPager);
        // Each title counts the signed-in team's picks at that position against its slots; nothing
        // is drafted yet.
        assertEquals("[ALL - 0/12, QB - 0/2, RB - 0/2, WR - 0/4, TE - 0/2]", Screens.pageTitles(pager.getAdapter()));
        int all = players(tab(a).getListView()).size();

        // Page 1 is the QB page, so every player listed must be a quarterback.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Player> qbs = players(tab(a).getListView());
        assertTrue(qbs.size() > 1 && qbs.size() < all);
        for (Player p : qbs) {
            assertEquals("QB", p.getPosition());
        }
        View first = row(tab(a).getListView(), 0);
        assertEquals(playerName(qbs.get(0)), Screens.text(first, R.id.playerName));
        assertTrue(Screens.text(first, R.id.positionTeamName).startsWith("QB - "));

        // The last quarterback's last name is searched in upper case, so the match must ignore
        // case.
        String wanted = qbs.get(qbs.size() - 1).getLastName();
        SearchView search = (SearchView) Screens.menu(a).findItem(R.id.action_search).getActionView();
        search.setQuery(wanted.toUpperCase(), false);
        // The search runs asynchronously; a shorter list marks it as applied.
        Screens.waitFor("the search", () -> players(tab(a).getListView()).size() < qbs.size());
        for (Player p : players(tab(a).getListView())) {
            assertTrue(playerName(p), playerName(p).toLowerCase().contains(wanted.toLowerCase()));
        }
        assertTrue(Screens.texts(tab(a).getListView()).contains(playerName(qbs.get(qbs.size() - 1))));
        // Clearing the query must bring back the whole QB page.
        search.setQuery("", false);
        Screens.waitFor("all quarterbacks", () -> players(tab(a).getListView()).size() == qbs.size());
    }

    @Test
    public void draftsAPlayerAndOffersTheTweet() throws Exception {
        Fixtures.newUser("Dan Drafter");
        // Registering a package named com.twitter.android makes the confirmation offer a tweet
        // switch, on by default. pickOfATakenPlayerIsRefused has no such package and no switch.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(Fixtures.app().getPackageManager()).installPackage(twitter);
        String id = Fixtures.leagueInDraft().getId();
        InDraftActivity a = open(id);
        Player chosen = players(tab(a).getListView()).get(0);
        row(tab(a).getListView(), 0).findViewById(R.id.draft_button).performClick();
        AlertDialog confirm = Screens.latestDialog();
        assertEquals("Are you sure you want to draft " + playerName(chosen) + " to your team?", shadowOf(confirm).getMessage().toString());
        assertTrue(((Switch) confirm.findViewById(R.id.ToggleButton)).isChecked());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = (ViewPager) a.findViewById(R.id.draftPositionPager);
        // The ALL title moving to 1/12 shows the pick has gone through and the lists have been
        // refreshed.
        Screens.waitFor("the pick", () -> pager.getAdapter().getPageTitle(0).toString().equals("ALL - 1/12"));
        for (Player p : players(tab(a).getListView())) {
            assertFalse(p.getId().equals(chosen.getId()));
        }
        TradeTest.search(a, tab(a).getListView(), chosen.getLastName());
        assertFalse(Screens.texts(tab(a).getListView()).contains(playerName(chosen)));   // the search finds free agents only
        String titles = Screens.pageTitles(pager.getAdapter());
        // The drafted player's own position page now counts one pick.
        assertTrue(titles, titles.contains(chosen.getPosition() + " - 1/"));
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just drafted "));
        assertTrue(Screens.texts(section(a, 1, R.id.myTeamList)).contains(playerName(chosen)));
    }

    @Test
    public void showsMyDraftedTeamBySlot() throws Exception {
        Fixtures.newUser("Mo Myteam");
        FantasyLeague league = Fixtures.leagueInDraft();
        // Drafted before the screen opens; the signed-in user, the league's maker, is on the clock
        // first.
        Player first = Fixtures.draftBestFreeAgent(league);
        InDraftActivity a = open(league.getId());
        ListView list = section(a, 1, R.id.myTeamList);
        assertEquals("My Team", a.getActionBar().getTitle().toString());
        assertEquals(10, list.getAdapter().getCount());   // 2 QB, 2 RB, 4 WR, 2 TE
        List<String> texts = Screens.texts(list);
        // Row 0 is the section's header.
        assertEquals("My Team", texts.get(0));
        assertTrue(texts.toString(), texts.contains(playerName(first)));
        // The drafted player fills exactly one slot.
        assertEquals(1, texts.stream().filter(t -> t.equals(playerName(first))).count());
        assertTrue(texts.contains("TE") && texts.contains("WR"));
        // Tapping the player's row opens PlayerCardActivity with the Player passed as a
        // serializable extra under "Player".
        row(list, playerName(first)).performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(first.getId(), ((Player) card.getSerializableExtra("Player")).getId());
    }

    @Test
    public void opensAnotherTeamsRoster() throws Exception {
        Fixtures.newUser("Rita Rosters");
        FantasyLeague league = Fixtures.leagueInDraft();
        Fixtures.draftBestFreeAgent(league);
        InDraftActivity a = open(league.getId());
        // Index 7 is the last team to join; in the snake it picks last in round 1 and first in
        // round 2, and it holds two players, as asserted below.
        FantasyTeam other = FantasyLeague.find(Fixtures.app(), league.getId()).getFantasyTeams().get(7);
        ListView list = section(a, 2, R.id.teamsList);
        // One row per team: the eight teams of a full league.
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(Screens.texts(list).contains("Rita Rosters"));
        row(list, other.getUser().getName()).performClick();

        StandingsRosterActivity roster = Screens.next(a, StandingsRosterActivity.class);
        ListView players = (ListView) roster.findViewById(R.id.list);
        shadowOf(players).populateItems();
        List<String> texts = Screens.texts(players);
        assertEquals(2, other.getPlayers().size());
        for (Player p : other.getPlayers()) {
            assertTrue(texts.toString(), texts.contains(playerName(p)));
        }
        // Another team's roster shown during the draft hides its add button.
        assertFalse(row(players, playerName(other.getPlayers().get(0))).findViewById(R.id.addButton).isShown());
    }

    @Test
    public void showsTheDraftResultsByRound() throws Exception {
        Fixtures.newUser("Rex Results");
        FantasyLeague league = Fixtures.leagueInDraft();
        Player first = Fixtures.draftBestFreeAgent(league);
        InDraftActivity a = open(league.getId());
        ListView list = section(a, 3, R.id.list);
        assertEquals(15, list.getAdapter().getCount());   // 7 picks of round 2 so far, 8 of round 1
        List<String> texts = Screens.texts(list);
        // The newest round is listed first, with its header as row 0.
        assertEquals("Round 2", texts.get(0));
        int round1 = texts.indexOf("Round 1");
        assertTrue(texts.toString(), round1 > 0);
        View mine = row(list, playerName(first));
        // The signed-in user picked first, so that row's pick number is 1.
        assertEquals("1", Screens.text(mine, R.id.pickNumber));
        assertEquals("Rex Results", Screens.text(mine, R.id.userName));
        assertEquals(first.getPosition() + " - " + first.getTeamName(), Screens.text(mine, R.id.positionTeamName));
    }

    // rule: picks run in snake order, round 1 in join order, round 2 reversed
    @Test
    public void resultsFollowTheSnake() throws Exception {
        Fixtures.newUser("Sid Snake");
        FantasyLeague league = Fixtures.leagueInDraft();
        for (int picks = 1; picks <= 2; picks++) {
            Fixtures.draftBestFreeAgent(league);
            // The league is read again after each pick, so the results include the picks the other
            // teams have made since.
            league = FantasyLeague.find(Fixtures.app(), league.getId()).updateLeague(Fixtures.app());
            List<FantasyTeam> joined = league.getFantasyTeams();
            List<DraftResult> results = league.getFantasyDraft().getFormattedResults(Fixtures.app());
            // After the first pick there are 15 results: 8 in round 1 and 7 in round 2. The user's
            // second pick, in round 2, makes 16.
            assertEquals(picks == 1 ? 15 : 16, results.size());
            for (DraftResult r : results) {
                // In odd rounds pick p goes to join index p - 1; in even rounds to 8 - p. For
                // example, round 2 pick 1 maps to index 7, the last to join, and round 2 pick 8
                // maps to index 0, the user.
                int slot = r.getRound() % 2 == 1 ? r.getPick() - 1 : 8 - r.getPick();
                FantasyTeam team = joined.get(slot);
                assertEquals("round " + r.getRound() + " pick " + r.getPick(), team.getUser().getName(), r.getUserName());
                // A team's players are held in pick order, so round r's pick is its player r - 1.
                assertEquals(team.getPlayers().get(r.getRound() - 1).getId(), r.getPlayer().getId());
            }
        }
    }

    // the draft screen comes back whole after a recreation (a rotation), and keeps refreshing after a pause
    @Test
    public void survivesARecreationAndRefreshesAfterAPause() throws Exception {
        Fixtures.newUser("Rory Rotate");
        FantasyLeague league = Fixtures.leagueInDraft();
        ActivityController<InDraftActivity> draft = Screens.openLeague(league.getId(), InDraftActivity.class);
        // Recreating tears the screen down and builds it again, as a rotation would. Its tasks are
        // awaited again on the new instance.
        draft.recreate();
        Screens.waitForTasks(draft.get(), "mUpdateLeagueTask", "mGetFreeAgentsTask");
        ViewPager pager = (ViewPager) draft.get().findViewById(R.id.draftPositionPager);
        // Nothing has been drafted yet, so the ALL count is zero.
        assertEquals("ALL - 0/12", pager.getAdapter().getPageTitle(0).toString());

        // Resuming restarts the refresh tasks, which are awaited before the outside pick so that
        // they cannot carry it in themselves.
        draft.pause().resume();
        Screens.waitForTasks(draft.get(), "mUpdateLeagueTask", "mGetFreeAgentsTask");
        Fixtures.draftBestFreeAgent(league);   // picked elsewhere; only the scheduled refresh brings it in
        Screens.tick(draft.get());
        Screens.waitFor("the pick", () -> pager.getAdapter().getPageTitle(0).toString().equals("ALL - 1/12"));
    }

    // rule: a player taken meanwhile is refused
    @Test
    public void pickOfATakenPlayerIsRefused() throws Exception {
        Fixtures.newUser("Tom Toolate");
        FantasyLeague league = Fixtures.leagueInDraft();
        InDraftActivity a = open(league.getId());
        Player shown = players(tab(a).getListView()).get(0);
        Fixtures.draftBestFreeAgent(FantasyLeague.find(Fixtures.app(), league.getId()));   // drafted elsewhere; the list is not refreshed yet
        // The screen still lists the player the model has just drafted elsewhere.
        assertEquals(shown.getId(), players(tab(a).getListView()).get(0).getId());
        row(tab(a).getListView(), 0).findViewById(R.id.draft_button).performClick();
        AlertDialog confirm = Screens.latestDialog();
        assertNull(confirm.findViewById(R.id.ToggleButton));   // no Twitter app: no tweet switch
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server turns the pick down, and the screen reports that with this toast.
        Screens.waitFor("the refusal", () -> "Unable to draft player.".equals(ShadowToast.getTextOfLatestToast()));
        // The user's team holds only the player drafted at the model level, not the refused one.
        assertEquals(1, FantasyLeague.find(Fixtures.app(), league.getId()).my_team(Fixtures.app()).getPlayers().size());
    }
}
