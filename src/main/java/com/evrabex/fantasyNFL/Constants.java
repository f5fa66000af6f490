/*
 * Shared string constants for the app: the server base address, request paths, request parameter
 * names, message keys and info links. Paths that start with "/api/v1" are complete paths to append
 * to API_URL, while shorter ones such as "/draft", "/trades" or "/accept" have no such prefix and
 * only form a full path once they are appended to another path.
 */
package com.evrabex.fantasyNFL;

public class Constants {

    // default end points
    public static final String BASE_APP_URL = "https://api.sportsapp.example";
    // the setting fantasynfl.api.url points the app at another server (the stand-in on this machine)
    public static final String API_URL = System.getProperty("fantasynfl.api.url", BASE_APP_URL);

    // app
    public static final String APP_NAME = "FantasyNFL";
    /**
     * Matches the package declared at the top of this file.
     */
    public static final String APP_PACKAGE = "com.evrabex.fantasyNFL";

    // google
    public static final String GOOGLE_ANALYTICS = "UA-XXXXXXXX-X";

    // endpoints
    public static final String SIGN_UP_URI = "/api/v1/users";
    /**
     * Each path below starts with a slash, so it is joined to the base address with no separator
     * added.
     */
    public static final String SIGN_IN_URI = "/api/v1/users/sign_in";
    public static final String RESET_PASSWORD_URI = "/api/v1/users/send_password_reset";
    public static final String CREATE_PRIVATE_LEAGUE_URI = "/api/v1/fantasy_seasons/create_private_league";
    public static final String JOIN_LEAGUE_URI = "/api/v1/fantasy_seasons/join_public_league";
    public static final String JOIN_PRIVATE_LEAGUE_URI = "/api/v1/fantasy_seasons/join_private_league";
    public static final String GET_LEAGUES_URI = "/api/v1/fantasy_leagues";
    /**
     * The trailing slash lets an id be appended directly, as with FANTASY_GAMES_URI and
     * PLAYERS_URI; a path without one, such as FANTASY_TEAMS_URI, can only have text appended
     * after a leading "/".
     */
    public static final String USERS_PROFILE_URI = "/api/v1/users/";
    public static final String FANTASY_TEAMS_URI = "/fantasy_teams";
    public static final String DRAFT_URI = "/draft";
    public static final String TRADES_URI = "/trades";
    public static final String ACCEPT_TRADE_URI = "/accept";
    public static final String DECLINE_TRADE_URI = "/decline";
    public static final String GET_FREE_AGENTS_URI = "/free_agents";
    public static final String EDIT_LINEUP_URI = "/edit_lineup";
    public static final String ADD_DROP_URI = "/add_drop";
    public static final String AWARD_URI = "/api/v1/award";
    public static final String FANTASY_GAMES_URI = "/fantasy_games/";
    public static final String LEADERS_URI = "/api/v1/leaders";
    public static final String PLAYERS_URI = "/api/v1/players/";

    // params
    public static final String PARAM_EMAIL = "email";
    /**
     * Each value is the field name sent in a request body or query, not the value itself.
     */
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_USER = "user";
    public static final String PARAM_USER_ID = "user_id";

    /**
     * Player ids for the add/drop, lineup and trade requests, where the trader gives one player
     * and receives another.
     */
    public static final String PARAM_PLAYER_ID = "player_id";
    public static final String PARAM_ADD_PLAYER_ID = "add_player_id";
    public static final String PARAM_DROP_PLAYER_ID = "drop_player_id";
    public static final String PARAM_BENCH_PLAYER_ID = "bench_player_id";
    public static final String PARAM_TRADEE_ID = "tradee_id";
    public static final String PARAM_TRADER_ID = "trader_id";
    public static final String PARAM_TRADER_GIVE_PLAYER_ID = "trader_give_player_id";
    public static final String PARAM_TRADER_RECEIVE_PLAYER_ID = "trader_receive_player_id";

    public static final String PARAM_AWARD = "award";
    public static final String PARAM_PID = "pid";

    /**
     * Each value equals its own constant name, so the key stored or looked up reads the same as
     * the field that holds it.
     */
    public static final String HOME_WELCOME_MESSAGE = "HOME_WELCOME_MESSAGE";
    public static final String DRAFT_WELCOME_MESSAGE = "DRAFT_WELCOME_MESSAGE";
    public static final String LINEUP_WELCOME_MESSAGE = "LINEUP_WELCOME_MESSAGE";
    public static final String GAME_WELCOME_MESSAGE = "GAME_WELCOME_MESSAGE";

    // info links
    public static final String LEAGUE_SETTINGS_URL = "http://info.sportsapp.example/settings";
    /**
     * Public info pages, kept separate from API_URL so the API setting does not change them.
     */
    public static final String FAQ_URL = "http://info.sportsapp.example/faq";

    // share link
    public static final String SHARE_LINK = "http://link.sportsapp.example/share";

    // twitter setting
    public static final String TWITTER_TOGGLE_KEY = "TWITTER_TOGGLE";
}
