package com.evrabex.fantasyNFL.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ChatHelper;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.utils.SharedPreferencesHelper;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;

public class HomeActivity extends FragmentActivity {
	private static final String TAG = "HomeActivity";
	private TextView mUserNameLabel;
	private TextView mAvatarLabel;
	private ImageView mAvatarImageView;
	private TextView mNoLeaguesLabel;
	private ListView mLeagueListView;
	private LeagueListAdapter mLeagueListAdapter;
	private List<FantasyLeague> mFantasyLeagues;
	private GetLeagueListTask mGetLeaguesListTask;
	private ProgressDialog mProgressDialog;
	private long mLastRefreshTime;
	private Context mContext;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	public HomeActivity() {
		this.mGetLeaguesListTask = null;
		this.mProgressDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// Save context for reuse.
		mContext = this;
		
		// Setup analytics
		this.mGaInstance = GoogleAnalytics.getInstance(this);
		// The tracker is set up before the sign-in check because onStart and onStop use it on both
		// branches.
		this.mGaTracker = this.mGaInstance.getTracker(Constants.GOOGLE_ANALYTICS);

		// Check if user signed in. If not send to LoginActivity.
		if (User.current(mContext) == null) {
			// On this branch the adapter is never created, which is why onResume checks it for
			// null.
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
		} else {
			// Show list of fantasy leagues or show no leagues view.
			this.mNoLeaguesLabel = (TextView) findViewById(R.id.noLeaguesLabel);
			// Start from the locally stored leagues so the list has data before the fetch returns.
			// The adapter reads this field directly.
			this.mFantasyLeagues = FantasyLeague.fantasy_leagues(mContext);
			this.mLeagueListView = (ListView) findViewById(R.id.leagueListView);
			this.mLeagueListAdapter = new LeagueListAdapter();
			this.mLeagueListView.setAdapter(mLeagueListAdapter);
			// Only the first load shows a blocking progress dialog. Refreshes from onResume run
			// silently.
			getLeagues(true);
			
			// Show the Rate dialog window after specified app launches.
			AppRater.appLaunched(HomeActivity.this);
			
			showWelcomeMessage();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		this.mGaTracker.sendView("Home (Start)");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		this.mGaTracker.sendView("Home (Stop)");
	}

	@Override
	protected void onDestroy() {
		// A fetch still running ends with the screen, and its dialog is closed before the window
		// goes.
		if (this.mGetLeaguesListTask != null)
			this.mGetLeaguesListTask.cancel(false);
		if (this.mProgressDialog != null)
			this.mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Setup user avatar.
		setupUserAvatar();
		
		if (mLeagueListAdapter != null)
			mLeagueListAdapter.notifyDataSetChanged();
		
		// Refresh only when no fetch is in flight and at least 30000 ms (30 s) have passed since
		// the last refresh started here; 0 means none yet. On the first resume the task started in
		// onCreate is normally still set, so no second fetch starts beside it.
		if (mGetLeaguesListTask == null && (mLastRefreshTime == 0 || ((System.currentTimeMillis() - mLastRefreshTime) >= 30000))) {
			mLastRefreshTime = System.currentTimeMillis();
			getLeagues(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);

		MenuItem signOutMenuItem = menu.findItem(R.id.signOutMenuItem);
		if (signOutMenuItem != null) {
			signOutMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					return handleSignOut(item);
				}
			});
			
			MenuItem questionsMenuItem = menu.findItem(R.id.questionsMenuItem);
			if (signOutMenuItem != null)
			{
				questionsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem menuItem) {
						return handleQuestionsClick(menuItem);
					}
				});				
			}
		}

		return true;
	}

	public boolean handleSignOut(MenuItem item) {
		// Clear the current signed in user.
		User.clear(getApplicationContext());

		// Clear the leagues
		FantasyLeague.clearLeagues(getApplicationContext());

		// Redirect the user to log-in screen
		Intent intent = new Intent(this, LoginActivity.class);
		// If LoginActivity is already on the stack, the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		// Finish this activity.
		finish();

		return true;
	}
	
	public boolean handleQuestionsClick(MenuItem item) {
		// Display questions page in a web view.
		Intent intent = new Intent(this.getBaseContext(), WebViewActivity.class);
		startActivity(intent);
	    
		return true;
	}
	
	public void setupUserAvatar() {
		// Get avatar label text view and set current user's name.
		this.mUserNameLabel = (TextView) findViewById(R.id.userName);
		this.mAvatarLabel = (TextView) findViewById(R.id.avatarName);
		this.mAvatarImageView = (ImageView) findViewById(R.id.avatarImage);
		if (this.mContext != null && this.mUserNameLabel != null && this.mAvatarLabel != null && this.mAvatarImageView != null) {        	
    		User currentUser = User.current(mContext);
    		if (currentUser != null) {
    			this.mUserNameLabel.setText(currentUser.getName());
    			
    			// NOVALUE means no award, so the label and image keep their layout values.
    			if (currentUser.getCurrentAward() != User.Award.NOVALUE) {
    				// Get users current award and format it nicely.
    				this.mAvatarLabel.setText(WordUtils.capitalize(currentUser.getCurrentAward().toString().toLowerCase(Locale.ENGLISH).replace("_", " ")));
    				// The drawable name is the lowercased award name. getIdentifier returns 0 when
    				// no such drawable exists, and setBackgroundResource(0) removes the
    				// background.
    				this.mAvatarImageView.setBackgroundResource(getResources().getIdentifier(currentUser.getCurrentAward().toString().toLowerCase(Locale.ENGLISH), "drawable", getPackageName()));
    			}
    		}
		}
	}

	public void getLeagues(Boolean showProgressDialog) {
		// If no user signed in do not attempt the task.
		if (User.current(mContext) == null) {
			ErrorHelper.showErrorToast(this, "Not signed in.");
		} else {
			if (showProgressDialog)
				this.mProgressDialog = ProgressDialog.show(this, "", "Updating Leagues", true);

			// This field marks a fetch in flight. onResume checks it, and only onGetLeaguesResult
			// clears it.
			this.mGetLeaguesListTask = new GetLeagueListTask();
			this.mGetLeaguesListTask.execute();
		}
	}

	/**
	 * GetLeaguesListTask - AsyncTask to get the current users fantasy leagues
	 * in the background.
	 */
	public class GetLeagueListTask extends AsyncTask<Void, Void, List<FantasyLeague>> {
		List<Exception> exceptions;

		public GetLeagueListTask() {
			this.exceptions = new ArrayList<Exception>();
		}

		@Override
		protected List<FantasyLeague> doInBackground(Void... params) {
			List<FantasyLeague> result = null;

			try {
				// Server and JSON errors are kept so their messages can be shown. Any other
				// exception is dropped, which leaves result null and leads to the generic toast.
				result = FantasyLeague.updateLeagues(getApplicationContext());
			} catch (ServerErrorException see) {
				exceptions.add(see);
			} catch (JSONException je) {
				exceptions.add(je);
			} catch (Exception e) {
				// Do nothing on exception.
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<FantasyLeague> fantasy_leagues) {
			// We can now remove the progress dialog.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// Iterate over any exceptions we received and alert user to them.
			for (Exception e : exceptions) {
				if (getApplicationContext() == null) {
					// Skip, context is null.
				} else {
					ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
				}
			}

			// The generic message appears only when the fetch failed and no specific error was
			// already reported.
			if (fantasy_leagues == null && exceptions.isEmpty() && getApplicationContext() != null)
				ErrorHelper.showErrorToast(getApplicationContext(), "Error updating leagues.");

			// Called even on failure so the task field is cleared and a later resume can refresh
			// again.
			onGetLeaguesResult(fantasy_leagues);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	}

	public void onGetLeaguesResult(List<FantasyLeague> fantasy_leagues) {
		boolean hasFantasyLeagues = false;

		// Check that the leagues were actually retrieved.
		if (fantasy_leagues == null || fantasy_leagues.size() == 0) {
			hasFantasyLeagues = false;
		} else {
			hasFantasyLeagues = true;
		}

		// Kill the instance of GetLeaguesListTask. It is destroyed once this method returns.
		this.mGetLeaguesListTask = null;

		if (hasFantasyLeagues) {
			// Show list of fantasy leagues.
			this.mFantasyLeagues = fantasy_leagues;
			if (this.mLeagueListAdapter != null)
				this.mLeagueListAdapter.notifyDataSetChanged();
		}

		// Set on failure too, so the leagues stored from before can be opened.
		this.mLeagueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int i, long l) {
				// Reads mFantasyLeagues at click time, so the position maps into whatever list
				// the adapter currently shows.
				final FantasyLeague league = mFantasyLeagues.get(i);
				Intent intent;

				switch (league.getFantasyDraft().getStatus()) {
					case PENDING:
						intent = new Intent(HomeActivity.this, PreDraftActivity.class);
						break;
					case ONGOING:
						intent = new Intent(HomeActivity.this, InDraftActivity.class);
						break;
					case FINAL:
						intent = new Intent(HomeActivity.this, InGameActivity.class);
						break;
					default:
						intent = null;
						break;
				}

				// Set the fantasy league as an extra variable so that the activity can use it.
				intent.putExtra("FantasyLeagueId", league.getId());
				startActivity(intent);
			}
		});
	}

	public class LeagueListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The empty label is toggled here as a side effect. The ListView calls getCount after
			// each notifyDataSetChanged, so the label follows the list.
			if (mFantasyLeagues.isEmpty())
				mNoLeaguesLabel.setVisibility(View.VISIBLE);
			else
				mNoLeaguesLabel.setVisibility(View.GONE);

			return mFantasyLeagues.size();
		}

		@Override
		public Object getItem(int position) {
			return mFantasyLeagues.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the list position, not the league id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. convertView is not reused.
			View view = View.inflate(getApplicationContext(), R.layout.league_list_row, null);
			final FantasyLeague league = mFantasyLeagues.get(position);
			// A null league or context returns the row with its layout defaults.
			if (mContext == null || league == null)
				return view;

			final FantasyTeam myTeam = league.my_team(mContext);
			final FantasyTeam currentDrafter = league.current_drafter();

			TextView leagueName = (TextView) view.findViewById(R.id.leagueName);
			TextView leagueStatusLabel = (TextView) view.findViewById(R.id.leagueLabel);
			TextView leagueType = (TextView) view.findViewById(R.id.leagueTypeCircle);
			final ImageView unreadChatsImageView = (ImageView) view.findViewById(R.id.unreadChat);

			// Set league name.
			leagueName.setText(league.getName());

			// Set league status label.
			if (league.getFantasyDraft().isPending()) {
				// For example, "Waiting to fill (3/8)".
				leagueStatusLabel.setText("Waiting to fill (" + league.getTeamCount() + "/"
						+ league.getLeagueSize() + ")");
			} else if (league.getFantasyDraft().isOngoing()) {
				if (currentDrafter != null && currentDrafter.getUser() != null &&
						User.current(mContext) != null) {
					if (currentDrafter.getUser().getId().equals(User.current(mContext).getId())) {
						leagueStatusLabel.setText("You are on the clock!");
					} else {
						leagueStatusLabel.setText("On the clock: "
								+ currentDrafter.getUser().getName());
					}				
				}
			} else if (myTeam != null) {
				// Ties appear only when nonzero: "W: 5, L: 2" versus "W: 5, L: 2, T: 1".
				if (myTeam.getTies() > 0)
					leagueStatusLabel.setText("W: " + myTeam.getWins() + ", L: "
							+ myTeam.getLosses() + ", T: " + myTeam.getTies());
				else
					leagueStatusLabel.setText("W: " + myTeam.getWins() + ", L: "
							+ myTeam.getLosses());
			}

			// Set public/private league label.
			if (!league.isPrivate()) {
				leagueType.setText("PUB");
				// setBackground exists from API 16. Older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					leagueType.setBackground(getResources().getDrawable(R.drawable.circle_public));
				else
					leagueType.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_public));
			} else {
				leagueType.setText("PRI");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					leagueType.setBackground(getResources().getDrawable(R.drawable.circle_private));
				else
					leagueType.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_private));
			}

			// Set check for unread messages.
			try {
				// Check if new chat exists first to save time.
				if (ChatHelper.unreadChatsExist(mContext, league.getId())) {
					unreadChatsImageView.setVisibility(View.VISIBLE);
				} else {
					// Background task manager.
					new AsyncTask<Void, Void, Void>() {
				        @Override
				        protected Void doInBackground(Void... params) {
				        	// Check for new messages in background thread.
							ChatHelper.checkForNewChats(mContext, league.getId(), new ChatHelper.ParseQueryCallback() {
								public void execute(boolean foundNewChats) {
									if (foundNewChats)
										unreadChatsImageView.setVisibility(View.VISIBLE);
									else
										unreadChatsImageView.setVisibility(View.GONE);
								}
							});
			        		
				            return null;
				        }
				    }.execute();
				}
			} catch (Exception e) {
				// On failure only a log entry is written, and the indicator keeps its layout
				// visibility.
				Log.e(TAG, "CheckForNewChatsException");
			}
			
			return view;
		}
	}

	// User clicks button that opens leaderboard.
	public void handleLeaderboardClick(View view) {
		// Display leaderboard.
		Intent intent = new Intent(this.getBaseContext(), LeaderboardActivity.class);
		startActivity(intent);
	}

	// User clicks button that starts process to add or join a league.
	public void handleAddLeagueClick(View view) {
		Intent intent = new Intent(this.getBaseContext(), NewLeagueActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		// Together with FLAG_ACTIVITY_NO_ANIMATION this removes the transition in both directions.
		overridePendingTransition(0,0);
	}

	// User clicks button that opens screen to edit user avatar.
	public void handleSelectAvatarClick(View view) {
		Intent intent = new Intent(this.getBaseContext(), SelectAvatarActivity.class);
		startActivity(intent);
	}

	public void showWelcomeMessage() {
		// Show only if not already acknowledged.
		String welcomeMessageRead = SharedPreferencesHelper.getData(HomeActivity.this,
				Constants.HOME_WELCOME_MESSAGE, null);
		// Null means never acknowledged. Only the positive button stores "true", so a dialog
		// dismissed any other way shows again on the next launch.
		if (welcomeMessageRead == null) {
			
			// Show alert dialog.
			CustomAlertDialog d = new CustomAlertDialog(this)
			.setTitle("Welcome!")
			.setTitleColor(getResources().getString(R.color.apptheme))
			.setMessage(R.string.home_welcome_message)
			.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Hide completely
							SharedPreferencesHelper.saveData(HomeActivity.this,
									Constants.HOME_WELCOME_MESSAGE, "true");
						}
					});
			
			d.show();   
		}
	}
	
	public static class AppRater {
	    private final static int launchesUntilPrompt = 10;
	    private final static int daysUntilPrompt = 5;

	    public static void appLaunched(Context mContext) {
	        SharedPreferences prefs = mContext.getSharedPreferences("appRater", 0);
	        // Once the user taps Hide, launches are no longer counted.
	        if (prefs.getBoolean("dontShowAgain", false)) { return ; }
	        
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        // Increment launch counter
	        long launchCount = prefs.getLong("launchCount", 0) + 1;
	        editor.putLong("launchCount", launchCount);
	        
	        // Get date of first launch
	        Long dateFirstLaunch = prefs.getLong("dateFirstLaunch", 0);
	        // A stored 0 means no first-launch time has been recorded yet, so the current time is
	        // taken.
	        if (dateFirstLaunch == 0) {
	            dateFirstLaunch = System.currentTimeMillis();
	            editor.putLong("dateFirstLaunch", dateFirstLaunch);
	        }
	        
	        // Wait at least X days before opening
	        if (launchCount >= launchesUntilPrompt) {
	            // This is int arithmetic: 5 days gives 432,000,000 ms, within int range. Values
	            // above 24 days would exceed it.
	            if (System.currentTimeMillis() >= dateFirstLaunch + (daysUntilPrompt * 24 * 60 * 60 * 1000)) {
	                showRateDialog(mContext, editor);
	            }
	        }
	        
	        // Persists the launch count and first-launch time. The same editor is handed to the
	        // dialog, so Hide commits dontShowAgain through it later.
	        editor.commit();
	    }   
	    
	    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
	        CustomAlertDialog d = new CustomAlertDialog(mContext)
	        .setTitle("Rate FantasyNFL")
        	.setTitleColor(mContext.getResources().getString(R.color.apptheme))
            .setMessage("If you enjoy using FantasyNFL, please take a moment to rate it. Thanks for your support!")
    		.setIcon(R.drawable.social_add_person)
            .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evrabex.fantasyNFL")));
                }
            })
            .setNegativeButton("Hide", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (editor != null) {
                        editor.putBoolean("dontShowAgain", true);
                        editor.commit();
                    }
                }
            })
            .setNeutralButton("Remind me", null);
	        
	        d.show();     
	    }
	}
}
