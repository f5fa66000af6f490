/*
 * Exercises the Lineup section of InGameActivity for a league in season: swapping a bench player
 * into a starter's place, keeping locked players in place, and showing the lineup tutorial only on
 * the first visit. lineup opens the section through InGameTest.open and lays out the list's rows
 * so that getChildAt returns real row views. shown reads the visibility of one child of a row. The
 * swap test arranges its data through the model first, with an add/drop on the user's own team, so
 * the list it opens already holds the backup.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Setting the lineup; the lineup tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LineupTest {
    static InGameActivity lineup(FantasyLeague league) {
        InGameActivity game = InGameTest.open(league, "Lineup").get();
        // Without populateItems the ListView has no laid-out children, getChildCount is zero, and
        // the row lookups find nothing.
        shadowOf((ListView) game.findViewById(R.id.list)).populateItems();
        return game;
    }

    static boolean shown(View row, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aBenchPlayerTakesAStartersPlace() throws Exception {
        Fixtures.newUser("Lina");
        FantasyLeague league = Fixtures.leagueInSeason();
        // an unlocked starter, and (by an add/drop) an unlocked bench player of his position
        FantasyTeam mine = league.my_team(Fixtures.app());
        // Picks an unlocked starter and an unlocked bench player, then the first unlocked free
        // agent at the starter's position. That free agent replaces the bench player, so the edit
        // dialog's choices can be checked for that one player.
        Player starter = mine.getPlayers().stream().filter(p -> p.isStarting() && !p.isLocked()).findFirst().get();
        Player dropped = mine.getPlayers().stream().filter(p -> !p.isStarting() && !p.isLocked()).findFirst().get();
        Player backup = league.free_agents_by_position(starter.getPosition()).stream().filter(p -> !p.isLocked()).findFirst().get();
        // The add/drop must succeed, which here means returning non-null.
        assertNotNull(mine.dropAddPlayers(Fixtures.app(), dropped.getId(), backup.getId()));

        InGameActivity game = lineup(league);
        ListView list = (ListView) game.findViewById(R.id.list);
        View row = null;
        // Scans every laid-out row and keeps the one whose adapter item has the starter's id.
        for (int i = 0; i < list.getChildCount(); i++) {
            row = starter.getId().equals(((Player) list.getAdapter().getItem(i)).getId()) ? list.getChildAt(i) : row;
        }
        assertTrue(shown(row, R.id.edit_button));
        row.findViewById(R.id.edit_button).performClick();

        // the choices: the unlocked bench players of that position only
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a player to start", shadowOf(dialog).getTitle().toString());
        ListView choices = (ListView) dialog.findViewById(R.id.editLineupDialogList);
        // The dialog must list exactly one choice, the backup, shown as position, name and team.
        assertEquals(Arrays.asList(Arrays.asList(backup.getPosition(), Screens.playerName(backup),
            backup.getTeamName())), InGameTest.rows(choices));
        Screens.row(choices, 0).performClick();
        // Picking the row closes the dialog at once; the lineup change itself arrives later.
        assertFalse(dialog.isShowing());

        // The list is repopulated on each poll because its data changes once the answer lands. The
        // wait ends when the backup is starting and its row offers the edit button.
        Screens.waitFor("the new lineup", () -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                Player player = (Player) list.getAdapter().getItem(i);
                if (backup.getId().equals(player.getId())) {
                    return player.isStarting() && shown(list.getChildAt(i), R.id.edit_button);
                }
            }
            return false;
        });
        // Checks every adapter item, not only the laid-out rows: the old starter must no longer be
        // starting.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Player player = (Player) list.getAdapter().getItem(i);
            assertFalse(starter.getId().equals(player.getId()) && player.isStarting());
        }
    }

    @Test
    public void lockedPlayersStayInTheirPlaces() throws Exception {
        Fixtures.newUser("Luke");
        InGameActivity game = lineup(Fixtures.leagueInSeason());
        ListView list = (ListView) game.findViewById(R.id.list);
        // Set when some locked starter has a non-empty, unlocked bench player of the same
        // position. The last assertion requires such a pair, so the test shows the lock holds and
        // not merely that no candidate existed.
        boolean benchCouldTakeOver = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            Player player = (Player) list.getAdapter().getItem(i);
            // Empty slots are skipped; every locked player's row must show the lock and hide the
            // edit button.
            if (!player.isEmpty() && player.isLocked()) {
                assertTrue(shown(list.getChildAt(i), R.id.lock));
                assertFalse(shown(list.getChildAt(i), R.id.edit_button));
                for (int j = 0; j < list.getChildCount(); j++) {
                    Player other = (Player) list.getAdapter().getItem(j);
                    benchCouldTakeOver |= player.isStarting() && !other.isEmpty() && !other.isStarting() && !other.isLocked()
                        && other.getPosition().equals(player.getPosition());
                }
            }
        }
        assertTrue(benchCouldTakeOver);
    }

    @Test
    public void lineupTutorialShowsOnce() throws Exception {
        Fixtures.newUser("Lou");
        InGameActivity game = lineup(Fixtures.leagueInSeason());
        // The tutorial appears as the section first opens; its first page is checked and then
        // closed with the negative button.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tutorial 1/4", shadowOf(tip).getTitle().toString());
        assertEquals(game.getString(R.string.roster_tutorial_one), shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Counts the dialogs shown so far, so noTutorialSince can check that leaving for Home and
        // coming back adds no tutorial.
        int count = ShadowDialog.getShownDialogs().size();
        InGameTest.section(game, "Home");
        InGameTest.section(game, "Lineup");
        InGameTest.noTutorialSince(count);
    }
}
