/*
 * Lists non-free-agent players for one position, queried with the user's own team id, so the user
 * can choose a player to receive in a trade. A row's button opens the trade-give screen for that
 * player and passes a ResultReceiver that finishes the host activity when the screen reports back.
 * Tapping the row itself opens the player card. getFilter narrows the list by first-name or
 * last-name substring. It always filters the untouched copy in mOriginalPlayers and swaps the
 * result into mPlayers, which the adapter reads on every call.
 */
package com.evrabex.fantasyNFL.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.activities.TradeGiveActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TradeReceiveFragment extends ListFragment {
    private static final String TAG = "AddDropFragment";

    private FantasyLeague mLeague;

    private BaseAdapter mListAdapter;

    /**
     * mOriginalPlayers is the unfiltered snapshot taken once in onActivityCreated; mPlayers is
     * whatever the last filter published, so repeated filters never narrow an already-narrowed
     * list.
     */
    private List<Player> mOriginalPlayers;
    private List<Player> mPlayers;

    private String mPosition;

    private static final String FANTASY_LEAGUE_ID = "fantasy_league_id";
    private static final String POSITION = "position";

    public static TradeReceiveFragment newInstance(String fantasy_league_id, String position) {
        TradeReceiveFragment dFrag = new TradeReceiveFragment();
        Bundle bundle = new Bundle();
        // The position argument must be non-null because equals is called on it. "ALL" is stored
        // as null, and that null is what gets passed to getNonFreeAgentsByPosition.
        if (position.equals("ALL")) {
            bundle.putString(POSITION, null);
        } else {
            bundle.putString(POSITION, position);
        }
        bundle.putString(FANTASY_LEAGUE_ID, fantasy_league_id);
        dFrag.setArguments(bundle);
        return dFrag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String mLeagueId = getArguments().getString(FANTASY_LEAGUE_ID);

        mLeague = FantasyLeague.find(getActivity().getApplicationContext(), mLeagueId);
        mPosition = getArguments().getString(POSITION);

        // The query takes the id of the user's own team, looked up through my_team with the
        // application context.
        mPlayers = mLeague.getNonFreeAgentsByPosition(mLeague.my_team(getActivity().getApplicationContext()).getId(), mPosition);

        // This text appears whenever the list has no rows, for example after a filter matches
        // nobody.
        setEmptyText("No players available at this position.");

        if (mPlayers != null) {
            // The copy is taken before any filtering, so later filters can always start again from
            // the full set.
            mOriginalPlayers = new ArrayList<Player>(mPlayers);

            mListAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return mPlayers.size();
                }

                @Override
                public Object getItem(int position) {
                    return mPlayers.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    final Player player = mPlayers.get(position);

                    View rowView;
                    final ViewHolder holder;

                    // Unlike the schedule list, rows here all share one layout, so a recycled row
                    // is reused and its holder is read back from the view tag.
                    if (view == null) {
                        holder = new ViewHolder();

                        rowView = getLayoutInflater(savedInstanceState).inflate(R.layout.trade_give_player_list_row, null);

                        holder.playerName = (TextView)rowView.findViewById(R.id.playerName);
                        holder.positionTeamName = (TextView)rowView.findViewById(R.id.positionTeamName);
                        holder.projectionLabel = (TextView)rowView.findViewById(R.id.projectionLabel);
                        holder.projectionNumber = (TextView)rowView.findViewById(R.id.projectionNumber);
                        holder.addButton = (Button)rowView.findViewById(R.id.addButton);

                        rowView.setTag(holder);
                    } else {
                        rowView = view;

                        holder = (ViewHolder)rowView.getTag();
                    }

                    //Setting all text
                    holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
                    holder.positionTeamName.setText(player.getPosition() + " - " + player.getOwnerName());
                    holder.projectionLabel.setText("Proj: ");
                    // The "0.0" pattern keeps one decimal, so a projection of 7 shows "7.0" and
                    // 12.34 shows "12.3".
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    holder.projectionNumber.setText(String.valueOf(decimalFormat.format(player.getWeeklyProjection().getPoints())));

                    //Handling add clicking
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        // A new listener is attached on every bind, so a recycled row's button
                        // captures the player now shown and not the one the row was first built
                        // for.
                        @Override
                        public void onClick(View v) {
                            //Launch modal for selecting player to trade away
                            Intent intent = new Intent(getActivity().getApplicationContext(), TradeGiveActivity.class);
                            intent.putExtra("FantasyLeagueId", mLeague.getId());
                            intent.putExtra("PlayerToReceive", player);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Built with a null handler, this receiver runs onReceiveResult on
                            // whatever thread sends the result. Any result closes the activity
                            // hosting this list, whatever its code.
                            intent.putExtra("finishThis", new ResultReceiver(null) {

                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                getActivity().finish();
                                }
                            });
                            startActivityForResult(intent, 1);
                        }
                    });

                    //set selector background if jelly bean+
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // setBackground exists only from Jelly Bean on; older versions need the
                        // deprecated setBackgroundDrawable with the same selector.
                        rowView.setBackground(rowView.getContext().getResources().getDrawable(R.drawable.cell_selector));
                    } else {
                        rowView.setBackgroundDrawable(rowView.getContext().getResources().getDrawable(R.drawable.cell_selector));
                    }

                    return rowView;
                }

                class ViewHolder {
                    TextView playerName;
                    TextView positionTeamName;
                    TextView projectionLabel;
                    TextView projectionNumber;
                    Button addButton;
                }
            };

            setListAdapter(mListAdapter);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // A null list means no adapter was set, so there is nothing to open.
        if (mPlayers != null) {
            // getItemAtPosition goes through the adapter, so after filtering it returns the player
            // from the filtered list at that position. Players whose isEmpty returns true do not
            // open a card.
            Player player = (Player) list.getItemAtPosition(position);
            if(!player.isEmpty()) {
                Intent intent = new Intent(getActivity().getApplicationContext(), PlayerCardActivity.class);
                intent.putExtra("Player", player);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns a new Filter on each call. Android's Filter runs performFiltering off the main
     * thread and publishResults on it. Both read fields set in onActivityCreated, so this is only
     * usable once the adapter exists.
     */
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                mPlayers = (List<Player>) results.values;
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching ignores case, and an empty constraint keeps every player because every
                // string contains "".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<Player> list = mOriginalPlayers;

                List<Player> resultList = new ArrayList<Player>();

                String filterableString;

                // The last name is checked only when the first name fails, so a player matching
                // both is added once; for "ma", first name "Matt" or last name "Manning" each
                // qualifies.
                for (int i = 0; i < list.size(); i++) {
                    filterableString = list.get(i).getFirstName().toLowerCase();
                    if (filterableString.contains(filterString)) {
                        resultList.add(list.get(i));
                    }
                    else {
                        filterableString = list.get(i).getLastName().toLowerCase();
                        if(filterableString.contains(filterString)) {
                            resultList.add(list.get(i));
                        }
                    }
                }

                // count and values both come from the same result list, which publishResults
                // installs as mPlayers.
                results.count = resultList.size();
                results.values = resultList;

                return results;
            }
        };
    }
}
