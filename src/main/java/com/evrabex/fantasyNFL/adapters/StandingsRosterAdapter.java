/*
 * Shows one fantasy team's transaction roster in a sticky-header list, one row per roster slot
 * with the player's name, pro team, weekly projection and position. The constructor loads the
 * league, the team and its roster once, and getView and getHeaderView read those fields. Tapping a
 * filled row opens the player card. The row's add button starts StandingsTradeRosterActivity with
 * the league, team and player IDs and the player's names, which are needed to build a trade offer.
 * All rows fall under one header naming the team's owner.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.activities.StandingsTradeRosterActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.User;

import java.text.DecimalFormat;
import java.util.List;

public class StandingsRosterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private LayoutInflater inflater;
	private List<Player> roster;
	private FantasyTeam team;
	private FantasyLeague mLeague;

	/**
	 * Methods are called on the league found for leagueID and on the team found for teamID
	 * straight away, so neither lookup may give null. The roster fetched here is assigned only in
	 * this constructor and is kept for the adapter's lifetime.
	 */
	public StandingsRosterAdapter(Context context, String leagueID, String teamID) {
		this.inflater = LayoutInflater.from(context);

        mLeague = FantasyLeague.find(context, leagueID);
        team = mLeague.findTeam(teamID);

		roster = mLeague.getTransactionRoster(team.getId());
	}

	@Override
	public int getCount() {
		return roster.size();
	}

	@Override
	public Object getItem(int i) {
		return roster.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the ID, so an ID only identifies a player while the roster
		// list is unchanged.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
		final Player player = roster.get(position);

		if (convertView == null) {

            holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.standings_roster_list_row, parent, false);

            holder.playerName = (TextView) convertView.findViewById(R.id.playerName);
			holder.teamName = (TextView) convertView.findViewById(R.id.teamName);
			holder.projectionLabel = (TextView) convertView.findViewById(R.id.projectionLabel);
            holder.projectionNumber = (TextView) convertView.findViewById(R.id.projectionNumber);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.addButton = (Button) convertView.findViewById(R.id.addButton);

            // The add button is hidden when the signed-in user's name equals the team owner's name
            // or a draft is in progress. The check runs only when a row is inflated, because it
            // depends on the adapter's team and league rather than on the row's player.
            User current_user = User.current(convertView.getContext());
            if(current_user.getName().equals(team.getUser().getName()) || mLeague.getFantasyDraft().isOngoing()) {
                holder.addButton.setVisibility(View.GONE);
            }

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty slot blanks the text fields so that a recycled row does not keep the previous
		// player's details. It still shows the slot's position, which is set after this branch.
		if(!player.isEmpty()) {
			holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
			holder.teamName.setText(player.getTeamName());
			holder.projectionLabel.setText("Proj:");

            // Exactly one decimal place is shown, so a projection of 7 becomes "7.0" and 12.34
            // becomes "12.3".
            DecimalFormat df = new DecimalFormat("0.0");
            holder.projectionNumber.setText(String.valueOf(df.format(player.getWeeklyProjection().getPoints())));
		}
		else {
			holder.playerName.setText("");
			holder.teamName.setText("");
			holder.projectionLabel.setText("");
			holder.projectionNumber.setText("");
		}
		holder.position.setText(player.getPosition());

		// Both listeners are reattached on every bind so that they capture this position's player,
		// not the player the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(!player.isEmpty()) {
					// The whole Player goes in as an extra, so Player must be Parcelable or
					// Serializable for this putExtra call to compile.
					Intent intent = new Intent(view.getContext(),PlayerCardActivity.class);
					intent.putExtra("Player",player);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				}		
            }
        });

		holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {	
				// These five extras are the same values that StandingsTradeRosterAdapter's
				// constructor takes as arguments.
				Intent intent = new Intent(view.getContext(),StandingsTradeRosterActivity.class);
				intent.putExtra("leagueID",mLeague.getId());
				intent.putExtra("teamID",team.getId());
				intent.putExtra("playerID",player.getId());
				intent.putExtra("playerFirstName",player.getFirstName());
				intent.putExtra("playerLastName",player.getLastName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
            }
        });

		// setBackground exists only from API 16 (Jelly Bean), so older devices fall back to the
		// deprecated setBackgroundDrawable with the same selector.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		} else {
			convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
		}
	
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

		if (convertView == null) {

            holder = new HeaderViewHolder();

			convertView = inflater.inflate(R.layout.header, parent, false);

            holder.text1 = (TextView) convertView.findViewById(R.id.text1);

			convertView.setTag(holder);
		}
		else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.text1.setText(team.getUser().getName() + "'s Roster");

		return convertView;
		
	}

	@Override
	public long getHeaderId(int position) {

		// Every position returns the same header ID, so the whole list sits under a single sticky
		// header.
		return 1;
	}

    class HeaderViewHolder {
        TextView text1;
    }

    class ViewHolder {
        TextView playerName;
        TextView teamName;
        TextView projectionLabel;
        TextView projectionNumber;
        TextView position;
        Button addButton;
    }
}
