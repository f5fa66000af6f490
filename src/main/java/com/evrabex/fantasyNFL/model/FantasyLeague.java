/*
 * Holds one fantasy football league as parsed by Gson from the server's JSON, along with a
 * process-wide static cache of all the user's leagues. Instance methods answer lookups over the
 * league's teams, players, free agents, games and trades, and build roster lists that lay a team's
 * players into the league's position slots. Network methods send the current user's token to the
 * API and turn a reply without the expected key into a ServerErrorException. On success they merge
 * the parsed league into the cache through setLeague, then call saveLeagues to write the cache to
 * internal storage in the background. The cache is loaded lazily by fantasy_leagues, and the
 * static setters that change it are synchronized on the class, the same lock the background save
 * takes.
 */
package com.evrabex.fantasyNFL.model;

import android.content.Context;
import android.os.AsyncTask;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.utils.InternalStorageHelper;
import com.evrabex.fantasyNFL.utils.NetworkUtilities;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson fills the fields below by their exact names, so each must match a key of the league JSON;
 * renaming one leaves it at its default without any error.
 */
public class FantasyLeague implements Serializable {
	private static final String TAG = "FantasyLeague";
	private String id;
	private String name;
	private String pid;
	private boolean is_private;
	private int league_size;
	private int team_count;
	private int team_size;
	private int current_week;
	/**
	 * Slot definitions in display order: each Position gives a name, matched against
	 * Player.getPosition(), and how many slots of it a roster has.
	 */
	private List<Position> positions = new ArrayList<Position>();
    private FantasyDraft fantasy_draft;
	private List<FantasyTeam> fantasy_teams = new ArrayList<FantasyTeam>();
	private List<Player> free_agents = new ArrayList<Player>();
	private List<FantasyGame> fantasy_games = new ArrayList<FantasyGame>();
	private List<Trade> trades = new ArrayList<Trade>();
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
    
    public String getPID() {
        return pid;
    }
    
    public boolean isPrivate() {
    	return is_private;
    }

	public int getLeagueSize() {
		return league_size;
	}

	public int getTeamCount() {
		return team_count;
	}

	public int getTeamSize() {
		return team_size;
	}
    
    public int getCurrentWeek() {
    	return current_week;
    }

	public List<Position> getPositions() {
		return positions;
	}
    
    public FantasyDraft getFantasyDraft() {
    	return fantasy_draft;
    }

	public List<FantasyTeam> getFantasyTeams() {
		return fantasy_teams;
	}
    
    public List<Player> getFreeAgents() {
    	return free_agents;
    }
    
    public List<FantasyGame> getFantasyGames() {
    	return fantasy_games;
    }
    
    public List<Trade> getTrades() {
    	return trades;
    }
    
    public void setId(String nId) {
        id = nId;
    }
    
    public void setName(String nName) {
        name = nName;
    }

    public void setFreeAgents(List<Player> nFreeAgents) {
        free_agents = nFreeAgents;
    }
    
    /**
     * With a position, returns a new list of the free agents whose position equals it exactly;
     * with null, returns the league's own free-agent list itself, so changes to that result change
     * the league.
     */
    public List<Player> free_agents_by_position(String position) {
    	List<Player> free_agents;
    	if (position != null) {
    		free_agents = new ArrayList<Player>();
    		for (Player player : getFreeAgents()) {
    			if (player.getPosition().equals(position)) {
    				free_agents.add(player);
    			}
    		}
    	} else {
    		free_agents = getFreeAgents();
    	}
    	return free_agents;
    }
    
