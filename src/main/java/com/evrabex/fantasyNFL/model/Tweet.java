/*
 * Holds one tweet as returned by the server and formats it for display. getDateFormatter parses
 * created_at, and getHumanizedTimeDifference turns the tweet's age into a compact label such as
 * "5m" or "3d".
 */
package com.evrabex.fantasyNFL.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tweet implements Serializable {
    private String screen_name;
    private String profile_image_url;
    private String user_id;
    private String text;
    private String id_str;
    private String created_at;
    private String name;
    private String role;

    /**
     * Created once on first use and shared by every Tweet instance.
     */
    private static DateFormat dateFormat;

    public String getScreenName() {
        return screen_name;
    }

    /**
     * Replaces "_normal." with "_bigger." in the image URL to request the larger avatar size; a
     * null URL throws NullPointerException.
     */
    public String getProfileImageUrl() {
        return profile_image_url.replace("_normal.", "_bigger.");
    }
    public String getText() {
        return text;
    }
    public String getName() {
        return name;
    }
    public String getRole() {
        return role;
    }
    public String getIdStr() {
        return id_str;
    }
    public String getCreatedAt() { return created_at; }

    public static DateFormat getDateFormatter() {
        if (dateFormat == null) {
            // Expects weekday, month name, day, time, numeric zone offset and year, in English.
            dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
        }
        return (dateFormat);
    }

    /**
     * Returns null when created_at cannot be parsed, and "" when the time is now or in the future.
     * Each unit is whole and rounded down by long division, so 90,000 ms gives "1m" and
     * 200,000,000 ms gives "2d". Anything under one second shows "1s".
     */
    public static String getHumanizedTimeDifference(String created_at) {
        Date tweetDate = null;
        try {
            tweetDate = getDateFormatter().parse(created_at);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (tweetDate == null) {
            return null;
        }
        Date now = new Date();
        long differenceInMillisec = now.getTime() - tweetDate.getTime();
        if (differenceInMillisec <= 0) {
            return "";
        }

        final long SEC_TIME = 1000;
        final long MIN_TIME = SEC_TIME * 60;
        final long HOUR_TIME = MIN_TIME * 60;
        final long DAY_TIME = HOUR_TIME * 24;
        final long WEEK_TIME = DAY_TIME * 7;
        // A "month" here is four weeks, or 28 days; at that age or older the label switches to a
        // calendar date.
        final long MONTH_TIME = WEEK_TIME * 4;

        // Now that we have differenceInMillisec, let's make it into a human readable string
        if (differenceInMillisec < SEC_TIME) {
            return "1s";
        } else if (differenceInMillisec < MIN_TIME) {
            return (int)(Math.floor(differenceInMillisec / SEC_TIME)) + "s";
        } else if (differenceInMillisec < HOUR_TIME) {
            return (int)(Math.floor(differenceInMillisec / MIN_TIME)) + "m";
        } else if (differenceInMillisec < DAY_TIME) {
            return (int)(Math.floor(differenceInMillisec / HOUR_TIME)) + "h";
        } else if (differenceInMillisec < WEEK_TIME) {
            return (int)(Math.floor(differenceInMillisec / DAY_TIME)) + "d";
        } else if (differenceInMillisec < MONTH_TIME) {
            return (int)(Math.floor(differenceInMillisec / WEEK_TIME)) + "w";
        } else if (differenceInMillisec >= MONTH_TIME) {
            // Produces the day of month and the abbreviated month name, such as "05 Mar.", using
            // the default locale, unlike the English parser.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            String date = sdf.format(tweetDate);

            SimpleDateFormat daySdf = new SimpleDateFormat("dd");
            String dayOfMonth = daySdf.format(tweetDate);

            return dayOfMonth + " " + date + ".";
        }
        return "";
    }
}
