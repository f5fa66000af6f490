/*
 * Models one head-to-head fantasy matchup in a league week, with home and away teams, scores,
 * winner and a status string read through the Status enum. getPlayersWithStats fetches the game
 * from the server, turns each side's stat array into player objects keyed by that side's owner
 * name, and writes the refreshed game back into the stored league before saving all leagues. The
 * league and both teams of this game must be resolvable through FantasyLeague before any request
 * is sent.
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FantasyGame implements Serializable {

    private String id;
    private String fantasy_league_id;
    private String home_team_id;
    private String home_team_desc;
    private String away_team_id;
    private String away_team_desc;
    private int week;
    private boolean is_playoff;
    private String game_desc;
    private int final_place;
    private String status;
    private int home_team_score;
    private int away_team_score;
    private String winner_id;

    public String getId() { return id; }

    public String getHomeTeamId() { return home_team_id; }

    public String getAwayTeamId() { return away_team_id; }

    public Status getStatus() { return Status.fromString(status); }

    public String getGameDesc() { return game_desc; }

    public String getHomeTeamDesc() { return home_team_desc; }

    public String getAwayTeamDesc() { return away_team_desc; }

    public int getFinalPlace() { return final_place; }

    public boolean isPlayoff() { return is_playoff; }

    public String getWinnerId() { return winner_id; }

    public int getHomeTeamScore() { return  home_team_score; }

    public int getAwayTeamScore() { return away_team_score; }

    public String getFantasyLeagueId() { return fantasy_league_id; }

    public int getWeek() { return week; }

    public boolean isPending() { return Status.fromString(this.status) == Status.PENDING; }

    public boolean isOngoing() { return Status.fromString(this.status) == Status.ONGOING; }

    public boolean isFinal() { return Status.fromString(this.status) == Status.FINAL; }

    /**
     * Returns null when no user is signed in or the request yields no body, and throws
     * ServerErrorException when the reply lacks "fantasy_game". The two owner names become the
     * Hashtable keys, so they must be non-null, and if both owners share a name the away list
     * replaces the home list.
     */
    public Hashtable<String, List<BasePlayer>> getPlayersWithStats(Context context) throws JSONException, ServerErrorException {
        String URL;
        String fantasyGameJsonString;
        Hashtable<String, List<BasePlayer>> h;

        String leagueId = this.fantasy_league_id;
        String gameId = this.id;
        // Resolved before the network call, so a league or team that cannot be found fails here
        // without contacting the server.
        String homeTeamName = FantasyLeague.find(context, leagueId).getHomeTeamOfGame(gameId).getUser().getName();
        String awayTeamName = FantasyLeague.find(context, leagueId).getAwayTeamOfGame(gameId).getUser().getName();

        List<NameValuePair> request_params = new ArrayList<>();

        if (User.current(context) != null)
            request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
        else
            return null;
        URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + leagueId + Constants.FANTASY_GAMES_URI + gameId;

        fantasyGameJsonString = NetworkUtilities.SendHttpGet(URL, request_params);

        if (fantasyGameJsonString == null)
            return null;
        else {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(fantasyGameJsonString).getAsJsonObject();
            if (jsonObject.get("fantasy_game") == null)
                throw new ServerErrorException(jsonObject.get("error").getAsString());
            List<BasePlayer> homePlayers = new ArrayList<BasePlayer>();
            // Each element is read as a SpecialPlayer; a missing or non-array "home_team_stats"
            // throws instead of giving an empty list, and the same holds for the away side below.
            JsonArray homeTeamStats = jsonObject.get("fantasy_game").getAsJsonObject().get("home_team_stats").getAsJsonArray();
            Iterator<JsonElement> i = homeTeamStats.iterator();
            while (i.hasNext()) {
                JsonElement modelJson = i.next();
                SpecialPlayer player = gson.fromJson(modelJson, SpecialPlayer.class);
                homePlayers.add(player);
            }

            List<BasePlayer> awayPlayers = new ArrayList<BasePlayer>();
            JsonArray awayTeamStats = jsonObject.get("fantasy_game").getAsJsonObject().get("away_team_stats").getAsJsonArray();
            i = awayTeamStats.iterator();
            while (i.hasNext()) {
                JsonElement modelJson = i.next();
                SpecialPlayer player = gson.fromJson(modelJson, SpecialPlayer.class);
                awayPlayers.add(player);
            }

            // The same fantasy_game object is read a second time as a FantasyGame to refresh the
            // stored copy.
            FantasyGame game = gson.fromJson(jsonObject.get("fantasy_game"), FantasyGame.class);
            if (game != null) {
                // Takes the league id from this instance so the stored copy stays linked to its
                // league whatever the reply holds.
                game.fantasy_league_id = leagueId;
                FantasyLeague.setGame(context, leagueId, game);
            }

            h = new Hashtable<String, List<BasePlayer>>();
            h.put(homeTeamName, homePlayers);
            h.put(awayTeamName, awayPlayers);
            if (h != null && homeTeamStats != null && awayTeamStats != null){
                // Persists the leagues after the refreshed game has been put into them.
                FantasyLeague.saveLeagues(context);
                return h;
            }
            else {throw new ServerErrorException(parser.parse(fantasyGameJsonString).getAsJsonObject()
                    .get("error").getAsString());}
        }
    }


    public enum Status{
        PENDING, ONGOING, FINAL, NOVALUE;
        /**
         * Matches case-insensitively with the English locale; null or unrecognised strings throw
         * inside the try and come back as NOVALUE.
         */
        public static Status fromString(String string){
            try {
                return Status.valueOf(string.toUpperCase(Locale.ENGLISH));
            } catch (Exception e) {
                return NOVALUE;
            }
        }
    }

}
