package com.evrabex.fantasyNFL;

import android.app.Application;

import com.evrabex.fantasyNFL.model.Chat;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Registers the Parse subclass and connects Parse (league chat, push installation). The server,
 * app id and client key come from the settings fantasynfl.parse.url, fantasynfl.parse.app.id and
 * fantasynfl.parse.client.key, by default the parse-server on this machine.
 */
public class FantasyNFLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ParseObject.registerSubclass(Chat.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(System.getProperty("fantasynfl.parse.app.id", "fantasyNFL"))
                .clientKey(System.getProperty("fantasynfl.parse.client.key", "fantasyNFL-client"))
                .server(System.getProperty("fantasynfl.parse.url", "http://127.0.0.1:1337/parse/"))
                .build());
    }
}