    /**
     * Collects every player on teams other than myTeamId, optionally filtered by position, as new
     * Player objects built from the originals with the team id and owner name set, so the team's
     * own player objects are not altered. A null myTeamId gives an empty list.
     */
    public List<Player> getNonFreeAgentsByPosition(String myTeamId, String position) {
        List<Player> players = new ArrayList<Player>();
        if (myTeamId != null){
            for (FantasyTeam team : fantasy_teams) {
                if (!team.getId().equals(myTeamId)) {
                    for (Player player : team.getPlayers()) {
                        if (position != null && player.getPosition().equals(position) || position == null) {
                            Player clonePlayer = new Player(player);
                            clonePlayer.setTeamId(team.getId());
                            clonePlayer.setOwnerName(team.getUser().getName());
                            players.add(clonePlayer);
                        }
                    }
                }
            }
            // Sorts by weekly projected points, highest first; Collections.sort is stable, so
            // equal points keep team order, then roster order.
            Collections.sort(players, new Comparator<Player>() {
                @Override
                public int compare(Player player, Player player2) {
                    if (player.getWeeklyProjection().getPoints() > player2.getWeeklyProjection().getPoints()) {
                        return -1;
                    } else if (player.getWeeklyProjection().getPoints() < player2.getWeeklyProjection().getPoints()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return players;
    }
	
	/**
	 * Finds the team whose user id equals the current user's id, or null when context is null, no
	 * user is signed in or no team matches. Teams with no user or no user id are skipped rather
	 * than failing.
	 */
	public FantasyTeam my_team(Context context) {
		FantasyTeam mTeam = null;
		if (context != null && User.current(context) != null) {
			for (FantasyTeam team : fantasy_teams) {
                if (team != null && team.getUser() != null && team.getUser().getId() != null) {
                    if (team.getUser().getId().equals(User.current(context).getId())) {
                        mTeam = team;
                        break;
                    }
                }
			}
		}
		
		return mTeam;
	}
    
    /**
     * Linear search by id; a null id or no match gives null, and the first match wins if ids
     * repeat.
     */
    public FantasyTeam findTeam(String team_id) {
        if (team_id != null) {
            for (FantasyTeam team : fantasy_teams) {
                if (team.getId().equals(team_id)) {
                    return team;
                }
            }
        }
        return null;
    }

    /**
     * Same linear search as findTeam, over the league's games.
     */
    public FantasyGame findGame(String game_id) {
        if (game_id != null) {
            for (FantasyGame game : fantasy_games) {
                if (game.getId().equals(game_id)) {
                    return game;
                }
            }
        }
        return null;
    }
    
    public Trade findTrade(String trade_id) {
        if (trade_id != null) {
            for (Trade trade : trades) {
                if (trade.getId().equals(trade_id)) {
                    return trade;
                }
            }
        }
        return null;
    }
    
    /**
     * Looks in the named team first; when the team is unknown or lacks the player, findPlayer
     * searches every team and then the free agents, so the result may sit on another team.
     */
    public Player findPlayerInTeam(String team_id, String player_id) {
        FantasyTeam team = findTeam(team_id);
        if (team != null) {
            for (Player player : team.getPlayers()) {
                if (player.getId().equals(player_id)) {
                    return player;
                }
            }
        }
        // Fall back to searching the whole league
        return findPlayer(player_id);
    }
    
    /**
     * Teams are searched in list order before free agents, so an id present in both returns the
     * rostered player.
     */
    public Player findPlayer(String player_id) {
        for (FantasyTeam team : fantasy_teams) {
            for (Player player : team.getPlayers()) {
                if (player.getId().equals(player_id)) {
                    return player;
                }
            }
        }
        
        for (Player player : free_agents) {
            if (player.getId().equals(player_id)) {
                return player;
            }
        }
        
        return null;
    }
    
    public FantasyTeam findTraderForTrade(String trade_id) {
        Trade trade = findTrade(trade_id);
        return (trade != null) ? findTeam(trade.getTraderId()) : null;
    }
    
    public FantasyTeam findTradeeForTrade(String trade_id) {
        Trade trade = findTrade(trade_id);
        return (trade != null) ? findTeam(trade.getTradeeId()) : null;
    }

    public Player findTraderGivePlayerForTrade(String trade_id) {
        Trade trade = findTrade(trade_id);
        return (trade != null) ? findPlayerInTeam(trade.getTraderId(), trade.getTraderGivePlayerId()) : null;
    }
    
    /**
     * The player the trader receives is looked up under the tradee's team id, falling back to the
     * whole league as findPlayerInTeam does.
     */
    public Player findTraderReceivePlayerForTrade(String trade_id) {
        Trade trade = findTrade(trade_id);
        return (trade != null) ? findPlayerInTeam(trade.getTradeeId(), trade.getTraderReceivePlayerId()) : null;
    }
	
	/**
	 * Returns null for an unknown team. For each position in league order it fills that position's
	 * slots with the first matching players, then appends that position's extra players right
	 * after. For example, positions QB×1 and RB×2 with players RB a, RB b and RB c give [empty QB,
	 * a, b, c]. Players whose position is in none of the league's positions are left out.
	 */
	public List<Player> getDraftRoster(String team_id) {
		FantasyTeam team = findTeam(team_id);
		List<Player> roster = null;
		if (team == null) {
			roster = null;
		} else {
			// Works on a copy of the list, so removing placed players does not change the team's
			// roster.
			List<Player> players = new ArrayList<Player>(team.getPlayers());
			roster = new ArrayList<Player>();
			for (Position position : getPositions()) {
				for (int i = 0; i < position.getNumber(); i++) {
					Player temp_player = new Player();
					for (Player player : players) {
						if (player.getPosition().equals(position.getName())) {
							temp_player = player;
							break;
						}
					}
					// A slot with no match keeps the fresh Player; when that reports empty it is
					// labelled with the slot's position name.
					if (temp_player.isEmpty()) {
                        temp_player.setPosition(position.getName());
					}
					roster.add(temp_player);
					if (!temp_player.isEmpty()) {
						// Removing the placed player stops it from filling a second slot of the
						// same position.
						players.remove(temp_player);
					}
				}
				for (Player player : players) {
					if (player.getPosition().equals(position.getName())) {
						roster.add(player);
					}
				}
			}
		}
		
		return roster;
	}
	
	/**
	 * Like getDraftRoster, but only players marked starting fill slots. Every player not placed,
	 * whether on the bench or of an unlisted position, is appended at the end in roster order.
	 */
	public List<Player> getLineupRoster(String team_id) {
		FantasyTeam team = findTeam(team_id);
		List<Player> roster = null;
		if (team == null) {
			roster = null;
		} else {
			List<Player> players = new ArrayList<Player>(team.getPlayers());
			roster = new ArrayList<Player>();
			for (Position position : getPositions()) {
				for (int i = 0; i < position.getNumber(); i++) {
					Player temp_player = new Player();
					for (Player player : players) {
						if (player.getPosition().equals(position.getName()) && player.isStarting()) {
							temp_player = player;
							break;
						}
					}
					if (temp_player.isEmpty()) {
						temp_player.setPosition(position.getName());
					}
					roster.add(temp_player);
					if (!temp_player.isEmpty()) {
						players.remove(temp_player);
					}
				}
			}
			for (Player player : players) {
				roster.add(player);
			}
		}
		return roster;
	}
    
    /**
     * Same slot filling as getLineupRoster, but unfilled slots are dropped instead of getting a
     * placeholder, so the result holds only the team's players: placed starters first, then the
     * rest.
     */
    public List<Player> getTransactionRoster(String team_id) {
        FantasyTeam team = findTeam(team_id);
        List<Player> roster = null;
        if (team == null) {
            roster = null;
        } else {
            List<Player> players = new ArrayList<Player>(team.getPlayers());
            roster = new ArrayList<Player>();
            for (Position position : getPositions()) {
               for (int i = 0; i < position.getNumber(); i++) {
                   Player temp_player = new Player();
                   for (Player player : players) {
                      if (player.getPosition().equals(position.getName()) && player.isStarting()) {
                          temp_player = player;
                          break;
                      }
                   }
                   if (!temp_player.isEmpty()) {
                       roster.add(temp_player);
                       players.remove(temp_player);
                   }
               }
            }
            for (Player player : players) {
                roster.add(player);
            }
        }
        return roster;
    }
	
	/**
	 * Builds one string map per team, ordered by ascending rank on a copy of the team list. The
	 * keys are rank as an ordinal, total_wins, standings_text, team_name (the user's name),
	 * total_points, team_id, award in lower case, and final_place from getFinalPlace, which is "0"
	 * until a placement game is final.
	 */
	public List<Hashtable<String, String>> getFormattedStandings() {
		List<FantasyTeam> orderedTeams = new ArrayList<FantasyTeam>(fantasy_teams);
		Collections.sort(orderedTeams, new Comparator<FantasyTeam>() {
			public int compare(FantasyTeam fantasyTeam, FantasyTeam fantasyTeam2) {
				if (fantasyTeam.getRank() < fantasyTeam2.getRank()) {
                    return -1;
                } else if(fantasyTeam.getRank() > fantasyTeam2.getRank()) {
                	return 1;
                } else {
                    return 0;
                }
            }
	    });
	
		// Ordinal labels exist for ranks 1 to 8.
		final Hashtable<Integer, String> ordinalRanks = new Hashtable<Integer, String>() {{
			put(1, "1st");
			put(2, "2nd");
			put(3, "3rd");
			put(4, "4th");
			put(5, "5th");
			put(6, "6th");
			put(7, "7th");
			put(8, "8th");
		}};
		
		List<Hashtable<String, String>> standings = new ArrayList<Hashtable<String, String>>();
		
		for (FantasyTeam team : orderedTeams) {
			Hashtable<String, String> standingsHash = new Hashtable<String, String>();
			standingsHash.put("rank", ordinalRanks.get(team.getRank()));
			standingsHash.put("total_wins", String.valueOf(team.getWins()));
			standingsHash.put("standings_text", team.getStandingsText());
			standingsHash.put("team_name", team.getUser().getName());
			standingsHash.put("total_points", String.valueOf(team.getTotalPoints()));
			standingsHash.put("team_id", team.getId());
			standingsHash.put("award", team.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH));
			standingsHash.put("final_place", String.valueOf(getFinalPlace(team.getId())));
			standings.add(standingsHash);
		}
		return standings;
	}
	
	/**
	 * Takes the first game involving the team whose final place is non-zero. Once that game is
	 * final, the winner gets the game's final place, as do both teams when there is no winner id,
	 * and the other team gets one more. For example, a game with final place 3 puts the winner 3rd
	 * and the loser 4th. Returns 0 when there is no such game or it is not final.
	 */
	public int getFinalPlace(String teamId) {
		FantasyGame winnerGame = null;
		for (FantasyGame game : fantasy_games) {
			if (((game.getAwayTeamId() != null && game.getAwayTeamId().equals(teamId)) || (game.getHomeTeamId() != null && game.getHomeTeamId().equals(teamId))) && game.getFinalPlace() != 0) {
				winnerGame = game;
				break;
			}
		}
		if (winnerGame != null && winnerGame.isFinal()) {
			if (winnerGame.getWinnerId() == null || winnerGame.getWinnerId().equals(teamId)) {
				return winnerGame.getFinalPlace();
			} else {
				return winnerGame.getFinalPlace() + 1;
			}
		}
		return 0;
	}
	
    /**
     * Answers only while the draft is ongoing, returning the first team the draft reports as on
     * the clock; otherwise null.
     */
    public FantasyTeam current_drafter() {
        if (fantasy_draft != null && fantasy_draft.isOngoing()) {
            for (FantasyTeam team : fantasy_teams) {
                if (fantasy_draft.isOnTheClock(team)) {
                    return team;
                }
            }
        }
        return null;
    }
    
    /**
     * Compares by team id, so the result is false when the user has no team in this league or no
     * one is drafting.
     */
    public boolean isMyTeamOnTheClock(Context context) {
        FantasyTeam myTeam = my_team(context);
        FantasyTeam currentDrafter = current_drafter();
        return (myTeam != null && currentDrafter != null && myTeam.getId().equals(currentDrafter.getId()));
    }
    
    /**
     * Exact week match; the result keeps the games' list order.
     */
    public List<FantasyGame> getGamesForWeek(int week) {
        List<FantasyGame> games_for_week = new ArrayList<FantasyGame>();

        for (FantasyGame game : getFantasyGames()) {
            if (game.getWeek() == week) {
                games_for_week.add(game);
            }
        }
        return games_for_week;
    }
    
    // Returns the team's game whose week is closest to the given week
    public FantasyGame getGameForTeamInWeek(String teamId, int week) {
        FantasyGame gameThisWeek = null;
        int currentDifference = Integer.MAX_VALUE;
        for (FantasyGame game : fantasy_games) {
            if (game.getHomeTeamId() != null && game.getAwayTeamId() != null) {
                if (game.getHomeTeamId().equals(teamId) || game.getAwayTeamId().equals(teamId)) {
                    int difference= Math.abs(week - game.getWeek());
                    // The strict comparison keeps the earlier game on ties. For week 5 with games
                    // in weeks 3 and 7, both differ by 2, so the week 3 game stays if it is listed
                    // first. Games missing either team id are ignored, and the result is null when
                    // the team has none.
                    if (gameThisWeek == null || difference < currentDifference) {
                        gameThisWeek = game;
                        currentDifference = difference;
                    }
                }
            }
        }
        return gameThisWeek;
    }
    
    /**
     * Returns 0 when there are no games, otherwise the minimum week across all games.
     */
    public int getLowestWeekInLeague() {
        int lowestWeek = 0;
        if (fantasy_games != null && !fantasy_games.isEmpty()) {
            lowestWeek = Integer.MAX_VALUE;
            for (FantasyGame game : fantasy_games) {
                if (game.getWeek() < lowestWeek) {
                    lowestWeek = game.getWeek();
                }
            }
        }
        return lowestWeek;
    }
    
    /**
     * Resolves the game by id, then its home team through findTeam; null if either is missing.
     * getAwayTeamOfGame below does the same for the away team.
     */
    public FantasyTeam getHomeTeamOfGame(String game_id) {
        FantasyGame temp_game = null;
        for (FantasyGame game : fantasy_games) {
            if (game.getId().equals(game_id)) {
                temp_game = game;
                break;
            }
        }
        return (temp_game == null) ? null : findTeam(temp_game.getHomeTeamId());
    }
    
    public FantasyTeam getAwayTeamOfGame(String game_id) {
        FantasyGame temp_game = null;
        for (FantasyGame game : fantasy_games) {
            if (game.getId().equals(game_id)) {
                temp_game = game;
                break;
            }
        }
        return (temp_game == null) ? null : findTeam(temp_game.getAwayTeamId());
    }
	
	/**
	 * Fetches this league by id with the current user's token and playoffs=true. A reply without a
	 * fantasy_league object has its error string thrown as ServerErrorException. The parsed league
	 * is a new object merged into the cache and saved, while this instance is left unchanged.
	 * Returns null when no user is signed in or the request returns null.
	 */
	public FantasyLeague updateLeague(Context context) throws JSONException, ServerErrorException {
		FantasyLeague league = null;
		List<NameValuePair> request_params = new ArrayList<NameValuePair>();
		
		if (User.current(context) != null) {
			request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
            request_params.add(new BasicNameValuePair("playoffs", "true"));
			String URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + getId();
			String leagueJsonString = NetworkUtilities.SendHttpGet(URL, request_params);
			if (leagueJsonString != null) {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(leagueJsonString).getAsJsonObject();
				if (jsonObject.get("fantasy_league") == null) {
                    String error = parser.parse(leagueJsonString).getAsJsonObject().get("error").getAsString();
					throw new ServerErrorException(error);
				} else {
                    league = gson.fromJson(jsonObject.get("fantasy_league"), FantasyLeague.class);
                    // setLeague runs before saveLeagues so the background write sees the merged
                    // league.
                    setLeague(context, league);
                    saveLeagues(context);
                }
			}
		}
		return league;
	}
    
    /**
     * Replaces this instance's free agents with the server's list, then puts this instance into
     * the cache and saves. When this is already the cached object, setLeague finds it by id and
     * sets it back at its own index. Returns this, or null when no user is signed in or the reply
     * is null.
     */
    public FantasyLeague refreshFreeAgents(Context context) throws JSONException, ServerErrorException {
        List<NameValuePair> request_params = new ArrayList<NameValuePair>();
		FantasyLeague league;
		if (User.current(context) != null) {
			request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
			String URL = Constants.API_URL + Constants.GET_LEAGUES_URI + "/" + getId() + Constants.GET_FREE_AGENTS_URI;
			String freeAgentsJsonString = NetworkUtilities.SendHttpGet(URL, request_params);
			if (freeAgentsJsonString == null) {
				return null;
			} else {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(freeAgentsJsonString).getAsJsonObject();
                
                // A reply without free_agents is treated as an error, and its error string is
                // thrown.
                if (parser.parse(freeAgentsJsonString).getAsJsonObject().get("free_agents") == null) {
                    String error = parser.parse(freeAgentsJsonString).getAsJsonObject().get("error").getAsString();
                    throw new ServerErrorException(error);
                } else {
                    Gson gson = new Gson();
                    ArrayList<Player> free_agents;
                    free_agents = new ArrayList<Player>();
                    for (JsonElement playerObj : jsonObject.get("free_agents").getAsJsonArray()) {
                        Player player = gson.fromJson(playerObj, Player.class);
                        free_agents.add(player);
                    }
                    setFreeAgents(free_agents);
                    league = this;
                    setLeague(context, league);
                    saveLeagues(context);
                }
			}
		} else {
			return null;
		}
		return league;
	}
	
	/**
	 * Fetches all of the user's leagues. The reply must hold both user and fantasy_leagues, each
	 * array element wrapping its league under a fantasy_league key. The user is saved, each league
	 * is merged into the cache, and the whole cached list is returned. A null reply returns the
	 * cached list unchanged; no signed-in user returns null.
	 */
	public static List<FantasyLeague> updateLeagues(Context context) throws JSONException, ServerErrorException {
		List<NameValuePair> request_params = new ArrayList<NameValuePair>();
		
		if (User.current(context) != null) {
			request_params.add(new BasicNameValuePair("token", User.current(context).getToken()));
			String URL = Constants.API_URL + Constants.GET_LEAGUES_URI;
			String leaguesJsonString = NetworkUtilities.SendHttpGet(URL, request_params);
			if (leaguesJsonString == null) {
				return fantasy_leagues(context);
			} else {
				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(leaguesJsonString).getAsJsonObject();
				if (jsonObject == null || jsonObject.get("user") == null || jsonObject.get("fantasy_leagues") == null) {
					String error = parser.parse(leaguesJsonString).getAsJsonObject().get("error").getAsString();
					throw new ServerErrorException(error);
				} else {
					Gson gson = new Gson();
					
					User user = gson.fromJson(jsonObject.get("user"), User.class);
					user.save(context);

					for (JsonElement leagueObject : jsonObject.get("fantasy_leagues").getAsJsonArray()) {
						FantasyLeague league = gson.fromJson(leagueObject.getAsJsonObject().get("fantasy_league"), FantasyLeague.class);
						setLeague(context, league);
					}
					// Saving after the loop writes the list once instead of once per league.
					saveLeagues(context);
					
					return fantasy_leagues(context);
				}
			}
		}
		return null;
	}
    
    /**
     * Posts the token as a JSON body. On success the new league is cached and saved and its id
     * returned; otherwise null. A reply without fantasy_league is thrown as ServerErrorException.
     */
    public static String joinPublicLeague(Context context) throws JSONException, ServerErrorException {
        JSONObject request_params = new JSONObject();

        if (User.current(context) != null) {
            request_params.put("token", User.current(context).getToken());
            String URL = Constants.API_URL + Constants.JOIN_LEAGUE_URI;
            String leagueJsonString = NetworkUtilities.SendHttpPost(URL, request_params);
            if (leagueJsonString != null) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(leagueJsonString).getAsJsonObject();
                if (jsonObject.get("fantasy_league") == null) {
                    String error = parser.parse(leagueJsonString).getAsJsonObject().get("error").getAsString();
                    throw new ServerErrorException(error);
                } else {
                    Gson gson = new Gson();
                    FantasyLeague new_league = gson.fromJson(jsonObject.get("fantasy_league"), FantasyLeague.class);

                    if (new_league != null) {
                        setLeague(context, new_league);
                        saveLeagues(context);
                        return new_league.getId();
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same flow as joinPublicLeague, against the create-private-league endpoint.
     */
    public static String createPrivateLeague(Context context) throws JSONException, ServerErrorException {
        JSONObject request_params = new JSONObject();

        if (User.current(context) != null) {
            request_params.put("token", User.current(context).getToken());
            String URL = Constants.API_URL + Constants.CREATE_PRIVATE_LEAGUE_URI;
            String leagueJsonString = NetworkUtilities.SendHttpPost(URL, request_params);
            if (leagueJsonString != null) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(leagueJsonString).getAsJsonObject();
                if (jsonObject.get("fantasy_league") == null) {
                    String error = parser.parse(leagueJsonString).getAsJsonObject().get("error").getAsString();
                    throw new ServerErrorException(error);
                } else {
                    Gson gson = new Gson();
                    FantasyLeague new_league = gson.fromJson(jsonObject.get("fantasy_league"), FantasyLeague.class);
                    
                    if (new_league != null) {
                        setLeague(context, new_league);
                        saveLeagues(context);
                        return new_league.getId();
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same flow as joinPublicLeague, also sending the pid argument in the body.
     */
    public static String joinPrivateLeague(Context context, String pid) throws JSONException, ServerErrorException {
        JSONObject request_params = new JSONObject();

        if (User.current(context) != null) {
            request_params.put("token", User.current(context).getToken());
            request_params.put("pid", pid);
            String URL = Constants.API_URL + Constants.JOIN_PRIVATE_LEAGUE_URI;
            String leagueJsonString = NetworkUtilities.SendHttpPost(URL, request_params);
            if (leagueJsonString != null) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(leagueJsonString).getAsJsonObject();
                if (jsonObject.get("fantasy_league") == null) {
                    String error = parser.parse(leagueJsonString).getAsJsonObject().get("error").getAsString();
                    throw new ServerErrorException(error);
                } else {
                    Gson gson = new Gson();
                    FantasyLeague new_league = gson.fromJson(jsonObject.get("fantasy_league"), FantasyLeague.class);
                    
                    if (new_league != null) {
                        setLeague(context, new_league);
                        saveLeagues(context);
                        return new_league.getId();
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * Storage key under which the cached league list is read and written.
	 */
	private static final String KEY = "leagues";
	/**
	 * Process-wide cache shared by every caller; null means not yet loaded, and clearLeagues sets
	 * it back to null.
	 */
	private static List<FantasyLeague> fantasy_leagues;
	
	/**
	 * Loads the cache from internal storage on first use. Read errors are only printed, and a read
	 * that fails or yields null leaves an empty list. Later calls return the same list object, so
	 * callers see and change the shared cache.
	 */
	public static List<FantasyLeague> fantasy_leagues(Context context) {
		if (fantasy_leagues == null) {
			try {
				fantasy_leagues = (List<FantasyLeague>)InternalStorageHelper.readObject(context, KEY);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fantasy_leagues == null) {
					fantasy_leagues = new ArrayList<FantasyLeague>();
				}
			}
		}
		return fantasy_leagues;
	}
	
	/**
	 * Returns at once. The background task writes whatever the shared list holds when it runs, and
	 * write errors are only printed. It holds the class lock the setters below take, so the list
	 * does not change while it is written.
	 */
	public static void saveLeagues(final Context context) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (FantasyLeague.class) {
                    if (fantasy_leagues != null) {
                        try {
                            InternalStorageHelper.writeObject(context, KEY, fantasy_leagues);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        };
        
        asyncTask.execute();
	}
	
	/**
	 * Empties and drops the cached list and removes the stored data, so the next fantasy_leagues
	 * call reads storage again.
	 */
	public static synchronized void clearLeagues(Context context) {
		if (fantasy_leagues != null) {
			fantasy_leagues.clear();
			fantasy_leagues = null;
		}
		InternalStorageHelper.clearData(context, KEY);
	}
	
	// Replaces a cached league, keeping its free agents, rosters and games when the new copy lacks them
	public static synchronized void setLeague(Context context, FantasyLeague league) {
		// find loads the cache if needed, so fantasy_leagues is non-null in both branches below.
		FantasyLeague old_league = find(context, league.getId());
		if (old_league != null) {
            // An empty free-agent list in the new copy takes the old list. Each team with null or
            // empty players takes the players of the old team with the same id.
            if (league.free_agents.isEmpty()) {
                league.free_agents = old_league.free_agents;
            }
            for (FantasyTeam team : league.fantasy_teams) {
                if (team.getPlayers() == null || team.getPlayers().isEmpty()) {
                    for (FantasyTeam old_team : old_league.fantasy_teams) {
                        if (old_team.getId().equals(team.getId())) {
                            team.setPlayers(old_team.getPlayers());
                            break;
                        }
                    }
                }
            }
            if (league.fantasy_games == null || league.fantasy_games.isEmpty()) {
                league.fantasy_games = old_league.fantasy_games;
            }
			// FantasyLeague does not override equals, so indexOf finds the old object by identity,
			// and the new league takes its place without changing list order.
			fantasy_leagues.set(fantasy_leagues.indexOf(old_league), league);
		} else {
			// A league not yet cached is appended at the end.
			fantasy_leagues = fantasy_leagues(context);
			fantasy_leagues.add(league);
		}
	}
	
	/**
	 * Matches by id over the cache, loading it first if needed; null when absent.
	 */
	public static FantasyLeague find(Context context, String id) {
		for (FantasyLeague league : fantasy_leagues(context)) {
			if (league.getId().equals(id)) {
				return league;
			}
		}
		return null;
	}
    
    /**
     * Swaps in the team at the old team's position, matched by id within its own league. Nothing
     * happens when the league or team is not cached, and changes stay in memory until saveLeagues
     * runs.
     */
    public static synchronized void set_team(Context context, FantasyTeam team) {
        FantasyLeague league = find(context, team.getFantasyLeagueId());
        if (league != null) {
            for (FantasyTeam old_team : league.getFantasyTeams()) {
                if (old_team.getId().equals(team.getId())) {
                    league.fantasy_teams.set(league.fantasy_teams.indexOf(old_team), team);
                    return;
                }
            }
        }
    }
    
    /**
     * Replaces the cached league's draft, or does nothing if the league is not cached;
     * set_free_agents and setTrades below follow the same pattern.
     */
    public static synchronized void set_draft(Context context, String league_id, FantasyDraft draft) {
        FantasyLeague league = find(context, league_id);
        if (league != null) {
            league.fantasy_draft = draft;
        }
    }
    
    public static synchronized void set_free_agents(Context context, String league_id, List<Player> free_agents) {
        FantasyLeague league = find(context, league_id);
        if (league != null) {
            league.free_agents = free_agents;
        }
    }
    
    /**
     * Replaces the game with the same id at its place in the league's game list, keeping the list
     * order.
     */
    public static synchronized void setGame(Context context, String league_id, FantasyGame game) {
        FantasyLeague league = find(context, league_id);
        if (league != null) {
            FantasyGame old_game = league.findGame(game.getId());
            league.fantasy_games.set(league.fantasy_games.indexOf(old_game), game);
        }
    }
    
    public static synchronized void setTrades(Context context, String league_id, List<Trade> trades) {
        FantasyLeague league = find(context, league_id);
        if (league != null) {
            league.trades = trades;
        }
    }
}
