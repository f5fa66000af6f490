/*
 * Holds the identity, roster state and statistics of a player as read from server JSON, where the
 * snake_case field names serve as the JSON keys for a default Gson. Most getters return fields as
 * set, while getStats creates an empty Stats on first use and getFeederQueryHash builds and caches
 * a one-entry map. getPlayerDetail fetches the full record for this player's id from the players
 * endpoint and parses it into a Player. Instances are Serializable, so every non-transient field
 * type held here must be serializable too.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * This class represents key data common to both "real" and Fantasy Players.
 */
public abstract class BasePlayer implements Serializable {

    private String id;
    private String first_name;
    private String last_name;
    private String position;
    /**
     * isStarting and isLocked unbox these, so they must not be null when those methods are called.
     */
    private Boolean locked = false;
    private Boolean starting = false;
    private String feeder_list;
    private String team_name;
    private String team_id;
    private String owner_name;
    private Stats stats;

    private List<Stats> weekly_stats = new ArrayList<>();
    private Stats last_season_stats;
    private Stats season_stats;
    private List<Stats> weekly_projections = new ArrayList<>();
    private Stats season_projection;
    private Stats weekly_projection;
    private int bye_week;
    private String twitter_handle;

    /**
     * Built by getFeederQueryHash on first use and never rebuilt once set.
     */
    private HashMap<String, List<String>> feederQueryHash;

    public BasePlayer(){}

    /**
     * Copies references, so the Stats objects are shared with the source rather than duplicated;
     * team_id, owner_name, bye_week, twitter_handle and the feeder map are not copied, and the two
     * weekly lists keep their new empty defaults.
     */
    public BasePlayer(BasePlayer another) {
        id = another.id;
        first_name = another.first_name;
        last_name = another.last_name;
        position = another.position;
        locked = another.locked;
        starting = another.starting;
        feeder_list = another.feeder_list;
        team_name = another.team_name;
        stats = another.stats;
        season_stats = another.season_stats;
        last_season_stats = another.last_season_stats;
        season_projection = another.season_projection;
        weekly_projection = another.weekly_projection;
    }

    public BasePlayer(String mPosition, String mTeamName) {
        position = mPosition;
        team_name = mTeamName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getPosition() {
        return position;
    }

    public String getFeederList() {
        return feeder_list;
    }

    public String getTeamName() {
        return team_name;
    }

    /**
     * Creates an empty Stats on first call so callers can read it without a null check; the same
     * object is kept and returned afterwards.
     */
    public Stats getStats(){
        if (stats == null) {
            stats = new Stats();
        }
        return stats;
    }

    public String getTeamId() { return team_id; }

    public String getOwnerName() {
        return owner_name;
    }

    public Stats getSeasonStats() { return season_stats; }

    public Stats getLastSeasonStats() { return last_season_stats; }

    public Stats getSeasonProjection() { return season_projection; }

    public Stats getWeeklyProjection() { return weekly_projection; }

    public List<Stats> getWeeklyProjections() { return weekly_projections; }

    public List<Stats> getWeeklyStats() { return weekly_stats; }

    public String getTwitterHandle() { return twitter_handle; }

    public int getByeWeek() { return bye_week; }

    public boolean isStarting(){
        return starting;
    }

    public boolean isLocked() {return locked; }

    public void setPosition(String pos){ position = pos; }

    public void setTeamId(String teamId) { team_id = teamId; }

    public void setOwnerName(String ownerName) { owner_name = ownerName; }

    /**
     * A player counts as empty when all four identity fields are null, as with an object built by
     * the no-argument constructor and never filled.
     */
    public boolean isEmpty(){
        return (id == null && first_name == null && last_name == null && team_name == null);
    }

    /**
     * Sends a GET for this player's id and returns null when no response body comes back; a JSON
     * reply without a "player" object becomes a ServerErrorException carrying its "error" string.
     */
    public Player getPlayerDetail(Context context) throws ServerErrorException {

        String URL;
        List<NameValuePair> request_params = new ArrayList<>();
        Player player = null;

        if (User.current(context) != null)
            request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
            // Runs whether or not a user is signed in; only the token parameter depends on the
            // check above.
            URL = Constants.API_URL + Constants.PLAYERS_URI + this.getId();

            String  playerJsonString = NetworkUtilities.SendHttpGet(URL, request_params);

            if (playerJsonString == null) {
                player = null;
            } else {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                if (parser.parse(playerJsonString).getAsJsonObject().get("player") == null) {
                    throw new ServerErrorException(parser.parse(playerJsonString).getAsJsonObject()
                            .get("error").getAsString());
                }
                else {
                    player = gson.fromJson(parser.parse(playerJsonString).getAsJsonObject().get("player"),
                            Player.class);
                }
            }
        return player;
    }

    /**
     * With both feeder_list and last_name set, returns a map from the feeder list to a one-element
     * list of the last name, e.g. {"a": ["Smith"]}; otherwise returns null while no map has been
     * built.
     */
    public HashMap<String, List<String>> getFeederQueryHash(){
        if (this.feeder_list != null && this.last_name != null && feederQueryHash == null){
            feederQueryHash = new HashMap<>();
            List<String> lastName = new ArrayList<>();
            lastName.add(last_name);
            feederQueryHash.put(feeder_list, lastName);
        }
        return feederQueryHash;
    }

    public String getTwitterHandleOrName(){
        if (this.twitter_handle == null || this.twitter_handle.isEmpty()) {
            return this.first_name + " " + this.last_name;
        }
        else{
            return "@" + this.twitter_handle;
        }
    }
}
