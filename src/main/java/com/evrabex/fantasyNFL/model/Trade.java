/*
 * Represents a trade proposal between a trader and a tradee, and carries the three server actions
 * on it. create, accept and decline each POST the signed-in user's token to a league-scoped trades
 * URL. Each then writes the server's reply into FantasyLeague's store and persists it with
 * saveLeagues. create and decline expect a "trades" array that replaces the league's trade list,
 * while accept expects a whole "fantasy_league" that replaces the stored league.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Trade implements Serializable {
    private static final String TAG = "Trade";

    private String id;
    private String created_at;
    private String trader_id;
    private String tradee_id;
    private String trader_give_player_id;
    private String trader_receive_player_id;

    public String getId() {
        return id;
    }

    public String getTraderId() {
        return this.trader_id;
    }

    public String getTradeeId() {
        return this.tradee_id;
    }

    public String getTraderGivePlayerId() {
        return this.trader_give_player_id;
    }
    public String getTraderReceivePlayerId() {
        return this.trader_receive_player_id;
    }

    /**
     * Returns false when no user is signed in or the POST gives no response. It returns true once
     * the refreshed trade list is stored and saved.
     */
    public boolean decline(Context context, String fantasy_league_id) throws JSONException, ServerErrorException {
        boolean success = false;
        JSONObject request_params = new JSONObject();

        if (User.current(context) !=null) {
            request_params.put("token", User.current(context).getToken());

            // Built from the leagues path, the league id, the trades segment, this trade's id and
            // the decline action, in that order.
            String URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + fantasy_league_id + Constants.TRADES_URI + "/" + this.id + Constants.DECLINE_TRADE_URI;
            String declineTradeResponseString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (declineTradeResponseString != null) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // A missing "trades" key means failure: the body's "error" string becomes the
                // exception message and the cached league is left unchanged.
                if (parser.parse(declineTradeResponseString).getAsJsonObject().get("trades") == null) {
                    throw new ServerErrorException(parser.parse(declineTradeResponseString).getAsJsonObject().get("error").getAsString());
                }
                ArrayList<Trade> trades = new ArrayList<>();
                for (JsonElement tradeObj : parser.parse(declineTradeResponseString).getAsJsonObject().get("trades").getAsJsonArray()) {
                    Trade trade = gson.fromJson(tradeObj, Trade.class);
                    trades.add(trade);
                }

                // The list replaces the league's trades before saveLeagues runs, so the saved copy
                // reflects this decline.
                FantasyLeague.setTrades(context, fantasy_league_id, trades);
                FantasyLeague.saveLeagues(context);
                success = true;
            }
        }
        return success;
    }

    /**
     * Follows the same contract as decline, but on success it replaces the entire cached league
     * with the returned one, not only its trade list.
     */
    public boolean accept(Context context, String fantasy_league_id) throws JSONException, ServerErrorException {
        boolean success = false;
        JSONObject request_params = new JSONObject();

        if (User.current(context) !=null) {
            request_params.put("token", User.current(context).getToken());

            String URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + fantasy_league_id + Constants.TRADES_URI + "/" + this.id + Constants.ACCEPT_TRADE_URI;
            String acceptTradeResponseString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (acceptTradeResponseString != null) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // Here the success key is "fantasy_league"; without it the "error" string is
                // thrown and nothing is stored.
                if (parser.parse(acceptTradeResponseString).getAsJsonObject().get("fantasy_league") == null) {
                    throw new ServerErrorException(parser.parse(acceptTradeResponseString).getAsJsonObject().get("error").getAsString());
                }
                FantasyLeague league = gson.fromJson(parser.parse(acceptTradeResponseString).getAsJsonObject().get("fantasy_league"), FantasyLeague.class);

                FantasyLeague.setLeague(context, league);
                FantasyLeague.saveLeagues(context);
                success = true;
            }
        }
        return success;
    }

    /**
     * Proposes a trade in which the trader gives trader_give_player_id and receives
     * trader_receive_player_id from the tradee. Returns false when no user is signed in or no
     * response arrives. On success the league's trades are replaced by the returned list and
     * saved.
     */
    public static boolean create(Context context, String fantasy_league_id,
                                 String trader_id, String tradee_id,
                                 String trader_receive_player_id, String trader_give_player_id) throws JSONException, ServerErrorException {

        boolean success;
        JSONObject request_params = new JSONObject();

        if (User.current(context) !=null) {
            request_params.put("token", User.current(context).getToken());
            request_params.put("trader_id", trader_id);
            request_params.put("tradee_id", tradee_id);
            request_params.put("trader_receive_player_id", trader_receive_player_id);
            request_params.put("trader_give_player_id", trader_give_player_id);

            // No trade id appears in this URL, because the POST goes to the league's trades
            // collection itself.
            String URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + fantasy_league_id +
                    Constants.TRADES_URI;

            String createTradeResponseString = NetworkUtilities.SendHttpPost(URL, request_params);

            if (createTradeResponseString == null) {
                success = false;
            } else {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                if (parser.parse(createTradeResponseString).getAsJsonObject().get("trades") == null) {
                    throw new ServerErrorException(parser.parse(createTradeResponseString).getAsJsonObject().get("error").getAsString());
                }
                ArrayList<Trade> trades = new ArrayList<>();
                for (JsonElement tradeObj : parser.parse(createTradeResponseString).getAsJsonObject().get("trades").getAsJsonArray()) {
                    Trade trade = gson.fromJson(tradeObj, Trade.class);
                    trades.add(trade);
                }

                FantasyLeague.setTrades(context, fantasy_league_id, trades);
                FantasyLeague.saveLeagues(context);
                success = true;
            }
        } else {
            success = false;
        }

        return success;
    }

}
