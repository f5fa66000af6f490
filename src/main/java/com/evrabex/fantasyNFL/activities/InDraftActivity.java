/*
 * Runs the screen for a fantasy football draft in progress: it loads the league whose id arrives
 * in the intent, shows four drawer sections (players to draft in per-position tabs, my team,
 * rosters, results) and keeps them current by polling the server. Refreshes all go through
 * updateLeague, which allows one UpdateLeagueTask at a time; its result either hands off to
 * InGameActivity once the draft is final or refreshes the section adapters and then starts
 * GetFreeAgentsTask, whose result rebuilds the position tabs. Refreshes are triggered by onCreate,
 * a timer running while the screen is resumed, expiry of the turn countdown and the refresh menu
 * item. The section fragments are inner classes that store their pager and adapters in activity
 * fields, which the result handlers read back. A draft status dialog with a live countdown, a chat
 * icon that flags unread messages and a first-run welcome and tutorial sequence complete the
 * screen.
 */
package com.evrabex.fantasyNFL.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.DraftMyTeamAdapter;
import com.evrabex.fantasyNFL.adapters.DraftResultsAdapter;
import com.evrabex.fantasyNFL.adapters.DraftRostersAdapter;
import com.evrabex.fantasyNFL.fragments.DraftFragment;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Position;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ChatHelper;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.utils.SharedPreferencesHelper;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class InDraftActivity extends FragmentActivity implements SearchView.OnQueryTextListener {

	/**
	 * Bundle key for the action bar navigation index written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	private Context       mContext;
	private FantasyLeague mLeague;
	private FantasyTeam   mMyTeam;

	private DrawerLayout       mDrawerLayout;
	private ListView           mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence 		   mTitle;
	private String[] 		   mTitles;
	private DraftMyTeamAdapter mMyTeamAdapter;
	private DraftRostersAdapter mRostersAdapter;
	private DraftResultsAdapter mResultsAdapter;
	
	private static final String TAG = "InDraftActivity";
	private GoogleAnalytics mGaInstance;
	private Tracker 		mGaTracker;

	private AlertDialog mDraftStatusDialog;
	private CountDownTimer mDraftCountDownTimer;

	private MenuItem         mChatItem;
	public SearchView 		 mSearchView;
	/**
	 * 1 while the drawer shows the draft players section, which makes onCreateOptionsMenu show and
	 * wire the search item; 0 for every other section.
	 */
	public int				   mSearchFieldToggleState = 0;

	private ViewPager 		   mDraftViewPager;
	private DraftPlayerPagerAdapter mDraftPlayerAdapter;
	/**
	 * Static, so the remembered players tab is shared by all instances and survives the activity
	 * being recreated; written by onSaveInstanceState and DraftSectionFragment.onPause, reset to 0
	 * in onPause and read when the pager is built.
	 */
	private static int         draftViewTabCurrentId = 0; 
	
	/**
	 * Each task field is non-null only while its task is running; the result handlers set it back
	 * to null, and updateLeague and onResume check it to avoid starting overlapping work.
	 */
	private UpdateLeagueTask mUpdateLeagueTask = null;
	private GetFreeAgentsTask mGetFreeAgentsTask = null;
	/**
	 * Set only by onResume, so it throttles resume-triggered refreshes and no other kind.
	 */
	private long             mLastLeagueUpdateTime;
	/**
	 * Time of the last accepted refresh tap; it starts at 0, so the first tap always passes the
	 * three-second check.
	 */
	private long			 lastRefreshTime;
	
	/**
	 * Exists only between onResume and onPause; a new single-thread executor is created on each
	 * resume.
	 */
	private ScheduledExecutorService mScheduledExecutorService;
	
	/**
	 * Builds the league and my-team models before any section is selected, because the section
	 * fragments and the pager adapter read mLeague and mMyTeam as soon as they create their views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_draft);

		mContext = this;
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");

		//build the fantasy team and league
		String league_id = (String) getIntent().getSerializableExtra("FantasyLeagueId");
		mLeague = FantasyLeague.find(getApplicationContext(),league_id);
		mMyTeam = mLeague.my_team(getApplicationContext());

		//setup the slide out menu drawer
		mTitles = getResources().getStringArray(R.array.in_draft_menu_items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Swapping the title and invalidating the menu makes onPrepareOptionsMenu run again, so
		// the search and refresh items hide while the drawer is open and return when it closes
		// with the section title.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); 
			}
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(getString(R.string.app_name));
				invalidateOptionsMenu(); 
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The default section is chosen unless the fragment manager restored one. The sections are
		// inner classes it cannot rebuild, so their state is not saved and a recreated screen
		// starts again at the draft players.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			selectItem(0);
		}

		//load the latest league data
		updateLeague();

		//set a reminder for the user to make their pick
		showDraftNotice();

		//show a welcome guide for first time users
		showWelcomeMessage();

	}

	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("In Draft (Start)");
	}

	@Override
	public void onStop() {
		super.onStop();
		mGaTracker.sendView("In Draft (Stop)");
	}

	/**
	 * Stops everything tied to the visible screen: the status dialog, the turn countdown and the
	 * polling executor, so no refresh is scheduled while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Makes the players pager open on the ALL tab the next time its view is built.
		draftViewTabCurrentId = 0; 
		
		if(mDraftStatusDialog != null){
			mDraftStatusDialog.dismiss();
			mDraftStatusDialog = null;
		}
		
		if(mDraftCountDownTimer != null){
			mDraftCountDownTimer.cancel();
			mDraftCountDownTimer = null;
		}
		
		if(mScheduledExecutorService != null){
			mScheduledExecutorService.shutdownNow();
			mScheduledExecutorService = null;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		//start the update league tasks
		mScheduledExecutorService = Executors.newScheduledThreadPool(1);
		// The first scheduled refresh runs 30 seconds after each resume and then every 120
		// seconds. onPause shuts the executor down and clears the field. Each tick hands the
		// refresh to the UI thread, where the tasks and toasts belong.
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
		}, 30, 120, TimeUnit.SECONDS);

		// mChatItem stays null until onCreateOptionsMenu has run, so on the first resume the chat
		// check is left to the menu creation.
		if(mChatItem != null){
			mChatItem.setIcon(R.drawable.social_chat);
			checkForNewChats();
		}
		
		// Skips the refresh if a league or free-agent task is already running or the last
		// resume-triggered refresh was under 30 seconds ago. For example, resuming 20 seconds
		// after such a refresh does nothing, while resuming after 45 seconds starts one; the first
		// resume always qualifies because the field starts at 0.
		if(mUpdateLeagueTask == null && mGetFreeAgentsTask == null && (mLastLeagueUpdateTime == 0 || (System.currentTimeMillis() - mLastLeagueUpdateTime) >= 30 * 1000)){
			mLastLeagueUpdateTime = System.currentTimeMillis();
			updateLeague();
		}
	}

	/**
	 * Returns the action bar's themed context on API 14 and later and the activity itself on older
	 * versions, where getThemedContext is not available.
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

		// This restores the action bar navigation index saved in onSaveInstanceState, not the
		// drawer selection. Only list and tab navigation have one; standard mode saves -1.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)
				&& getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
			getActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
		
		if (mDraftViewPager != null) {
			// Keeps the current players tab in the static field so the pager can reopen on it when
			// it is built again.
			draftViewTabCurrentId = mDraftViewPager.getCurrentItem();
		}
	}

	/**
	 * Rebuilt after every invalidateOptionsMenu call, so the search item follows
	 * mSearchFieldToggleState each time the section changes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.in_draft, menu);

		//get the menu item for the associated buttons
		final MenuItem statusItem = menu.findItem(R.id.draftStatusMenuItem);
		final MenuItem refreshItem = menu.findItem(R.id.refreshMenuItem);
		mChatItem = menu.findItem(R.id.chatMenuItem);
		final MenuItem settingsItem = menu.findItem(R.id.settingsMenuItem);

		final MenuItem searchItem = menu.findItem(R.id.action_search);		

		//if the search field should be active, activate on the set menu item
		if (mSearchFieldToggleState == 1) {

			// Search is wired only in the draft players section; queries go to onQueryTextChange
			// and onQueryTextSubmit on this activity.
			searchItem.setVisible(true);

			mSearchView = (SearchView) searchItem.getActionView();
			mSearchView.setOnQueryTextListener(this);

			// Losing focus collapses the search field, empties the query and brings back the
			// refresh item, which is hidden while the field has focus.
			mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {

					if (!hasFocus) {
						searchItem.collapseActionView();
						mSearchView.setQuery("", true);
						refreshItem.setVisible(true);
					} else {
						refreshItem.setVisible(false);
					}

				}
			});

		} else {
			// show the search icon only on specific fragments 
			searchItem.setVisible(false);
		}

		//make sure that we got the menu reference properly
		if(statusItem != null && refreshItem != null && mChatItem != null){

			statusItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					return draftStatusMenuItem(menuItem);
				}
			});

			//handle click for the refresh item
			refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					return draftRefreshMenuItem(menuItem);
				}
			});

			//handle click for the chat activity view
			mChatItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					return chatMenuItem(menuItem);
				}
			});
			
			// Runs only after the null check on mChatItem, which checkForNewChats relies on when
			// it sets the icon.
			checkForNewChats();
			
			// handle click for open settings view
			settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					return settingsMenuItem(menuItem);
				}
			});
		} else {
			// If any of the three items is missing, the menu is shown without click listeners and
			// without the chat check.
			return true;
		}

		return super.onCreateOptionsMenu(menu);
	}

	public boolean draftStatusMenuItem(MenuItem item){
		showDraftNotice();
		return true;
	}

	/**
	 * Ignores taps that come less than 3000 ms after the last accepted one; a tap at 10.0 s
	 * refreshes, one at 12.5 s is dropped and one at 13.1 s refreshes again. updateLeague also
	 * drops the call if a league task is still running.
	 */
	public boolean draftRefreshMenuItem(MenuItem item){
		
		Date first_time = new Date();
        long currentTime = first_time.getTime();
		
		if(currentTime - lastRefreshTime >= 3000) {
			updateLeague();
			
			// get the current time and reset lastRefreshTime
	        Date now = new Date();
	        lastRefreshTime = now.getTime();
		}
		
		return true;
	}

	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses a ChatActivity that is already on top of the stack instead
	 * of stacking a second one.
	 */
	public boolean chatMenuItem(MenuItem item){
		Intent intent = new Intent(this, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("FantasyLeagueId", mLeague.getId());
		startActivity(intent);
		return true;
	}

	public boolean settingsMenuItem(MenuItem item){
		Intent intent = new Intent(getBaseContext(),WebViewActivity.class);
		intent.putExtra("webViewURL", "http://app.example/settings");
		intent.putExtra("webViewTitle", "League Settings");
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){  
		// If the nav drawer is open, hide action items related to the content view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_search).setVisible(!drawerOpen);
		menu.findItem(R.id.refreshMenuItem).setVisible(!drawerOpen);
		
		return super.onPrepareOptionsMenu(menu);  
	}

	/**
	 * Lets the drawer toggle handle the home button and reports every other item as handled as
	 * well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} 
		
		return true;
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Maps the drawer positions 0 to 3 to the four section fragments and replaces the container
	 * contents with a new instance each time. The search state is reset first and set again only
	 * for position 0, so the menu is invalidated both times.
	 */
	private void selectItem(int position) {

		//set the default search field state
		mSearchFieldToggleState = 0;
		invalidateOptionsMenu();
		Fragment fragment = null;

		if (position == 0) {
			//enable the search field for the draft players view
			mSearchFieldToggleState = 1;
			invalidateOptionsMenu();
			fragment = new DraftSectionFragment();

			// manually update the fragment
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		} else if (position == 1) {
			fragment = new MyTeamSectionFragment();

			// manually update the fragment
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		} else if (position == 2) {
			fragment = new RostersSectionFragment();

			// manually update the fragment
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		} else if (position == 3) {
			fragment = new ResultsSectionFragment();

			// manually update the fragment
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}

		// Runs for any position, so the position must also be a valid index into mTitles.
		mDrawerList.setItemChecked(position, true);
		setTitle(mTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Keeps the title in mTitle so the drawer toggle can restore it when the drawer closes.
	 */
	@Override
	public void setTitle(CharSequence title) {
		
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the chat icon to the new-message version when unread chats exist. The local check in
	 * ChatHelper runs first; only when it finds nothing is a server query started off the UI
	 * thread, and its callback picks either icon. Callers must ensure mChatItem is not null; any
	 * exception is caught and only logged.
	 */
	public void checkForNewChats(){
		try {

			if (ChatHelper.unreadChatsExist(mContext,mLeague.getId())) {
				mChatItem.setIcon(R.drawable.social_chat_new);
			} else {
				new AsyncTask<Void,Void,Void> () {

					@Override
					protected Void doInBackground(Void... params) {
						ChatHelper.checkForNewChats(mContext, mLeague.getId(), new ChatHelper.ParseQueryCallback() {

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

		} catch (Exception e) {
			Log.e(TAG, "CheckForNewChatsException");
		}
	}

	/**
	 * Shows at most one status dialog and runs at most one countdown, replacing any earlier dialog
	 * and timer. The timer is cancelled only here and in onPause, so it keeps running after the
	 * user closes the dialog and still triggers a refresh when the turn expires.
	 */
	private void showDraftNotice(){
		if (mDraftStatusDialog != null) {
			mDraftStatusDialog.dismiss();
			mDraftStatusDialog = null;
		}

		//get the custom view created
		View draftDialogView = View.inflate(getApplicationContext(), R.layout.dialog_draft_status, null);
		TextView draftStatusMessage1 = (TextView) draftDialogView.findViewById(R.id.draft_status_message_1);
		final TextView draftStatusTimeLeft = (TextView) draftDialogView.findViewById(R.id.draft_status_timer);
		TextView draftStatusMessage2 = (TextView) draftDialogView.findViewById(R.id.draft_status_message_2);

		//setup the countdown timer for the current draft turn
		if(mDraftCountDownTimer != null){
			mDraftCountDownTimer.cancel();
			mDraftCountDownTimer = null;
		}
		
		Date now = new Date();
		// The countdown length is the time left in the current turn. If the turn has already
		// expired, the length is zero or negative and CountDownTimer finishes at once, which
		// triggers a league update.
		mDraftCountDownTimer = new CountDownTimer(mLeague.getFantasyDraft().getTurnExpiresAt().getTime() - now.getTime(), 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				// Splits the remaining time into hours, minutes and seconds by subtracting the
				// whole larger units. For 3,725,000 ms: hours are 1, minutes are 62 - 60 = 2,
				// seconds are 3725 - 3720 = 5, giving "01:02:05".
				String timeLeft = String.format("%02d:%02d:%02d", 
						TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - 
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
						);
				draftStatusTimeLeft.setText(timeLeft);
			}

			@Override
			public void onFinish() {
				// When the turn runs out, the league is fetched again so the new drafter and turn
				// expiry are loaded.
				updateLeague();
			}
		}; 
		mDraftCountDownTimer.start();
		
		// The first line says whose turn it is: a fixed message when it is my team's turn,
		// otherwise the name of the current drafter's user.
		if(mLeague.isMyTeamOnTheClock(getApplicationContext())){
			draftStatusMessage1.setText("You are on the clock!");
		} else {
			draftStatusMessage1.setText(mLeague.current_drafter().getUser().getName()+" is on the clock.");
		}
		draftStatusMessage2.setText("Time remaining: ");

		CustomAlertDialog builder = new CustomAlertDialog(this)
		.setTitle("Draft Status")
		.setTitleColor(getResources().getString(R.color.apptheme))
		.setCustomView(draftDialogView, this)
		.setIcon(R.drawable.device_access_alarms)
		.setPositiveButton(android.R.string.ok, null);

		mDraftStatusDialog = builder.create();
		mDraftStatusDialog.show();
	}



	/**
	 * Filters only the list on the currently selected players tab, found through the adapter's
	 * index-to-fragment map; nothing happens if that page's fragment has not been created yet.
	 * Returning false leaves SearchView's default handling in place.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		// filter the player list of the current tab
		if(mDraftPlayerAdapter != null && mDraftViewPager != null) {
			if (mDraftPlayerAdapter.getFragmentReferenceMap() != null) {
				
				if (mDraftPlayerAdapter.getFragmentReferenceMap().get(mDraftViewPager.getCurrentItem()) != null) {
					mDraftPlayerAdapter.getFragmentReferenceMap().get(mDraftViewPager.getCurrentItem()).getFilter().filter(query);
				}
				
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		//do what onQueryTextChange is doing 
		onQueryTextChange(query);
		return false;
	}

	/**
	 * Builds the per-position players pager. Its adapter and pager are stored in activity fields,
	 * which onQueryTextChange, onGetFreeAgentsResult and refreshDraftFragments use. The tab pages
	 * are nested in the child fragment manager.
	 */
	public class DraftSectionFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_in_draft_players, container, false);

			//setup the pager for the position tabs
			mDraftViewPager = (ViewPager) rootView.findViewById(R.id.draftPositionPager);

			mDraftPlayerAdapter = new DraftPlayerPagerAdapter(getChildFragmentManager());
			mDraftViewPager.setAdapter(mDraftPlayerAdapter);
			// Opens on the tab remembered in the static field; 0 selects ALL.
			mDraftViewPager.setCurrentItem(draftViewTabCurrentId);
			
			// Changing tabs clears the search query and the filter on the newly selected page, so
			// a filter typed on one tab is not carried over to the next.
			mDraftViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

				@Override
				public void onPageSelected(int position) {
					
					if(mDraftPlayerAdapter != null){
						mDraftPlayerAdapter.resetSearchQuery(position);
					}
					
				}
				
			});

			return rootView;
		}
		
		@Override
		public void onPause(){
			super.onPause();
			
			if (mDraftViewPager != null) {
				draftViewTabCurrentId = mDraftViewPager.getCurrentItem();
			}
			
		}
	}

	/**
	 * Supplies one DraftFragment per tab: index 0 is ALL and each following index is a league
	 * position in mLeague.getPositions() order. titles and positions are parallel lists; the page
	 * count comes from titles and getItem reads positions.
	 */
	public class DraftPlayerPagerAdapter extends FragmentStatePagerAdapter {

		private List<String> titles    = new ArrayList<String>();
		private List<String> positions = new ArrayList<String>();
		/**
		 * Records the fragment created for each page index so the activity can filter and refresh
		 * them. Entries are added in getItem, replaced when a page is created again and never
		 * removed.
		 */
		private Map<Integer, DraftFragment> mFragmentReferenceMap = new HashMap<Integer, DraftFragment>();

		public Map<Integer, DraftFragment> getFragmentReferenceMap(){
			return mFragmentReferenceMap;
		}

		/**
		 * Titles are built first and positions are filled once here; later refreshes rebuild only
		 * the titles.
		 */
		public DraftPlayerPagerAdapter(FragmentManager fm) {
			super(fm);
			setupPagerTitles();

			//add the ALL tab first
			positions.add("ALL");

			// add the positions to the pager
			for(Position position : mLeague.getPositions()){
				positions.add(position.getName());
			}
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return titles.get(i);
		}

		@Override
		public int getCount() {
			// If setupPagerTitles skipped building because the league or team was null, titles
			// stays empty and the pager shows no tabs.
			return titles.size();
		}

		@Override
		public Fragment getItem(int i) {

			DraftFragment draftFragment = DraftFragment.newInstance(mLeague.getId(), positions.get(i));
			
			// The map gets the fragment here because FragmentStatePagerAdapter calls getItem
			// whenever it needs a new page instance.
			mFragmentReferenceMap.put(i, draftFragment);

			return draftFragment;
		}
		
		/**
		 * Runs only when the page's fragment exists and the search view is on screen.
		 */
		public void resetSearchQuery(int position) {
			
			if (mFragmentReferenceMap.get(position) != null && mSearchView != null && mSearchView.isShown()) {
				
				mFragmentReferenceMap.get(position).getFilter().filter("");
				mSearchView.setQuery("", true);
				
			}
			
		}
		
		public void refreshFragments(){
			//update all the fragments in the mFragmentReferencemap
			for(DraftFragment fragment : mFragmentReferenceMap.values()){
				// Fragments whose list adapter is not yet set have not built their list, so they
				// are skipped.
				if(fragment != null && fragment.getListAdapter() != null) {
					fragment.refresh();
				}
			}
		}

		/**
		 * Builds a fresh list holding each tab's filled and allowed player counts. For example,
		 * with 5 of 15 roster places filled and 1 of 2 QB slots used, the titles read "ALL - 5/15"
		 * and "QB - 1/2".
		 */
		public void setupPagerTitles(){
			if(mLeague != null && mMyTeam != null){
				titles = new ArrayList<String>();
				//add the ALL tab first
				titles.add("ALL" + " - " + mMyTeam.getPlayers().size()+"/"+mLeague.getTeamSize());

				// add the positions to the pager
				for(Position position : mLeague.getPositions()){
					String title = position.getName() + " - " + mMyTeam.getNumberOfPlayersAtPosition(position.getName())+"/"+position.getNumber();
					titles.add(title);
				}
			}
		}
	}

	/**
	 * Like the other two list sections, this fragment stores its adapter in an activity field so
	 * onUpdateLeagueResult can refresh it after a league update. The field keeps the last adapter
	 * after the user switches sections.
	 */
	public class MyTeamSectionFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_in_draft_my_team, container, false);

			StickyListHeadersListView myteamList = (StickyListHeadersListView) rootView.findViewById(R.id.myTeamList);
			mMyTeamAdapter = new DraftMyTeamAdapter(getApplicationContext(), mLeague.getId());
			myteamList.setAdapter(mMyTeamAdapter);
			return rootView;
		}
	}

	public class RostersSectionFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_in_draft_teams, container, false);

			StickyListHeadersListView myteamList = (StickyListHeadersListView) rootView.findViewById(R.id.teamsList);
			mRostersAdapter = new DraftRostersAdapter(getApplicationContext(), mLeague.getId());
			myteamList.setAdapter(mRostersAdapter);
			return rootView;
		}
	}

	public class ResultsSectionFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_in_draft_results, container, false);

			StickyListHeadersListView stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.list);
			mResultsAdapter = new DraftResultsAdapter(getApplicationContext(), mLeague.getId());
			stickyList.setAdapter(mResultsAdapter);

			return rootView;
		}
	}


	/**
	 * Fetches the league's free agents in the background. JSON and server errors are collected
	 * instead of thrown, shown as toasts on the UI thread, and the result, or null, goes to
	 * onGetFreeAgentsResult.
	 */
	public class GetFreeAgentsTask extends AsyncTask<Void, Void, FantasyLeague> {
		private List<Exception> exceptions = new ArrayList<Exception>();

		@Override
		protected FantasyLeague doInBackground(Void... params) {
			FantasyLeague league = null;

			try {
				league = mLeague.refreshFreeAgents(getApplicationContext());
			} catch (JSONException error) {
				exceptions.add(error);
			} catch (ServerErrorException error) {
				exceptions.add(error);
			}

			return league;
		}

		@Override
		protected void onPostExecute(FantasyLeague league) {
			super.onPostExecute(league);

			for (Exception error: exceptions ) {
				if(getApplicationContext() != null) {
					ErrorHelper.showErrorToast(getApplicationContext(), error.getMessage());
				}
			}

			// A null result without a recorded exception still gets a generic error toast, so
			// every failed fetch is reported.
			if (league == null && exceptions.isEmpty()) {
				if(getApplicationContext() != null) {
					ErrorHelper.showErrorToast(getApplicationContext(), "Failed to retrieve free agents.");
				}
			}

			onGetFreeAgentsResult(league);
		}
	}

	/**
	 * Clears the task field before anything else, so the next refresh cycle can start a new fetch
	 * even if this one failed. On success it replaces the league and my-team models, updates the
	 * tab titles and reloads each tab's list.
	 */
	public void onGetFreeAgentsResult(FantasyLeague fantasy_league) {
		mGetFreeAgentsTask = null;

		//check if the context is null
		if(mContext != null){
			//check if the league is valid
			if (fantasy_league != null) {
				mLeague = fantasy_league;
				mMyTeam = mLeague.my_team(mContext);

				//update the data in the in draft players screen
				if(mDraftPlayerAdapter != null && mDraftViewPager != null) {
					//update the pager tab set
					mDraftPlayerAdapter.setupPagerTitles();
					// Runs after setupPagerTitles so the tab strip picks up the new player counts.
					mDraftPlayerAdapter.notifyDataSetChanged();
					
					//update the list of players within each tab
					if(mDraftViewPager.isShown()){
						int currentTab = mDraftViewPager.getCurrentItem();
						mDraftPlayerAdapter.refreshFragments();
						mDraftViewPager.setCurrentItem(currentTab);
					}
				}
			}
		}
	}

	/**
	 * Fetches the latest league state in the background, with the same error collection and toasts
	 * as GetFreeAgentsTask, then passes the result to onUpdateLeagueResult.
	 */
	public class UpdateLeagueTask extends AsyncTask<Void, Void, FantasyLeague> {
		private List<Exception> exceptions = new ArrayList<Exception>();

		@Override
		protected FantasyLeague doInBackground(Void... params) {
			FantasyLeague league = null;

			try {
				league = mLeague.updateLeague(getApplicationContext());
			} catch (ServerErrorException error) {
				exceptions.add(error);
			} catch (JSONException error) {
				exceptions.add(error);
			}

			return league;
		}

		@Override
		protected void onPostExecute(FantasyLeague league) {
			super.onPostExecute(league);


			for (Exception error: exceptions ) {
				if(getApplicationContext() != null) {
					ErrorHelper.showErrorToast(getApplicationContext(), error.getMessage());
				}
			}

			if (league == null && exceptions.isEmpty()) {
				if(getApplicationContext() != null) {
					ErrorHelper.showErrorToast(getApplicationContext(), "Error updating league.");
				}
			}

			onUpdateLeagueResult(league);
		}
	}

	/**
	 * Starts a league update unless the user is not signed in, in which case a toast is shown. If
	 * a task is already running, the call is dropped rather than queued, so polling, the countdown
	 * and refresh taps never overlap.
	 */
	private void updateLeague() {
		if (User.current(getApplicationContext()) == null) {
			if(getApplicationContext() != null) {
				ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
			}
		} else if (mUpdateLeagueTask == null) {
			mUpdateLeagueTask = new UpdateLeagueTask();
			mUpdateLeagueTask.execute();
		}
	}

	/**
	 * Has no running-task check; it is reached only from onUpdateLeagueResult, which runs once per
	 * finished league update.
	 */
	private void getFreeAgents() {
		if (User.current(getApplicationContext()) == null) {
			if(getApplicationContext() != null) {
				ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
			}
		} else {
			mGetFreeAgentsTask = new GetFreeAgentsTask();
			mGetFreeAgentsTask.execute();
		}
	}

	/**
	 * Completes the first half of a refresh. A final draft finishes this screen and opens
	 * InGameActivity with CLEAR_TOP. Otherwise any existing section adapters reload from the new
	 * league data and the free-agent fetch starts, so a full refresh is a league update followed
	 * by a free-agent fetch.
	 */
	public void onUpdateLeagueResult(FantasyLeague league) {

		// Cleared at the start so updateLeague can accept new requests even when the result is
		// null.
		mUpdateLeagueTask = null;

		//check if the context is null
		if(mContext != null){
			//check if the league is valid
			if (league != null) {
				mLeague = league;
				mMyTeam = mLeague.my_team(mContext);

				// Once the draft is final, the draft screen is not needed any more; finish removes
				// it so Back does not return to it.
				if(mLeague.getFantasyDraft().isFinal()){
					//kick them back into the main fantasy game screen
					Intent intent = new Intent(this, InGameActivity.class);
					intent.putExtra("FantasyLeagueId", mLeague.getId());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					//remove the draft screen from the back stack
					finish();
				} else {
					//update the data in the my team screen
					if(mMyTeamAdapter != null) {
						mMyTeamAdapter.refreshLeagueData();
						mMyTeamAdapter.notifyDataSetChanged();
					}	

					//update the data in the draft rosters screen
					if(mRostersAdapter != null) {
						mRostersAdapter.refreshLeagueData();
						mRostersAdapter.notifyDataSetChanged();
					}

					//update the data in the draft results screen
					if(mResultsAdapter != null) {
						mResultsAdapter.refreshLeagueData();
						mResultsAdapter.notifyDataSetChanged();
					}

					//retrieve the newly available free agents
					getFreeAgents();
				}
			}
		}
	}

	/**
	 * Reloads the players pager from the league already held in memory, without a network call: it
	 * recomputes my team, rebuilds the tab titles and refreshes each created tab list.
	 */
	public void refreshDraftFragments(){
		//check if the context is null
		if(mContext != null){
			if(mDraftPlayerAdapter != null){
				mMyTeam = mLeague.my_team(mContext);
				mDraftPlayerAdapter.setupPagerTitles();
				mDraftPlayerAdapter.refreshFragments();
				mDraftPlayerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The welcome dialog appears until the user presses its positive button; only that button
	 * stores the flag and starts the tutorial, so dismissing the dialog another way shows it again
	 * next time.
	 */
	public void showWelcomeMessage(){
		String draftWelcome = SharedPreferencesHelper.getData(this, Constants.DRAFT_WELCOME_MESSAGE, null);
		
		if(draftWelcome == null) {
			new CustomAlertDialog(this)
			.setTitle("Draft time!")
			.setTitleColor(getResources().getString(R.color.apptheme))
			.setMessage(R.string.draft_welcome_message)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	SharedPreferencesHelper.saveData(InDraftActivity.this, Constants.DRAFT_WELCOME_MESSAGE, "true");
    				showTutorialOne();

                }

            })
			.show();
		}
	}
	
	/**
	 * The tutorial is a chain of three dialogs: "next" opens the following one, and "exit" or the
	 * close button on the third ends the sequence.
	 */
	public void showTutorialOne(){
		new CustomAlertDialog(this)
		.setTitle("Tutorial 1/3")
		.setTitleColor(getResources().getString(R.color.apptheme))
		.setMessage(R.string.draft_tutorial_one)
		.setPositiveButton(R.string.tutorial_next, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
				showTutorialTwo();
            }
        })
		.setNegativeButton(R.string.tutorial_exit, null)
		.show();
	}
	
	public void showTutorialTwo(){
		new CustomAlertDialog(this)
		.setTitle("Tutorial 2/3")
		.setTitleColor(getResources().getString(R.color.apptheme))
		.setMessage(R.string.draft_tutorial_two)
		.setPositiveButton(R.string.tutorial_next, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	showTutorialThree();
            }
        })
        .setNegativeButton(R.string.tutorial_exit, null)
		.show();
    }
    
    public void showTutorialThree(){
		new CustomAlertDialog(this)
		.setTitle("Tutorial 3/3")
		.setTitleColor(getResources().getString(R.color.apptheme))
		.setMessage(R.string.draft_tutorial_three)
		.setPositiveButton(R.string.tutorial_close, null)
		.setNegativeButton(R.string.tutorial_exit, null)
		.show();
    }
}
