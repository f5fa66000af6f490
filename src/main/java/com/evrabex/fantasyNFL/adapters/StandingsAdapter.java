/*
 * Shows a league's standings as rows giving place, team name, record, total points and award
 * avatar, under one sticky header that draws bar graphs of wins and points. Rows read the string
 * maps from the league's formatted standings. The header is built from those same maps when it is
 * first inflated. Tapping a row opens the profile of the user who owns the team, if there is one.
 * refreshLeagueData reloads the league and its standings.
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
import com.evrabex.fantasyNFL.activities.UserProfileActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;

import java.util.Hashtable;
import java.util.List;

public class StandingsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    /**
     * Bar and label views for the header graph, filled on first inflation, eight of each.
     */
    private TextView[] mWinsGraphTextViews;
    private TextView[] mPointsGraphTextViews;
    private TextView[] mTeamNameTextViews;
    /**
     * One string map per team, read by the keys rank, team_name, standings_text, total_points,
     * total_wins, award, final_place and team_id.
     */
    private List<Hashtable<String, String>> mStandings;
    private List<FantasyTeam> mTeams;
    private FantasyLeague mLeague;

    public StandingsAdapter(Context context, String league_id) {
        this.inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        mStandings = mLeague.getFormattedStandings();
        mTeams = mLeague.getFantasyTeams();
    }
    
    public int getCount() {
        return mStandings.size();
    }

    public Object getItem(int i) {
        return mStandings.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("NewApi")
	public View getView(int i, View currentView, ViewGroup viewGroup) {
        ViewHolder holder;
        final Hashtable<String, String> teamStandings = mStandings.get(i);

        // New rows are inflated and their views cached in a ViewHolder; recycled rows take the
        // holder from their tag.
        if (currentView == null) {
            holder = new ViewHolder();
            currentView = inflater.inflate(R.layout.in_game_standings_list_row, viewGroup, false);
            holder.place = (TextView)currentView.findViewById(R.id.standingsPlace);
            holder.team = (TextView)currentView.findViewById(R.id.standingsTeam);
            holder.record = (TextView)currentView.findViewById(R.id.standingsRecord);
            holder.points = (TextView)currentView.findViewById(R.id.standingsPoints);
            holder.avatarImage = (ImageView)currentView.findViewById(R.id.standingsAvatar);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        TextView place = holder.place;
        TextView team = holder.team;
        TextView record = holder.record;
        TextView points = holder.points;
        ImageView avatarImage = holder.avatarImage;

        place.setText(teamStandings.get("rank"));
        team.setText(teamStandings.get("team_name"));        	
        record.setText(teamStandings.get("standings_text"));
        points.setText(teamStandings.get("total_points"));
    	// Avatar drawables are looked up by name; an unknown award resolves to 0, which leaves no
    	// background.
    	int avatarImageId = inflater.getContext().getResources().getIdentifier("standings_" + teamStandings.get("award"), "drawable", inflater.getContext().getPackageName());
    	avatarImage.setBackgroundResource(avatarImageId);
    	
        // final_place must be numeric text, or Integer.valueOf throws NumberFormatException.
        int final_place = Integer.valueOf(teamStandings.get("final_place"));
        // Places 1 to 3 get their own medal circles; any other place gets the plain circle, or the
        // my-team circle if this row is the user's own team.
        if (final_place == 1) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				place.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_first));
			} else {
				place.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_first));
			}        	
        } else if (final_place == 2) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				place.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_second));
			} else {
				place.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_second));
			}        	
        } else if (final_place == 3) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				place.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_third));
			} else {
				place.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_third));
			}
        } else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				place.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle));
			} else {
				place.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle));
			}

			// Checked only for places below third, so a user whose team finishes in the top three
			// sees the medal circle and not the my-team circle.
			if (teamStandings.get("team_id") != null && teamStandings.get("team_id").equals(mLeague.my_team(inflater.getContext()).getId())) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					place.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_my_team));
				} else {
					place.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_my_team));
				}        	
        	}
        }
        // Set on every bind so that the listener looks up the team for this row's team_id.
        currentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FantasyTeam team = mLeague.findTeam(teamStandings.get("team_id"));
				// Rows whose team is not found, or has no user, do nothing when tapped.
				if (team != null && team.getUser() != null) {
			    	Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
			    	intent.putExtra("User", team.getUser());
			    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        view.getContext().startActivity(intent);
				}
			}
		});
        
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			currentView.setBackground(currentView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		} else {
			currentView.setBackgroundDrawable(currentView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		}

        return currentView;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	// The graph is built only when the header is first inflated; a recycled header keeps
        	// its bars until it is inflated again.
        	convertView = inflater.inflate(R.layout.in_game_standings_header, parent, false);
        			    	
        	// Bar heights top out at 150, 200 or 300 depending on display density
        	mWinsGraphTextViews = new TextView[8];
        	// Bar views are found by name, winsGraph0 to winsGraph7 and the matching pointsGraph
        	// and team ids, so the layout must define all 24.
        	mPointsGraphTextViews = new TextView[8];
        	mTeamNameTextViews = new TextView[8];
        	for (int i = 0; i < 8; i++) {
        		mWinsGraphTextViews[i] = (TextView)convertView.findViewById(inflater.getContext().getResources().getIdentifier("winsGraph" + String.valueOf(i), "id", inflater.getContext().getPackageName()));
        		mPointsGraphTextViews[i] = (TextView)convertView.findViewById(inflater.getContext().getResources().getIdentifier("pointsGraph" + String.valueOf(i), "id", inflater.getContext().getPackageName()));
        		mTeamNameTextViews[i] = (TextView)convertView.findViewById(inflater.getContext().getResources().getIdentifier("team" + String.valueOf(i), "id", inflater.getContext().getPackageName()));
        	}
        	
        	float displayDensity = convertView.getResources().getDisplayMetrics().density;
        	// Bar heights are relative to the most wins and the most points of any team.
        	int maxTotalWins = 0;
        	int maxTotalPoints = 0;
        	// Both maxima come from every standings entry, while only the first eight entries get
        	// bars.
        	for (Hashtable<String, String> standings : mStandings) {
        		maxTotalWins = Math.max(maxTotalWins, Integer.parseInt(standings.get("total_wins")));
        		maxTotalPoints = Math.max(maxTotalPoints, Integer.parseInt(standings.get("total_points")));
        	}
        	// Reads standings entries 0 to 7, so at least eight teams are needed here.
        	for (int i = 0; i < 8; i++) {
        		int totalWins = Integer.parseInt(mStandings.get(i).get("total_wins"));
        		// Teams below 1 get a 5-pixel stub, which also avoids dividing when the maximum is
        		// 0.
        		if (totalWins < 1) {
        			mWinsGraphTextViews[i].setHeight(5);
        		} else if (displayDensity == 2.0) {
        			// Uses integer division; for example 3 wins against a maximum of 6 at density
        			// 2.0 gives 3 * 200 / 6 = 100.
        			mWinsGraphTextViews[i].setHeight(totalWins * 200 / maxTotalWins);
        		} else if (displayDensity == 3.0) {
        			mWinsGraphTextViews[i].setHeight(totalWins * 300 / maxTotalWins);
        		} else {
        			mWinsGraphTextViews[i].setHeight(totalWins * 150 / maxTotalWins);
        		}
        		// total_points must be whole-number text, because Integer.parseInt rejects
        		// decimals.
        		int totalPoints = Integer.parseInt(mStandings.get(i).get("total_points"));
        		if (totalPoints < 1) {
        			mPointsGraphTextViews[i].setHeight(5);
        		} else if (displayDensity == 2.0) {
        			mPointsGraphTextViews[i].setHeight(totalPoints * 200 / maxTotalPoints);
        		} else if (displayDensity == 3.0) {
        			mPointsGraphTextViews[i].setHeight(totalPoints * 300 / maxTotalPoints);
        		} else {
        			mPointsGraphTextViews[i].setHeight(totalPoints * 150 / maxTotalPoints);
        		}
        		mTeamNameTextViews[i].setText(mStandings.get(i).get("team_name").toUpperCase());
        	}
        }
        
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // All rows share header id 1, so one header with the graphs sits above the whole list.
        return 1;
    }

    class ViewHolder {
        TextView place;
        TextView team;
        TextView record;
        TextView points;
        ImageView avatarImage;
    }
    
    /**
     * Replaces mStandings only, and does not rebuild the header graph that has already been drawn.
     */
    public void refreshLeagueData()
    {
    	if (inflater != null && mLeague != null) {
	    	mLeague = FantasyLeague.find(inflater.getContext(), mLeague.getId());
	    	mStandings = mLeague.getFormattedStandings();
    	}
    }
}
