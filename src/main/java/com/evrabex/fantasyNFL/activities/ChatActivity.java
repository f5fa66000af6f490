/*
 * League chat screen: it loads the league from the intent id, binds a ChatAdapter, and starts the
 * first load with initializeMessages once all listeners are in place. Scrolling to the last row
 * fetches older chats, pull-to-refresh fetches newer chats off the UI thread, and sending saves a
 * Parse Chat in the background and then fetches newer chats so the message appears. The adapter's
 * isLoading and isInitialized flags gate both fetch paths. Pausing the screen clears the league's
 * unread-chat flag through ChatHelper.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.ChatAdapter;
import com.evrabex.fantasyNFL.model.Chat;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ChatHelper;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.parse.ParseException;
import com.parse.SaveCallback;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class ChatActivity extends Activity implements PullToRefreshAttacher.OnRefreshListener {

    private FantasyLeague mLeague;
    private ChatAdapter mChatAdapter;
    private ListView mChatListView;
    private EditText mChatEditText;
    private Button mChatSendButton;
    private Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    private PullToRefreshAttacher mPullToRefreshHelper;
    /**
     * Application context kept for onPause, where the unread flag is cleared.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        mContext = getApplicationContext();
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker(Constants.GOOGLE_ANALYTICS);

        // Unlike the add/drop screen, the id is read here with getStringExtra; mLeague is
        // dereferenced right away, so the league must exist.
        mLeague = FantasyLeague.find(getApplicationContext(), getIntent().getStringExtra("FantasyLeagueId"));

        mChatListView = (ListView) findViewById(R.id.chatListView);
        mChatAdapter = new ChatAdapter(this, mLeague.getId());
        mChatListView.setAdapter(mChatAdapter);
        mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount)
            {
                // Example: first visible row 10 and 8 rows on screen gives 18; with 18 rows in
                // total, the last row is showing.
                final int lastInScreen = firstVisibleItem + visibleItemCount;

                // This callback fires repeatedly while the bottom is in view, so isLoading stops a
                // second fetch from starting during one already running. With an empty list, 0 + 0
                // equals 0 and the first test alone would hold; isInitialized stops older chats
                // from being fetched before the first load.
                if ((lastInScreen == totalItemCount) &&
                        !ChatActivity.this.mChatAdapter.isLoading() &&
                        ChatActivity.this.mChatAdapter.isInitialized())
                {
                    ChatActivity.this.mChatAdapter.fetchOlderChats();
                }
            }
        });

        mChatEditText = (EditText) findViewById(R.id.chatEditText);
        mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's send action with non-empty text sends; returning false
                // leaves the event unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND &&
                        !TextUtils.isEmpty(mChatEditText.getText())) {
                    sendMessage(mChatEditText.getText().toString());
                    // Clearing afterwards is safe because sendMessage has already taken the text
                    // as a String.
                    mChatEditText.setText("");
                }
                return false;
            }
        });

        mChatSendButton = (Button) findViewById(R.id.chatSendButton);
        mChatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mChatEditText.getText())) {
                    sendMessage(mChatEditText.getText().toString());
                    mChatEditText.setText("");

                    // Only the button path hides the keyboard; the keyboard send action leaves it
                    // open.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mChatSendButton.getWindowToken(), 0);
                }
            }
        });

        // This activity is the refresh listener, so a pull calls onRefreshStarted.
        mPullToRefreshHelper = new PullToRefreshAttacher(this);
        mPullToRefreshHelper.setRefreshableView(mChatListView, this);

        // The first load comes last, after the scroll and refresh listeners that depend on
        // isInitialized are set.
        mChatAdapter.initializeMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGaTracker.sendView("Chat (Start)");
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTracker.sendView("Chat (Stop)");
    }

    @Override
    protected void onPause() {
        // Clearing on pause rather than stop means the chats count as read as soon as the screen
        // loses focus.
        super.onPause();
        // mark chats as acknowledged
        ChatHelper.setUnreadChats(mContext, mLeague.getId(), false);
    }

    /**
     * Builds a Chat with the league id, the current user's name and the text, then saves it
     * asynchronously; User.current must return a user or this throws.
     */
    public void sendMessage(String message) {
        Chat chat = new Chat();

        chat.setLeagueId(mLeague.getId());
        chat.setUserName(User.current(getApplicationContext()).getName());
        chat.setMessage(message);
        chat.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A null exception means the save succeeded, so newer chats are fetched to show
                // the sent message.
                if (e == null) {
                    ChatActivity.this.mChatAdapter.fetchNewerChats();
                } else {
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error sending chat.");
                }
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        // The fetch runs on a background thread, and onPostExecute always ends the refresh
        // spinner, even when the guards skip the fetch.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The same guards as the scroll path prevent overlapping fetches and fetching
                // before the first load.
                if (!ChatActivity.this.mChatAdapter.isLoading() &&
                        ChatActivity.this.mChatAdapter.isInitialized())
                {
                    ChatActivity.this.mChatAdapter.fetchNewerChats();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                ChatActivity.this.mPullToRefreshHelper.setRefreshComplete();
            }
        };
        task.execute();
    }
}
