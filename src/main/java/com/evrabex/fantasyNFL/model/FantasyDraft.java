/*
 * Models a league draft as parsed from server JSON: who is on the clock, the team order, the
 * current round, a status string and when the current turn expires. The status string is mapped to
 * the enum on each query, so unknown values read as NOVALUE instead of failing.
 * getFormattedResults rebuilds the pick history from the league's team rosters, treating each
 * team's players as stored in the order they were drafted.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FantasyDraft implements Serializable {

    private String current_drafter_id;
    private String fantasy_league_id;
    /**
     * Team ids in draft order; getFormattedResults reads each id's place in a round as its pick
     * number.
     */
    private List<String> order;
    private int round;
    private String status;
    private String turn_expires_at;

    public enum Status {
        PENDING, ONGOING, FINAL, NOVALUE;
        /**
         * Upper-cases with the English locale so matching does not depend on the device language;
         * a null string or an unknown name throws inside the try and maps to NOVALUE.
         */
        public static Status fromString(String string){
            try {
                return Status.valueOf(string.toUpperCase(Locale.ENGLISH));
            } catch (Exception e) {
                return NOVALUE;
            }
        }
    }

    public Status getStatus() {
        return Status.fromString(status);
    }

    public Date getTurnExpiresAt() {
        Date date = null;
        // Expects a numeric offset such as +0000. A missing string, or one that fails to parse,
        // yields null.
        final String inputFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat df = new SimpleDateFormat(inputFormat, Locale.getDefault());
        try {
            date = this.turn_expires_at == null ? null : df.parse(this.turn_expires_at);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public boolean isPending() {
        return Status.fromString(this.status) == Status.PENDING;
    }

    public boolean isOngoing() {
        return Status.fromString(this.status) == Status.ONGOING;
    }

    public boolean isFinal() {
        return Status.fromString(this.status) == Status.FINAL;
    }

    /**
     * Requires current_drafter_id to be set; it is compared to the given team's id.
     */
    public boolean isOnTheClock(FantasyTeam team) {
        return this.current_drafter_id.equals(team.getId());
    }

    /**
     * Returns null when FantasyLeague.find yields no league for this draft.
     */
    public List<DraftResult> getFormattedResults(Context context) {
        List<DraftResult> results;

        FantasyLeague league = FantasyLeague.find(context, this.fantasy_league_id);
        if (league == null) {
            results = null;
        } else {
            results = new ArrayList<>();
            for (int i = 1; i <= this.round; i++) {
                List<String> round_order = new ArrayList<>(order);
                // Reverses rounds whose parity differs from the current round, giving a snake
                // order where the current round always follows the stored order: with round 3,
                // rounds 1 and 3 keep it and round 2 is reversed; with round 2, round 1 is
                // reversed.
                if (this.round % 2 != 0 && i % 2 == 0 || this.round % 2 == 0 && i % 2 != 0) {
                    Collections.reverse(round_order);
                }
                for (String team_id : round_order) {
                    // Pick number is the team's 1-based place in this round's possibly reversed
                    // order.
                    int j = round_order.indexOf(team_id);
                    FantasyTeam team = null;
                    for (FantasyTeam fantasy_team : league.getFantasyTeams()) {
                        if (fantasy_team.getId().equals(team_id)) {
                            team = fantasy_team;
                            break;
                        }
                    }
                    // A team's player at index i-1 stands for its round-i pick; a team without one
                    // gets a "PICK:" placeholder in round 1 only and nothing in later rounds.
                    if (team.getPlayers().size() > 0 && team.getPlayers().size() >= i) {
                        Player player = team.getPlayers().get(i - 1);
                        DraftResult result = new DraftResult(i, j + 1, player, team.getUser().getName());
                        results.add(result);
                    } else {
                        if (i == 1) {
                            Player player = new Player("", "PICK:");
                            DraftResult result = new DraftResult(i, j + 1, player, team.getUser().getName());
                            results.add(result);
                        }
                    }
                }

            }
            // Puts the latest round first and, within each round, the last pick first.
            Collections.reverse(results);
        }
        return results;
    }

}
