/*
 * Shows one team's roster in a list with sticky section headers. It reads the league and team ids
 * from the launching intent, loads the league locally, and passes both ids to
 * StandingsRosterAdapter, which supplies the rows. Analytics views are sent when the activity
 * starts and stops.
 */
package com.evrabex.fantasyNFL.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.StandingsRosterAdapter;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class StandingsRosterActivity extends FragmentActivity {
	private static final String TAG = "StandingsRosterActivity";
	private FantasyLeague mLeague;
	private StandingsRosterAdapter rosterAdapter;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standings_roster);
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		
		String leagueId = (String) getIntent().getSerializableExtra(
				"FantasyLeagueId");
		String teamId = (String) getIntent().getSerializableExtra(
				"TeamId");
		
		// The league must be found for this id, because the adapter is built from mLeague.getId()
		// rather than the raw extra.
		mLeague = FantasyLeague.find(this.getApplicationContext(), leagueId);
		
		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		rosterAdapter = new StandingsRosterAdapter(getBaseContext(), mLeague.getId(), teamId);

		stickyList.setAdapter(rosterAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("Standings Roster (Start)");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mGaTracker.sendView("Standings Roster (Stop)");
	}
}
