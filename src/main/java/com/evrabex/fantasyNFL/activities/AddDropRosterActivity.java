/*
 * Screen that loads a fantasy league from the id in its launch intent and lists it in a
 * sticky-header list through AddDropRosterAdapter, handing the adapter the league id and the
 * player passed as "PlayerToAdd". It also reports paired start and stop views to Google Analytics.
 */
package com.evrabex.fantasyNFL.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.AddDropRosterAdapter;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AddDropRosterActivity extends FragmentActivity{

    private static final String TAG = "AddDropRosterActivity";

    private FantasyLeague mLeague;
    private Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    private AddDropRosterAdapter rosterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_drop_roster);

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker(Constants.GOOGLE_ANALYTICS);

        // The id is read as a Serializable and cast to String, so the launcher must have stored it
        // as a String or this cast throws.
        String leagueId = (String)getIntent().getSerializableExtra("FantasyLeagueId");
        Player playerToAdd = (Player)getIntent().getSerializableExtra("PlayerToAdd");

        // mLeague is used below with no null check, so find must return a league for this id.
        mLeague = FantasyLeague.find(getApplicationContext(), leagueId);

        StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
        // The adapter receives the id from the loaded league, not the raw intent value.
        rosterAdapter = new AddDropRosterAdapter(getBaseContext(),mLeague.getId(), playerToAdd);
        stickyList.setAdapter(rosterAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop views share the "Add/Drop" prefix so the two can be paired in analytics.
        mGaTracker.sendView("Add/Drop (Start)");
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTracker.sendView("Add/Drop (Stop)");
    }
}
