/*
 * Shows the league's players as pages in a ViewPager, with one "ALL" page followed by one page per
 * league position, and each page is a TradeReceiveFragment. The inner adapter records the fragment
 * behind each page index whenever it builds or restores one. The search box in the options menu
 * uses that map to filter the fragment on the current page. Changing pages or closing the search
 * clears both the query and that page's filter. The league has to be loaded from the intent before
 * the adapter is built, because the adapter's constructor reads the league's positions.
 */
package com.evrabex.fantasyNFL.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.fragments.TradeReceiveFragment;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Position;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeReceiveActivity extends FragmentActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "TradeReceiveActivity";

    private FantasyLeague mLeague;

    private ViewPager mTradeReceiveViewPager;
    private PlayerPagerAdapter mPlayerPagerAdapter;

    public SearchView mSearchView;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_receive_activity);

        mGaInstance = GoogleAnalytics.getInstance(this);
        // onStart and onStop use this tracker to record when the screen starts and stops.
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        String fantasyLeagueId = (String) getIntent().getSerializableExtra("FantasyLeagueId");
        // This has to run before the adapter is created below, because the PlayerPagerAdapter
        // constructor calls mLeague.getPositions().
        mLeague = FantasyLeague.find(getApplicationContext(),fantasyLeagueId);

        mTradeReceiveViewPager = (ViewPager) findViewById(R.id.tradeReceivePager);
        mPlayerPagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        mTradeReceiveViewPager.setAdapter(mPlayerPagerAdapter);
        mTradeReceiveViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(mPlayerPagerAdapter != null){
                    // When a new page is selected, its filter and the search text are cleared. A
                    // query typed on one page therefore never carries over to the next.
                    mPlayerPagerAdapter.resetSearchQuery(position);
                }
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();
        mGaTracker.sendView("Trade Receive (Start)");

    }

    @Override
    public void onStop() {

        super.onStop();
        mGaTracker.sendView("Trade Receive (Stop)");

    }

    public class PlayerPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page titles in page order. Index 0 is always "ALL", followed by the league's positions
         * in the order getPositions returns them. The size of this list is the page count.
         */
        private List<String> TITLES = new ArrayList<String>();
        /**
         * Holds the fragment last built or restored for each page index. Entries are only added or
         * replaced, never removed.
         */
        private Map<Integer,TradeReceiveFragment> mFragmentReferenceMap = new HashMap<Integer,TradeReceiveFragment>();

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
            TITLES.add("ALL");
            for(Position position : mLeague.getPositions()){
                TITLES.add(position.getName());
            }
        }

        public Map<Integer,TradeReceiveFragment> getFragmentReferenceMap(){
            return mFragmentReferenceMap;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The page's title is passed to the fragment as its category. For example, a league
            // with positions QB and RB gives the titles ALL, QB, RB, so page 2 is built with "RB".
            Fragment f = TradeReceiveFragment.newInstance(mLeague.getId(), TITLES.get(position));
            mFragmentReferenceMap.put(position, (TradeReceiveFragment) f);
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the fragment manager restores (after a recreation) skips getItem, so the
            // map takes each page's fragment here too.
            Object f = super.instantiateItem(container, position);
            mFragmentReferenceMap.put(position, (TradeReceiveFragment) f);
            return f;
        }

        public void resetSearchQuery(int position){
            // This does nothing until the options menu has created mSearchView, while the search
            // box is hidden, or while the page has no fragment in the map.
            if(mFragmentReferenceMap.get(position) != null && mSearchView != null && mSearchView.isShown()){
                mFragmentReferenceMap.get(position).getFilter().filter("");
                // Submitting the empty query also goes through onQueryTextChange, which filters
                // the current page with "" again.
                mSearchView.setQuery("", true);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.in_trade, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // mSearchView is set only here, so resetSearchQuery has no effect before the menu is
        // created.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);

        // Losing focus collapses the search and submits an empty query. Through the query
        // listener, that resets the current page's filter.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    mSearchView.setQuery("", true);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // Both fields are set in onCreate, so these checks only matter for calls that arrive
        // before that.
        if(mPlayerPagerAdapter != null && mTradeReceiveViewPager != null){
            // A page has no entry until its fragment is built or restored. Until then the query is
            // ignored.
            if(mPlayerPagerAdapter.getFragmentReferenceMap() != null && mPlayerPagerAdapter.getFragmentReferenceMap().get(mTradeReceiveViewPager.getCurrentItem()) != null){
                mPlayerPagerAdapter.getFragmentReferenceMap().get(mTradeReceiveViewPager.getCurrentItem()).getFilter().filter(searchQuery);
            }
        }
        // Returning false leaves the SearchView to do its own default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String searchQuery) {
        // A submit is treated like a text change: the current page is filtered with the submitted
        // text.
        onQueryTextChange(searchQuery);
        return false;
    }

}
