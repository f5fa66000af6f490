/*
 * Lists every team in a league's formatted standings as a row with its name and an award avatar,
 * all under one sticky header. The list is loaded from FantasyLeague when the adapter is created
 * and is replaced by refreshLeagueData. Tapping a row opens StandingsRosterActivity for that team.
 */
package com.evrabex.fantasyNFL.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

public class RostersAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    /**
     * One string map per team, read by the keys team_name, award and team_id.
     */
    private List<Hashtable<String, String>> mTeams;
    private FantasyLeague mLeague;

    public RostersAdapter(Context context, String league_id) {
        this.inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        mTeams = mLeague.getFormattedStandings();
    }
    
    public int getCount() {
        return mTeams.size();
    }

    public Object getItem(int i) {
        return mTeams.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("NewApi")
	public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        final Hashtable<String, String> teamList = mTeams.get(i);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.in_game_rosters_list_row, viewGroup, false);
            holder.team = (TextView)convertView.findViewById(R.id.team);
            holder.avatarImage = (ImageView)convertView.findViewById(R.id.teamAvatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextView team = holder.team;
        ImageView avatarImage = holder.avatarImage;

        team.setText(teamList.get("team_name"));        	
    	// Finds the drawable by name, standings_ plus the award value; when no drawable has that
    	// name, getIdentifier returns 0 and the avatar gets no background.
    	int avatarImageId = inflater.getContext().getResources().getIdentifier("standings_" + teamList.get("award"), "drawable", inflater.getContext().getPackageName());
    	avatarImage.setBackgroundResource(avatarImageId);
        
        // The listener is set again on every bind so that it captures this row's team map rather
        // than the one from a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		    	Intent startRosterIntent = new Intent(view.getContext(), StandingsRosterActivity.class);
		    	startRosterIntent.putExtra("FantasyLeagueId", mLeague.getId());
		    	startRosterIntent.putExtra("TeamId", teamList.get("team_id"));
		    	// Needed because the context that starts the activity may not be an Activity.
		    	startRosterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	view.getContext().startActivity(startRosterIntent);
			}
		});
        
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		} else {
			convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		}

        return convertView;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.in_game_rosters_list_header, parent, false);
        }
        
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same id, so the list shows one header above all teams.
        return 1;
    }

    class ViewHolder {
        TextView team;
        ImageView avatarImage;
    }
    
    /**
     * Reloads the league by its id and replaces the team list; the list only shows the new data
     * after it is told to rebind.
     */
    public void refreshLeagueData()
    {
    	if (inflater != null && mLeague != null) {
	    	mLeague = FantasyLeague.find(inflater.getContext(), mLeague.getId());
	        mTeams = mLeague.getFormattedStandings();
    	}
    }
}
