/*
 * Lists the signed-in user's draft roster in the league, with one sticky "My Team" header above
 * it. The constructor loads the league, finds the user's team and reads that team's roster once.
 * The list then stays fixed until refreshLeagueData reloads it. getView fills rows from the roster
 * by position, and tapping a filled row opens PlayerCardActivity with that Player. The shared
 * header id puts every row under the same header.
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
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;

import java.util.List;

public class DraftMyTeamAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private FantasyLeague mLeague;
    private FantasyTeam myTeam;
    private List<Player> draftRoster;

    /**
     * The roster is read from the league that is loaded here. The team id comes from my_team,
     * which is the only link to the user. Afterwards the adapter holds only the list, so changes
     * made elsewhere appear only after refreshLeagueData.
     */
    public DraftMyTeamAdapter(Context context, String league_id) {
        inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        myTeam = mLeague.my_team(context);
        draftRoster = mLeague.getDraftRoster(myTeam.getId());
    }

    @Override
    public int getCount() {
        return draftRoster.size();
    }

    @Override
    public Object getItem(int i) {
        return draftRoster.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, so it does not stay with a player if the roster list
        // changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Player player = draftRoster.get(position);

        if(convertView == null){
            holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row use the parent's layout params
            // without adding the row to the parent, which the list does itself.
            convertView = inflater.inflate(R.layout.in_draft_my_team_list_row, parent, false);
            holder.playerName = (TextView)convertView.findViewById(R.id.playerName);
            holder.teamName = (TextView)convertView.findViewById(R.id.teamName);
            holder.position = (TextView)convertView.findViewById(R.id.position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Recycled rows still hold the previous player's text, so both branches must set it. An
        // empty slot clears name and team but still shows its position, so an open slot appears as
        // just the position label.
        if(!player.isEmpty()){
            holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
            holder.teamName.setText(player.getTeamName());
        } else {
            holder.playerName.setText("");
            holder.teamName.setText("");
        }
        holder.position.setText(player.getPosition());



        // The listener is set again on every bind so that a reused row opens the player now at
        // this position and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!player.isEmpty()){
                    // next activity
                    Intent intent = new Intent(view.getContext(), PlayerCardActivity.class);
                    intent.putExtra("Player", player);
                    // NEW_TASK lets startActivity work even when the view's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            }
        });

        // setBackground exists only from Jelly Bean on. Older versions use the deprecated
        // setBackgroundDrawable, which has the same effect.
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
        // The text is fixed, so the position argument is ignored.
        holder.text1.setText("My Team");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same id, so the sticky list shows one header over the whole
        // roster.
        return 1;
    }


    /**
     * The league is fetched again by its id, but myTeam is kept from construction and only its id
     * is reused. Nothing here notifies the list, so the caller must call notifyDataSetChanged to
     * redraw. If any field is null, the refresh is skipped silently.
     */
    public void refreshLeagueData(){
        if(inflater != null && mLeague != null && myTeam != null){
            mLeague = FantasyLeague.find(inflater.getContext(), mLeague.getId());
            draftRoster = mLeague.getDraftRoster(myTeam.getId());
        }
    }


    class ViewHolder {
        TextView playerName;
        TextView teamName;
        TextView position;
    }

    class HeaderViewHolder {
        TextView text1;
    }

}
