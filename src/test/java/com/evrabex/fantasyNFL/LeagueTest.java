/*
 * Drives the add-league flow under Robolectric, from Home through NewLeagueActivity to
 * PreDraftActivity, for joining a public league, joining a private league by its PID, and creating
 * a private league. Each test starts with a fresh user from Fixtures and opens the new-league
 * screen with addLeague. It then taps one of three buttons through confirm, which accepts the
 * confirmation dialog, and reads the resulting league back with preDraft once the screen's task
 * has finished. The failure test instead stays on the new-league screen and reads its toasts.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.NewLeagueActivity;
import com.evrabex.fantasyNFL.activities.PreDraftActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Join a public league, join a private one by its PID, create a private one. */
@RunWith(RobolectricTestRunner.class)
public class LeagueTest {
    /** Home's "Add League" button opens NewLeagueActivity. */
    private static NewLeagueActivity addLeague() {
        // Screens.home waits for Home's league-list task before returning, so the click lands on a
        // settled screen.
        HomeActivity home = Screens.home();
        Screens.clickButton(home, "Add League");
        // next asserts that the started intent names NewLeagueActivity, then builds and sets up
        // that activity from the intent.
        return Screens.next(home, NewLeagueActivity.class);
    }

    /** Taps the button and says yes in its confirm dialog, which must carry the title. */
    private static void confirm(NewLeagueActivity screen, int buttonId, String title) {
        screen.findViewById(buttonId).performClick();
        // The latest dialog is taken to be the one the click just opened; if none opened, the
        // title check runs against an older dialog and fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor idles the main looper until the dialog is gone, for up to 20 seconds.
        Screens.waitFor("the confirmation", () -> !dialog.isShowing());
    }

    /** The PreDraftActivity the screen opened once its task ended, and that league. */
    private static FantasyLeague preDraft(NewLeagueActivity screen) {
        // The screen finishes itself once its league task has delivered, so finishing signals that
        // the next activity has been started.
        Screens.waitFor("the league task", screen::isFinishing);
        PreDraftActivity preDraft = Screens.next(screen, PreDraftActivity.class);
        // The league is looked up by the FantasyLeagueId extra that the new-league screen put on
        // the pre-draft intent.
        FantasyLeague league = FantasyLeague.find(preDraft, preDraft.getIntent().getStringExtra("FantasyLeagueId"));
        assertEquals(league.getName(), preDraft.getActionBar().getTitle().toString());
        // The PID view must be shown exactly when the league is private, and hidden for a public
        // one.
        assertEquals(league.isPrivate(), preDraft.findViewById(R.id.PID).isShown());
        return league;
    }

    @Test
    public void joinPublicLeague() throws Exception {
        Fixtures.newUser("Paula");
        NewLeagueActivity screen = addLeague();
        confirm(screen, R.id.join_public_league, "Join Public League");
        FantasyLeague league = preDraft(screen);
        assertFalse(league.isPrivate());
        assertNotNull(league.my_team(screen));
    }

    @Test
    public void joinPrivateLeagueByItsPid() throws Exception {
        Fixtures.newUser("Hal Host");
        // The host creates the private league first; the guest then joins it by its PID, so both
        // must end up in the same league id.
        FantasyLeague hosted = Fixtures.privateLeague();
        Fixtures.newUser("Gus Guest");
        NewLeagueActivity screen = addLeague();
        ((EditText) screen.findViewById(R.id.league_id)).setText(hosted.getPID());
        confirm(screen, R.id.join_private_league, "Join Private League");
        FantasyLeague league = preDraft(screen);
        assertEquals(hosted.getId(), league.getId());
        assertNotNull(league.my_team(screen));
    }

    @Test
    public void joinPrivateLeagueNeedsAKnownPid() throws Exception {
        Fixtures.newUser("Nina");
        NewLeagueActivity screen = addLeague();
        // With the league id field left empty, the join is answered with a prompt toast.
        confirm(screen, R.id.join_private_league, "Join Private League");
        assertEquals("Please enter a league ID", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.league_id)).setText("ZZZZ99");
        confirm(screen, R.id.join_private_league, "Join Private League");
        // The lookup's answer arrives asynchronously, so the toast is polled until its text starts
        // with No league.
        Screens.waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast().startsWith("No league"));
        assertEquals("No league found with ID ZZZZ99.", ShadowToast.getTextOfLatestToast());
        // An unknown PID leaves the user on the new-league screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void createPrivateLeague() throws Exception {
        Fixtures.newUser("Cora");
        NewLeagueActivity screen = addLeague();
        confirm(screen, R.id.create_private_league, "Create Private League");
        FantasyLeague league = preDraft(screen);
        assertTrue(league.isPrivate());
        assertNotNull(league.my_team(screen));
        // A newly created private league gets a PID of six characters.
        assertEquals(6, league.getPID().length());
    }
}
