/*
 * Holds one player's stat line and turns it into display text and fantasy points. toString and
 * getPointsForStat read the stat fields by reflection, so a field's Java name is both its display
 * label and its lookup key. getTopThreeStats ranks the names from getGraphStatTypes by
 * getPointsForStat and keeps the first three.
 */
package com.evrabex.fantasyNFL.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Stats  implements Serializable {
    private double points;
    private double rush_yds;
    private double pass_yds;
    private double rec;
    private double rec_yds;
    private double td;
    private double week;
    private double tpc;
    private double fmb;
    /**
     * Maps the JSON key "int", which cannot be used as a Java field name.
     */
    @SerializedName("int")
    private double interceptions;

    /**
     * Created lazily, and getTopThreeStats reorders it in place, so the latest ranking persists
     * between calls.
     */
    private List<String> graphStatTypes;

    public Stats() {
    }
    public double getPoints() {
        return this.points;
    }
    public double getWeek() {
        return this.week;
    }
    public double getTD() {
        return this.td;
    }
    public double getRushYds() {
        return this.rush_yds;
    }
    public double getPassYds() {
        return this.pass_yds;
    }
    public double getRec() {
        return this.rec;
    }
    public double getRecYds() {
        return this.rec_yds;
    }

    /**
     * Builds a comma-separated summary of every positive stat except points and week. Values are
     * truncated to whole numbers and underscores become spaces, so rush_yds 85.7 gives "85 rush
     * yds", and interceptions is shortened to "int". Zero or negative stats are left out, so an
     * all-zero line yields "".
     */
    public String toString(){
        List<String> statsList = new ArrayList<String>();
        for (Field field : this.getClass().getDeclaredFields()) {
            if (!field.getName().equals("points") && !field.getName().equals("week")) {
                double value = 0;
                try {
                    // Only numeric stat fields contribute to the summary
                    Object fieldValue = field.get(this);
                    if (fieldValue instanceof Double) {
                        value = (Double) fieldValue;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (value > 0) {
                    String fieldName = field.getName().replace("_", " ");

                    statsList.add(String.valueOf((int) value) + " " + (fieldName.equals("interceptions") ? "int": fieldName));
                }
            }
        }
        return TextUtils.join(", ", statsList.toArray());
    }

    /**
     * Sorts in descending order with a stable sort, so tied stats keep their previous order.
     * Example: td 2 (14 pts), rec 5 (5), rush_yds 80 (16), rec_yds 0 and pass_yds 0 return
     * [rush_yds, td, rec]. The loop needs at least three names, and the default list has five.
     */
    public ArrayList<String> getTopThreeStats() {
        // Let's sort the graph types first by the points each type is worth.
        Collections.sort(getGraphStatTypes(), new Comparator<String>() {
            public int compare(String o1, String o2) {
                return getPointsForStat(o1) > getPointsForStat(o2) ? -1 : getPointsForStat(o1) < getPointsForStat(o2) ? 1 : 0;
            }
        });

        // for loop to our local array, get the top 3
        ArrayList<String> statsWithPoints = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            statsWithPoints.add(this.getGraphStatTypes().get(i));
        }
        return statsWithPoints;
    }

    /**
     * Converts a raw stat into fantasy points: td is multiplied by 7, rushing and receiving yards
     * are divided by 5, passing yards are divided by 20, and rec or any other field is multiplied
     * by 1. An unknown name is caught and scores 0.0, as does a zero value; pass_yds 250 gives
     * 12.5.
     */
    public Double getPointsForStat(String statType) {
        Field statField = null;
        double value = 0;
        String statName = "";
        try {
            statField = this.getClass().getDeclaredField(statType);
            if (statField != null) {
                value = (double)statField.get(this);
                statName = statField.getName();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (statField == null || value == 0) {
            return 0.0;
        }

        if (statName.equals("td")) {
            return value * 7.0;
        } else if (statName.equals("rec")) {
            return value * 1.0;
        } else if (statName.equals("rush_yds")) {
            return value / 5.0;
        } else if (statName.equals("rec_yds")) {
            return value / 5.0;
        } else if (statName.equals("pass_yds")) {
            return value / 20.0;
        } else {
            return value * 1.0;
        }
    }

    public List<String> getGraphStatTypes() {
        if (graphStatTypes == null) {
            graphStatTypes = Arrays.asList("td", "rec", "rush_yds", "rec_yds", "pass_yds");
        }
        return graphStatTypes;
    }
}
