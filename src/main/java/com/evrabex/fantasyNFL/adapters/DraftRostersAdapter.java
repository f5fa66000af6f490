/*
 * Lists the league's teams in standings order during a draft, each row showing a team name and an
 * award avatar. The constructor loads the league and takes its formatted standings, where each row
 * is a Hashtable read by the keys "team_name", "award" and "team_id". One fixed header layout sits
 * above all rows. Tapping a row opens StandingsRosterActivity for that team in this league.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.StandingsRosterActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;

import java.util.Hashtable;
import java.util.List;

public class DraftRostersAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private FantasyLeague mLeague;
    private List<Hashtable<String, String>> mTeams;

    public DraftRostersAdapter(Context context, String league_id) {

        inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        // The rows are string maps. The keys read in getView must be present, or the text and ids
        // come out null.
        mTeams = mLeague.getFormattedStandings();


    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public Object getItem(int i) {
        return mTeams.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Hashtable<String, String> teamList = mTeams.get(i);

        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.in_draft_rosters_list_row, parent, false);
            holder.team = (TextView)convertView.findViewById(R.id.team);
            holder.avatarImage = (ImageView)convertView.findViewById(R.id.teamAvatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.team.setText(teamList.get("team_name"));
        // The avatar drawable is found by name at runtime. An award value A maps to the drawable
        // named "standings_" + A in this package. getIdentifier returns 0 when no such drawable
        // exists.
        int avatarImageId = inflater.getContext().getResources().getIdentifier("standings_"+teamList.get("award"), "drawable", inflater.getContext().getPackageName());
        // When getIdentifier returned 0, setBackgroundResource(0) removes the background, so an
        // unknown award leaves the avatar blank instead of keeping the recycled row's old image.
        holder.avatarImage.setBackgroundResource(avatarImageId);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // next activity
                Intent intent = new Intent(view.getContext(), StandingsRosterActivity.class);
                // The league id and team id are passed as strings, so the next activity reloads
                // its own data instead of receiving objects.
                intent.putExtra("FantasyLeagueId", mLeague.getId());
                intent.putExtra("TeamId", teamList.get("team_id"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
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
        if(convertView == null){
            // The header has no data bound to it, so a recycled header view is returned unchanged.
            convertView = inflater.inflate(R.layout.in_draft_rosters_list_header, parent, false);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A single constant id gives one header for the whole list.
        return 1;
    }

    /**
     * The league is reloaded by id and the standings rebuilt. The caller must notify the list for
     * the new rows to draw.
     */
    public void refreshLeagueData(){
        if(inflater != null && mLeague != null){
            mLeague = FantasyLeague.find(inflater.getContext(), mLeague.getId());
            mTeams = mLeague.getFormattedStandings();
        }
    }

    class ViewHolder {
        TextView team;
        ImageView avatarImage;
    }

}
