/*
 * Loads a user's profile, including each of their fantasy teams with its league name and rank.
 * fetchUserDetail appends the user id to the profile endpoint and authenticates with the signed-in
 * user's token. It then deserialises the "user" object with Gson into a ProfileUser.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ProfileUser extends User {
    private List<ProfileFantasyTeam> fantasy_teams;

    public List<ProfileFantasyTeam> getFantasyTeams() {
        return fantasy_teams;
    }

    /**
     * Returns null when nobody is signed in or the GET gives no response. The fetched profile is
     * neither saved nor made the current user.
     */
    public static ProfileUser fetchUserDetail(Context context, String user_id) throws JSONException, ServerErrorException {
        ProfileUser user = null;
        List<NameValuePair> request_params = new ArrayList<NameValuePair>();

        if (User.current(context) != null) {
            request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
            String user_detail_url = Constants.API_URL + Constants.USERS_PROFILE_URI + user_id;

            String userDetailResponse = NetworkUtilities.SendHttpGet(user_detail_url, request_params);

            if (userDetailResponse != null) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                JsonObject jsonObject = parser.parse(userDetailResponse).getAsJsonObject();

                // A missing "user" key means failure, and the body's "error" string is thrown as a
                // ServerErrorException.
                if (jsonObject.get("user") == null) {
                    throw new ServerErrorException(parser.parse(userDetailResponse).getAsJsonObject().get("error").getAsString());
                }
                user = gson.fromJson(jsonObject.get("user"), ProfileUser.class);

            }

        }
        return user;
    }

}
