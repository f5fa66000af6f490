/*
 * A player variant whose schedule is a flat map of string keys to string values.
 */
package com.evrabex.fantasyNFL.model;

import java.util.HashMap;

public class SpecialPlayer extends BasePlayer {
    private HashMap<String, String> schedule;

    public HashMap<String, String> getSchedule() {
        return schedule;
    }
}
