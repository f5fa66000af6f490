/*
 * Hosts the in-game screen for one fantasy league. A navigation drawer swaps seven section
 * fragments (home feed, schedule, lineup, standings, rosters, trades, add/drop) into one
 * container, and each section keeps its adapter in a field of this activity. A league refresh runs
 * as UpdateLeagueTask, started on create, on resume when due, from the refresh menu item and by a
 * repeating timer. Its result loads the league again, pushes it to whichever section adapters
 * exist, and then starts a free-agent fetch whose result refreshes the add/drop pages. The search
 * view appears only on the add/drop section, where the query filters the free-agent page being
 * shown. A two-step tutorial dialog appears until the user presses its first button.
 */
package com.evrabex.fantasyNFL.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.LineupAdapter;
import com.evrabex.fantasyNFL.adapters.RostersAdapter;
import com.evrabex.fantasyNFL.adapters.ScheduleAdapter;
import com.evrabex.fantasyNFL.adapters.StandingsAdapter;
import com.evrabex.fantasyNFL.adapters.TradesListAdapter;
import com.evrabex.fantasyNFL.adapters.TweetListAdapter;
import com.evrabex.fantasyNFL.fragments.AddDropFragment;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Position;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ChatHelper;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.utils.SharedPreferencesHelper;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Implements the SearchView query listener itself, so onQueryTextChange and onQueryTextSubmit
 * below receive the add/drop search text.
 */
