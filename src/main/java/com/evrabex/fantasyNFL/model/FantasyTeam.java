/*
 * Models one owner's team in a fantasy league, with its record, rank, points and roster, as read
 * from server JSON. The drafting, add/drop and lineup calls post the current user's token to paths
 * built from the league and team ids, then push the team, league, free-agent or draft data that
 * comes back into the stored leagues through FantasyLeague and save them. getTeam fetches a team
 * by ids without touching stored data. The other methods derive views of the roster: a standings
 * string, a feeder-list query map, position counts and a starters-first ordering.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyTeam implements Serializable {

    private String id;
    private User user;
    /**
     * Roster in the server's order; FantasyDraft treats index i-1 as this team's round-i pick.
     */
    private List<Player> players = new ArrayList<>();
    private String fantasy_league_id;
    private int wins;
    private int losses;
    private int ties;
    private int rank;
    private int total_points;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public String getFantasyLeagueId() {
        return fantasy_league_id;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getTies() {
        return ties;
    }

    public int getTotalPoints() {
        return total_points;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Wins, losses and ties joined by dashes, e.g. 5 wins, 3 losses and 1 tie give "5-3-1".
     */
    public String getStandingsText() {
        return getWins() + "-" + getLosses() + "-" + getTies();
    }

    public void setPlayers(List<Player> mPlayers){
        this.players = mPlayers;
    }

    /**
     * Groups last names by feeder list: Smith on list a, Jones on a and Brown on b give {a:
     * [Smith, Jones], b: [Brown]}. A new map is built on every call, unlike the cached
     * single-player map in BasePlayer.
     */
    public HashMap<String, List<String>> getFeederQueryHash(){
        HashMap<String, List<String>> query = new HashMap<>();
        for (Player player : this.getPlayers()) {
            if (!query.containsKey(player.getFeederList())) {
                List<String> playerLastNames = new ArrayList<>();
                playerLastNames.add(player.getLastName());
                query.put(player.getFeederList(), playerLastNames);
            }
            else {
                List<String> playerLastNames = query.get(player.getFeederList());
                playerLastNames.add(player.getLastName());
            }
        }
        return query;
    }

    /**
     * Counts exact, case-sensitive matches; every player must have a non-null position.
     */
    public int getNumberOfPlayersAtPosition(String position) {
        int count = 0;
        for (Player player : this.players) {
            if (player.getPosition().equals(position)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Returns true once a draft reply is fully applied and false when there is no user, no
     * response body, or missing parts of the reply; unlike the other calls here it never throws
     * ServerErrorException.
     */
    public boolean draft_player(Context context, String player_id) throws JSONException {

        String URL;
        JSONObject request_params = new JSONObject();
        boolean drafted;

        if (User.current(context) != null) {
            request_params.put("token", User.current(context).getToken());
            request_params.put("player_id", player_id);

            URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + fantasy_league_id + Constants.FANTASY_TEAMS_URI + "/" + id + Constants.DRAFT_URI;

            String draftResponseString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (draftResponseString == null) {
                drafted = false;
            } else {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                JsonObject jsonObject = parser.parse(draftResponseString).getAsJsonObject();

                // Gson gives null for an absent key, so this is non-null only when the reply
                // carries a whole league, which replaces the stored one and ends the call.
                FantasyLeague new_league = gson.fromJson(jsonObject.get("fantasy_league"), FantasyLeague.class);

                if (new_league != null) {
                    FantasyLeague.setLeague(context, new_league);
                    FantasyLeague.saveLeagues(context);
                    drafted = true;
                    return drafted;
                }

                FantasyTeam team = gson.fromJson(jsonObject.get("fantasy_team"), FantasyTeam.class);
                if (team != null) {
                    // The team is stored before free agents and draft are checked, so a reply
                    // missing either still leaves the new team in memory, unsaved, while the
                    // method returns false.
                    FantasyLeague.set_team(context, team);

                    ArrayList<Player> free_agents = new ArrayList<>();
                    // A cast rather than getAsJsonArray, so an absent key yields null and leads to
                    // the false branch.
                    JsonArray free_agents_response = (JsonArray) jsonObject.get("free_agents");
                    if (free_agents_response != null) {

                        for (JsonElement modelJson : free_agents_response) {
                            Player player = gson.fromJson(modelJson, Player.class);
                            free_agents.add(player);
                        }

                        FantasyLeague.set_free_agents(context, this.fantasy_league_id, free_agents);

                        FantasyDraft draft = gson.fromJson(jsonObject.get("fantasy_draft"), FantasyDraft.class);
                        if (draft != null) {
                            // Leagues are saved only on this path and on the whole-league path
                            // above.
                            FantasyLeague.set_draft(context, this.fantasy_league_id, draft);
                            FantasyLeague.saveLeagues(context);
                            drafted = true;
                            return drafted;
                        } else {
                            drafted = false;
                        }
                    } else {
                        drafted = false;
                    }
                } else {
                    drafted = false;
                }
            }
        } else {
            drafted = false;
        }
    return drafted;
    }

    /**
     * Both "fantasy_team" and "free_agents" must be present in the reply, else its "error" text is
     * thrown as ServerErrorException. Returns null when no user is signed in or no response body
     * arrives.
     */
    public FantasyTeam dropAddPlayers(Context context, String dropPlayerId, String addPlayerId) throws JSONException, ServerErrorException {
        String URL;
        JSONObject request_params = new JSONObject();
        FantasyTeam team;

        if (User.current(context) != null) {
            request_params.put("token", User.current(context).getToken());
            request_params.put("drop_player_id", dropPlayerId);
            request_params.put("add_player_id", addPlayerId);
            URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + fantasy_league_id + Constants.FANTASY_TEAMS_URI + "/" + id + Constants.ADD_DROP_URI;

            String addDropResponseString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (addDropResponseString == null) {
                team = null;
            } else {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                if (parser.parse(addDropResponseString).getAsJsonObject().get("fantasy_team") == null
                        || parser.parse(addDropResponseString).getAsJsonObject().get("free_agents") == null) {
                    throw new ServerErrorException(parser.parse(addDropResponseString).getAsJsonObject()
                            .get("error").getAsString());
                }
                else {
                    team = gson.fromJson(parser.parse(addDropResponseString).getAsJsonObject().get("fantasy_team"),
                            FantasyTeam.class);
                    FantasyLeague.set_team(context, team);

                    ArrayList<Player> free_agents = new ArrayList<>();
                    JsonArray json_array = parser.parse(addDropResponseString).getAsJsonObject().get("free_agents").getAsJsonArray();
                    for (JsonElement modelJson : json_array) {
                        Player player = gson.fromJson(modelJson, Player.class);
                        free_agents.add(player);
                    }
                    // Uses the league id from the returned team, not this instance's.
                    FantasyLeague.set_free_agents(context, team.getFantasyLeagueId(), free_agents);
                    FantasyLeague.saveLeagues(context);
                }
            }
        } else {
            team = null;
        }

        return team;
    }

    /**
     * A null id is left out of the request body, so the body can carry either id, both or neither.
     * Returns null with no user or no response body; a reply without "fantasy_team" throws
     * ServerErrorException.
     */
    public FantasyTeam editLineup(Context context, String benchPlayerId, String addPlayerId) throws JSONException, ServerErrorException {
        FantasyTeam team = null;
        String URL;
        JSONObject request_params = new JSONObject();

        if (User.current(context) != null) {
            request_params.put("token", User.current(context).getToken());
            if (benchPlayerId != null)
                request_params.put("bench_player_id", benchPlayerId);
            if (addPlayerId != null)
                request_params.put("add_player_id", addPlayerId);
            URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + fantasy_league_id + Constants.FANTASY_TEAMS_URI + "/" + id + Constants.EDIT_LINEUP_URI;

            String editLineupResponseString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (editLineupResponseString != null) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                if (parser.parse(editLineupResponseString).getAsJsonObject().get("fantasy_team") == null) {
                    throw new ServerErrorException(parser.parse(editLineupResponseString).getAsJsonObject()
                            .get("error").getAsString());
                }
                else {
                    team = gson.fromJson(parser.parse(editLineupResponseString).getAsJsonObject().get("fantasy_team"),
                            FantasyTeam.class);
                    FantasyLeague.set_team(context, team);
                    FantasyLeague.saveLeagues(context);
                }
            }
        }
        return team;
    }

    /**
     * Leaves stored leagues untouched; the request is sent even with no signed-in user, just
     * without a token. A null body gives null and a reply without "fantasy_team" throws
     * ServerErrorException.
     */
    public static FantasyTeam getTeam(String leagueId, String teamId, Context context) throws ServerErrorException, JSONException {
        String URL;
        String teamJsonString;
        List<NameValuePair> request_params = new ArrayList<>();
        FantasyTeam team;

        if (User.current(context) != null)
            request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
        URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + leagueId + Constants.FANTASY_TEAMS_URI + "/" + teamId;

        teamJsonString = NetworkUtilities.SendHttpGet(URL, request_params);

        if (teamJsonString == null) {
            team = null;
        } else {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();

            if (parser.parse(teamJsonString).getAsJsonObject().get("fantasy_team") == null) {
                throw new ServerErrorException(parser.parse(teamJsonString).getAsJsonObject()
                        .get("error").getAsString());
            }
            else {
                team = gson.fromJson(parser.parse(teamJsonString).getAsJsonObject().get("fantasy_team"),
                        FantasyTeam.class);
            }

        }
        return team;
    }

    /**
     * Fills fixed starter slots, two QB, two RB, four WR and two TE, each with the first remaining
     * starter of that position, then appends every unplaced player in original order. Example:
     * [QB1, RB1, RB2, RB3, benched WR1] gives QB1, RB1, RB2, RB3, WR1, with RB3 coming from the
     * tail because only two RB slots exist.
     */
    public List<Player> getTransactionRoster() {

        // Works on a copy so removing placed players leaves the team's own list intact.
        List<Player> tempPlayers = new ArrayList<>(this.getPlayers());
        List<Player> roster = new ArrayList<>();

        List<Position> positions = new ArrayList<>();
        positions.add(new Position("QB", 2));
        positions.add(new Position("RB", 2));
        positions.add(new Position("WR", 4));
        positions.add(new Position("TE", 2));

        for (Position position : positions) {

            for (int i = 0; i < position.getNumber(); i++) {

                // A fresh Player marks "not found": if no starter matches it stays in place, and
                // the isEmpty check below decides whether the slot got a real player.
                Player temp_player = new Player();

                for (Player player : tempPlayers) {
                    if (player.getPosition().equals(position.getName()) && player.isStarting()) {
                        temp_player = player;
                        break;
                    }
                }
                if (!temp_player.isEmpty()) {
                    roster.add(temp_player);
                    // Removing the placed player lets the next slot of the same position find the
                    // next starter.
                    tempPlayers.remove(temp_player);
                }
            }
        }

        // check for any remaining players on the roster, load it onto the end

        for (Player player : tempPlayers) {
                roster.add(player);
        }
        return roster;
    }

}
