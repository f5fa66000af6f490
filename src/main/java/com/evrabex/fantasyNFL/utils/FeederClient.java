package com.evrabex.fantasyNFL.utils;

import android.text.TextUtils;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.model.Tweet;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the news feed: GET {API_URL}/api/v1/feed. query[0] maps feeder lists to players' last
 * names; every last name goes into feeder_list, comma-joined. Later entries are paging bounds,
 * sent as they are: {"end_id": [id]} (tweets newer than id) or {"start_id": [id]} (older than id).
 * The answer is {"tweets": [...]}, newest first.
 */
public class FeederClient {

    public static final String FEED_URI = "/api/v1/feed";

    public static List<Tweet> getTweets(List<HashMap<String, List<String>>> query) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        List<String> names = new ArrayList<String>();
        for (List<String> lastNames : query.get(0).values()) {
            names.addAll(lastNames);
        }
        params.add(new BasicNameValuePair("feeder_list", TextUtils.join(",", names)));

        for (int i = 1; i < query.size(); i++) {
            for (String key : query.get(i).keySet()) {
                params.add(new BasicNameValuePair(key, TextUtils.join(",", query.get(i).get(key))));
            }
        }

        String feedJsonString = NetworkUtilities.SendHttpGet(Constants.API_URL + FEED_URI, params);

        List<Tweet> tweets = new ArrayList<Tweet>();
        if (feedJsonString != null) {
            Feed feed = new Gson().fromJson(feedJsonString, Feed.class);
            if (feed != null && feed.tweets != null) {
                tweets.addAll(feed.tweets);
            }
        }
        return tweets;
    }

    private static class Feed {
        private List<Tweet> tweets;
    }
}