public class InGameActivity extends FragmentActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "InGameActivity";
    /**
     * Set when updateLeague starts a task and cleared in onUpdateLeagueResult. While it is set,
     * further updateLeague calls do nothing, so at most one league update runs at a time.
     */
    private UpdateLeagueTask mUpdateLeagueTask = null;
    /**
     * Same single-task rule for free-agent fetches: getFreeAgents sets it and
     * onGetFreeAgentsResult clears it.
     */
    private GetFreeAgentsTask mGetFreeAgentsTask = null;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Title shown while the drawer is open; it is captured once from the activity title in
     * onCreate.
     */
    private CharSequence mDrawerTitle;
    /**
     * Title of the current section, written by setTitle and restored when the drawer closes.
     */
    private CharSequence mTitle;
    /**
     * Drawer labels; an index here is also the position passed to selectItem and the index of the
     * matching title.
     */
    private String[] mTitles;

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * The views and adapters from here down are assigned inside the section fragments'
     * onCreateView and stay null until that section is first shown. onResume and
     * onUpdateLeagueResult null-check each one before refreshing it.
     */
    private ListView mHomeTweetList;
    private TweetListAdapter mHomeAdapter;
    public FreeAgentPagerAdapter mAddDropAdapter;
    private ScheduleAdapter mScheduleAdapter;
    private StandingsAdapter mStandingsAdapter;
    private RostersAdapter mRostersAdapter;
    private TradesListAdapter mTradesListAdapter;
    private FantasyLeague mLeague;
    private ProgressBar mProgressBar;
    private LineupAdapter mLineupAdapter;
    private ViewPager mScheduleViewPager;
    private ViewPager mAddDropViewPager;
    private HomeSectionFragment mHomeSectionFragment;
    private MenuItem mRefreshItem;
    private MenuItem mChatItem;
    /**
     * Time in milliseconds of the last refresh tap that was accepted; refreshMenuItem ignores taps
     * that come within 3 s of it.
     */
    private long lastRefreshTime;
    public SearchView mSearchView;

    private PullToRefreshAttacher mPullToRefreshAttacher;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private Context mContext;

    /**
     * 1 while the add/drop section is selected and 0 otherwise. selectItem sets it and
     * onCreateOptionsMenu reads it to decide whether the search item is shown and wired.
     */
    public int mSearchFieldToggleState = 0;

    /**
     * Written only by onResume. Zero means onResume has never started an update, so its first
     * eligible call always passes the 30 s check.
     */
    private long mLastLeagueUpdateTime;
    /**
     * Created in onResume and shut down and cleared in onPause, so the periodic update only runs
     * while the activity is in the foreground.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_game);

        mContext = this;

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        // One attacher is shared by the whole screen; HomeSectionFragment gets it through
        // getPullToRefreshAttacher.
        mPullToRefreshAttacher = new PullToRefreshAttacher(this);

        // The league id comes from the "FantasyLeagueId" extra; the same key is used when this
        // screen opens ChatActivity and GameDetailActivity.
        String league_id = (String) getIntent().getSerializableExtra("FantasyLeagueId");
        mLeague = FantasyLeague.find(getApplicationContext(), league_id);

        // Both titles start as the activity title; later only mTitle changes, through setTitle.
        mTitle = mDrawerTitle = getTitle();
        mTitles = getResources().getStringArray(R.array.in_game_menu_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Opening the drawer shows mDrawerTitle and closing it restores mTitle. Both callbacks
        // invalidate the menu so that onPrepareOptionsMenu can hide or show search and refresh.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        // Registering the toggle as the drawer listener is what makes its open and close callbacks
        // run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Section 0 is selected unless the fragment manager restored a section. The sections are
        // inner classes it cannot rebuild, so their state is not saved and a recreated screen
        // starts again at section 0.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            selectItem(0);
        }

        // The task started here is still pending when onResume runs right after onCreate, so
        // onResume's check on mUpdateLeagueTask stops it from starting a second one.
        updateLeague();
        showTutorial();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGaTracker.sendView("In Game (Start)");
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTracker.sendView("In Game (Stop)");
    }

    @Override
    protected void onPause(){
        super.onPause();

        // shutdownNow drops the pending ticks. Clearing the field lets the next onResume build a
        // fresh executor, because a shut-down one cannot be scheduled again.
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A single thread is enough because each tick only posts work to the UI thread.
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Runs updateLeague first 60 s after each resume and then every 120 s (at 60 s, 180 s,
        // 300 s, …), handing each tick to the UI thread. onPause shuts this executor down.
        // Overlapping ticks start nothing new, because updateLeague does nothing while a league
        // task is pending.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLeague();
                    }
                });
            }
        }, 60, 120, TimeUnit.SECONDS);

        // mChatItem stays null until the options menu is first built. On later resumes, for
        // example after returning from ChatActivity, the icon is reset to the plain one and then
        // checked again.
        if (mChatItem != null){
            mChatItem.setIcon(R.drawable.social_chat);
            checkForNewChats();
        }

        // Reloads the free-agent lists of the add/drop pages that already have a list adapter.
        if (mAddDropAdapter != null && mAddDropViewPager != null) {
            mAddDropAdapter.refreshFragments();
        }

        if (mHomeAdapter != null) {
            mHomeAdapter.notifyDataSetChanged();
        }

        if (mTradesListAdapter != null) {
            mTradesListAdapter.refreshLeagueData();
            mTradesListAdapter.notifyDataSetChanged();
        }

        // Example: if onResume started an update 20 s ago, 20000 < 30000 and nothing starts; at 45
        // s the update runs and the time is stamped again. Nothing starts while either task is
        // pending.
        if (mUpdateLeagueTask == null && mGetFreeAgentsTask == null &&
                (mLastLeagueUpdateTime == 0 || System.currentTimeMillis() - mLastLeagueUpdateTime >= 30000)) {
            mLastLeagueUpdateTime = System.currentTimeMillis();
            updateLeague();
        }
    }

    /**
     * Returns the action bar's themed context on API 14 and above and the activity itself on older
     * versions.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getActionBar().getThemedContext();
        } else {
            return this;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved value is the action bar's selected navigation index written in
        // onSaveInstanceState. Only list and tab navigation have one; standard mode saves -1.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)
                && getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            getActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the action bar's selected navigation index, which onRestoreInstanceState reads
        // back.
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.in_game, menu);

        // The refresh, search, chat and settings items all come from the same inflated menu.
        mRefreshItem = menu.findItem(R.id.refreshMenuItem);

        // Only set up the menu items when the inflated menu contains the refresh item.
        if (mRefreshItem != null) {
            mRefreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return refreshMenuItem(item);
                }
            });

            final MenuItem searchItem = menu.findItem(R.id.action_search);
            // The search item is shown and given listeners only for the add/drop section;
            // mSearchView is only assigned here.
            if(mSearchFieldToggleState == 1) {
                searchItem.setVisible(true);

                mSearchView = (SearchView) searchItem.getActionView();
                mSearchView.setOnQueryTextListener(this);

                // While the query field has focus the refresh item is hidden. Losing focus
                // collapses the search item, empties the query and shows refresh again.
                mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean queryTextFocused) {
                        if(!queryTextFocused) {
                            searchItem.collapseActionView();
                            mSearchView.setQuery("", true);
                            mRefreshItem.setVisible(true);
                        }
                        else {
                            mRefreshItem.setVisible(false);
                        }
                    }
                });
            } else {
                searchItem.setVisible(false);
            }

            // The chat item's icon is checked as soon as it exists, so an unread marker shows
            // without waiting for onResume.
            mChatItem = menu.findItem(R.id.chatMenuItem);
            mChatItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return chatMenuItem(menuItem);
                }
            });
            checkForNewChats();

            MenuItem mSettingsMenuItem = menu.findItem(R.id.settingsMenuItem);
            mSettingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return settingsMenuItem(menuItem);
                }
            });

            // Everything above returns through the superclass result; the branch below still
            // returns true.
            return super.onCreateOptionsMenu(menu);
        } else {
            return true;
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses a ChatActivity that is already on top of the task instead of
     * stacking another one. The league id travels under the same extra key this screen reads.
     */
    public boolean chatMenuItem(MenuItem item) {
        final Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("FantasyLeagueId", mLeague.getId());
        startActivity(intent);

        return true;
    }

    /**
     * Throttles manual refreshes. Because lastRefreshTime starts at 0, the first tap always
     * passes. Example: taps at t and t+2000 ms start one update, and a tap at t+3500 ms is
     * accepted again. updateLeague also ignores the call while a task is pending.
     */
    public boolean refreshMenuItem(MenuItem item) {
        Date first_time = new Date();
        long currentTime = first_time.getTime();

        if (currentTime - lastRefreshTime >= 3000) {
            updateLeague();

            Date now = new Date();
            lastRefreshTime = now.getTime();
        }
        return true;
    }

    /**
     * Opens WebViewActivity, passing the page address and its screen title as extras.
     */
    public boolean settingsMenuItem(MenuItem item) {
        Intent webViewSettingsIntent = new Intent(this.getBaseContext(), WebViewActivity.class);
        webViewSettingsIntent.putExtra("webViewURL","http://app.example/settings");
        webViewSettingsIntent.putExtra("webViewTitle","League Settings");
        startActivity(webViewSettingsIntent);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Runs after each invalidateOptionsMenu call and hides search and refresh while the drawer
        // is open.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
        menu.findItem(R.id.refreshMenuItem).setVisible(!drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home/up tap that opens or closes the drawer; any other item falls
        // through to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The tapped row position maps directly onto selectItem's section positions.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Swaps the container's content for a new fragment of the chosen section. The search toggle is
     * reset to 0 first and set to 1 only for position 6, and each change invalidates the menu so
     * that it is rebuilt. Only the home fragment is kept in a field, because onUpdateLeagueResult
     * calls its setupGameData.
     */
    private void selectItem(int position) {
        mSearchFieldToggleState = 0;
        invalidateOptionsMenu();

        if(position == 0) {
            mHomeSectionFragment = new HomeSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mHomeSectionFragment).commit();
        } else if (position == 1) {
            Fragment fragment = new ScheduleSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (position == 2) {
            Fragment fragment = new LineupSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (position == 3) {
            Fragment fragment = new StandingsSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (position == 4) {
            Fragment fragment = new RostersSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (position == 5) {
            Fragment fragment = new TradesSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (position == 6) {
            mSearchFieldToggleState = 1;
            invalidateOptionsMenu();
            EasyTracker.getInstance().setContext(this);

            Fragment fragment = new AddDropSectionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        // Runs for every position: it marks the drawer row, sets the section title and closes the
        // drawer. This also closes it when selectItem is called from onCreate.
        mDrawerList.setItemChecked(position, true);
        setTitle(mTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Storing the title here lets the drawer toggle restore it in onDrawerClosed.
        mTitle = title;

        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after the state is restored so that the drawer indicator matches whether the
        // drawer is open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes configuration changes to the toggle so that its indicator follows the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /**
     * Home section: a header with this week's matchup plus a feed list. Scrolling to the end loads
     * older entries and pull-to-refresh loads newer ones. As an inner class it reads the
     * activity's mLeague and writes the activity's mHomeTweetList, mProgressBar and mHomeAdapter.
     */
    public class HomeSectionFragment extends Fragment implements PullToRefreshAttacher.OnRefreshListener {
        private PullToRefreshAttacher mPullToRefreshAttacher;

        private TextView mWeekLabel;
        private ImageView mHomeTeamAvatar;
        private TextView mHomeTeamLabel;
        private TextView mHomeTeamStandings;
        private TextView mHomeTeamPoints;

        private ImageView mAwayTeamAvatar;
        private TextView mAwayTeamLabel;
        private TextView mAwayTeamStandings;
        private TextView mAwayTeamPoints;

        private RelativeLayout mGameDataSection;

        public HomeSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_in_game_home, container, false);

            mHomeTweetList = ((ListView) rootView.findViewById(R.id.tweetList));
            mProgressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));

            mWeekLabel = (TextView) rootView.findViewById(R.id.weekLabel);

            mHomeTeamAvatar = (ImageView) rootView.findViewById(R.id.homeTeamAvatar);
            mHomeTeamLabel = (TextView) rootView.findViewById(R.id.homeTeamLabel);
            mHomeTeamStandings = (TextView) rootView.findViewById(R.id.homeTeamStandings);
            mHomeTeamPoints = (TextView) rootView.findViewById(R.id.homeTeamPoints);

            mAwayTeamAvatar = (ImageView) rootView.findViewById(R.id.awayTeamAvatar);
            mAwayTeamLabel = (TextView) rootView.findViewById(R.id.awayTeamLabel);
            mAwayTeamStandings = (TextView) rootView.findViewById(R.id.awayTeamStandings);
            mAwayTeamPoints = (TextView) rootView.findViewById(R.id.awayTeamPoints);

            mGameDataSection = (RelativeLayout) rootView.findViewById(R.id.gameData);

            setupGameData();

            // The spinner shows only when no home adapter existed yet, which is before the first
            // home view. onUpdateLeagueResult hides it after a successful update.
            if (mHomeAdapter == null) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }

            // A new adapter is built on every view creation from my team's feeder query hash.
            // onUpdateLeagueResult may replace it later if it has no feeder query.
            mHomeAdapter = new TweetListAdapter(getActivity(), mLeague.my_team(getActivity()).getFeederQueryHash());

            mHomeTweetList.setAdapter(mHomeAdapter);

            mHomeTweetList.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView absListView, int i){}

                // Example: firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 give
                // lastInScreen 15, which equals the total, so older entries are fetched. The
                // isLoading check stops repeated fetches while the list keeps scrolling at the
                // bottom.
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if((lastInScreen == totalItemCount) && ((!mHomeAdapter.isLoading()) && mHomeAdapter.isInitialized())) {
                        mHomeAdapter.fetchOlderTweets();
                    }
                }
            });
            // Attaches the activity's shared pull-to-refresh to this list, with this fragment as
            // the listener.
            mPullToRefreshAttacher = ((InGameActivity) getActivity()).getPullToRefreshAttacher();
            mPullToRefreshAttacher.setRefreshableView(mHomeTweetList, this);


            return rootView;
        }

        /**
         * setRefreshComplete is in finally so that the indicator stops even if fetchNewerTweets
         * throws. It runs as soon as that call returns.
         */
        public void onRefreshStarted(View view) {
            try {
                mHomeAdapter.fetchNewerTweets();
            } finally {
                mPullToRefreshAttacher.setRefreshComplete();
            }
        }

        /**
         * Fills the matchup header for the current week. The label first shows the league's
         * current week and is replaced by the game's own week when the two differ. The view null
         * checks let it run when no view has been bound; then it only does the lookups.
         */
        public void setupGameData() {
            if (mWeekLabel != null) {
                mWeekLabel.setText("Week " + mLeague.getCurrentWeek());
            }

            final FantasyGame myGameThisWeek = mLeague.getGameForTeamInWeek(mLeague.my_team(getApplicationContext()).getId(),
                mLeague.getCurrentWeek());

            if (myGameThisWeek != null) {
                if (mWeekLabel != null && mLeague.getCurrentWeek() != myGameThisWeek.getWeek()) {
                    mWeekLabel.setText("Week " + myGameThisWeek.getWeek());
                }

                // Both teams are looked up in the league by the ids the game holds; either may
                // come back null, and the check below covers that.
                final FantasyTeam homeTeam = mLeague.findTeam(myGameThisWeek.getHomeTeamId());
                final FantasyTeam awayTeam = mLeague.findTeam(myGameThisWeek.getAwayTeamId());

                if (mGameDataSection != null) {
                    // Tapping the header opens GameDetailActivity for this league and game.
                    mGameDataSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), GameDetailActivity.class);
                            intent.putExtra("FantasyLeagueId", mLeague.getId());
                            intent.putExtra("GameId", myGameThisWeek.getId());
                            startActivity(intent);
                        }
                    });
                }

                // The header is filled only when both teams were found and every header view is
                // bound.
                if (homeTeam != null && awayTeam != null && mHomeTeamAvatar != null &&
                    mHomeTeamLabel != null && mHomeTeamStandings != null && mHomeTeamPoints != null &&
                    mAwayTeamAvatar != null && mAwayTeamLabel != null && mAwayTeamStandings != null &&
                    mAwayTeamPoints != null) {

                    mHomeTeamLabel.setText(homeTeam.getUser().getName());
                    mHomeTeamStandings.setText(homeTeam.getStandingsText());
                    mHomeTeamPoints.setText(String.valueOf(myGameThisWeek.getHomeTeamScore()));

                    mAwayTeamLabel.setText(awayTeam.getUser().getName());
                    mAwayTeamStandings.setText(awayTeam.getStandingsText());
                    mAwayTeamPoints.setText(String.valueOf(myGameThisWeek.getAwayTeamScore()));

                    // Each avatar is a drawable named "standings_" plus the user's current award
                    // in lower case. Locale.ENGLISH keeps that lowercasing the same on every
                    // device locale. Any exception here, for example from a missing award, is
                    // logged, and the labels and scores set above stay in place.
                    try {
                        int homeTeamAvatarImageId = getResources().getIdentifier(
                            "standings_" + homeTeam.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH),
                            "drawable",
                            getPackageName()
                        );
                        mHomeTeamAvatar.setBackgroundResource(homeTeamAvatarImageId);

                        int awayTeamAvatarImageId = getResources().getIdentifier(
                            "standings_" + awayTeam.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH),
                            "drawable",
                            getPackageName()
                        );
                        mAwayTeamAvatar.setBackgroundResource(awayTeamAvatarImageId);
                    }
                    catch(Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    // Bolds the winner of a final game. If the home team wins only home is bold,
                    // and if the away team wins only away is bold. A final tie with a score above
                    // 0, such as 98–98, bolds both. A game that is not final, or a final 0–0,
                    // leaves both normal.
                    if (myGameThisWeek.isFinal() && myGameThisWeek.getHomeTeamScore() > myGameThisWeek.getAwayTeamScore()) {
                        mHomeTeamLabel.setTypeface(null, Typeface.BOLD);
                        mAwayTeamLabel.setTypeface(null, Typeface.NORMAL);
                    } else if (myGameThisWeek.isFinal() && myGameThisWeek.getHomeTeamScore() < myGameThisWeek.getAwayTeamScore()) {
                        mHomeTeamLabel.setTypeface(null, Typeface.NORMAL);
                        mAwayTeamLabel.setTypeface(null, Typeface.BOLD);
                    } else if (myGameThisWeek.isFinal() && myGameThisWeek.getHomeTeamScore() == myGameThisWeek.getAwayTeamScore()
                        && myGameThisWeek.getHomeTeamScore() > 0) {
                        mHomeTeamLabel.setTypeface(null, Typeface.BOLD);
                        mAwayTeamLabel.setTypeface(null, Typeface.BOLD);
                    } else {
                        mHomeTeamLabel.setTypeface(null, Typeface.NORMAL);
                        mAwayTeamLabel.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }
        }
    }

    /**
     * Schedule section: a pager with pages per week. It opens at page current week minus lowest
     * week, so week 5 in a league starting at week 1 opens page 4.
     */
    public class ScheduleSectionFragment extends Fragment {
        public ScheduleSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_in_game_schedule, container, false);

            mScheduleViewPager = (ViewPager) rootView.findViewById(R.id.scheduleViewPager);
            // The adapter is kept in the activity so that onUpdateLeagueResult can refresh its
            // week pages.
            mScheduleAdapter = new ScheduleAdapter(getChildFragmentManager(), getApplicationContext(), mLeague.getId());
            mScheduleViewPager.setAdapter(mScheduleAdapter);
            mScheduleViewPager.setCurrentItem(mLeague.getCurrentWeek() - mLeague.getLowestWeekInLeague());

            return rootView;
        }
    }

    /**
     * Lineup section: a sticky-header list whose adapter is kept so that league updates can
     * refresh it.
     */
    public class LineupSectionFragment extends Fragment {
        public LineupSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_in_game_lineup, container, false);

            StickyListHeadersListView stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.list);

            mLineupAdapter = new LineupAdapter(getActivity(), mLeague.getId());
            stickyList.setAdapter(mLineupAdapter);

            return rootView;
        }
    }

    /**
     * Standings section: a sticky-header list; its adapter is refreshed after each successful
     * league update.
     */
    public class StandingsSectionFragment extends Fragment {
        public StandingsSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_in_game_standings, container, false);

            StickyListHeadersListView standingsList = (StickyListHeadersListView) rootView.findViewById(R.id.standingsList);

            mStandingsAdapter = new StandingsAdapter(getApplicationContext(), mLeague.getId());
            standingsList.setAdapter(mStandingsAdapter);

            return rootView;
        }
    }

    /**
     * Rosters section: a sticky-header list of the teams, refreshed after each successful league
     * update.
     */
    public class RostersSectionFragment extends Fragment {
        public RostersSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_in_game_teams, container, false);

            StickyListHeadersListView teamsList = (StickyListHeadersListView) rootView.findViewById(R.id.teamsList);

            mRostersAdapter = new RostersAdapter(getApplicationContext(), mLeague.getId());
            teamsList.setAdapter(mRostersAdapter);

            return rootView;
        }
    }

    /**
     * Trades section: a plain list. Its adapter is refreshed after league updates and also on
     * every onResume.
     */
    public class TradesSectionFragment extends Fragment {
        public TradesSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View rootView = inflater.inflate(
                R.layout.fragment_in_game_trades, container, false);

            final ListView mTradesListView = (ListView) rootView.findViewById(R.id.tradesList);

            mTradesListAdapter = new TradesListAdapter(getActivity(), mLeague.getId());
            mTradesListView.setAdapter(mTradesListAdapter);

            return rootView;
        }
    }

    /**
     * Add/drop section: one free-agent page per position in a pager.
     */
    public class AddDropSectionFragment extends Fragment {
        public AddDropSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View rootView = inflater.inflate(
                    R.layout.fragment_in_game_add_drop, container, false);

            mAddDropViewPager = (ViewPager) rootView.findViewById(R.id.addDropPositionPager);
            mAddDropAdapter = new FreeAgentPagerAdapter(getChildFragmentManager());
            mAddDropViewPager.setAdapter(mAddDropAdapter);

            // Switching pages clears the search, so a query typed on one page does not stay in the
            // search view for the next.
            mAddDropViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (mAddDropAdapter != null) {
                        mAddDropAdapter.resetSearchQuery(position);
                    }
                }
            });

            return rootView;
        }
    }

    /**
     * Pages are "ALL" followed by each league position name. They are built once from mLeague at
     * construction, so the page count stays fixed for the life of the adapter. getItem records
     * each fragment it creates by page index, so that search filtering and refreshes can reach it.
     */
    public class FreeAgentPagerAdapter extends FragmentStatePagerAdapter {
        private List<String> TITLES;
        private Map<Integer, AddDropFragment> mFragmentReferenceMap;

        public FreeAgentPagerAdapter(FragmentManager fm) {
            super(fm);

            TITLES = new ArrayList<String>();
            mFragmentReferenceMap = new HashMap<Integer, AddDropFragment>();

            TITLES.add("ALL");
            for (Position position : mLeague.getPositions()) {
                TITLES.add(position.getName());
            }
        }

        public Map<Integer, AddDropFragment> getFragmentReferenceMap() {
            return mFragmentReferenceMap;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return TITLES.get(i);
        }

        @Override
        public int getCount() {
            // The count falls back to 0 when the title list is null.
            return TITLES != null ? TITLES.size() : 0;
        }

        @Override
        public Fragment getItem(int i) {
            // Each page fragment gets the league id and its page title, with "ALL" for the first
            // page and otherwise a position name.
            AddDropFragment addDropFragment = AddDropFragment.newInstance(mLeague.getId(), TITLES.get(i));
            // When getItem runs again for an index, the new fragment replaces the old entry;
            // entries are not otherwise removed.
            mFragmentReferenceMap.put(i, addDropFragment);

            return addDropFragment;
        }

        /**
         * Acts only when the page has a recorded fragment and the search view exists and is on
         * screen. It clears that page's filter and empties the query text.
         */
        public void resetSearchQuery(int position) {
            if (mFragmentReferenceMap.get(position) != null && mSearchView != null && mSearchView.isShown()) {
                mFragmentReferenceMap.get(position).getFilter().filter("");
                mSearchView.setQuery("", true);
            }
        }

        /**
         * Refreshes only the fragments whose list adapter is set, which skips the recorded
         * fragments that have no list yet.
         */
        public void refreshFragments() {
            for(AddDropFragment fragment : mFragmentReferenceMap.values()) {
                if (fragment != null && fragment.getListAdapter() != null) {
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Filters the free-agent list of the page the pager is showing. If the add/drop section was
     * never built or the page has no recorded fragment, the text is ignored. Returning false
     * leaves SearchView's default handling in place.
     */
    public boolean onQueryTextChange(String newText) {
        if (mAddDropAdapter != null && mAddDropViewPager != null && mAddDropAdapter.getFragmentReferenceMap() != null &&
            mAddDropAdapter.getFragmentReferenceMap().get(mAddDropViewPager.getCurrentItem()) != null) {
            mAddDropAdapter.getFragmentReferenceMap().get(mAddDropViewPager.getCurrentItem()).getFilter().filter(
                newText);
        }

        return false;
    }

    /**
     * Submitting applies the same filter as typing.
     */
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);

        return false;
    }

    /**
     * Sets the chat icon to the "new" version at once if unread chats are already known locally.
     * Otherwise it runs a remote check on an AsyncTask and lets the callback choose the icon. Any
     * exception is only logged, and the icon keeps its current state.
     */
    public void checkForNewChats(){
        try {
            if(ChatHelper.unreadChatsExist(mContext, mLeague.getId())){
                mChatItem.setIcon(R.drawable.social_chat_new);
            } else {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ChatHelper.checkForNewChats(mContext, mLeague.getId(), new ChatHelper.ParseQueryCallback() {
                            // Set the chat icon depending on whether new chats were found
                            @Override
                            public void execute(boolean foundNewChats) {
                                if(foundNewChats){
                                    mChatItem.setIcon(R.drawable.social_chat_new);
                                } else {
                                    mChatItem.setIcon(R.drawable.social_chat);
                                }
                            }
                        });

                        return null;
                    }
                }.execute();
            }

        } catch (Exception e){
            Log.e(TAG, "CheckForNewChatsException");
        }
    }

    /**
     * Lets HomeSectionFragment attach the shared pull-to-refresh to its list.
     */
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    /**
     * Starts a league update only for a signed-in user and only when none is pending; otherwise it
     * shows a "Not signed in." toast. The sources are the initial call, resume, the refresh item
     * and the timer.
     */
    private void updateLeague() {
        if (User.current(getApplicationContext()) == null) {
            if (getApplicationContext() != null) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            }
        } else {
            if (mUpdateLeagueTask == null) {
                mUpdateLeagueTask = new UpdateLeagueTask();
                mUpdateLeagueTask.execute();
            }
        }
    }

    /**
     * Starts the free-agent fetch under the same signed-in and single-task rules. It is called
     * only after a successful league update.
     */
    private void getFreeAgents() {
        if (User.current(getApplicationContext()) == null) {
            if (getApplicationContext() != null) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            }
        } else {
            if (mGetFreeAgentsTask == null) {
                mGetFreeAgentsTask = new GetFreeAgentsTask();
                mGetFreeAgentsTask.execute();
            }
        }
    }

    /**
     * Fetches the updated league in the background and collects server and JSON errors instead of
     * throwing them. onPostExecute shows one toast per error, or a generic toast when the result
     * is null with no recorded error. It always calls onUpdateLeagueResult, which clears
     * mUpdateLeagueTask; without that call updateLeague would never start another task.
     */
    public class UpdateLeagueTask extends AsyncTask<Void, Void, FantasyLeague> {
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected FantasyLeague doInBackground(Void... params) {
            FantasyLeague fantasyLeague = null;

            try {
                fantasyLeague = mLeague.updateLeague(getApplicationContext());
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }

            return fantasyLeague;
        }

        @Override
        protected void onPostExecute(FantasyLeague league) {
            super.onPostExecute(league);

            for (Exception exception : exceptions) {
                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), exception.getMessage());
                }
            }

            if (league == null && exceptions.isEmpty()) {
                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error updating league.");
                }
            }

            onUpdateLeagueResult(league);
        }
    }

    /**
     * Free-agent counterpart of UpdateLeagueTask. It uses the same error collection and toasts and
     * always calls onGetFreeAgentsResult, which clears mGetFreeAgentsTask.
     */
    public class GetFreeAgentsTask extends AsyncTask<Void, Void, FantasyLeague> {
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected FantasyLeague doInBackground(Void... params) {
            FantasyLeague fantasyLeague = null;

            try {
                fantasyLeague = mLeague.refreshFreeAgents(getApplicationContext());
            } catch (JSONException e) {
                exceptions.add(e);
            } catch (ServerErrorException e) {
                exceptions.add(e);
            }

            return fantasyLeague;
        }

        @Override
        protected void onPostExecute(FantasyLeague league) {
            super.onPostExecute(league);

            for (Exception exception : exceptions) {
                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), exception.getMessage());
                }
            }

            if (league == null && exceptions.isEmpty()) {
                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), "Failed to retrieve free agents.");
                }
            }

            onGetFreeAgentsResult(league);
        }
    }

    /**
     * On success the league is loaded again by its id through FantasyLeague.find rather than kept
     * as the returned object, and each section adapter that exists is refreshed. A null result
     * only clears the pending task: mLeague stays as it was and no free-agent fetch starts.
     */
    public void onUpdateLeagueResult(FantasyLeague fantasyLeague) {
        mUpdateLeagueTask = null;

        if (fantasyLeague != null) {
            mLeague = FantasyLeague.find(getApplicationContext(), fantasyLeague.getId());

            if (mHomeAdapter != null) {
                mHomeSectionFragment.setupGameData();
                mHomeAdapter.notifyDataSetChanged();

                // A feed adapter without a feeder query is replaced with one built from the
                // updated team's hash, and the list is pointed at the new adapter.
                if (!mHomeAdapter.hasFeederQuery()) {
                    mHomeSectionFragment.setupGameData();

                    mHomeAdapter = new TweetListAdapter(this,
                        mLeague.my_team(getApplicationContext()).getFeederQueryHash());
                    mHomeTweetList.setAdapter(mHomeAdapter);
                }

                // The home spinner from the first view creation is hidden once the first
                // successful update arrives.
                mProgressBar.setVisibility(View.GONE);
            }

            if (mScheduleAdapter != null) {
                mScheduleAdapter.refreshFragments();
                mScheduleAdapter.notifyDataSetChanged();
            }

            if (mLineupAdapter != null) {
                mLineupAdapter.refreshLeagueData();
                mLineupAdapter.notifyDataSetChanged();
            }

            if (mStandingsAdapter != null) {
                mStandingsAdapter.refreshLeagueData();
                mStandingsAdapter.notifyDataSetChanged();
            }

            if (mRostersAdapter != null) {
                mRostersAdapter.refreshLeagueData();
                mRostersAdapter.notifyDataSetChanged();
            }

            if (mTradesListAdapter != null) {
                mTradesListAdapter.refreshLeagueData();
                mTradesListAdapter.notifyDataSetChanged();
            }

            // The free-agent fetch is chained here, so it always follows a successful league
            // update.
            getFreeAgents();
        }
    }

    /**
     * Unlike the league update, this result object becomes mLeague directly. When the add/drop
     * pager is on screen, the current tab is remembered before the pages are refreshed and
     * selected again afterwards, so the user stays on the same position.
     */
    public void onGetFreeAgentsResult(FantasyLeague fantasyLeague) {
        mGetFreeAgentsTask = null;

        if (fantasyLeague != null) {
            mLeague = fantasyLeague;
            if (mAddDropAdapter != null && mAddDropViewPager != null) {
                mAddDropAdapter.notifyDataSetChanged();

                if (mAddDropViewPager.isShown()) {
                    int currentTab = mAddDropViewPager.getCurrentItem();
                    mAddDropAdapter.refreshFragments();
                    mAddDropViewPager.setCurrentItem(currentTab);
                }
            }
        }
    }

    /**
     * A null stored flag means the first dialog's Next button has never been pressed. The flag is
     * saved only in that handler, so closing with Exit leaves it unset and the tutorial returns on
     * the next onCreate.
     */
    public void showTutorial() {
        String gameWelcomeMessageShown = SharedPreferencesHelper.getData(this,
            Constants.GAME_WELCOME_MESSAGE, null);

        // Show the tutorial only if it hasn't been shown before
        if (gameWelcomeMessageShown == null) {
            CustomAlertDialog welcomeMessage = new CustomAlertDialog(this);
            welcomeMessage.setTitle("Tutorial 1/2").setTitleColor(getResources().getString(R.color.apptheme))
                .setMessage(R.string.game_tutorial_one)
                .setPositiveButton(R.string.tutorial_next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferencesHelper.saveData(InGameActivity.this, Constants.GAME_WELCOME_MESSAGE, "true");
                        showTutorialOne();
                    }
                }).setNegativeButton(R.string.tutorial_exit, null).show();
        }
    }

    /**
     * Second and last tutorial step; its only button closes the dialog without saving anything.
     */
    public void showTutorialOne() {
        CustomAlertDialog welcomeMessage = new CustomAlertDialog(this);
        welcomeMessage.setTitle("Tutorial 2/2").setTitleColor(getResources().getString(R.color.apptheme))
            .setMessage(R.string.game_tutorial_two)
            .setPositiveButton(R.string.tutorial_close, null).show();
    }

}
