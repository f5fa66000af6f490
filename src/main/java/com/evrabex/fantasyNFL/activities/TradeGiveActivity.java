/*
 * Shows the user's own roster for choosing what to give in a trade. On creation it signals a
 * ResultReceiver passed by the caller, then loads the league named in the intent. It hands the
 * league id and the player to be received to TradeGiveRosterAdapter, which fills the sticky-header
 * list. Analytics views are sent when the activity starts and stops.
 */
package com.evrabex.fantasyNFL.activities;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.TradeGiveRosterAdapter;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class TradeGiveActivity extends FragmentActivity {
	private static final String TAG = "AddDropRosterActivity";
	private FantasyLeague mLeague;
	private TradeGiveRosterAdapter mTradeRosterAdapter;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_give_activity);
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		
		Bundle bundle = getIntent().getExtras();
        // The intent must carry a ResultReceiver under "finishThis", or the send below fails. It
        // receives result code 1 with an empty Bundle as soon as this activity is created, before
        // any of its views are set up.
        ResultReceiver finishResultReceiver = (ResultReceiver) bundle.get("finishThis");
        finishResultReceiver.send(1, new Bundle());
		
		String leagueId = (String) getIntent().getSerializableExtra(
				"FantasyLeagueId");
		Player playerToReceive = (Player) getIntent().getSerializableExtra("PlayerToReceive");
		
		mLeague = FantasyLeague.find(this.getApplicationContext(), leagueId);
		
		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		mTradeRosterAdapter = new TradeGiveRosterAdapter(getBaseContext(), mLeague.getId(), playerToReceive);

		stickyList.setAdapter(mTradeRosterAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("Trade Give (Start)");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mGaTracker.sendView("Trade Give (Stop)");
	}
}
