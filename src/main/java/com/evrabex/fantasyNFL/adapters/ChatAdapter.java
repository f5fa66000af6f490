/*
 * Shows a league's chat messages newest first, loaded from Parse in pages of 30.
 * initializeMessages replaces the list with the latest page. fetchOlderChats appends the page
 * before mOldestChatTime, and fetchNewerChats prepends chats after mNewestChatTime, so those two
 * timestamps bound what mChats holds. Each fetch sets the loading flag and clears it in its
 * callback, whether the fetch worked or failed. Commissioner messages use their own row layout,
 * and an empty list shows one placeholder row.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.Chat;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Tweet;
import com.evrabex.fantasyNFL.utils.ChatHelper;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter implements ListAdapter {

    private final static String TAG = "ChatAdapter";
    /**
     * Set from the start of a fetch until its callback runs. Callers read and set it only through
     * the accessors below.
     */
    private Boolean loading = false;
    private Boolean initialized = false;
    private FantasyLeague mLeague;
    private List<Chat> mChats;
    /**
     * createdAt of the first (newest) and last (oldest) chat loaded, used as the query bounds for
     * later pages.
     */
    private Date mNewestChatTime;
    private Date mOldestChatTime;
    private LayoutInflater inflater;
    private Context mContext;

    public ChatAdapter(Context c, String league_id) {
        this.inflater = LayoutInflater.from(c);
        mContext = c;
        mLeague = FantasyLeague.find(c, league_id);
    }
    public Boolean isLoading() {
        return loading;
    }

    public Boolean isInitialized() {
        return initialized;
    }

    public void setLoading(Boolean isLoading) {
        this.loading = isLoading;
    }

    public void setInitialized(Boolean isInit) {
        this.initialized = isInit;
    }

    @Override
    public int getCount() {
        // A null list means nothing has loaded yet, which gives zero rows. An empty list gives one
        // row, the placeholder; for example, a league with no chats shows 1 row.
        return mChats == null ? 0 : mChats.isEmpty() ? 1 : mChats.size();
    }

    @Override
    public Object getItem(int i) {
        // For the placeholder row this returns the Integer 0 rather than a Chat.
        return mChats == null || mChats.isEmpty() ? 0 : mChats.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is the commissioner layout, which is also used for the placeholder, and type 0 is
        // the user layout. Recycled views therefore always come back with the matching layout and
        // holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (mChats == null) || mChats.isEmpty() || mChats.get(position).isCommissioner()? 1 : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (mChats.isEmpty()) { // no chats yet: show a commissioner placeholder row
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.chat_list_commissioner_row, parent, false);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.message.setText(R.string.no_chats_message);
            holder.userName.setText(R.string.commissioner_title);
        } else {
            Chat chat = mChats.get(i);
            if (chat.isCommissioner()) {
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.chat_list_commissioner_row, parent, false);
                    holder.userName = (TextView) convertView.findViewById(R.id.userName);
                    holder.message = (TextView) convertView.findViewById(R.id.message);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.userName.setText(R.string.commissioner_title);
            } else {
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.chat_list_row, parent, false);
                    holder.userName = (TextView) convertView.findViewById(R.id.userName);
                    holder.message = (TextView) convertView.findViewById(R.id.message);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.userName.setText(chat.getUserName());
            }
            holder.message.setText(chat.getMessage());
            // The time is shown as a humanized difference computed from the createdAt date's
            // string form.
            holder.time.setText(Tweet.getHumanizedTimeDifference(chat.getCreatedAt().toString()));
        }
        return convertView;
    }

    public void initializeMessages() {
        this.setLoading(true);
        ParseQuery<Chat> query = ParseQuery.getQuery("Chat");
        query.whereEqualTo("league_id", this.mLeague.getId());
        query.orderByDescending("createdAt");
        query.setLimit(30);
        query.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> chats, ParseException e) {
                setLoading(false);
                if (e == null) {
                    // A non-empty page replaces mChats outright, sets both bounds and logs the
                    // read time at the newest chat.
                    if (!(chats == null) && !chats.isEmpty()) {
                        ChatAdapter.this.mNewestChatTime = chats.get(0).getCreatedAt();
                        ChatHelper.logReadTime(mContext, mLeague.getId(), ChatAdapter.this.mNewestChatTime.getTime());
                        ChatAdapter.this.mOldestChatTime = chats.get(chats.size() - 1).getCreatedAt();
                        ChatAdapter.this.mChats = chats;
                        ChatAdapter.this.notifyDataSetChanged();
                    } else if (chats.isEmpty() && ChatAdapter.this.mChats == null) {
                        ChatAdapter.this.mChats = new ArrayList<Chat>();
                        ChatAdapter.this.notifyDataSetChanged();
                    }
                    // initialized is set after any successful query, even an empty one. After an
                    // error it keeps its previous value.
                    ChatAdapter.this.setInitialized(true);
                } else {
                    ErrorHelper.showErrorToast(ChatAdapter.this.inflater.getContext(), "Error fetching chats.");
                }
            }
        });
    }

    public void fetchOlderChats() {
        this.setLoading(true);
        ParseQuery<Chat> query = ParseQuery.getQuery("Chat");
        query.whereEqualTo("league_id", this.mLeague.getId());
        // With no oldest bound, this fetches the newest page, the same one the initial load would
        // return.
        if (ChatAdapter.this.mOldestChatTime != null) {
            query.whereLessThan("createdAt", mOldestChatTime);
        }
        query.orderByDescending("createdAt");
        query.setLimit(30);
        query.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> chats, ParseException e) {
                setLoading(false);
                if (e == null) {
                    if (!(chats == null) && !chats.isEmpty()) {
                        // The oldest bound moves to the page's last chat even when the page itself
                        // is not appended below.
                        ChatAdapter.this.mOldestChatTime = chats.get(chats.size() - 1).getCreatedAt();
                        // The page is appended unless its oldest time equals mNewestChatTime. For
                        // example, a one-chat page whose time matches the newest loaded chat is
                        // dropped. mNewestChatTime is never changed here.
                        if (ChatAdapter.this.mNewestChatTime == null || (!(ChatAdapter.this.mOldestChatTime.getTime() == ChatAdapter.this.mNewestChatTime.getTime()))) {
                            if (ChatAdapter.this.mChats == null) {
                                ChatAdapter.this.mChats = new ArrayList<Chat>();
                            }
                            // These chats are all older than those already held, so appending them
                            // keeps the list newest first.
                            ChatAdapter.this.mChats.addAll(chats);
                        }
                        ChatAdapter.this.notifyDataSetChanged();
                    } else if (chats.isEmpty() && ChatAdapter.this.mChats == null) {
                        ChatAdapter.this.mChats = new ArrayList<Chat>();
                        ChatAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    ErrorHelper.showErrorToast(ChatAdapter.this.inflater.getContext(), "Error fetching chats.");
                }
            }
        });
    }

    /**
     * Fetches up to 30 chats newer than mNewestChatTime, the oldest of them first so none are
     * skipped, and puts them newest-first in front of the existing list. The read time is then
     * logged at the new newest chat; any chats still newer come with the next fetch.
     */
    public void fetchNewerChats() {
        this.setLoading(true);
        ParseQuery<Chat> query = ParseQuery.getQuery("Chat");
        query.whereEqualTo("league_id", this.mLeague.getId());
        // The flag is captured before the query so the callback knows which order the page arrives
        // in.
        final boolean ascending = ChatAdapter.this.mNewestChatTime != null;
        if (ascending) {
            query.whereGreaterThan("createdAt", mNewestChatTime);
            query.orderByAscending("createdAt");
        } else {
            // With no newest bound, this fetches the latest 30 in descending order, as the initial
            // load does.
            query.orderByDescending("createdAt");
        }
        query.setLimit(30);
        query.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> chats, ParseException e) {
                setLoading(false);
                if (e == null) {
                    if (!(chats == null) && !chats.isEmpty()) {
                        if (ascending) {
                            // For example, an ascending page [t1, t2, t3] becomes [t3, t2, t1], so
                            // chats.get(0) is t3 and becomes the new newest bound.
                            Collections.reverse(chats);
                        }
                        ChatAdapter.this.mNewestChatTime = chats.get(0).getCreatedAt();
                        ChatHelper.logReadTime(mContext, mLeague.getId(), ChatAdapter.this.mNewestChatTime.getTime());
                        // The page is kept unless its newest time equals mOldestChatTime. When no
                        // oldest bound exists, it is always kept. The newest bound and the read
                        // time have already moved either way.
                        if (ChatAdapter.this.mOldestChatTime == null || (!(ChatAdapter.this.mOldestChatTime.getTime() == ChatAdapter.this.mNewestChatTime.getTime()))) {
                            // The page is newest-first by now, so the existing chats (none while the
                            // first load has not arrived) go after it and the list stays newest-first.
                            if (ChatAdapter.this.mChats != null) {
                                chats.addAll(mChats);
                            }
                            ChatAdapter.this.mChats = chats;
                        }
                        ChatAdapter.this.notifyDataSetChanged();
                    } else if (chats.isEmpty() && ChatAdapter.this.mChats == null) {
                        ChatAdapter.this.mChats = new ArrayList<Chat>();
                        ChatAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    ErrorHelper.showErrorToast(ChatAdapter.this.inflater.getContext(), "Error fetching chats.");
                }
            }
        });
    }

    class ViewHolder {
        TextView userName;
        TextView message;
        TextView time;
    }
}
