/*
 * Shows a league's free agents, optionally for one position, as a list sorted by season
 * projection, and lets the user draft one while their team is on the clock. newInstance puts the
 * league id and position into the arguments. onActivityCreated loads the league, sorts the list,
 * keeps an unfiltered copy for getFilter and installs an adapter whose rows open a confirm dialog.
 * Confirming starts DraftPlayerTask, whose result goes to onDraftPlayerResult; that method reloads
 * the league, asks the host activity to refresh and may open a share post. refresh repeats the
 * reload and sort for this fragment alone, and mFreeAgents is the field the adapter reads,
 * replaced by filtering and reloading.
 */
package com.evrabex.fantasyNFL.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.SharedPreferencesHelper;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DraftFragment extends ListFragment {
    private static final String TAG = "DraftFragment";
    /**
     * The list the adapter shows. Filtering, refresh and a successful draft each replace it, so
     * code must read it through the field rather than keep a reference.
     */
    private List<Player> mFreeAgents;
    /**
     * Sorted, unfiltered copy that getFilter searches. It is taken only when the loaded list is
     * non-null.
     */
    private List<Player> mOriginalFreeAgents;
    private DraftPlayerTask mDraftPlayerTask;
    private FantasyLeague mLeague;
    /**
     * Whether the user's team is on the clock. It decides whether each row shows its draft button
     * and is read again after every reload.
     */
    private boolean mUserCanDraft;
    private BaseAdapter mListAdapter;
    private String mPosition;
    private Context mContext;
    /**
     * The player last confirmed in a draft dialog. onDraftPlayerResult reads it to word the share
     * post.
     */
    private Player mDraftedPlayer;

    private static final String POSITION = "position";
    private static final String FANTASY_LEAGUE_ID = "fantasy_league_id";

    public DraftFragment() {
    }

    /**
     * "ALL" is stored as a null position, and that null is what onActivityCreated and refresh pass
     * to free_agents_by_position.
     */
    public static DraftFragment newInstance(String fantasy_league_id, String position) {
        DraftFragment dFrag = new DraftFragment();
        Bundle bundle = new Bundle();
        if (position.equals("ALL")){
            bundle.putString(POSITION, null);
        } else {
            bundle.putString(POSITION, position);
        }
        bundle.putString(FANTASY_LEAGUE_ID, fantasy_league_id);
        dFrag.setArguments(bundle);
        return dFrag;
    }

    /**
     * The league is loaded here rather than in the constructor because the context comes from
     * getActivity(). The application context is kept, and it is the field the later null checks
     * test.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        String mLeagueId = getArguments().getString(FANTASY_LEAGUE_ID);
        mContext = getActivity().getApplicationContext();

        mLeague = FantasyLeague.find(mContext, mLeagueId);


        mPosition = getArguments().getString(POSITION);

        mFreeAgents = mLeague.free_agents_by_position(mPosition);

        // Read once here. The row buttons follow this flag until refresh or a successful draft
        // reads it again.
        mUserCanDraft = mLeague.isMyTeamOnTheClock(mContext);

        setEmptyText("No free agents available at this position.");

        // Checked once. Every row's click handler captures this result, so the dialogs do not
        // change until the fragment is created again.
        final boolean twitterInstalled = appInstalledOrNot("com.twitter.android");

        // With no list, no adapter is set. refresh then does nothing, because it requires
        // mListAdapter.
        if(mFreeAgents != null) {
            // This sorts by season points in descending order. Equal points compare as 0, and
            // Collections.sort is stable, so ties keep their incoming order. For example, 98.0,
            // 120.5, 120.5 becomes 120.5, 120.5, 98.0.
            Collections.sort(mFreeAgents, new Comparator<Player>() {
                public int compare(Player one, Player other) {
                    int returnVal = 0;
                    if (one.getSeasonProjection().getPoints() > other.getSeasonProjection().getPoints()) {
                        returnVal = -1;
                    } else if (one.getSeasonProjection().getPoints() < other.getSeasonProjection().getPoints()) {
                        returnVal = 1;
                    }
                    return returnVal;
                }
            });

            //creates a copy in memory of all the free agents for filtering purposes, in the sorted order.
            mOriginalFreeAgents = new ArrayList<Player>(mFreeAgents);

            // Every method reads mFreeAgents at call time, so replacing the field and calling
            // notifyDataSetChanged is enough to show a new list.
            mListAdapter = new BaseAdapter() {
                class ViewHolder {
                    TextView playerName;
                    TextView positionTeamName;
                    TextView projectionLabel;
                    TextView projectionNumber;
                    Button draftButton;
                }

                @Override
                public int getCount() {
                    return mFreeAgents != null ? mFreeAgents.size() : 0;
                }

                @Override
                public Object getItem(int position) {
                    return mFreeAgents.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The id is just the row index, so it changes when the list is filtered or
                    // reloaded.
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final Player p = mFreeAgents.get(position);
                    ViewHolder holder;

                    // A row is inflated and its views cached in a ViewHolder tag only once. A
                    // recycled row has every field rewritten below, including the button's
                    // visibility and listener, so nothing from the player it showed before
                    // remains.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = getLayoutInflater(savedInstanceState).inflate(R.layout.in_draft_player_list_row, null);
                        holder.playerName = (TextView) convertView.findViewById(R.id.playerName);
                        holder.positionTeamName = (TextView) convertView.findViewById(R.id.positionTeamName);
                        holder.projectionLabel = (TextView) convertView.findViewById(R.id.projectionLabel);
                        holder.projectionNumber = (TextView) convertView.findViewById(R.id.projectionNumber);
                        holder.draftButton = (Button) convertView.findViewById(R.id.draft_button);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.playerName.setText(p.getFirstName() + " " + p.getLastName());
                    holder.positionTeamName.setText(p.getPosition() + " - " + p.getTeamName());
                    holder.projectionLabel.setText("Proj: ");

                    // "0.0" prints one decimal place, so 120.46 shows as 120.5.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");

                    holder.projectionNumber.setText(String.valueOf(decimalFormat.format(p.getSeasonProjection().getPoints())));

                    if (mUserCanDraft) {
                        holder.draftButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.draftButton.setVisibility(View.GONE);
                    }

                    // The listener is set on every bind so that it captures this position's player
                    // p, not the player the recycled row showed before.
                    holder.draftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {


                            // With the app installed, the dialog also carries a share switch, and
                            // its state is saved when the user confirms.
                            if (twitterInstalled) {

                                View customView = View.inflate(v.getContext(), R.layout.toggle_draft_pick_share, null);

                                final Switch toggleButton = (Switch) customView.findViewById(R.id.ToggleButton);

                                // The switch keeps its layout default unless the saved choice is
                                // exactly "false". It is only ever turned off here.
                                if (SharedPreferencesHelper.getData(v.getContext(), Constants.TWITTER_TOGGLE_KEY, null) != null && SharedPreferencesHelper.getData(v.getContext(), Constants.TWITTER_TOGGLE_KEY, null).equals("false")) {
                                    toggleButton.setChecked(false);
                                }

                                new CustomAlertDialog(getActivity())
                                        .setTitle("Draft")
                                        .setTitleColor(getResources().getString(R.color.apptheme))
                                        .setMessage("Are you sure you want to draft " + p.getFirstName() + " " +
                                                p.getLastName() + " to your team?")
                                        .setCustomView(customView, getActivity())
                                        .setIcon(R.drawable.social_add_person)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Set before the task starts so that
                                                // onDraftPlayerResult can name this player in the
                                                // post.
                                                mDraftedPlayer = p;

                                                // The choice is saved rather than passed on;
                                                // onDraftPlayerResult reads it back from preferences
                                                // once the draft succeeds.
                                                if (toggleButton.isChecked()) {
                                                    SharedPreferencesHelper.saveData(v.getContext(), Constants.TWITTER_TOGGLE_KEY, "true");
                                                } else {
                                                    SharedPreferencesHelper.saveData(v.getContext(), Constants.TWITTER_TOGGLE_KEY, "false");
                                                }

                                                mDraftPlayerTask = new DraftPlayerTask();
                                                mDraftPlayerTask.execute(p);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null).show();
                            } else {
                                new CustomAlertDialog(getActivity())
                                        .setTitle("Draft")
                                        .setTitleColor(getResources().getString(R.color.apptheme))
                                        .setMessage("Are you sure you want to draft " + p.getFirstName() + " " +
                                                p.getLastName() + " to your team?")
                                        .setIcon(R.drawable.social_add_person)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // mDraftedPlayer is assigned after execute. That is
                                                // still in time, because onPostExecute runs on the
                                                // main thread only after this click handler returns.
                                                mDraftPlayerTask = new DraftPlayerTask();
                                                mDraftPlayerTask.execute(p);
                                                mDraftedPlayer = p;
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null).show();
                            }
                        }
                    });

                    // setBackground exists from API 16 (JELLY_BEAN). Older versions use
                    // setBackgroundDrawable, which does the same.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
                    } else {
                        convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
                    }

                    return convertView;
                }
            };
            setListAdapter(mListAdapter);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        //only want to enable clicking if there is data in the list
        if(mFreeAgents != null) {
            //get a reference to the chosen player
            Player p = (Player)listView.getItemAtPosition(position);

            //ensure the player is not an empty view, and the reference has actually been set
            if(!p.isEmpty() && mContext != null) {
                //open the player card activity and pass in the player
                Intent intent = new Intent(mContext, PlayerCardActivity.class);
                // The whole Player goes as an extra. SINGLE_TOP reuses the card activity if it is
                // already on top instead of stacking another.
                intent.putExtra("Player", p);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Each call returns a new Filter that matches a case-insensitive substring in the first or
     * last name. For example, "son" matches "Wilson", and an empty constraint matches everyone. It
     * searches the copy taken by onActivityCreated or the last refresh, in projection order.
     */
    public Filter getFilter(){
        return new Filter() {
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // results.values is the new list from performFiltering. The filter therefore
                // replaces mFreeAgents and leaves mOriginalFreeAgents as it was.
                mFreeAgents = (List<Player>) results.values;
                mListAdapter.notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter calls this on a worker thread and publishResults on the main thread, so
                // the shown list changes only in publishResults.
                String filter = constraint.toString().toLowerCase();
                Player filterPlayer;
                List<Player> playerList = new ArrayList<Player>();

                for(int i = 0, l = mOriginalFreeAgents.size(); i < l; i++) {
                    filterPlayer = mOriginalFreeAgents.get(i);

                    // contains("") is true, which is why an empty constraint keeps every player.
                    if(filterPlayer.getFirstName().toLowerCase().contains(filter) || filterPlayer.getLastName().toLowerCase().contains(filter)) {
                        playerList.add(filterPlayer);
                    }
                }

                FilterResults results = new FilterResults();
                results.count = playerList.size();
                results.values = playerList;

                return results;
            }
        };
    }


    /**
     * Called from DraftPlayerTask.onPostExecute on the main thread. On success it reloads the
     * league, the list and the clock flag.
     */
    public void onDraftPlayerResult(Boolean success){
        if(success){
            if(mContext != null) {
                // Reloaded by id so that the list and the clock flag reflect the league after the
                // draft.
                mLeague = FantasyLeague.find(mContext, mLeague.getId());
                mFreeAgents = mLeague.free_agents_by_position(mPosition);
                mUserCanDraft = mLeague.isMyTeamOnTheClock(mContext);
                mListAdapter.notifyDataSetChanged();

                if (getActivity() != null) {
                    Activity parentActivity = getActivity();

                    // Only an InDraftActivity host is asked to refresh its draft fragments. Any
                    // other host gets just this fragment's update.
                    if (parentActivity != null && parentActivity instanceof InDraftActivity) {
                        ((InDraftActivity) parentActivity).refreshDraftFragments();
                    }
                }

                // Posts only when the saved choice is exactly "true"; a null or "false" choice
                // skips it. FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                // from the application context, not an activity.
                String tweetChoice = SharedPreferencesHelper.getData(mContext, Constants.TWITTER_TOGGLE_KEY, null);
                if (tweetChoice != null && tweetChoice.equals("true")) {
                    Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_SEND replaces the ACTION_VIEW that the constructor set.
                    tweetIntent.setAction(Intent.ACTION_SEND);
                    tweetIntent.setType("text/plain");
                    tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, "I just drafted " + mDraftedPlayer.getTwitterHandleOrName() + " to my Evrabex Fantasy Football team! #evrabex #nfl http://share.example/draft");
                    mContext.startActivity(tweetIntent);
                }

            }
        } else {
            // On failure the list and clock flag stay as they were. The toast appears only while
            // the fragment is attached.
            if(getActivity() != null){
                ErrorHelper.showErrorToast(getActivity(), "Unable to draft player.");
            }
        }
    }

    /**
     * This does nothing until the adapter exists. It reloads the league, the clock flag and the
     * list, re-sorts in the same descending order as onActivityCreated and takes the filtering copy.
     */
    public void refresh(){
        if(mListAdapter != null && mContext != null && mLeague != null){
            mLeague = FantasyLeague.find(mContext, mLeague.getId());
            mUserCanDraft = mLeague.isMyTeamOnTheClock(mContext);
            mFreeAgents = mLeague.free_agents_by_position(mPosition);

            if(mFreeAgents != null) {
                Collections.sort(mFreeAgents, new Comparator<Player>() {
                    public int compare(Player one, Player other) {
                        int returnVal = 0;
                        if(one.getSeasonProjection().getPoints() > other.getSeasonProjection().getPoints()){
                            returnVal =  -1;
                        } else if(one.getSeasonProjection().getPoints() < other.getSeasonProjection().getPoints()) {
                            returnVal = 1;
                        }
                        return returnVal;
                    }
                });
                mOriginalFreeAgents = new ArrayList<Player>(mFreeAgents);
            }

            // The notify runs even when the league returned no list, and getCount then reports 0
            // rows.
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only if the package lookup succeeds. It returns false when mContext is null or
     * the package is not found.
     */
    private  boolean appInstalledOrNot(String uri) {
        PackageManager pm = null;
        boolean app_installed = false;

        if (mContext != null) {
            pm = mContext.getPackageManager();

            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
        }
        return app_installed;
    }


    /**
     * An inner class, so it uses the fragment's mContext, mLeague and onDraftPlayerResult. Each
     * instance runs one draft, with doInBackground off the main thread.
     */
    public class DraftPlayerTask extends AsyncTask<Player, Void, Boolean>{
        private ProgressDialog mProgressDialog;
        protected void onPreExecute(){
            if(getActivity() != null){
                // The indeterminate progress dialog is shown only while the fragment is attached.
                // onPostExecute dismisses it only if it was created.
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Drafting player...", true);
            }
        }
        protected Boolean doInBackground(Player...  p){
            Boolean success;
            try {
                if(mContext != null) {
                    // Only the first player passed to execute is drafted. Any exception is logged
                    // and counted as a failure, the same as a missing context.
                    success = mLeague.my_team(mContext).draft_player(mContext, p[0].getId());
                } else {
                    success = false;
                }
            } catch (Exception e){
                Log.e(TAG, e.toString());
                success = false;
            }
            return success;
        }
        /**
         * Runs on the main thread once doInBackground returns, so the fragment's views can be
         * updated from onDraftPlayerResult.
         */
        protected void onPostExecute(Boolean success){
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
            onDraftPlayerResult(success);
        }
    }
}
