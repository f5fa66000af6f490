/*
 * Shows the league draft's pick-by-pick results, grouped under sticky "Round N" headers. The
 * constructor loads the league and takes the draft's formatted results list, and getView,
 * getHeaderView and getHeaderId all index into it by position. Each row shows the picked player,
 * their position and team, the user who picked and the pick number. A row whose player has an
 * empty position shows "PICKING:" instead. Tapping a row whose player has a first name opens
 * PlayerCardActivity, and refreshLeagueData rebuilds the list from a freshly loaded league.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.model.DraftResult;
import com.evrabex.fantasyNFL.model.FantasyLeague;

import java.util.List;

public class DraftResultsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private FantasyLeague mLeague;
    private List<DraftResult> formatted_results;

    public DraftResultsAdapter(Context context, String league_id) {
        inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        // getFormattedResults takes the context, so the list is built once here and is not updated
        // until refreshLeagueData runs.
        formatted_results = mLeague.getFantasyDraft().getFormattedResults(context);
    }

    @Override
    public int getCount() {
        return formatted_results.size();
    }

    @Override
    public Object getItem(int i) {
        return formatted_results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final DraftResult result = formatted_results.get(position);

        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.in_draft_results_list_row, parent, false);
            holder.playerName = (TextView)convertView.findViewById(R.id.playerName);
            holder.positionTeamName = (TextView)convertView.findViewById(R.id.positionTeamName);
            holder.userName = (TextView)convertView.findViewById(R.id.userName);
            holder.pickNumber = (TextView)convertView.findViewById(R.id.pickNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The name is cleared only when both parts are null. This keeps a recycled row from
        // showing the previous pick's name.
        if(result.getPlayer().getFirstName() == null && result.getPlayer().getLastName() == null){
            holder.playerName.setText("");
        } else {
            holder.playerName.setText(result.getPlayer().getFirstName() + " " + result.getPlayer().getLastName());
        }

        // An empty position sends the row down the "PICKING:" branch instead of position and team.
        // The userName set here is replaced two lines below, so the user's name is shown in both
        // branches.
        if(result.getPlayer().getPosition().isEmpty()){
            holder.userName.setText("");
            holder.positionTeamName.setText("PICKING:");
        } else {
            holder.positionTeamName.setText(result.getPlayer().getPosition() + " - " + result.getPlayer().getTeamName());
        }

        holder.userName.setText(result.getUserName());
        // The pick number comes from an int, turned to text with Integer.toString, for example 14
        // becomes "14".
        holder.pickNumber.setText(Integer.toString(result.getPick()));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only results whose player has a non-null first name open a player card. Tapping
                // an empty pick does nothing.
                if(result.getPlayer().getFirstName() != null){
                    // next activity
                    Intent intent = new Intent(view.getContext(), PlayerCardActivity.class);
                    // putExtra with an object means the Player returned by getPlayer must be
                    // Parcelable or Serializable for this to compile.
                    intent.putExtra("Player", result.getPlayer());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
        } else {
            convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
        }

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header reads the round of the row it sits above. For a row in round 3 the header
        // reads "Round 3", matching the id from getHeaderId.
        DraftResult header_result = formatted_results.get(position);
        holder.text1.setText("Round " + header_result.getRound());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the round number, and the sticky list starts a new header wherever the
        // id changes between neighbouring rows. The results therefore need to be ordered by round
        // for each round to get exactly one header.
        return formatted_results.get(position).getRound();
    }

    /**
     * The guard checks the draft of the league held now, then loads the league again by id and
     * takes the new league's draft. The list redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void refreshLeagueData(){
        if(inflater != null && mLeague != null && mLeague.getFantasyDraft() != null){
            mLeague = FantasyLeague.find(inflater.getContext(), mLeague.getId());
            formatted_results = mLeague.getFantasyDraft().getFormattedResults(inflater.getContext());
        }
    }


    class ViewHolder {
        TextView playerName;
        TextView positionTeamName;
        TextView userName;
        TextView pickNumber;
    }

    class HeaderViewHolder {
        TextView text1;
    }

}
