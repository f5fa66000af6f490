/*
 * A player whose schedule maps Integer keys to string maps; the constructors only delegate to
 * BasePlayer, so schedule is set only by reflection such as Gson.
 */
package com.evrabex.fantasyNFL.model;

import java.util.HashMap;

public class Player extends BasePlayer {
    private HashMap<Integer, HashMap<String, String>> schedule;

    public Player(Player player) {
        super(player);
    }

    public Player() {
        super();
    }

    public Player(String mPosition, String mTeamName) {
        super(mPosition, mTeamName);
    }

    public HashMap<Integer, HashMap<String,String>> getSchedule() {
        return schedule;
    }

}
