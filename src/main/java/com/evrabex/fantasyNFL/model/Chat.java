/*
 * Chat messages stored as Parse objects of class "Chat", where each getter and setter reads or
 * writes one named column: league id, commissioner flag, user name and message text. The empty
 * constructor lets Parse build instances itself.
 */
package com.evrabex.fantasyNFL.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Chat")
public class Chat extends ParseObject {

    public Chat(){ super(); }

    public String getLeagueId(){ return getString("league_id"); }
    public Boolean isCommissioner(){ return getBoolean("is_commissioner"); }
    public String getUserName(){ return getString("user_name"); }
    public String getMessage(){ return getString("message"); }

    public void setLeagueId(String leagueId){ put("league_id", leagueId); }
    public void setIsCommisioner(Boolean isCommisioner){ put("is_commissioner", isCommisioner);}
    public void setUserName(String userName){ put("user_name", userName); }
    public void setMessage(String mMessage){ put("message", mMessage); }

}
