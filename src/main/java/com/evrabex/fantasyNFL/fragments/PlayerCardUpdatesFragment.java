/*
 * Shows a scrolling list of tweets about one player, using that player's feed query map. The list
 * supports pull-to-refresh for newer tweets and loads older ones at the bottom. The adapter is
 * built only when the argument is a Player with a non-null query map. Otherwise the list stays
 * empty until a later pull-to-refresh finds both present and builds it then.
 */
package com.evrabex.fantasyNFL.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.adapters.TweetListAdapter;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.Player;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class PlayerCardUpdatesFragment extends Fragment implements
        PullToRefreshAttacher.OnRefreshListener {
    private static final String TAG = "PlayerCardUpdatesFragment";
    private static final String PLAYER = "player";


    /**
     * Stays null when the argument is a BasePlayer that is not a Player, and everything that needs
     * it checks for null first.
     */
    public Player mPlayer;
    public TweetListAdapter mTweetListAdapter;
    private ListView mTweetListView;
    private PullToRefreshAttacher mPullToRefreshAttacher;

    public static PlayerCardUpdatesFragment newInstance(BasePlayer player) {
        PlayerCardUpdatesFragment playercardUpdatesFragment = new PlayerCardUpdatesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PLAYER, player);
        playercardUpdatesFragment.setArguments(bundle);
        return playercardUpdatesFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_card_updates, container, false);

        if (getArguments().getSerializable(PLAYER) instanceof Player) {

            mPlayer = (Player) getArguments().getSerializable(PLAYER);
        }
        mTweetListView = (ListView) rootView.findViewById(R.id.tweetList);

        // The host must be PlayerCardActivity, or this cast throws ClassCastException.
        mPullToRefreshAttacher = ((PlayerCardActivity) getActivity())
                .getPullToRefreshAttacher();
        // The list is registered for pull-to-refresh even when no adapter can be built, so a pull
        // can still reach onRefreshStarted and retry the setup.
        mPullToRefreshAttacher.setRefreshableView(mTweetListView, this);


        setupTweetListAdapter();
        return rootView;

    }

    /**
     * Each successful call creates a new adapter and scroll listener and replaces the ones already
     * on the list.
     */
    public void setupTweetListAdapter() {
        if (mPlayer != null && mPlayer.getFeederQueryHash() != null) {
            mTweetListAdapter = new TweetListAdapter(getActivity(), mPlayer.getFeederQueryHash());
            mTweetListView.setAdapter(mTweetListAdapter);

            mTweetListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // True only when the last row is visible, e.g. rows 10 to 14 visible (first
                    // 10, count 5) of 15 items.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (!mTweetListAdapter.isLoading() && mTweetListAdapter.isInitialized()) {
                            mTweetListAdapter.fetchOlderTweets();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        try {
            // With no adapter yet, the pull retries setup instead of fetching, and uses whatever
            // player and query map are present at that moment.
            if (mTweetListAdapter != null) {
                mTweetListAdapter.fetchNewerTweets();
            } else {
                setupTweetListAdapter();
            }
        } finally {
            // Runs even when setup still fails or the fetch throws, so the refresh indicator never
            // stays spinning.
            mPullToRefreshAttacher.setRefreshComplete();
        }
    }
}
