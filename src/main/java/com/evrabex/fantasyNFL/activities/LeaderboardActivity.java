/*
 * Shows a leaderboard. On creation it starts one background fetch of leaders, and the result
 * replaces the list behind a row adapter, which is then told to redraw. The fetch runs only when a
 * current user exists, and the task field marks a fetch in progress until the result or cancel
 * path clears it. Each row shows a rank badge styled by place, an avatar chosen from the user's
 * current award, the name, the league and a two-decimal score. The signed-in user's own row is
 * highlighted, and tapping a row opens that user's profile; a menu item shows a dialog about the
 * score.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.Leader;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class LeaderboardActivity extends Activity
{
	// Debug
	private static final String TAG = "LeaderboardActivity";
	
	// Google Analytics
	private GoogleAnalytics mGaInstance;
	/**
	 * Created in onCreate; onStart reports a screen view through it each time the activity becomes
	 * visible.
	 */
	private Tracker			mGaTracker;

    // Async Tasks
    private GetLeaderListTask 	mGetLeaderListTask;

    // Adapter
    private LeaderListAdapter	mLeaderListAdapter;
    /**
     * Rows read by the adapter. A successful fetch swaps in a new list rather than filling this
     * one, and a failed fetch leaves the old rows in place. Starting empty makes getCount 0 until
     * the first result arrives.
     */
    private List<Leader>        mLeaders = new ArrayList<Leader>();

    /*-----------------------------------------------------------------------
	 *							Activity Lifecycle
	 *----------------------------------------------------------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard);

		// Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");

		// The inflater takes the application context, and rows later use that same context for
		// resources, the current user and starting the profile screen.
		mLeaderListAdapter = new LeaderListAdapter(getApplicationContext());

		ListView list = (ListView) findViewById(R.id.leaderboardList);
		list.setAdapter(mLeaderListAdapter);

        // The adapter is attached first so the result callback has a list to refresh.
        getLeadersList();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mGaTracker.sendView("Leaderboard");
	}

	@Override
	public void onStop()
	{
		super.onStop();
        EasyTracker.getInstance().activityStop(this);
	}

    /*-----------------------------------------------------------------------
	 *							Convenience Methods
	 *----------------------------------------------------------------------*/

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.leaderboard, menu);

		// The item may be absent from the inflated menu, hence the null check before attaching the
		// listener.
		MenuItem scoreMenuItem = menu.findItem(R.id.scoreMenuItem);
		if (scoreMenuItem != null) {
			scoreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Returning true marks the click as handled.
					return showScoreDialog();
				}
			});
		}

		return true;
	}

    private boolean showScoreDialog(){
        new CustomAlertDialog(this)
                .setTitle("Gridstar Score")
                .setTitleColor(getApplicationContext().getResources()
                        .getString(R.color.apptheme))
                .setMessage(R.string.leaderboard_evrabex_score)
                .setIcon(R.drawable.action_settings)
                .setPositiveButton(android.R.string.yes, null)
                .show();

        return true;
    }

    /*-----------------------------------------------------------------------
	 *							Server Calls
	 *----------------------------------------------------------------------*/

    public void getLeadersList()
    {
        // Without a current user no request is made; only a toast is shown.
        if (User.current(getApplicationContext()) == null) {
            if (getApplicationContext() != null) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            }
        } else if (mGetLeaderListTask == null) {
            // The field stays set until onGetLeaderListResult or onCancelled clears it, so
            // repeated calls while a fetch runs start nothing new.
            mGetLeaderListTask = new GetLeaderListTask();
            mGetLeaderListTask.execute();
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. The task field is cleared first so a later
     * getLeadersList can fetch again; a null result keeps the current rows on screen.
     */
    public void onGetLeaderListResult(List<Leader> results)
    {
        mGetLeaderListTask = null;
        if (results != null) {
            mLeaders = results;
            mLeaderListAdapter.notifyDataSetChanged();
        }
    }

    /*-----------------------------------------------------------------------
	 *							AsyncTasks
	 *----------------------------------------------------------------------*/

    public class GetLeaderListTask extends AsyncTask<Void,Void,List<Leader>>
    {
        /**
         * Filled on the worker thread and read in onPostExecute on the UI thread, which runs only
         * after doInBackground returns.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected List<Leader> doInBackground(Void... params)
        {
            List<Leader> leaders = null;
            try {
                // Only ServerErrorException is kept for display. JSON and other failures are just
                // printed and leave leaders null, which onPostExecute reports with a generic
                // message.
                leaders = Leader.getLeaderList(getApplicationContext());
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
				e.printStackTrace();
            } catch (Exception e) {
				e.printStackTrace();
			}
            return leaders;
        }

        @Override
        protected void onPostExecute(List<Leader> result)
        {
            super.onPostExecute(result);
            for(Exception ex : exceptions) {
                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), ex.getMessage());
                }
            }
            // The generic toast appears only when nothing more specific explained the null result;
            // for example, one server error gives one toast with its own message and no generic
            // one.
            if (result == null && exceptions.isEmpty()) {
                if (getApplicationContext() != null) {
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error fetching leaderboard.");
                }
            }
            onGetLeaderListResult(result);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // Clearing the field lets the next getLeadersList start a new fetch.
            mGetLeaderListTask = null;
        }
    }

	/*-----------------------------------------------------------------------
	 *							Adapters
	 *----------------------------------------------------------------------*/

    public class LeaderListAdapter extends BaseAdapter implements ListAdapter
    {
        private static final String TAG = "LeaderListAdapter";

        private LayoutInflater inflater;

        public LeaderListAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mLeaders.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mLeaders.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions in the current list, so the same id can name a different leader
            // after a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final Leader leader = mLeaders.get(position);

            ViewHolder holder;
            // Rows are recycled: a new row looks up its child views once and stores them in its
            // tag, and a reused row gets them back from the tag. Every field below must therefore
            // be set on each call, or a reused row would keep the previous leader's values.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.leaderboard_list_row, parent, false);
                holder.rankCircle = (TextView)convertView.findViewById(R.id.rankCircle);
                holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
                holder.teamName = (TextView)convertView.findViewById(R.id.teamName);
                holder.leagueName = (TextView)convertView.findViewById(R.id.leagueName);
                holder.scoreLabel = (TextView)convertView.findViewById(R.id.scoreLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // A rank of 0 or below shows n/a instead of a number.
            if (leader.getRank() > 0) {
                holder.rankCircle.setText(String.valueOf(leader.getRank()));
            } else {
                holder.rankCircle.setText("n/a");
            }
            // Background by rank: 1, 2 and 3 get their own circles, above 50 gets none, and
            // anything else, including n/a ranks, gets the plain circle. For example, rank 51
            // shows 51 with no badge, and rank 0 shows n/a in a plain circle.
            if (leader.getRank() == 1){
                // setBackground exists only from Jelly Bean on; older releases use the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    holder.rankCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_first));
                } else{
                    //noinspection deprecation
                    holder.rankCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_first));
                }
            } else if (leader.getRank() == 2){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    holder.rankCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_second));
                } else{
                    //noinspection deprecation
                    holder.rankCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_second));
                }
            } else if (leader.getRank() == 3){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    holder.rankCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_third));
                } else{
                    //noinspection deprecation
                    holder.rankCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_third));
                }
            } else if (leader.getRank() > 50){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    holder.rankCircle.setBackground(null);
                } else{
                    //noinspection deprecation
                    holder.rankCircle.setBackgroundDrawable(null);
                }
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    holder.rankCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle));
                } else{
                    //noinspection deprecation
                    holder.rankCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle));
                }
            }

            // Choose avatar icon from awards
            int imageId;
            // The drawable name is built from the award, lowercased with the English locale so the
            // case mapping does not vary with device language. getIdentifier returns 0 when no
            // such drawable exists.
            imageId = inflater.getContext().getResources().getIdentifier(
                    "standings_" + leader.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH),
                    "drawable", inflater.getContext().getPackageName());

            holder.avatar.setBackgroundResource(imageId);
            holder.teamName.setText(leader.getUser().getName());
            holder.leagueName.setText(leader.getLeagueName());
            // The formatter gives two decimals; for example, 12.5 shows as 12.50 and 3 as 3.00.
            holder.scoreLabel.setText(String.valueOf(getDecimalFormatter().format(leader.getScore())));

            // Expects a current user while rows are drawn. Ids are compared with equals, so the
            // highlight follows identity, not position.
            if (leader.getUser().getId().equals(User.current(inflater.getContext()).getId())) {
                holder.teamName.setTextColor(getResources().getColor(R.color.chart_blue));
            } else {
                holder.teamName.setTextColor(getResources().getColor(R.color.header_text_color));
            }

            // The listener is set on every bind, so a recycled row opens the leader it now shows
            // rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					if(leader != null && leader.getUser() != null) {
						Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
						intent.putExtra("User", leader.getUser());
						// The view's context comes from the application context, not an activity,
						// so the new-task flag is needed to start an activity from it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(intent);
					}
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so rebinding a recycled row skips findViewById.
         */
        class ViewHolder
        {
            TextView rankCircle;
            ImageView avatar;
            TextView teamName;
            TextView leagueName;
            TextView scoreLabel;
        }

        private DecimalFormat mDecimalFormat;
        /**
         * One formatter per adapter, created on first use and shared by every row. The pattern
         * always gives two decimal places and at least one integer digit, so 0.5 shows as 0.50.
         */
        public DecimalFormat getDecimalFormatter()
        {
            if(mDecimalFormat == null){
                mDecimalFormat = new DecimalFormat("0.00");
            }
            return mDecimalFormat;
        }
    }
}
