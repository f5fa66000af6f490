/*
 * Shows a user's profile: the name, an avatar for the current award, and a list of the user's
 * fantasy teams. The user comes from the "User" intent extra and is displayed at once.
 * GetUserDetailTask then fetches the full profile in the background, and onGetUserDetailResult
 * swaps in the fetched user and their team list. The list adapter reads the activity's team list
 * directly. Tapping a team opens UserRosterActivity with the user's name and that team. The share
 * button is shown only when the profile belongs to the signed-in user.
 */
package com.evrabex.fantasyNFL.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.ProfileFantasyTeam;
import com.evrabex.fantasyNFL.model.ProfileUser;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;

public class UserProfileActivity extends Activity {
	private static final String TAG = "UserProfileActivity";
	
	/**
	 * This starts as the user from the intent. After a successful fetch it is replaced by the
	 * fetched ProfileUser, whose assignment here shows that it is a User.
	 */
	private User mUser;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
	
	//User Avatar
	private TextView mUserNameLabel;
	private TextView mAvatarLabel;
	private ImageView mAvatarImage;
	
	private UserTeamsListAdapter mUserTeamsListAdapter;
	/**
	 * The list starts empty, so the list view shows no rows until a fetch succeeds. It is then
	 * replaced as a whole instead of being changed in place.
	 */
	private List<ProfileFantasyTeam> mUserFantasyTeams = new ArrayList<ProfileFantasyTeam>();

    /**
     * This field is non-null only while a fetch is running. getUserDetail uses it to stop a second
     * fetch from starting.
     */
    private GetUserDetailTask mGetUserDetailTask;

    private LinearLayout mShareButtonHolder;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        mUserNameLabel = (TextView) findViewById(R.id.userName);
        mAvatarLabel = (TextView) findViewById(R.id.avatarName);
        mAvatarImage = (ImageView) findViewById(R.id.avatarImage);

        mShareButtonHolder = (LinearLayout) findViewById(R.id.shareButtonHolder);

        mUserTeamsListAdapter = new UserTeamsListAdapter(this);
        ListView userTeamList = (ListView) findViewById(R.id.userTeamList);
        userTeamList.setAdapter(mUserTeamsListAdapter);

        ActionBar actionBar = getActionBar();

        //no up navigation from the action bar icon
        actionBar.setDisplayHomeAsUpEnabled(false);

        //show the title along with the icon
        actionBar.setDisplayShowTitleEnabled(true);

        mUser = (User) getIntent().getSerializableExtra("User");
        // Without a "User" extra the views stay unfilled and no fetch starts.
        if(mUser != null){

            // The match is by id, so another copy of the signed-in user still counts as the
            // current user.
            if(User.current(this) != null && User.current(this).getId().equals(mUser.getId())){
                // viewing current user. Show the share button
                mShareButtonHolder.setVisibility(View.VISIBLE);
            }

            // The header is filled from the intent's user before the fetch. When the fetch
            // finishes, only the team list is refreshed, not the header.
            setupUserAvatar();
            getUserDetail();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        mGaTracker.sendView("User Profile");

    }

    @Override
    public void onStop() {

        super.onStop();
        EasyTracker.getInstance().activityStop(this);

    }

    public void handleShareClick(View v){
        ShareUserProfile();
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose body contains a profile link ending in the
     * user's id. The chooser lets the person pick which app sends it.
     */
    private void ShareUserProfile(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Check out my Example Fantasy Football teams! http://fantasy.example/users/" + mUser.getId();
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share Example Profile"));
    }

	public void setupUserAvatar(){
        mUserNameLabel.setText(mUser.getName());

        // Users with the NOVALUE award keep the label and image from the layout.
        if(mUser.getCurrentAward() != User.Award.NOVALUE){
            // The enum name becomes the label: it is lower-cased, underscores become spaces, and
            // each word is capitalized, so a name like GOLD_STAR becomes "Gold Star".
            mAvatarLabel.setText(WordUtils.capitalize(mUser.getCurrentAward().toString().toLowerCase(Locale.ENGLISH).replace("_", " ")));
            // The lower-cased enum name is also used as a drawable name, for example "gold_star".
            // getIdentifier returns 0 if no drawable has that name.
            mAvatarImage.setBackgroundResource(getResources().getIdentifier(mUser.getCurrentAward().toString().toLowerCase(Locale.ENGLISH), "drawable", getPackageName()));
        }
	}

    public void getUserDetail(){
        // Ensure the user is signed in
        if (User.current(getApplicationContext()) == null) {
            // Not signed in yet
            if (getApplicationContext() != null) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            }
            return;
        }

        // If a fetch is already running, calling this again does nothing.
        if(mGetUserDetailTask==null){
            mGetUserDetailTask = new GetUserDetailTask();
            mGetUserDetailTask.execute();
        }
    }

