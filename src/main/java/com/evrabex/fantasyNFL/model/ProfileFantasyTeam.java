/*
 * A FantasyTeam that also carries the league name and leaderboard rank shown on a user's profile.
 */
package com.evrabex.fantasyNFL.model;

public class ProfileFantasyTeam extends FantasyTeam{
    private String league_name;
    private int leaderboard_rank;

    public String getLeagueName() {
        return league_name;
    }

    public int getLeaderboardRank() {
        return leaderboard_rank;
    }
}
