/*
 * Shows a league's free agents, optionally limited to one position, as a list sorted by weekly
 * projected points from highest to lowest. onActivityCreated loads the league from its id
 * argument, sorts the players, keeps a sorted copy and installs an adapter that reads the live
 * list mFreeAgents. Tapping a row opens the player's card, and the row's add button opens the
 * roster screen with the league id and that player. getFilter swaps mFreeAgents for name matches
 * drawn from the sorted copy, and refresh reloads and re-sorts both lists. The filter reads fields
 * that only onActivityCreated sets, so it must not run before that.
 */
package com.evrabex.fantasyNFL.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.AddDropRosterActivity;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddDropFragment extends ListFragment {

    private static final String TAG = "AddDropFragment";
    /**
     * Argument keys shared by newInstance and onActivityCreated.
     */
    private static final String FANTASY_LEAGUE_ID = "fantasy_league_id";
    private static final String POSITION = "position";

    private Context mContext;
    private BaseAdapter mListAdapter;
    private FantasyLeague mLeague;
    private String mPosition;
    /**
     * List the adapter reads for counts and rows; filter results replace it, and refresh reloads
     * it.
     */
    private List<Player> mFreeAgents;
    /**
     * Full sorted list that the filter searches, so a new query never searches an already narrowed
     * list.
     */
    private List<Player> mOriginalFreeAgents;

    public AddDropFragment() {
    }

    /**
     * The value "ALL" is stored as a null position and reaches free_agents_by_position as null;
     * any other string is passed through unchanged.
     */
    public static AddDropFragment newInstance(String fantasy_league_id, String position) {
        AddDropFragment dFrag = new AddDropFragment();

        Bundle args = new Bundle();
        if (position.equals("ALL")) {
            args.putString(POSITION, null);
        } else {
            args.putString(POSITION, position);
        }
        args.putString(FANTASY_LEAGUE_ID, fantasy_league_id);
        dFrag.setArguments(args);
        return dFrag;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String mLeagueId = getArguments().getString(FANTASY_LEAGUE_ID);
        mContext = this.getActivity().getApplicationContext();
        mLeague = FantasyLeague.find(getActivity().getApplicationContext(), mLeagueId);
        mPosition = getArguments().getString(POSITION);
        // A null result skips all setup below, leaving mListAdapter and mOriginalFreeAgents null,
        // which also makes refresh do nothing.
        mFreeAgents = mLeague.free_agents_by_position(mPosition);
        this.setEmptyText("No free agents available at this position.");

        if (null != mFreeAgents) {
            Collections.sort(mFreeAgents, new Comparator<Player>() {
                @Override
                public int compare(Player player, Player player2) {
                    // Descending order: for projections 12.5 and 8.0, the 12.5 player returns -1
                    // and comes first; equal projections return 0, and because Collections.sort is
                    // stable those players keep their loaded order.
                    return player.getWeeklyProjection().getPoints() > player2.getWeeklyProjection().getPoints() ? -1
                            : (player.getWeeklyProjection().getPoints() < player2.getWeeklyProjection().getPoints() ? 1 : 0);
                }});
            // This copy is taken after sorting, so filter results keep projection order.
            mOriginalFreeAgents = new ArrayList<Player>(mFreeAgents);
            mListAdapter = new BaseAdapter() {
                class ViewHolder {
                    TextView playerName;
                    TextView positionTeamName;
                    TextView projectionLabel;
                    TextView projectionNumber;
                    Button addButton;
                    ImageView lock;
                }
                @Override
                public int getCount() {
                    // A null list counts as zero rows instead of throwing.
                    return mFreeAgents != null ? mFreeAgents.size() : 0;
                }
                @Override
                public Object getItem(int position) {
                    return mFreeAgents != null ? mFreeAgents.get(position) : false;
                }
                @Override
                public long getItemId(int position) {
                    return position;
                }
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Rows come from mFreeAgents, so after filtering the positions refer to the
                    // filtered list.
                    final Player player = mFreeAgents.get(position);
                    ViewHolder holder;
                    // A recycled row already carries its ViewHolder in its tag, so the
                    // findViewById lookups run only when a row is first inflated.
                    if (null == convertView) {
                        holder = new ViewHolder();
                        convertView = getLayoutInflater(savedInstanceState).inflate(R.layout.add_drop_player_list_row, null);
                        holder.playerName = (TextView)convertView.findViewById(R.id.playerName);
                        holder.positionTeamName = (TextView)convertView.findViewById(R.id.positionTeamName);
                        holder.projectionLabel = (TextView)convertView.findViewById(R.id.projectionLabel);
                        holder.projectionNumber = (TextView)convertView.findViewById(R.id.projectionNumber);
                        holder.addButton = (Button)convertView.findViewById(R.id.addButton);
                        holder.lock = (ImageView)convertView.findViewById(R.id.lock);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder)convertView.getTag();
                    }
                    holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
                    holder.positionTeamName.setText(player.getPosition() + " - " + player.getTeamName());
                    holder.projectionLabel.setText("Proj: ");
                    DecimalFormat f = new DecimalFormat("0.0");
                    // The "0.0" pattern always prints one decimal, so 14 shows as "14.0" and
                    // 3.14159 as "3.1".
                    holder.projectionNumber.setText(String.valueOf(f.format(player.getWeeklyProjection().getPoints())));
                    // INVISIBLE keeps the hidden view's space, so the button and lock icon swap
                    // places without shifting the row layout.
                    if (player.isLocked()) {
                        holder.addButton.setVisibility(View.INVISIBLE);
                        holder.lock.setVisibility(View.VISIBLE);
                    } else {
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.lock.setVisibility(View.INVISIBLE);
                    }
                    // The listener is set on every bind because rows are recycled; each new
                    // listener captures the player for this position.
                    holder.addButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent adrIntent = new Intent(getActivity().getApplicationContext(),
                                    AddDropRosterActivity.class);
                            adrIntent.putExtra("FantasyLeagueId", mLeague.getId());
                            // The player travels as an intent extra, so Player must be a type
                            // Intent can carry.
                            adrIntent.putExtra("PlayerToAdd", player);
                            adrIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(adrIntent);
                        }});
                    // View.setBackground exists only from API 16 (Jelly Bean); older devices use
                    // the deprecated setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        convertView.setBackground(
                                convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
                    } else {
                        convertView.setBackgroundDrawable(
                                convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
                    }
                    return convertView;
                }};
            this.setListAdapter(mListAdapter);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        if (mFreeAgents != null) {
            // getItemAtPosition goes through the adapter's getItem, so the tapped position
            // resolves against the current, possibly filtered, list.
            Player player = (Player)listView.getItemAtPosition(position);
            // Players that report isEmpty open no card.
            if (!player.isEmpty()) {
                Intent intent = new Intent(getActivity().getApplicationContext(), PlayerCardActivity.class);
                intent.putExtra("Player", player);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing until onActivityCreated has built the adapter. It reloads the league by id and
     * re-sorts. Filtering then draws from a fresh copy taken after the sort.
     */
    public void refresh() {
        if (mListAdapter != null && mContext != null && mLeague != null) {
            mLeague = FantasyLeague.find(mContext, mLeague.getId());
            // Any active name filter is not reapplied here, so the list shows the whole reloaded
            // set until the filter runs again.
            mFreeAgents = mLeague.free_agents_by_position(mPosition);
            if (null != mFreeAgents) {
                Collections.sort(mFreeAgents, new Comparator<Player>() {
                    @Override
                    public int compare(Player player, Player player2) {
                        return player.getWeeklyProjection().getPoints() > player2.getWeeklyProjection().getPoints() ? -1
                                : (player.getWeeklyProjection().getPoints() < player2.getWeeklyProjection().getPoints() ? 1 : 0);
                    }});
                mOriginalFreeAgents = new ArrayList<Player>(mFreeAgents);
            }
            // This runs even if the reload gave null, because getCount treats a null list as zero
            // rows.
            mListAdapter.notifyDataSetChanged();
        }
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers results on the UI thread, which makes it safe to replace the
                // adapter's list and notify here.
                mFreeAgents = (List<Player>) filterResults.values;
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The match is a case-insensitive substring test on first or last name, so "ann"
                // matches "Joanna". An empty query matches every player.
                String filterSeq = charSequence.toString().toLowerCase();
                List<Player> filteredPlayers = new ArrayList<Player>();
                // Searching the sorted copy keeps the results in projection order.
                for(Player player : mOriginalFreeAgents) {
                    String firstName = player.getFirstName().toLowerCase();
                    String lastName = player.getLastName().toLowerCase();
                    if (firstName.contains(filterSeq) || lastName.contains(filterSeq)) {
                        filteredPlayers.add(player);
                    }
                }
                FilterResults result = new FilterResults();
                result.count = filteredPlayers.size();
                result.values = filteredPlayers;
                return result;
            }
        };
    }
}
