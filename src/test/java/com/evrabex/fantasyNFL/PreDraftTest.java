/*
 * Tests PreDraftActivity, the screen before a draft. It counts teams against the league size,
 * lists the members, offers a private league's PID to share, and moves on to InDraftActivity once
 * the league fills or to InGameActivity when the draft is already over. shared reads the chooser
 * the activity started and unwraps the ACTION_SEND inside it. Each read consumes that start, so a
 * test that shares twice must read the first share before triggering the second.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.activities.PreDraftActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreDraftTest {

    /** The Intent the invite started: a chooser wrapping the ACTION_SEND. */
    private static Intent shared(PreDraftActivity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void waitsForTheDraftThenMovesOn() throws Exception {
        Fixtures.newUser("Wanda Waiter");
        FantasyLeague league = Fixtures.privateLeague();
        PreDraftActivity pre = Screens.leagueScreen(PreDraftActivity.class, league.getId());
        shared(pre);   // a private league offers its PID to share at once

        // the first look brings in one more team
        Screens.waitFor("the second team", () -> Screens.text(pre, R.id.teamCountTextView).equals("2"));
        assertEquals("8", Screens.text(pre, R.id.leagueSizeTextView));
        ProgressBar progress = (ProgressBar) pre.findViewById(R.id.preDraftProgressBar);
        assertEquals(2, progress.getProgress());
        assertEquals(8, progress.getMax());
        assertEquals(league.getPID(), Screens.text(pre, R.id.PID));
        ListView members = (ListView) pre.findViewById(R.id.preDraftUserListView);
        shadowOf(members).populateItems();
        // All 8 slots get a row: filled ones show rank and name, empty ones only a rank prefix
        // such as 3. followed by a space.
        assertEquals(8, members.getChildCount());
        assertEquals("1. Wanda Waiter", Screens.text(members.getChildAt(0), R.id.TextView01));
        String second = Screens.text(members.getChildAt(1), R.id.TextView01);
        // The second member comes from the fixture, so only the rank prefix and a non-empty name
        // after it are checked.
        assertTrue(second, second.startsWith("2. ") && second.length() > 3);
        assertEquals("3. ", Screens.text(members.getChildAt(2), R.id.TextView01));

        // the league fills; the refresh menu sees the draft under way and moves on
        Fixtures.filled(FantasyLeague.find(Fixtures.app(), league.getId()));
        // Picking refresh makes the screen look at the league again, and it now finds the league
        // full.
        Screens.clickMenu(pre, R.id.refreshMenuItem);
        Screens.waitFor("the draft screen", pre::isFinishing);
        Screens.next(pre, InDraftActivity.class);
    }

    // the wait goes on after the screen is left and come back to
    @Test
    public void keepsWaitingAfterAPause() throws Exception {
        Fixtures.newUser("Paula Pause");
        FantasyLeague league = Fixtures.privateLeague();
        ActivityController<PreDraftActivity> pre = Screens.openLeague(league.getId(), PreDraftActivity.class);
        Screens.waitFor("the second team", () -> Screens.text(pre.get(), R.id.teamCountTextView).equals("2"));
        // The pause and resume must leave the refresh scheduled; tick fails if
        // mScheduledExecutorService is missing.
        pre.pause().resume();
        Fixtures.filled(FantasyLeague.find(Fixtures.app(), league.getId()));
        // tick runs the queued refresh once on its own thread instead of waiting out its delay.
        Screens.tick(pre.get());
        Screens.waitFor("the draft screen", pre.get()::isFinishing);
    }

    // a league whose draft is over goes on to the season
    @Test
    public void finishedDraftGoesToTheGame() throws Exception {
        Fixtures.newUser("Gary Gone");
        FantasyLeague league = Fixtures.leagueInSeason();
        PreDraftActivity pre = Screens.leagueScreen(PreDraftActivity.class, league.getId());
        // Opened directly on a league whose draft is over, the screen finishes by itself with no
        // refresh.
        Screens.waitFor("the game screen", pre::isFinishing);
        Intent intent = shadowOf(pre).getNextStartedActivity();
        assertEquals(InGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(league.getId(), intent.getStringExtra("FantasyLeagueId"));
    }

    @Test
    public void invitesFriendsWithThePrivateLeaguesId() throws Exception {
        Fixtures.newUser("Ivy Inviter");
        FantasyLeague league = Fixtures.privateLeague();
        PreDraftActivity pre = Screens.leagueScreen(PreDraftActivity.class, league.getId());
        // The share sent when a private league opens is consumed first, so the next read is the
        // invite button's.
        shared(pre);
        Screens.clickButton(pre, pre.getString(R.string.invite_button));
        String text = shared(pre).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("league ID: " + league.getPID()));

        // joinPublicLeague returns the id of the league it joined.
        String publicId = FantasyLeague.joinPublicLeague(Fixtures.app());
        PreDraftActivity pub = Screens.leagueScreen(PreDraftActivity.class, publicId);
        assertFalse(pub.findViewById(R.id.PID).isShown());
        Screens.clickButton(pub, pub.getString(R.string.invite_button));
        text = shared(pub).getStringExtra(Intent.EXTRA_TEXT);
        // A public invite starts with a challenge and carries no league ID.
        assertTrue(text, text.startsWith("I challenge you") && !text.contains("league ID"));
    }
}
