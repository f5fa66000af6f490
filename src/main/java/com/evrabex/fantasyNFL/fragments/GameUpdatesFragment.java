/*
 * Shows a scrolling list of tweets about one game, drawn from the feed queries of both teams
 * passed in through newInstance. onCreateView reads the two teams back from the fragment arguments
 * and merges their query maps into one adapter. It registers the list with the host activity's
 * pull-to-refresh attacher, so pulling down asks for newer tweets. Scrolling to the bottom asks
 * for older tweets.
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
import com.evrabex.fantasyNFL.activities.GameDetailActivity;
import com.evrabex.fantasyNFL.adapters.TweetListAdapter;
import com.evrabex.fantasyNFL.model.FantasyTeam;

import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class GameUpdatesFragment extends Fragment implements
        PullToRefreshAttacher.OnRefreshListener {
    private static final String TAG = "GameUpdatesFragment";
    private static final String HOME_TEAM = "home_team";
    private static final String AWAY_TEAM = "away_team";

    private FantasyTeam mHomeTeam;
    private FantasyTeam mAwayTeam;
    private TweetListAdapter mTweetListAdapter;
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Teams travel as Serializable arguments rather than constructor parameters, so they are
     * restored when the system recreates the fragment.
     */
    public static GameUpdatesFragment newInstance(FantasyTeam home, FantasyTeam away) {
        GameUpdatesFragment gameUpdatesFragment = new GameUpdatesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(HOME_TEAM, home);
        bundle.putSerializable(AWAY_TEAM, away);
        gameUpdatesFragment.setArguments(bundle);
        return gameUpdatesFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_detail_updates, container, false);
        mHomeTeam = (FantasyTeam) getArguments().getSerializable(HOME_TEAM);
        mAwayTeam = (FantasyTeam) getArguments().getSerializable(AWAY_TEAM);


        HashMap<String, List<String>> queryHash = new HashMap<String, List<String>>();
        // The away team's map is added second, so where both teams share a key, the away team's
        // list replaces the home team's list.
        queryHash.putAll(mHomeTeam.getFeederQueryHash());
        queryHash.putAll(mAwayTeam.getFeederQueryHash());

        ListView listView = (ListView) rootView.findViewById(R.id.tweetList);

        // The cast requires the host to be GameDetailActivity; any other host throws
        // ClassCastException here.
        mPullToRefreshAttacher = ((GameDetailActivity) getActivity())
                .getPullToRefreshAttacher();
        mPullToRefreshAttacher.setRefreshableView(listView, this);

        mTweetListAdapter = new TweetListAdapter(getActivity(), queryHash);
        listView.setAdapter(mTweetListAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The sum equals the total only when the last row is on screen, e.g. rows 10 to 14
                // visible (first 10, count 5) of 15 items.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // onScroll fires repeatedly while at the bottom, so the loading check keeps
                    // each bottom visit from starting several fetches at once.
                    if (!mTweetListAdapter.isLoading() && mTweetListAdapter.isInitialized()) {
                        mTweetListAdapter.fetchOlderTweets();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRefreshStarted(View view) {
        try {
            mTweetListAdapter.fetchNewerTweets();
        } finally {
            // In a finally block, so the refresh indicator is cleared even if fetchNewerTweets
            // throws; it is cleared as soon as that call returns.
            mPullToRefreshAttacher.setRefreshComplete();
        }

    }
}
