/*
 * Each helper first clears the stored user and leagues, then signs someone in, so the signed-in
 * user decides whose team every later league call acts on. League helpers chain together:
 * privateLeague makes one, filled refreshes it until its draft runs, draftedThrough picks until
 * the draft is final, and leagueInSeason strings these together. Every loop is capped at 20, 200
 * or 400 rounds and ends with an assertion, so a league that never advances fails the test instead
 * of hanging it.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.User;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: users and leagues made through the app's own models against the fantasy API stand-in.
 * The models keep the signed-in user and the leagues in statics, which outlive a test: every test
 * starts from {@link #signedOut()} or {@link #newUser(String)}.
 */
public final class Fixtures {
    /**
     * Every user made here shares this password.
     */
    public static final String PASSWORD = "secret1";
    /**
     * Counts emails made in this run; it is never reset.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private Fixtures() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An email no other test or run has used. */
    public static String uniqueEmail(String name) {
        // For example, "Ann Chat" gives "ann.chat.", then the current milliseconds, then the next
        // count, then "@example.com". The count keeps two calls in the same millisecond apart, and
        // the time keeps separate runs apart.
        return name.toLowerCase().replace(' ', '.') + "." + System.currentTimeMillis() + "." + COUNT.incrementAndGet()
                + "@example.com";
    }

    public static void signedOut() {
        User.clear(app());
        FantasyLeague.clearLeagues(app());
    }

    /** Signs a new user up (User.create), leaving it signed in. */
    public static User newUser(String name) throws Exception {
        // State is cleared first so that no earlier user or league carries over into the new
        // sign-up.
        signedOut();
        User user = User.create(app(), uniqueEmail(name), name, PASSWORD);
        assertNotNull(user);
        return user;
    }

    /** Makes the given user the signed-in one again, as a sign-in would. */
    public static void signIn(User user) {
        signedOut();
        // Saving the user record is what makes it the signed-in one. The leagues were just
        // cleared, so they must be read again before use.
        user.save(app());
    }

    /** A new private league of the signed-in user, still filling (only the user's team). */
    public static FantasyLeague privateLeague() throws Exception {
        // A null id means the league was not made, and the test stops here.
        String id = FantasyLeague.createPrivateLeague(app());
        assertNotNull(id);
        return FantasyLeague.find(app(), id);
    }

    /**
     * A private league the maker made and the joiner joined by its PID (the two first in the draft order),
     * still filling; the joiner is signed in.
     */
    public static FantasyLeague privateLeagueOf(User maker, User joiner) throws Exception {
        // The maker creates and the joiner joins, in that order, which puts the maker first in the
        // draft order.
        signIn(maker);
        FantasyLeague league = privateLeague();
        signIn(joiner);
        FantasyLeague.joinPrivateLeague(app(), league.getPID());
        return FantasyLeague.find(app(), league.getId());
    }

    /** Refreshes the league until the stand-in's own teams have filled it and its draft has started. */
    public static FantasyLeague filled(FantasyLeague league) throws Exception {
        // At most 20 refreshes while the draft is still pending; the assertion then fails if it
        // has not started.
        for (int i = 0; i < 20 && league.getFantasyDraft().isPending(); i++) {
            league = league.updateLeague(app());
        }
        assertTrue(league.getFantasyDraft().isOngoing());
        return league;
    }

    /** A full league whose draft is under way (the signed-in user first in the draft order). */
    public static FantasyLeague leagueInDraft() throws Exception {
        return filled(privateLeague());
    }

    /** Drafts the best free agent (the first the league lists) for the signed-in user, whose team is on the clock; gives him. */
    public static Player draftBestFreeAgent(FantasyLeague league) throws Exception {
        Player player = league.getFreeAgents().get(0);
        // draft_player reports success as a boolean, and a refused pick fails the caller's test
        // here.
        assertTrue(league.my_team(app()).draft_player(app(), player.getId()));
        return player;
    }

    /** Drafts for the signed-in user (the first free agent each turn) until the draft is final. */
    public static FantasyLeague draftedThrough(FantasyLeague league) throws Exception {
        // At most 200 rounds; each picks only when the user's team is on the clock, then re-reads
        // the league.
        for (int i = 0; i < 200 && !league.getFantasyDraft().isFinal(); i++) {
            league = pickedIfOnTheClock(league);
        }
        assertTrue(league.getFantasyDraft().isFinal());
        return league;
    }

    /**
     * Drafts for two users of the league, each signed in by turns as on their own phones (the first free
     * agent each turn), until the draft is final; the first user is signed in at the end.
     */
    public static FantasyLeague draftedThrough(FantasyLeague league, User first, User second) throws Exception {
        for (int i = 0; i < 400 && !league.getFantasyDraft().isFinal(); i++) {
            // Even rounds sign in the first user and odd rounds the second. The league is
            // refreshed under that user before checking whose turn it is.
            signIn(i % 2 == 0 ? first : second);
            league = pickedIfOnTheClock(league.updateLeague(app()));
        }
        // The league is refreshed once more after the first user signs in, because signIn cleared
        // the stored leagues.
        signIn(first);
        league = league.updateLeague(app());
        assertTrue(league.getFantasyDraft().isFinal());
        return league;
    }

    /** The signed-in user's pick if their team is on the clock; the league refreshed. */
    private static FantasyLeague pickedIfOnTheClock(FantasyLeague league) throws Exception {
        if (league.isMyTeamOnTheClock(app())) {
            draftBestFreeAgent(league);
        }
        // The league is found again by id and refreshed, so the returned object reflects any pick
        // just made.
        return FantasyLeague.find(app(), league.getId()).updateLeague(app());
    }

    /** A league of the signed-in user in its season: filled, drafted, the current week under way. */
    public static FantasyLeague leagueInSeason() throws Exception {
        return draftedThrough(leagueInDraft());
    }
}
