/*
 * Fetches the leaderboard for the signed-in user and maps each entry into a Leader with Gson,
 * which fills the private fields from JSON keys of the same names. getLeaderList sends the stored
 * user's token in a GET to the leaders endpoint. It then either returns the parsed entries or
 * raises the server's error message.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class Leader {
    private String league_id;
    private String team_id;
    private String league_name;
    private int rank;
    private double score;
    private User user;

    public String getLeagueId () {
        return this.league_id;
    }

    public String getTeamId () {
        return this.team_id;
    }

    public String getLeagueName () {
        return this.league_name;
    }

    public int getRank () {
        return this.rank;
    }

    public double getScore () {
        return this.score;
    }

    public User getUser () {
        return this.user;
    }

    /**
     * Returns null when nobody is signed in or when the GET yields no response. It returns an
     * empty list when the "leaders" array is empty, and otherwise one Leader per array element in
     * the order the server sent them.
     */
    public static List<Leader> getLeaderList(Context context) throws JSONException, ServerErrorException {
        List<Leader> leaderList = null;
        List<NameValuePair> request_params = new ArrayList<NameValuePair>();

        if (User.current(context) != null) {
            request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
            String leader_list_url = Constants.API_URL + Constants.LEADERS_URI;

            String leaderListResponse = NetworkUtilities.SendHttpGet(leader_list_url, request_params);

            if (leaderListResponse != null) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                JsonObject jsonObject = parser.parse(leaderListResponse).getAsJsonObject();

                // A body without "leaders" is treated as a failure, and its "error" string becomes
                // the ServerErrorException message.
                if (jsonObject.get("leaders") == null){
                    throw new ServerErrorException(parser.parse(leaderListResponse).getAsJsonObject().get("error").getAsString());
                }

                leaderList =  new ArrayList<Leader>();
                for (JsonElement leaderObject: jsonObject.get("leaders").getAsJsonArray()) {
                    Leader leader = gson.fromJson(leaderObject.getAsJsonObject(), Leader.class);
                    leaderList.add(leader);
                }

            }
        }

        return leaderList;
    }
}
