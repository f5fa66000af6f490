/*
 * Shows one player's card. The action bar title carries the name, an options-menu item shows
 * position, team and bye week, and a two-page ViewPager holds a stats page and an updates page.
 * The player from the serializable extra "Player" is shown at once while GetPlayerDetailTask
 * fetches a fuller Player in the background. onGetPlayerDetailResult then replaces mPlayer,
 * rebuilds the menu, passes the player to the updates fragment if its tweet adapter is missing,
 * and refreshes the pager. The adapter records each fragment it creates by position so the
 * activity can reach them.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.fragments.PlayerCardStatsFragment;
import com.evrabex.fantasyNFL.fragments.PlayerCardUpdatesFragment;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class PlayerCardActivity extends FragmentActivity {
    private final static String TAG = "PlayerCardActivity";
    private ViewPager mPlayerDetailPager;
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private BasePlayer mPlayer;
    private PlayerCardPagerAdapter mPlayerCardPagerAdapter;
    private GetPlayerDetailTask mGetPlayerDetailTask;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_player_card);

        // Get an Analytics tracker to report screen views.
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        // Must be set before setupActionBar and before the pager creates fragments, since both
        // read mPlayer.
        mPlayer = (BasePlayer)this.getIntent().getSerializableExtra("Player");

        setupActionBar();
        // Create a PullToRefreshAttacher for the Fragments in the ViewPager
        mPullToRefreshAttacher = new PullToRefreshAttacher(this);
        mPlayerDetailPager = (ViewPager)this.findViewById(R.id.playerDetailPager);
        PagerTabStrip pagerTabStrip = (PagerTabStrip)this.findViewById(R.id.playerDetailPagerStrip);
        pagerTabStrip.setTabIndicatorColorResource(R.color.white);
        mPlayerCardPagerAdapter = new PlayerCardPagerAdapter(getSupportFragmentManager());
        mPlayerDetailPager.setAdapter(mPlayerCardPagerAdapter);
        // Runs after the adapter is attached, so the result handler has an adapter to update.
        getPlayerDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGaTracker.sendView("Player Card");
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Returns the single attacher created in onCreate, for the pager's fragments.
     */
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    private void setupActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setTitle(mPlayer.getFirstName() + " " + mPlayer.getLastName());
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the positionTeam item shows the current
     * mPlayer. Its title spans two lines, e.g. "WR - Team" then " Bye - 9".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_card, menu);
        MenuItem posTeam = menu.findItem(R.id.positionTeam);
        posTeam.setTitle(mPlayer.getPosition() + " - " + mPlayer.getTeamName() + "\n Bye - " + mPlayer.getByeWeek());
        return true;
    }

    public void getPlayerDetail(){
        User user = User.current(this.getApplicationContext());

        if (user == null) {
            if (this.getApplicationContext() != null)
                ErrorHelper.showErrorToast(this.getApplicationContext(), "Not signed in.");
            return;
        }

        // Prevents overlapping fetches; onGetPlayerDetailResult and onCancelled reset the field.
        if (mGetPlayerDetailTask == null) {
            mGetPlayerDetailTask = new GetPlayerDetailTask();
            mGetPlayerDetailTask.execute();
        }
    }

    public void onGetPlayerDetailResult(Player player){
        mGetPlayerDetailTask = null;
        if (player != null){
            mPlayer = player;
            // Rebuild the options menu so it shows the updated player info.
            invalidateOptionsMenu();
            // Index 1 is the updates page because TITLES lists Stats then Updates. An updates
            // fragment that already has a tweet adapter is left alone; one without it gets the new
            // player and builds its adapter. notifyDataSetChanged then consults getItemPosition,
            // which drops the stats fragment so getItem rebuilds it from the new mPlayer. Any
            // exception is only logged.
            if (mPlayerCardPagerAdapter != null) try {
                if (mPlayerCardPagerAdapter.getFragmentReferenceMap().get(1) != null) {
                    PlayerCardUpdatesFragment playerCardUpdatesFragment = (PlayerCardUpdatesFragment) mPlayerCardPagerAdapter.getFragmentReferenceMap().get(1);
                    if (playerCardUpdatesFragment.mTweetListAdapter == null) {
                        playerCardUpdatesFragment.mPlayer = player;
                        playerCardUpdatesFragment.setupTweetListAdapter();
                    }
                }
                mPlayerCardPagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "player card exception");
            }
        }
    }

    public class GetPlayerDetailTask extends AsyncTask<Void,Void,Player> {

        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected Player doInBackground(Void... args) {

            Player results = null;

            // Only ServerErrorException is caught; after it, results stays null.
            try {
                results = mPlayer.getPlayerDetail(getApplicationContext());
            }
            catch (ServerErrorException e) {
                exceptions.add(e);
            }
            return results;
        }

        @Override
        protected void onPostExecute(Player player) {
            super.onPostExecute(player);

            // Show the exceptions that have occurred.
            for (Exception e : this.exceptions) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
            }

            // A fetch that returned nothing and caught nothing still produces one toast.
            if (player == null && this.exceptions.isEmpty()) {
                // No player came back and no exception explains why.
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error loading player stats.");
            }

            // Always called, so mGetPlayerDetailTask is cleared even when the fetch fails.
            onGetPlayerDetailResult(player);
        }
        /**
         * onPostExecute does not run for a cancelled AsyncTask, so the field is cleared here to
         * let getPlayerDetail start another fetch.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mGetPlayerDetailTask = null;
        }
    }

    public class PlayerCardPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Sets page order and count: position 0 is Stats and 1 is Updates. getItem, getCount and
         * getPageTitle all read this list.
         */
        private List<String> TITLES = new ArrayList<String>();
        /**
         * Filled by getItem with the last fragment created for each position;
         * onGetPlayerDetailResult reads position 1.
         */
        private Map<Integer, Fragment> mFragmentReferenceMap = new HashMap<Integer, Fragment>();

        public PlayerCardPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
            TITLES.add("Stats");
            TITLES.add("Updates");
        }

        public Map<Integer,Fragment> getFragmentReferenceMap(){
            return this.mFragmentReferenceMap;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment playerCardStatsFragment;
            Fragment playerCardUpdatesFragment;

            // Any title other than Stats gets an updates fragment. Both read mPlayer when created,
            // so a stats page rebuilt after the fetch shows the fetched player.
            if (TITLES.get(position).equals("Stats")) {
                playerCardStatsFragment = PlayerCardStatsFragment.newInstance(mPlayer);
                mFragmentReferenceMap.put(position, playerCardStatsFragment);
                return playerCardStatsFragment;
            }
            else{
                playerCardUpdatesFragment = PlayerCardUpdatesFragment.newInstance(mPlayer);
                mFragmentReferenceMap.put(position, playerCardUpdatesFragment);
                return playerCardUpdatesFragment;
            }

        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        // Recreate the stats Fragment when the data changes; keep the others in place.
        @Override
        public int getItemPosition(Object object) {
            // Compares the exact class: a PlayerCardStatsFragment returns POSITION_NONE, so
            // notifyDataSetChanged destroys and recreates it, and every other object keeps its
            // instance.
            if (object.getClass() == PlayerCardStatsFragment.class)
                return POSITION_NONE;
            else
                return POSITION_UNCHANGED;
        }
    }
}
