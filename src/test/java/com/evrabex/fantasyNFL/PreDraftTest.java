package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.PreDraftActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreDraftTest {

    private static PreDraftActivity open(FantasyLeague league) {
        Intent intent = new Intent(Fixtures.app(), PreDraftActivity.class);
        intent.putExtra("FantasyLeagueId", league.getId());
        return Robolectric.buildActivity(PreDraftActivity.class, intent).setup().get();
    }

    /** The options menu as the action bar builds it (the items' listeners are set in onCreateOptionsMenu). */
    static Menu menu(Activity a) {
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String text(PreDraftActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The Intent the invite started: a chooser wrapping the ACTION_SEND. */
    private static Intent shared(PreDraftActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    // job 17
    @Test
    public void waitsForTheDraftThenMovesOn() throws Exception {
        Fixtures.newUser("Wanda Waiter");
        FantasyLeague league = Fixtures.privateLeague();
        PreDraftActivity pre = open(league);
        shared(pre);   // a private league offers its PID to share at once

        // the first look brings in one more team
        Screens.waitFor("the second team", () -> text(pre, R.id.teamCountTextView).equals("2"));
        assertEquals("8", text(pre, R.id.leagueSizeTextView));
        ProgressBar progress = (ProgressBar) pre.findViewById(R.id.preDraftProgressBar);
        assertEquals(2, progress.getProgress());
        assertEquals(8, progress.getMax());
        assertEquals(league.getPID(), text(pre, R.id.PID));
        ListView members = (ListView) pre.findViewById(R.id.preDraftUserListView);
        shadowOf(members).populateItems();
        assertEquals(8, members.getChildCount());
        assertEquals("1. Wanda Waiter", ((TextView) members.getChildAt(0).findViewById(R.id.TextView01)).getText().toString());
        String second = ((TextView) members.getChildAt(1).findViewById(R.id.TextView01)).getText().toString();
        assertTrue(second, second.startsWith("2. ") && second.length() > 3);
        assertEquals("3. ", ((TextView) members.getChildAt(2).findViewById(R.id.TextView01)).getText().toString());

        // the league fills; the refresh menu sees the draft under way and moves on
        Fixtures.filled(FantasyLeague.find(Fixtures.app(), league.getId()));
        menu(pre).performIdentifierAction(R.id.refreshMenuItem, 0);
        Screens.waitFor("the draft screen", pre::isFinishing);
        Screens.next(pre, InDraftActivity.class);
    }

    // job 17: a league whose draft is over goes on to the season
    @Test
    public void finishedDraftGoesToTheGame() throws Exception {
        Fixtures.newUser("Gary Gone");
        FantasyLeague league = Fixtures.leagueInSeason();
        PreDraftActivity pre = open(league);
        Screens.waitFor("the game screen", pre::isFinishing);
        Intent intent = shadowOf(pre).getNextStartedActivity();
        assertEquals(InGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(league.getId(), intent.getStringExtra("FantasyLeagueId"));
    }

    // job 18
    @Test
    public void invitesFriendsWithThePrivateLeaguesId() throws Exception {
        Fixtures.newUser("Ivy Inviter");
        FantasyLeague league = Fixtures.privateLeague();
        PreDraftActivity pre = open(league);
        shared(pre);
        clickInvite(pre);
        String text = shared(pre).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("league ID: " + league.getPID()));

        String publicId = FantasyLeague.joinPublicLeague(Fixtures.app());
        PreDraftActivity pub = open(FantasyLeague.find(Fixtures.app(), publicId));
        assertFalse(pub.findViewById(R.id.PID).isShown());
        clickInvite(pub);
        text = shared(pub).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("I challenge you") && !text.contains("league ID"));
    }

    private static void clickInvite(PreDraftActivity a) {
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && ((TextView) v).getText().toString().equals(a.getString(R.string.invite_button))) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no invite button");
    }
}
