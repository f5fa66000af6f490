/*
 * Shows a team's roster for a trade, in the same sticky-header layout as the standings roster. It
 * reads the league, team and player details from the launching intent and passes them unchanged to
 * StandingsTradeRosterAdapter, which builds the rows. Analytics views are sent when the activity
 * starts and stops.
 */
package com.evrabex.fantasyNFL.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.StandingsTradeRosterAdapter;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class StandingsTradeRosterActivity extends FragmentActivity {
	private static final String TAG = "StandingsRosterActivity";
	private FantasyLeague mLeague;
	private StandingsTradeRosterAdapter rosterAdapter;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standings_roster);
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		
		// These extras use the keys "leagueID", "teamID", "playerID", "playerFirstName" and
		// "playerLastName", not the "FantasyLeagueId" and "TeamId" keys of
		// StandingsRosterActivity, so callers must use exactly these names.
		String leagueID = (String) getIntent().getSerializableExtra(
				"leagueID");
		String teamID = (String) getIntent().getSerializableExtra(
				"teamID");

		String playerID = (String) getIntent().getSerializableExtra("playerID");
		String playerFirstName = (String)getIntent().getSerializableExtra("playerFirstName");
		String playerLastName = (String)getIntent().getSerializableExtra("playerLastName");
		
		mLeague = FantasyLeague.find(this.getApplicationContext(), leagueID);
		
		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		// The player id and names are used only here, as adapter arguments. The league must be
		// found, or getId fails.
		rosterAdapter = new StandingsTradeRosterAdapter(getBaseContext(), mLeague.getId(), teamID,playerID,playerFirstName, playerLastName);

		stickyList.setAdapter(rosterAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("Standings Trade Roster (Start)");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mGaTracker.sendView("Standings Trade Roster (Stop)");
	}
}