    public void onGetUserDetailResult(ProfileUser user){
        // Clearing the field lets a later getUserDetail start a new fetch. A null result leaves
        // the current team list unchanged.
        mGetUserDetailTask = null;
        if(user != null){
            mUser = user;
            mUserFantasyTeams = user.getFantasyTeams();
            mUserTeamsListAdapter.notifyDataSetChanged();
        }
    }

    public class GetUserDetailTask extends AsyncTask<Void, Void, ProfileUser> {
        /**
         * Server errors are collected here so they can be shown as toasts from onPostExecute on
         * the UI thread. Other exceptions are only printed and leave the result null.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();
        @Override
        protected ProfileUser doInBackground(Void... params) {

            ProfileUser profileUser = null;

            try {
                profileUser = ProfileUser.fetchUserDetail(getApplicationContext(),mUser.getId());
            } catch (ServerErrorException se) {
                exceptions.add(se);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profileUser;
        }

        @Override
        protected void onPostExecute(ProfileUser profileUser) {
            super.onPostExecute(profileUser);
            for (Exception e : exceptions) {

                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
                }

            }
            // The generic toast appears only for a null result with no server error to report, for
            // example after a JSONException. A ServerErrorException shows its own message instead.
            if(profileUser == null && exceptions.isEmpty() && getApplicationContext() != null){
                ErrorHelper.showErrorToast(getApplicationContext(), "Error fetching user detail.");
            }
            onGetUserDetailResult(profileUser);
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
            // A cancelled task never reaches onGetUserDetailResult, so the guard field is cleared
            // here as well.
            mGetUserDetailTask = null;
        }
    }
	
	public class UserTeamsListAdapter extends BaseAdapter implements ListAdapter {
		
		private static final String TAG = "UserTeamsListAdapter";
		private LayoutInflater inflater;
	    
		public UserTeamsListAdapter(Context context){
	        this.inflater = LayoutInflater.from(context);
	    }
		
		@Override
		public int getCount() {
			// This reads the activity's current list on every call, so a list swapped in by
			// onGetUserDetailResult shows up after notifyDataSetChanged.
			return mUserFantasyTeams.size();
		}

		@Override
		public Object getItem(int index) {
			return mUserFantasyTeams.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView rankCircle;
			TextView record;
			TextView leagueName;
			TextView scoreLabel;
		}
		
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final ProfileFantasyTeam fantasyTeam = mUserFantasyTeams.get(position);
			
			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.user_profile_team_list_row, parent, false);
				holder.rankCircle = (TextView) convertView.findViewById(R.id.rankCircle);
				holder.record = (TextView) convertView.findViewById(R.id.record);
				holder.leagueName = (TextView) convertView.findViewById(R.id.leagueName);
				holder.scoreLabel = (TextView) convertView.findViewById(R.id.scoreLabel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(fantasyTeam.getLeaderboardRank() > 0){
				holder.rankCircle.setText(String.valueOf(fantasyTeam.getLeaderboardRank()));
			}else{
				holder.rankCircle.setText("n/a");
			}
			
			// Ranks above 50 get no circle. For example, rank 7 shows "7" in a circle and rank 120
			// shows "120" without one. Rank 0 or below shows "n/a" but still gets the circle,
			// because it is not above 50.
			if(fantasyTeam.getLeaderboardRank() > 50){
				//remove the circle icon
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	        // for Jelly Bean and higher
        	        holder.rankCircle.setBackground(null);
        	    } else {
        	        holder.rankCircle.setBackgroundDrawable(null);
        	    }
			}else{
				//add the circle icon
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // for Jelly Bean and higher
                	holder.rankCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle));
        	    } else {
        	    	holder.rankCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle));
        	    }
			}
			
			holder.record.setText(fantasyTeam.getStandingsText());
			holder.leagueName.setText(fantasyTeam.getLeagueName());
			holder.scoreLabel.setText(String.valueOf(fantasyTeam.getTotalPoints()));

            // The listener is set again on every bind, so a recycled row opens the team it
            // currently shows and not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if(fantasyTeam != null){
                        Intent intent = new Intent(v.getContext(), UserRosterActivity.class);
                        // UserRosterActivity reads these two extras as its title and as the team
                        // to fetch.
                        intent.putExtra("UserName",mUser.getName());
                        intent.putExtra("FantasyTeam", fantasyTeam);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }
                }
            });

			return convertView;
		}
	}
}
