/*
 * Lists the signed-in user's own transaction roster so they can choose a player to give up for a
 * target player, who is named by the IDs and names passed in. Confirming a row's trade button
 * stores that row's player in mPlayerToGive and starts CreateTradeTask. The task shows a progress
 * dialog and calls Trade.create off the main thread with the league, both teams and both players.
 * It then toasts any errors and passes the result to onCreateTradeTaskResult. The adapter's
 * context is used for the dialog and the toasts, and on success it is cast to Activity to be
 * finished.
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
import android.widget.Toast;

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

public class StandingsTradeRosterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private static final String TAG = "StandingsTradeRosterAdapter";

	/**
	 * Holds only the most recently started task; a second confirmation replaces this reference
	 * without cancelling the earlier task.
	 */
	private CreateTradeTask mCreateTradeTask;

	private LayoutInflater inflater;
	private List<Player> myRoster;
	private FantasyTeam myTeam;
	/**
	 * The wanted player's ID is sent to Trade.create, while the two name fields are used only in
	 * the dialog and header text.
	 */
	private String mPlayerID;
	private String mPlayerFirstName;
	private String mPlayerLastName;
	/**
	 * Set on the UI thread just before the task runs, then read in doInBackground. It is cleared
	 * when the task finishes or is cancelled.
	 */
	private Player mPlayerToGive;
	private FantasyLeague mLeague;
	/**
	 * The team that owns the wanted player; it is sent to Trade.create as the receiving side.
	 */
	private String mTeamID;

	public StandingsTradeRosterAdapter(Context context, String leagueID, String teamID, String playerID, String playerFirstName, String playerLastName) {
		this.inflater = LayoutInflater.from(context);
		mTeamID = teamID;
		mPlayerID = playerID;
		mPlayerFirstName = playerFirstName;
		mPlayerLastName = playerLastName;
		mLeague = FantasyLeague.find(context, leagueID);
		// my_team must find the user's team in this league, because its ID is used at once for the
		// roster and later for the trade.
		myTeam = mLeague.my_team(context);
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

		// Blanking the text for an empty slot keeps a recycled row from showing a previous player,
		// while the position below is still filled in.
		if(!player.isEmpty()) {
			holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
			holder.teamName.setText(player.getTeamName());
			holder.projectionLabel.setText("Proj: ");

			// A projection of 15 shows as "15.0" and 3.96 as "4.0".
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
				// Nothing is sent until the user confirms; the cancel button only closes the
				// dialog.
				new CustomAlertDialog(view.getContext()).setTitle("Confirm Transaction")
					.setTitleColor(view.getContext().getResources().getString(R.color.apptheme))
					.setMessage("Are you sure you want to propose trading " + player.getFirstName() + " " + player.getLastName() + " for " + mPlayerFirstName + " " + mPlayerLastName + "?")
					.setIcon(R.drawable.social_add_person)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// The chosen player has to be stored before execute(), because
							// doInBackground reads mPlayerToGive rather than taking it as a
							// parameter.
							mPlayerToGive = player;
							mCreateTradeTask = new CreateTradeTask();
							mCreateTradeTask.execute();
						}

					})
					.setNegativeButton(android.R.string.cancel, null).show();
            }
        });

		// API 16 and later use setBackground; older devices use setBackgroundDrawable with the
		// same selector.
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

		holder.text1.setText("Trade a player to add " + mPlayerFirstName + " " + mPlayerLastName);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// A constant header ID puts every row under the one header built above.
		return 1;
	}


	public class CreateTradeTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mProgressDialog;
		/**
		 * Collects the checked failures from the background thread so that onPostExecute can
		 * report them on the UI thread. Each task instance starts with an empty list.
		 */
		private List<Exception> exceptions = new ArrayList<Exception>();

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(inflater.getContext(), "", "Creating trade", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Stays null when Trade.create throws one of the two caught exceptions, and
			// onPostExecute treats null as a failure.
			Boolean result = null;

			try {
				result = Trade.create(inflater.getContext(), mLeague.getId(), myTeam.getId(), mTeamID, mPlayerID, mPlayerToGive.getId());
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

			// The chosen player is cleared whatever the outcome, before the dialog is dismissed
			// and any errors are reported.
			if (mPlayerToGive != null) {
				mPlayerToGive = null;
			}

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Examples: a JSONException leaves success null with one exception, so its message is
			// toasted and then the generic message too. A false result with no exception toasts
			// only the generic message. A true result toasts nothing.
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

			// Runs last, after the dialog is gone and the errors have been shown.
			onCreateTradeTaskResult(success);
		}

		@Override
		protected void onCancelled() {
			// On cancellation the dialog is dismissed and the choice is cleared, but no toasts
			// appear and onCreateTradeTaskResult is not called, so the Activity stays open.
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
	 * The Activity is finished only when the trade was created; a null or false result leaves the
	 * user on the list. The context must be an Activity or the cast throws.
	 */
	public void onCreateTradeTaskResult(Boolean success) {
		if (success != null && success) {

			((Activity) inflater.getContext()).finish();
			// finish() only asks for the Activity to close, so its context can still be used for
			// this toast.
			Toast.makeText(inflater.getContext(), "Your trade has been submitted!", Toast.LENGTH_SHORT).show();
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
