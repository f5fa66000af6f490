/*
 * Shows the roster of one fantasy team, titled with the user name passed in the "UserName" extra.
 * The team from the "FantasyTeam" extra supplies only the league id and team id. GetTeamDetailTask
 * uses them to fetch the full team in the background, and onGetTeamDetailResult then shows its
 * transaction roster through the list adapter. Empty roster slots show only their position.
 * Tapping a filled slot opens PlayerCardActivity for that player.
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
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserRosterActivity extends Activity {
	private static final String TAG = "UserRosterActivity";

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

	/**
	 * This starts as the team from the intent and is replaced by the fetched team once a fetch
	 * succeeds.
	 */
	private FantasyTeam mFantasyTeam;
	
	/**
	 * The list starts empty, so no rows show until the fetch returns. It is replaced as a whole
	 * and never changed in place.
	 */
	private List<Player> mPlayers = new ArrayList<Player>();
	
	private TeamPlayerListAdapter mTeamPlayerListAdapter;

    /**
     * This field is non-null only while a fetch runs. getTeamDetail uses it to avoid starting a
     * second fetch.
     */
    private GetTeamDetailTask mGetTeamDetailTask;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_roster);

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        ActionBar actionBar = getActionBar();

        //no up navigation from the action bar icon
        actionBar.setDisplayHomeAsUpEnabled(false);

        //show the title along with the icon
        actionBar.setDisplayShowTitleEnabled(true);
		
		String userName = getIntent().getStringExtra("UserName");
		actionBar.setTitle(userName); 
		
		mTeamPlayerListAdapter = new TeamPlayerListAdapter(this);
        ListView userPlayerList = (ListView) findViewById(R.id.userPlayerList);
        userPlayerList.setAdapter(mTeamPlayerListAdapter);
		
		mFantasyTeam = (FantasyTeam) getIntent().getSerializableExtra("FantasyTeam");
		// Without a "FantasyTeam" extra no fetch starts and the list stays empty.
		if(mFantasyTeam != null){
			getTeamDetail();
		}
    }

    @Override
    public void onStart() {

        super.onStart();
        mGaTracker.sendView("User Roster");

    }

    @Override
    public void onStop() {

        super.onStop();
        EasyTracker.getInstance().activityStop(this);

    }

    public void getTeamDetail(){
        // Ensure the user is signed in
        if (User.current(getApplicationContext()) == null) {
            // Not signed in yet
            if (getApplicationContext() != null) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            }
            return;
        }

        // If a fetch is already running, calling this again does nothing.
        if(mGetTeamDetailTask==null){
            mGetTeamDetailTask = new GetTeamDetailTask();
            mGetTeamDetailTask.execute();
        }
    }

    public void onGetTeamDetailResult(FantasyTeam fantasyTeam){
        // Clearing the field lets a later getTeamDetail start again. A null result keeps the
        // players already shown.
        mGetTeamDetailTask = null;
        if(fantasyTeam != null){
            mFantasyTeam = fantasyTeam;
            // The list shows the team's transaction roster, which replaces the previous list.
            mPlayers = mFantasyTeam.getTransactionRoster();
            mTeamPlayerListAdapter.notifyDataSetChanged();
        }
    }

    public class GetTeamDetailTask extends AsyncTask<Void, Void, FantasyTeam> {
        /**
         * Server errors are gathered for display as toasts on the UI thread in onPostExecute.
         * Other exceptions are only printed and leave the result null.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();
        @Override
        protected FantasyTeam doInBackground(Void... params) {

            FantasyTeam fantasyTeam = null;

            try {
                // The fetch uses only the league id and team id taken from the team passed in the
                // intent.
                fantasyTeam = FantasyTeam.getTeam(mFantasyTeam.getFantasyLeagueId(),mFantasyTeam.getId(),getApplicationContext());
            } catch (ServerErrorException se) {
                exceptions.add(se);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fantasyTeam;
        }

        @Override
        protected void onPostExecute(FantasyTeam fantasyTeam) {
            super.onPostExecute(fantasyTeam);
            for (Exception e : exceptions) {

                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
                }

            }
            // The generic toast covers a null result that has no server message, such as after a
            // JSONException.
            if(fantasyTeam == null && exceptions.isEmpty() && getApplicationContext() != null){
                ErrorHelper.showErrorToast(getApplicationContext(), "Error fetching fantasy team.");
            }
            onGetTeamDetailResult(fantasyTeam);
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
            // A cancelled task never calls onGetTeamDetailResult, so the guard is cleared here
            // instead.
            mGetTeamDetailTask = null;
        }
    }
	
	public class TeamPlayerListAdapter extends BaseAdapter implements ListAdapter {
		private static final String TAG = "UserTeamsListAdapter";
		private LayoutInflater inflater;
	    
		public TeamPlayerListAdapter(Context context){
	        this.inflater = LayoutInflater.from(context);
	    }
				@Override
		public int getCount() {
			// This reads the activity's current list, so a list swapped in after a fetch is picked
			// up by notifyDataSetChanged.
			return mPlayers.size();
		}

		@Override
		public Object getItem(int index) {
			return mPlayers.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView playerName;
			TextView teamName;
			TextView projectionLabel;
			TextView projectionNumber;
			TextView position;
			Button addButton;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Player player = mPlayers.get(position);
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.standings_roster_list_row, parent, false);
				holder.playerName = (TextView) convertView.findViewById(R.id.playerName);
				holder.teamName = (TextView) convertView.findViewById(R.id.teamName);
				holder.projectionLabel = (TextView) convertView.findViewById(R.id.projectionLabel);
				holder.projectionNumber = (TextView) convertView.findViewById(R.id.projectionNumber);
				holder.position = (TextView) convertView.findViewById(R.id.position);
				holder.addButton = (Button) convertView.findViewById(R.id.addButton);
				// The add button is hidden once, when the row is inflated. Rows are recycled only
				// within this adapter, so every row keeps it hidden.
				holder.addButton.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty slot clears the name, team and projection fields, because a recycled row
			// may still show the previous player's text. Its position is still shown below.
			if(!player.isEmpty()){
				holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
				holder.teamName.setText(player.getTeamName());
				holder.projectionLabel.setText("Proj:");
				
				// The "0.0" pattern always gives one decimal place, for example 12.34 shows "12.3"
				// and 7 shows "7.0".
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				holder.projectionNumber.setText(String.valueOf(decimalFormat.format(player.getWeeklyProjection().getPoints())));
			}else{
				holder.playerName.setText("");
				holder.teamName.setText("");
				holder.projectionLabel.setText("");
				holder.projectionNumber.setText("");
		 	}
			
			holder.position.setText(player.getPosition());
			// Starting players' positions are shown in dark gray and other players' positions in
			// the lighter stats gray.
			if(player.isStarting()){
				holder.position.setTextColor(convertView.getResources().getColor(R.color.dark_gray));
			}else{
				holder.position.setTextColor(convertView.getResources().getColor(R.color.player_card_stats_gray));
			}
			
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Tapping an empty slot does nothing.
					if(!player.isEmpty()){
						Intent intent = new Intent(v.getContext(), PlayerCardActivity.class);
						intent.putExtra("Player", player);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						v.getContext().startActivity(intent);
					}
				}
			});
			// The cell selector background is set on every bind, using the API that matches the
			// device's version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		    } else {
		    	convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		    }
			
			return convertView;
		}
	}
}
