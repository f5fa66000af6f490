package com.evrabex.fantasyNFL.utils;

import android.content.Context;

import com.evrabex.fantasyNFL.model.Chat;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.List;

/**
 * Unread-chat marks per league. A local flag says whether unread chats are known; the read time is
 * the creation time of the newest chat the user has seen. Both live in SharedPreferencesHelper
 * under "UNREAD_CHATS_<leagueId>" ("true"/"false") and "CHAT_READ_TIME_<leagueId>" (ms).
 */
public class ChatHelper {

    private static final String UNREAD_CHATS_KEY = "UNREAD_CHATS_";
    private static final String READ_TIME_KEY = "CHAT_READ_TIME_";

    public interface ParseQueryCallback {
        void execute(boolean foundNewChats);
    }

    public static boolean unreadChatsExist(Context context, String leagueId) {
        return "true".equals(SharedPreferencesHelper.getData(context, UNREAD_CHATS_KEY + leagueId, null));
    }

    public static void setUnreadChats(Context context, String leagueId, boolean unread) {
        SharedPreferencesHelper.saveData(context, UNREAD_CHATS_KEY + leagueId, String.valueOf(unread));
    }

    public static void logReadTime(Context context, String leagueId, long time) {
        SharedPreferencesHelper.saveData(context, READ_TIME_KEY + leagueId, String.valueOf(time));
    }

    /**
     * Asks Parse for a chat of the league created after the logged read time (any chat when none
     * is logged). The callback runs on the main thread with the answer, and the flag is set to it;
     * a failed query answers false.
     */
    public static void checkForNewChats(final Context context, final String leagueId, final ParseQueryCallback callback) {
        String readTime = SharedPreferencesHelper.getData(context, READ_TIME_KEY + leagueId, null);

        ParseQuery<Chat> query = ParseQuery.getQuery(Chat.class);
        query.whereEqualTo("league_id", leagueId);
        if (readTime != null) {
            query.whereGreaterThan("createdAt", new Date(Long.parseLong(readTime)));
        }
        query.setLimit(1);
        query.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> chats, ParseException e) {
                boolean foundNewChats = e == null && chats != null && !chats.isEmpty();
                setUnreadChats(context, leagueId, foundNewChats);
                callback.execute(foundNewChats);
            }
        });
    }
}
