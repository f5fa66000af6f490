package com.evrabex.fantasyNFL.model;

import java.io.Serializable;

/**
 * A roster slot of a league: the position's name and how many players the league starts there.
 * Read by Gson from the league's "positions".
 */
public class Position implements Serializable {
    private String name;
    private int number;

    public Position(String name, int number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }
}
