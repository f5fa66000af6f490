/*
 * Lets the signed-in user pick a player from their own transaction roster to offer for a Player
 * object handed to the constructor. Confirming a row's trade button records that row in
 * mPlayerToGive and runs CreateTradeTask. Its background step sends the league ID, both team IDs
 * and both player IDs to Trade.create. The receiving team's ID is taken from the target player's
 * getTeamId. A true result finishes the hosting Activity, and failures appear as toasts.
 */
package com.evrabex.fantasyNFL.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.Trade;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TradeGiveRosterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private static final String TAG = "AddDropRosterAdapter";

	private CreateTradeTask mCreateTradeTask;

	private LayoutInflater inflater;
	private List<Player> myRoster;
	private FantasyTeam myTeam;

	private Player mPlayerToGive;
	/**
	 * Set once in the constructor. It supplies the receiving team ID, the wanted player's ID, and
	 * the names used in the dialog and header, so it must not be null.
	 */
	private Player mPlayerToReceive;

	private FantasyLeague mLeague;

    public TradeGiveRosterAdapter(Context context, String leagueId, Player player) {
		this.inflater = LayoutInflater.from(context);
		mPlayerToReceive = player;
		mLeague = FantasyLeague.find(context, leagueId);
		myTeam = mLeague.my_team(context);
		// The league must contain a team for the current user, because that team's ID is used at
		// once to load the roster and again when the trade is created.
		myRoster = mLeague.getTransactionRoster(myTeam.getId());
	}

	@Override
	public int getCount() {
		return myRoster.size();
	}

	@Override
	public Object getItem(int i) {
		return myRoster.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Position is used as the ID, which only holds while myRoster does not change.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
		final Player player = myRoster.get(position);

		if (convertView == null) {

            holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.trade_give_roster_list_row, parent, false);

            holder.playerName = (TextView) convertView.findViewById(R.id.playerName);
			holder.teamName = (TextView) convertView.findViewById(R.id.teamName);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.projectionLabel = (TextView) convertView.findViewById(R.id.projectionLabel);
			holder.projectionNumber = (TextView) convertView.findViewById(R.id.projectionNumber);
			holder.tradeButton = (Button) convertView.findViewById(R.id.tradeButton);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Empty slots get blank name, team and projection text so recycled rows lose the old
		// values, but they keep their position label.
		if(!player.isEmpty()) {
			holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
			holder.teamName.setText(player.getTeamName());
			holder.projectionLabel.setText("Proj: ");

			// With the "0.0" pattern, 9 points show as "9.0" and 10.27 as "10.3".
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

		// Rebinding these listeners on every getView ties each tap to the player now at this
		// position rather than to the recycled view's old player.
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(!player.isEmpty()) {
					Intent intent = new Intent(view.getContext(),PlayerCardActivity.class);
					intent.putExtra("Player",player);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				}			
            }
        });

		holder.tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {	
				new CustomAlertDialog(view.getContext()).setTitle("Confirm Transaction")
					.setTitleColor(view.getContext().getResources().getString(R.color.apptheme))
					.setMessage("Are you sure you want to propose trading " + player.getFirstName() + " " + player.getLastName() + " for " + mPlayerToReceive.getFirstName() + " " + mPlayerToReceive.getLastName() + "?")
					.setIcon(R.drawable.social_add_person)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// The task takes no parameters, so the chosen player must be in
							// mPlayerToGive before execute() is called.
							mPlayerToGive = player;
							mCreateTradeTask = new CreateTradeTask();
							mCreateTradeTask.execute();
						}

					})
					.setNegativeButton(android.R.string.cancel, null).show();
            }
        });

		// API 16 and later use setBackground; earlier versions need the deprecated
		// setBackgroundDrawable.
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

		holder.text1.setText("Trade a player to add " + mPlayerToReceive.getFirstName() + " " + mPlayerToReceive.getLastName());

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// All rows return one header ID, so a single sticky header covers the list.
		return 1;
	}


	public class CreateTradeTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mProgressDialog;
		/**
		 * Gathers the caught exceptions on the worker thread for onPostExecute to show on the UI
		 * thread; each task gets its own empty list.
		 */
		private List<Exception> exceptions = new ArrayList<Exception>();

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(inflater.getContext(), "", "Creating trade", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = null;

			try {
				// The arguments go in the order league, own team, receiving team, wanted player,
				// player given, the same order as in StandingsTradeRosterAdapter.
				result = Trade.create(inflater.getContext(), mLeague.getId(), myTeam.getId(), mPlayerToReceive.getTeamId(), mPlayerToReceive.getId(), mPlayerToGive.getId());
			}
			catch (JSONException e) {
				exceptions.add(e);
			} catch (ServerErrorException e) {
				exceptions.add(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// Cleared whatever the result, so the next confirmation must store a fresh player.
			if (mPlayerToGive != null) {
				mPlayerToGive = null;
			}

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// If Trade.create throws, result stays null: the exception's message is toasted and
			// then the generic error as well. A false result with no exception shows only the
			// generic error.
			for (Exception e : exceptions) {
				if (inflater.getContext() != null) {
					ErrorHelper.showErrorToast(inflater.getContext(), e.getMessage());
				}
			}

			if (success == null || (!success && exceptions.isEmpty())) {
				if (inflater.getContext() != null) {
					ErrorHelper.showErrorToast(inflater.getContext(), "Error creating trade");
				}
			}

			onCreateTradeTaskResult(success);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (mPlayerToGive != null) {
				mPlayerToGive = null;
			}

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Only a created trade closes the Activity, without a toast. The adapter's context must be an
	 * Activity for this cast.
	 */
	public void onCreateTradeTaskResult(Boolean success) {
		if (success != null && success) {
			((Activity) inflater.getContext()).finish();
		}
	}

    class HeaderViewHolder {
        TextView text1;
    }

    class ViewHolder {
        TextView playerName;
        TextView teamName;
		TextView position;
		TextView projectionLabel;
		TextView projectionNumber;
        Button tradeButton;
    }
}
