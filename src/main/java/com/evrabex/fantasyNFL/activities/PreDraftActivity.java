/*
 * Shows the waiting screen for a league whose draft has not started. It loads the league by the id
 * in the launching intent and shows how many teams have joined out of the league size, as a
 * progress bar and as a numbered list. It refreshes from the server on a timer and from a
 * throttled menu item, each time through UpdateLeagueTask, whose result lands in
 * onUpdateLeagueResult. When the server reports the draft as ongoing or final, it hands off to
 * InDraftActivity or InGameActivity and finishes. Private leagues show their PID and open a share
 * chooser at creation, and the chat menu icon marks unread chats.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ChatHelper;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class PreDraftActivity extends Activity {

	private static final String TAG = "PreDraftActivity";
	private Context mContext;
	private ProgressBar mProgressBar;
	private FantasyLeague mLeague;
	private TextView mTeamCountTextView;
	private TextView mLeagueSizeTextView;
	private TextView mPID;
	private ListView mUserListView;
	private PreDraftListAdapter mPreDraftListAdapter;
	/**
	 * Holds the pending league refresh, or null when none is pending. updateLeague starts a task
	 * only while this is null, and both onUpdateLeagueResult and onPause clear it.
	 */
	private UpdateLeagueTask mUpdatePreDraftLeagueTask = null;
	private MenuItem mChatItem;
	/**
	 * Created in onResume and shut down in onPause, so it is null while the activity is paused.
	 */
	private ScheduledExecutorService mScheduledExecutorService;
	/**
	 * Wall-clock milliseconds of the last menu refresh that was accepted. It starts at 0, so the
	 * first tap always passes the throttle.
	 */
	private long lastRefreshTime;
	private TextView mShareText;
	private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_draft);
		
		mContext = this;
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		
		// The league must be found locally under this id. setupActionBar, setupProgressBar,
		// setUpPID and the isPrivate check below all read mLeague directly.
		String league_id = (String) getIntent().getSerializableExtra("FantasyLeagueId");
        mLeague = FantasyLeague.find(this.getApplicationContext(), league_id);
        
        setupActionBar();
    	mProgressBar = (ProgressBar) findViewById(R.id.preDraftProgressBar);
        mTeamCountTextView = (TextView) findViewById(R.id.teamCountTextView);
        mLeagueSizeTextView = (TextView) findViewById(R.id.leagueSizeTextView);
        setupProgressBar();
        
        mUserListView = (ListView) findViewById(R.id.preDraftUserListView);
        setupUserListView();
        
        updateLeague();
        
        mShareText = (TextView) findViewById(R.id.shareText);
        mPID = (TextView) findViewById(R.id.PID);
        setUpPID();
        
        // For a private league the share chooser opens straight away, with the PID in its text.
        // Public leagues are shared only through handleInvite.
        if(mLeague.isPrivate()) {
        	SharePrivateLeague();
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("Pre Draft (Start)");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mGaTracker.sendView("Pre Draft (Stop)");
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setTitle(mLeague.getName());
	}

	/**
	 * Example: with 4 of 10 teams joined, the bar shows 4 out of 10 and the labels read "4" and
	 * "10". It runs again after each successful refresh, so both follow the server's counts.
	 */
	private void setupProgressBar() {
		mProgressBar.setProgress(mLeague.getTeamCount());
		mProgressBar.setMax(mLeague.getLeagueSize());
		mTeamCountTextView.setText(String.valueOf(mLeague.getTeamCount()));
		mLeagueSizeTextView.setText(String.valueOf(mLeague.getLeagueSize()));
	}
	
	private void setupUserListView() {
		mPreDraftListAdapter = new PreDraftListAdapter();
		mUserListView.setAdapter(mPreDraftListAdapter);
	}
	
	private void setUpPID(){
		if(!mLeague.isPrivate()){
			mShareText.setVisibility(View.GONE);
			mPID.setVisibility(View.GONE);
		}else{
			mShareText.setVisibility(View.VISIBLE);
			mPID.setVisibility(View.VISIBLE);
			mPID.setText(String.valueOf(mLeague.getPID()));
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pre_draft, menu);
		final MenuItem refreshItem = menu.findItem(R.id.refreshMenuItem);
		mChatItem = menu.findItem(R.id.chatMenuItem);
		// Listeners and the chat check are set up only when the inflated menu has both items,
		// since checkForNewChats uses mChatItem.
		if (refreshItem != null && mChatItem != null) {
			refreshItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							return draftRefreshMenuItem(item);
						}
					});

			mChatItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return chatMenuItem(item);
				}
			});
			checkForNewChats();
		}
		return true;
	}

	/**
	 * Allows one manual refresh per 3000 ms. A tap 2 s after the last accepted one gives a
	 * difference of 2000 and does nothing; at 3 s or later updateLeague is called and the time is
	 * recorded. This happens even if updateLeague then skips because a task is pending.
	 */
	public boolean draftRefreshMenuItem(MenuItem item) {
		Date first_time = new Date();
		long currentTime = first_time.getTime();
		if(currentTime - lastRefreshTime >= 3000) {
			updateLeague();
			Date last_time = new Date();
			lastRefreshTime = last_time.getTime();
		}
		return true;
	}

	public boolean chatMenuItem(MenuItem item) {
		Intent i = new Intent(this, ChatActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("FantasyLeagueId", mLeague.getId());
		startActivity(i);
		return true;
	}
	
	/**
	 * Unread chats already known to ChatHelper set the new-chat icon at once. Otherwise a
	 * background task runs the remote check, and its callback picks the new or plain icon.
	 * Exceptions raised on this thread are only logged, and the icon stays as it was.
	 */
	public void checkForNewChats() {
	    try {
	      if (ChatHelper.unreadChatsExist(mContext, mLeague.getId())) {
	        mChatItem.setIcon(R.drawable.social_chat_new);
	      } else {
	        // Start an AsyncTask to check for new chats out of band
	        new AsyncTask<Void, Void, Void>() {

	          @Override
	          protected Void doInBackground(Void... params) {
	            ChatHelper.checkForNewChats(mContext,
								            mLeague.getId(),
								            new ChatHelper.ParseQueryCallback() {
								              @Override
								              public void execute(boolean foundNewChats) {
								                if (foundNewChats) {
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
	    } catch (Exception e1) {
	      Log.e(TAG, "CheckForNewChatsException");
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Without a signed-in user it shows "Not signed in." and stops. Otherwise it starts
	 * UpdateLeagueTask unless one is pending, so timer ticks and taps that overlap a refresh are
	 * dropped, not queued.
	 */
	private void updateLeague() {
		if(User.current(this.getApplicationContext()) == null) {
			if(this.getApplicationContext() != null) {
				ErrorHelper.showErrorToast(this.getApplicationContext(), "Not signed in.");
			}
			return;
		}
		if(mUpdatePreDraftLeagueTask == null) {
			mUpdatePreDraftLeagueTask = new UpdateLeagueTask();
			mUpdatePreDraftLeagueTask.execute();
		}
	}
	
	/**
	 * Server and JSON errors are collected instead of thrown, so doInBackground returns null for
	 * them. onPostExecute then reports them on the UI thread.
	 */
	public class UpdateLeagueTask extends AsyncTask<Void, Void, FantasyLeague> {
		
		private List<Exception> exceptions = new ArrayList<Exception>();
		@Override
		protected FantasyLeague doInBackground(Void... voids) {
			FantasyLeague league = null;
			try {
				league = mLeague.updateLeague(getApplicationContext());
			} catch (ServerErrorException e) {
				exceptions.add(e);
			} catch (JSONException e) {
				exceptions.add(e);
			} 
			return league;
		}

		@Override
		protected void onPostExecute(FantasyLeague league) {
			super.onPostExecute(league);
			// Each collected error becomes its own toast. A null result with no recorded error
			// gets the generic message, so any failed fetch shows at least one toast while the
			// application context is available.
			for(Exception e: exceptions) {
				if(PreDraftActivity.this.getApplicationContext() != null) {
					ErrorHelper.showErrorToast(PreDraftActivity.this.getApplicationContext(), e.getMessage());
				}
			}
			if(league == null && exceptions.isEmpty()) {
				if(PreDraftActivity.this.getApplicationContext() != null) {
					ErrorHelper.showErrorToast(PreDraftActivity.this.getApplicationContext(), "Error updating league.");	
				}
			}
			onUpdateLeagueResult(league);
		}
	}
	
	/**
	 * Clears the pending-task field first, so the next tick or tap can refresh again even after a
	 * failure. A null result keeps the previous mLeague and changes nothing on screen. Otherwise
	 * the draft state decides: ongoing opens InDraftActivity and final opens InGameActivity, each
	 * with CLEAR_TOP and finishing this one. A draft still waiting only redraws the list and
	 * progress bar.
	 */
	public void onUpdateLeagueResult(FantasyLeague fantasy_league) {
		mUpdatePreDraftLeagueTask = null;
		if(fantasy_league != null) {
			mLeague = fantasy_league;
		} else {
			return;
		}
		if(mLeague.getFantasyDraft().isOngoing()) {
			Intent intent = new Intent(PreDraftActivity.this, InDraftActivity.class);
		    intent.putExtra("FantasyLeagueId", mLeague.getId());
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    this.finish();
		} else if(mLeague.getFantasyDraft().isFinal()) {
			Intent intent = new Intent(PreDraftActivity.this, InGameActivity.class);
		    intent.putExtra("FantasyLeagueId", mLeague.getId());
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    this.finish();
		} else if(mPreDraftListAdapter != null) {
			mPreDraftListAdapter.notifyDataSetChanged();
			setupProgressBar();
		}
			
	}
	
	private void SharePublicLeague(){
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "I challenge you at Evrabex Fantasy Football! If you don't have the app, download it at http://app.example/download";

		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Invite your Friends"));  		
    }
	
	private void SharePrivateLeague(){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "I challenge you at Evrabex Fantasy Football! Join my league using the league ID: " + mLeague.getPID() + ". If you don't have the app, download it at http://app.example/download";
    	
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Invite your Friends"));
	}
	
	public void handleInvite(View view){
		if(!(mLeague.isPrivate())){
			SharePublicLeague();
		}else{
			SharePrivateLeague();
		}
	}
	
	/**
	 * Reports one row per place in the league (its size), numbered from 1. Rows past the joined
	 * teams show only their number.
	 */
	public class PreDraftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLeague.getLeagueSize();
		}

		@Override
		public Object getItem(int position) {
			return mLeague.getFantasyTeams().get(position) != null ? mLeague
					.getFantasyTeams().get(position) : Integer.valueOf(1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.pre_draft_user_list_row, null);
			TextView textView = (TextView) row.findViewById(R.id.TextView01);
			// Example: with a league size of 10 and 3 teams, rows 1 to 3 read "1. " to "3. "
			// followed by the user's name, and rows 4 to 10 read "4. " to "10. ".
			if (mLeague.getFantasyTeams().size() > position) {
				textView.setText(String.valueOf(position + 1) + ". "
						+ mLeague.getFantasyTeams().get(position).getUser()
								.getName());
			} else {
				textView.setText(String.valueOf(position + 1) + ". ");
			}
			return row;
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled AsyncTask does not reach onPostExecute, so clearing the field here is what
		// lets the next updateLeague start a fresh task. Shutting the executor down stops timed
		// refreshes while paused.
		if (mUpdatePreDraftLeagueTask != null) {
			mUpdatePreDraftLeagueTask.cancel(true);
			mUpdatePreDraftLeagueTask = null;
		}
		if (mScheduledExecutorService != null) {
			mScheduledExecutorService.shutdownNow();
			mScheduledExecutorService = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Polling runs on this single executor thread, which hands each poll to the UI thread.
		// onPause shuts the executor down and clears the field; each resume starts it again.
		mScheduledExecutorService = Executors.newScheduledThreadPool(1);
	    mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
	      public void run() {
	        runOnUiThread(new Runnable() {
	          public void run() {
	            updateLeague();
	          }
	        });
	      }
	      // First refresh after 30 seconds, then every 2 minutes
	    }, 30, 120, TimeUnit.SECONDS);
		// Until the menu exists, mChatItem is null and onCreateOptionsMenu makes the chat check.
		// After that, each resume resets the icon to plain and checks again.
		if (mChatItem != null) {
			mChatItem.setIcon(R.drawable.social_chat);
			checkForNewChats();
		}
	}
}
