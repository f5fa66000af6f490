/*
 * Models the signed-in account and keeps it as a process-wide session. current() lazily restores
 * the user from internal storage into the static currentUser. sign_in, create and setAward all
 * pass the server's "user" object through save, which registers the device for Parse push, sets
 * currentUser and writes it back to storage. clear ends the session by dropping the cache, the
 * stored object and the shared preferences. Award converts the server's award strings into enum
 * values.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;
import android.provider.Settings;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.InternalStorageHelper;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseInstallation;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private static final String KEY = "USER";
    private static final String TAG = "User";
    /**
     * A static session cache shared by every caller; null means the user is not yet loaded or is
     * signed out. Leader, ProfileUser and Trade read the token through current().
     */
    public static User currentUser;

    private String id = null;
    private String name = null;
    private String email = null;
    private String token = null;
    /**
     * Raw award names from the server, which getCurrentAward and getAwards convert with
     * Award.fromString.
     */
    private String current_award;
    private List<String> awards;

    public enum Award {
        WATERBOY,
        CHEERLEADER,
        VENDOR,
        SCALPER,
        TRAINER,
        BALL_BOY,
        CHICKEN,
        DRAGON,
        FOOTBALL,
        REFEREE,
        STREAKER,
        INTERN,
        SCOUT,
        ANALYST,
        ASSISTANT_COACH,
        BEER_HAT_GUY,
        CAMERAMAN,
        FAN_GIRL,
        FAN_GUY,
        HEAD_COACH,
        LINESMAN,
        PIZZA_GUY,
        SIDELINE_REPORTER,
        VETERAN_COACH,
        /**
         * The fallback for any string that does not name another constant.
         */
        NOVALUE;

        /**
         * Uppercases with the English locale, so "fan_girl" matches FAN_GIRL whatever the device
         * locale. An unknown name, spaces instead of underscores, or null all reach the catch and
         * give NOVALUE.
         */
        public static Award fromString(String string) {
            try {
                return valueOf(string.toUpperCase(Locale.ENGLISH));
            } catch (Exception ex) {
                return NOVALUE;
            }
        }
    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getEmail() {
        return email;
    }
    public String getToken() {
        return token;
    }
    public Award getCurrentAward() {
        return Award.fromString(current_award);
    }
    /**
     * Never returns null: missing awards give an empty list, and unknown names become NOVALUE
     * entries instead of being dropped.
     */
    public List<Award> getAwards() {
        List<Award> enumAwards = new ArrayList<Award>();

        if (awards != null) {
            for (String award : awards) {
                enumAwards.add(Award.fromString(award));
            }
        }

        return enumAwards;
    }

    public Boolean isAwardKnown(Award award) {
        return award == Award.NOVALUE ? Boolean.FALSE : Boolean.TRUE;
    }

    public void setId (String nId) {
        this.id = nId;
    }
    public void setName (String nName) {
        this.name = nName;
    }
    public void setEmail (String nEmail) {
        this.email = nEmail;
    }
    public void setToken (String nToken) {
        this.token = nToken;
    }

    public User() {
    }

    public User(String nId, String nName, String nEmail, String nToken) {
        this.id = nId;
        this.name = nName;
        this.email = nEmail;
        this.token = nToken;
    }

    /**
     * Reads the object stored under KEY only while the cache is null. A read that throws is
     * printed and leaves the cache null, so the next call tries again.
     */
    public static User current(Context context) {
        if (currentUser == null) {
            try {
                currentUser = (User)InternalStorageHelper.readObject(context, KEY);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return currentUser;
    }
    /**
     * Clears memory first, then the stored object and all shared preferences, so a later current()
     * reads from the cleared storage.
     */
    public static void clear(Context context) {
        currentUser = null;
        InternalStorageHelper.clearData(context, KEY);
        SharedPreferencesHelper.clearData(context);
    }

    /**
     * Signs up by POSTing {"user": {password, email, name}} and returns null if no response
     * arrives. A body without "user" makes Gson return null, and the "error" string is thrown
     * instead. On success the new user becomes the current session.
     */
    public static User create(Context context, String email, String name, String password) throws JSONException, ServerErrorException {
        User user = null;
        JSONObject jsonRequestObj = new JSONObject();
        JSONObject userJsonObj = new JSONObject();

        userJsonObj.put("password",password);
        userJsonObj.put("email",email);
        userJsonObj.put("name",name);
        jsonRequestObj.put("user",userJsonObj);

        String sign_up_url = Constants.API_URL + Constants.SIGN_UP_URI;

        String userJsonString = NetworkUtilities.SendHttpPost(sign_up_url, jsonRequestObj);

        if (userJsonString == null) {
            user = null;
        } else {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();

            user = gson.fromJson(parser.parse(userJsonString).getAsJsonObject().get("user"), User.class);

            if (user == null) {
                throw new ServerErrorException(parser.parse(userJsonString).getAsJsonObject().get("error").getAsString());
            }
            user.save(context);
        }

        return user;
    }

    /**
     * Follows the same flow as create without the name, against the sign-in endpoint; the returned
     * user, with its token, replaces the current session.
     */
    public static User sign_in(Context context, String email, String password) throws JSONException, ServerErrorException {
        User user = null;
        JSONObject jsonRequestObj = new JSONObject();
        JSONObject userJsonObj = new JSONObject();

        userJsonObj.put("password",password);
        userJsonObj.put("email",email);
        jsonRequestObj.put("user",userJsonObj);

        String sign_in_url = Constants.API_URL + Constants.SIGN_IN_URI;

        String userJsonString = NetworkUtilities.SendHttpPost(sign_in_url, jsonRequestObj);

        if (userJsonString == null) {
            user = null;
        } else {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();

            user = gson.fromJson(parser.parse(userJsonString).getAsJsonObject().get("user"), User.class);

            if (user == null) {
                throw new ServerErrorException(parser.parse(userJsonString).getAsJsonObject().get("error").getAsString());
            }
            user.save(context);
        }

        return user;
    }

    /**
     * Push registration uses this user's id. currentUser is set before the write, so the session
     * is live in memory even when writing to storage throws.
     */
    public void save (Context context) {
        registerForPushNotifications(context);
        currentUser = this;
        try {
            InternalStorageHelper.writeObject(context, KEY, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Tags this device's Parse installation with the user id and ANDROID_ID and saves it
     * asynchronously, so the call does not wait on the network.
     */
    public void registerForPushNotifications (Context context) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user_id", this.getId());
        String userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        installation.put("AndroidID", userId);
        installation.saveInBackground();
    }

    /**
     * Sends the award name, lowercased, with this user's token. Returns null without sending when
     * either is null, and null when no response comes back. The returned user is a new object
     * saved as the current user, while this instance is left unchanged.
     */
    public User setAward(Context context, String award) throws JSONException, ServerErrorException {
        User user = null;
        JSONObject request_params = new JSONObject();

        if (this.getToken() != null && award != null) {
            request_params.put("token", this.getToken());
            request_params.put("award", award.toLowerCase(Locale.ENGLISH));
            String URL = Constants.API_URL + Constants.AWARD_URI;
            String userJsonString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (userJsonString != null) {

                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                user = gson.fromJson(parser.parse(userJsonString).getAsJsonObject().get("user"), User.class);

                if (user == null) {
                    throw new ServerErrorException(parser.parse(userJsonString).getAsJsonObject().get("error").getAsString());
                }
                user.save(context);
            }
        }

        return user;
    }

    /**
     * Requests a password reset for the given email and returns the server's "success" value as a
     * string. It returns null when there is no response, and throws the "error" message when
     * "success" is missing.
     */
    public static String forgotPassword(Context context, String email) throws JSONException, ServerErrorException {
        String result = null;
        JSONObject jsonRequestObj = new JSONObject();
        JSONObject userJsonObj = new JSONObject();

        userJsonObj.put("email",email);
        jsonRequestObj.put("user",userJsonObj);

        String password_reset_url = Constants.API_URL + Constants.RESET_PASSWORD_URI;

        String forgotPasswordResponse = NetworkUtilities.SendHttpPost(password_reset_url, jsonRequestObj);

        if (forgotPasswordResponse == null) {
            result = null;
        } else {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(forgotPasswordResponse).getAsJsonObject();
            if (jsonObject == null || jsonObject.get("success") == null) {
              throw new ServerErrorException(parser.parse(forgotPasswordResponse).getAsJsonObject().get("error").getAsString());
            }
            result = jsonObject.get("success").getAsString();
        }

        return result;
    }

}
