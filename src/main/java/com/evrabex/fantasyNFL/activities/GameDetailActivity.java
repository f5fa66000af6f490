/*
 * Shows one fantasy game as a three-tab pager (Stats, Updates, Charts) for the league and game ids
 * passed in the launching intent. onCreate resolves the league, the game and both teams, builds
 * the pager, then starts UpdateGameTask, which fetches per-player stats off the main thread. Its
 * onPostExecute shows a toast for each failure and hands the result to onUpdateGameResult, which
 * swaps in the home and away player lists and calls notifyDataSetChanged so the adapter rebuilds
 * the stats and charts tabs. The options menu adds a throttled refresh and a chat entry whose icon
 * reflects unread chats, and the selected tab survives recreation through the saved-instance
 * bundle.
 */
package com.evrabex.fantasyNFL.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.evrabex.fantasyNFL.fragments.GameChartsFragment;
import com.evrabex.fantasyNFL.fragments.GameStatsFragment;
import com.evrabex.fantasyNFL.fragments.GameUpdatesFragment;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.FantasyGame;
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
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class GameDetailActivity extends FragmentActivity {

	private static final String TAG = "GameDetailActivity";
	/**
	 * Bundle key for the selected pager tab index, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String STATE_SELECTED_TAB = "selected_game_detail_tab";
	
	private Context mContext;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Assigned only when the options menu is built, so it is null before then; onResume checks for
	 * that before touching the icon.
	 */
	private MenuItem mChatItem;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	
	private ViewPager mGameDetailPager;
	private GameDetailAdapter mGameDetailAdapter;
	
	private FantasyLeague mLeague;
	private FantasyGame mGame;
	private FantasyTeam mHomeTeam;
	private FantasyTeam mAwayTeam;
	
	/**
	 * Both lists start empty so the adapter has non-null lists to hand to fragments before the
	 * first load finishes; onUpdateGameResult replaces them rather than mutating them.
	 */
	private List<BasePlayer> mHomeTeamPlayers = new ArrayList<BasePlayer>();
	private List<BasePlayer> mAwayTeamPlayers = new ArrayList<BasePlayer>();
	
	private UpdateGameTask mUpdateGameTask = null;
	/**
	 * Epoch milliseconds of the last accepted refresh; starting at 0 lets the first refresh pass
	 * the 3000 ms check.
	 */
	private long lastRefreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		
		mContext = this;
		
		// setup google analytics tracker
		mGaInstance = GoogleAnalytics.getInstance(this);
	    mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		
		// standard stuff for pull to refresh
		mPullToRefreshAttacher = new PullToRefreshAttacher(this);
		
		// get the league, the game and its two teams
		final String league_id = (String)getIntent().getSerializableExtra("FantasyLeagueId");
		// The ids arrive as Serializable extras and are cast to String; the game lookup goes
		// through the league, so the league must resolve first.
		mLeague = FantasyLeague.find(getApplicationContext(), league_id);
		
		final String game_id = (String)getIntent().getSerializableExtra("GameId");
		mGame = mLeague.findGame(game_id);
		
		// Both teams must be resolved before setupActionBar, which builds the title from their
		// users' names.
		mHomeTeam = mLeague.getHomeTeamOfGame(mGame.getId());
		mAwayTeam = mLeague.getAwayTeamOfGame(mGame.getId());
		
        // Setup the action bar.
        setupActionBar();
        
		mGameDetailPager = (ViewPager) findViewById(R.id.gameDetailPager);
		
		PagerTabStrip titleStrip = (PagerTabStrip) findViewById(R.id.gameDetailPagerStrip);
		titleStrip.setTabIndicatorColorResource(R.color.pager_tab_color);
		
		// set up the pager adapter for the detail tabs
		mGameDetailAdapter = new GameDetailAdapter(getSupportFragmentManager(), getApplicationContext(), mLeague.getId());
		// The adapter looks the league up again from its id, and its fragments read this
		// activity's player lists at the moment they are created, so tabs built before the load
		// finishes start with the empty lists.
		mGameDetailPager.setAdapter(mGameDetailAdapter);
		
		// kick off the task to load game details
		updateGame();
		
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        // Paired with onStop, so every visible period is reported as a start and a stop view.
        mGaTracker.sendView("Game Detail (Start)");
    }
	
    @Override
    public void onStop() {
      super.onStop();
      
      mGaTracker.sendView("Game Detail (Stop)");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the menu does not exist yet; on later resumes the icon is reset to
		// the plain one and then rechecked, which may switch it to the new-chat icon.
		if (mChatItem != null) {
			mChatItem.setIcon(R.drawable.social_chat);
			checkForNewChats();
		}
	}
	
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

    private void setupActionBar() {
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        // The title reads as home user name, then " vs. ", then away user name.
        getActionBar().setTitle(mHomeTeam.getUser().getName() + " vs. " + mAwayTeam.getUser().getName());
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        // From API 14 the action bar's themed context is used; on older versions the activity
        // itself serves as the context.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActionBar()
                .getThemedContext() : this;
    }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The pager already exists because onCreate runs before this callback; the key check
		// covers a bundle saved without a tab index.
		if (savedInstanceState.containsKey(STATE_SELECTED_TAB) && mGameDetailPager != null) {
			mGameDetailPager.setCurrentItem(savedInstanceState.getInt(STATE_SELECTED_TAB));
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stores the current tab index, for example 2 while Charts is showing.
		outState.putInt(STATE_SELECTED_TAB, mGameDetailPager.getCurrentItem());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		getMenuInflater().inflate(R.menu.in_game_detail, m);
		
		// The chat listener and the first unread check are wired only when the inflated menu
		// contains the refresh item.
		MenuItem refreshItem = m.findItem(R.id.refreshMenuItem);
		if (refreshItem != null) {
			refreshItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return refreshMenuItem(item);
				}
			});
			
			mChatItem = m.findItem(R.id.chatMenuItem);
			mChatItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return chatMenuItem(item);
				}
			});
			
			// First unread check, placed here because mChatItem is only available now.
			checkForNewChats();
			
		}
		
		return true;
	}
	
	public boolean chatMenuItem(MenuItem item) {
		Intent leagueIntent = new Intent(this, ChatActivity.class);
		// SINGLE_TOP reuses a ChatActivity already at the top of the stack instead of pushing
		// another copy.
		leagueIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		leagueIntent.putExtra("FantasyLeagueId", mLeague.getId());
		startActivity(leagueIntent);
        return true;
	}
	
	public boolean refreshMenuItem(MenuItem item) {
		
		Date first_time = new Date();
		// Example: if the last accepted refresh was at 10,000 ms, a tap at 12,500 ms gives 2,500 <
		// 3000 and is ignored with lastRefreshTime unchanged, while a tap at 13,000 ms passes and
		// restarts the window.
		long currentTime = first_time.getTime();

		// put an arbitrary cooling off period to ensure that the refresh button isn't hit too fast
		if (currentTime - lastRefreshTime >= 3000) {
			updateGame();
			Date now = new Date();
			lastRefreshTime = now.getTime();
		}
		
        // Returns true even when throttled, so the tap counts as handled either way.
        return true;
	}
	
	/**
	 * Check query to see if user has new chats that they've never accessed
	 */
	public void checkForNewChats() {
		
		// A local unread check runs first; only when it finds nothing does a background query run,
		// and its callback then sets the new or the plain icon.
		try {
			// check to see if chats already exist
			if (ChatHelper.unreadChatsExist(mContext, mLeague.getId())) {
				mChatItem.setIcon(R.drawable.social_chat_new);
			}
			else {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ChatHelper.checkForNewChats(mContext, mLeague.getId(), new ChatHelper.ParseQueryCallback() {
							@Override
							public void execute(boolean foundNewChats) {
								if (foundNewChats) {
									mChatItem.setIcon(R.drawable.social_chat_new);
								}
								else {
									mChatItem.setIcon(R.drawable.social_chat);
								}
							}
						} );
						return null;
					}
				}.execute();
			}
		} catch (Exception e) {
			Log.e(TAG, "CheckForNewChatsException");
		}

	}

	/**
	 * Update the game details from the fantasy API
	 */
	private void updateGame() {

		// With no signed-in user a toast is shown and no task starts, so the current lists stay on
		// screen.
		User user = User.current(getApplicationContext());

		if (user == null) {
			if (getBaseContext() != null) {
				ErrorHelper.showErrorToast(getBaseContext(), "Not signed in.");
			}
		}
		else {
			// A new task object is made on every call because an AsyncTask instance can execute
			// only once.
			mUpdateGameTask = new UpdateGameTask();
			mUpdateGameTask.execute();
		}

	}

	/**
	 * When API call to update game is finished, update player list and display results in notifyDataSetChanged
	 * 
	 * @param playersWithStatsHash
	 */
	private void onUpdateGameResult(Hashtable<String, List<BasePlayer>> playersWithStatsHash) {

		mUpdateGameTask = null;

		// only attempt to update if task was successful
		if (playersWithStatsHash != null) {
			// The result is keyed by each team owner's user name; a missing key yields null for
			// that side.
			mHomeTeamPlayers = playersWithStatsHash.get(mHomeTeam.getUser().getName());
			mAwayTeamPlayers = playersWithStatsHash.get(mAwayTeam.getUser().getName());
			if (mGameDetailAdapter != null) {
				try {
					// notifyDataSetChanged makes the pager consult getItemPosition, which drops
					// the stats and charts fragments so getItem recreates them with the new lists.
					mGameDetailAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, "game stats exception " + e.toString());
				}
			}
		}

	}

	public class UpdateGameTask extends AsyncTask<Void, Void, Hashtable<String, List<BasePlayer>>> {

		/**
		 * Filled on the background thread and read in onPostExecute on the main thread, after the
		 * background work has finished.
		 */
		private List<Exception> exceptions = new ArrayList<Exception>();

		@Override
		protected Hashtable<String, List<BasePlayer>> doInBackground(Void... params) {

			// Stays null if either caught exception is thrown.
			Hashtable<String, List<BasePlayer>> playersWithStatsHash = null;

			try {
				// Update the game details.
				playersWithStatsHash = mGame.getPlayersWithStats(getApplicationContext());
			} catch (ServerErrorException e) {
				exceptions.add(e);
			} catch (JSONException e) {
				exceptions.add(e);
			}

			return playersWithStatsHash;

		}

		@Override
		protected void onPostExecute(Hashtable<String, List<BasePlayer>> playersWithStatsHash) {
			super.onPostExecute(playersWithStatsHash);

			// One toast per collected exception; at most one is collected, since the try block
			// stops at the first throw.
			for (Exception e : exceptions) {
				if (getApplicationContext() != null) {
					ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
				}
			}

			// A null result with no recorded exception still gets a generic message, so a failed
			// load is never silent.
			if (playersWithStatsHash == null && exceptions.isEmpty()) {
				if (getApplicationContext() != null) {
					ErrorHelper.showErrorToast(getApplicationContext(), "Error loading player stats");
				}
			}

			// Called even with a null result so the task reference is cleared; a null result
			// leaves the player lists as they were.
			onUpdateGameResult(playersWithStatsHash);
		}

	}

	/**
	 * Game Detail Adapter for displaying fragment tabs
	 *
	 */
	public class GameDetailAdapter extends FragmentStatePagerAdapter {

		/**
		 * List order sets the tab order (0 Stats, 1 Updates, 2 Charts), and getItem dispatches on
		 * these title strings.
		 */
		private List<String> TITLES = new ArrayList<String>();
		private FantasyLeague mLeague;

		public GameDetailAdapter(FragmentManager fm, Context context, String league_id) {
			super(fm);
			mLeague = FantasyLeague.find(context, league_id);
			TITLES.add("Stats");
			TITLES.add("Updates");
			TITLES.add("Charts");
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment from the activity's current list references, so a
			// fragment created after a load receives the loaded players.
			if (TITLES.get(position).equals("Stats")) {
				return GameStatsFragment.newInstance(mLeague.getId(), mGame.getId(), 
						mHomeTeamPlayers, mAwayTeamPlayers);
			}
			else if (TITLES.get(position).equals("Updates")) {
				// The Updates tab gets only the two team objects and no player stats.
				return GameUpdatesFragment.newInstance(mHomeTeam, mAwayTeam);
			}
			else {
				// Every title other than Stats or Updates falls through to the Charts fragment.
				return GameChartsFragment.newInstance(mLeague.getId(), mGame.getId(),
						mHomeTeam, mAwayTeam,
						mHomeTeamPlayers, mAwayTeamPlayers);
			}
		}

		@Override
		public int getCount() {
			// Three tabs, one per title.
			return TITLES.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// TODO Keep track of which fragments are refreshable using an interface and use that to determine logic
			if (object.getClass() == GameStatsFragment.class || object.getClass() == GameChartsFragment.class)
		    {
		    	// forces the stats and charts fragments to be recreated with the new data
		        return POSITION_NONE;
		    }
		    // Fragments of any other class, such as the Updates tab, are kept as they are when the
		    // data set changes.
		    return POSITION_UNCHANGED;
		}

	}

}
