/*
 * Read-only record of one draft pick, holding its round, its pick number within that round, the
 * player taken and the drafting user's name, as built by FantasyDraft.getFormattedResults.
 */
package com.evrabex.fantasyNFL.model;

public class DraftResult {

    private int round;
    private int pick;
    private Player player;
    private String userName;

    public DraftResult(int mRound, int mPick, Player mPlayer, String mUserName){
        round = mRound;
        pick = mPick;
        player = mPlayer;
        userName = mUserName;
    }

    public int getRound() {
        return round;
    }

    public int getPick() {
        return pick;
    }

    public Player getPlayer() {
        return player;
    }

    public String getUserName() {
        return userName;
    }
}
