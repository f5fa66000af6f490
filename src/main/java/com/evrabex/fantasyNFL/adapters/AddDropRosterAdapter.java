/*
 * Lists the user's transaction roster under one sticky header so the user can pick a player to
 * drop in exchange for the player passed in. Tapping a filled row opens that player's card.
 * Tapping its drop button asks for confirmation, stores the chosen row's player in mPlayerToDrop
 * and runs AddDropPlayerTask, which calls dropAddPlayers off the main thread. The task reports
 * errors as toasts and clears mPlayerToDrop. A non-null team result finishes the hosting activity,
 * so the context given to the constructor must be an Activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddDropRosterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final static String TAG = "AddDropRosterAdapter";
    private LayoutInflater inflater;
    /**
     * A fresh task is created for every confirmed drop, and this field is overwritten with it.
     */
    private AddDropPlayerTask mAddDropPlayerTask;
    private List<Player> myRoster;
    private FantasyLeague mLeague;
    private FantasyTeam myTeam;
    /**
     * mPlayerToAdd is fixed at construction. mPlayerToDrop is set only from the confirm tap until
     * the task ends, and doInBackground reads it there.
     */
    private Player mPlayerToAdd;
    private Player mPlayerToDrop;

    /**
     * The league is looked up by id, then the user's team in it, then that team's transaction
     * roster, which gives one row per entry. The context survives only through the inflater, which
     * the task and onAddDropPlayerResult use later.
     */
    public AddDropRosterAdapter(Context c, String league_id, Player player) {
        inflater = LayoutInflater.from(c);
        mPlayerToAdd = player;
        mLeague = FantasyLeague.find(c, league_id);
        myTeam = mLeague.my_team(c);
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
        // The player is final so the listeners created below capture this row's player. The
        // listeners are replaced on every call, so a recycled row never acts on the player it
        // showed before.
        final Player player = myRoster.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.add_drop_roster_list_row, parent, false);

            holder.playerName = (TextView) convertView.findViewById(R.id.playerName);
            holder.teamName = (TextView) convertView.findViewById(R.id.teamName);
            holder.projectionLabel = (TextView) convertView.findViewById(R.id.projectionLabel);
            holder.projectionNumber = (TextView) convertView.findViewById(R.id.projectionNumber);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.dropButton = (Button) convertView.findViewById(R.id.dropButton);
            holder.lock = (ImageView)convertView.findViewById(R.id.lock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text field is set in both branches because a recycled row may still hold another
        // player's text. Empty slots keep only their position label.
        if (!player.isEmpty()) {
            holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
            holder.teamName.setText(player.getTeamName());
            holder.projectionLabel.setText("Proj: ");
            // One decimal place, so a projection of 7 shows as "7.0" and one of 12.34 as "12.3".
            DecimalFormat df = new DecimalFormat("0.0");
            holder.projectionNumber.setText(
                    String.valueOf(df.format(player.getSeasonProjection().getPoints()))
            );
        } else {
            holder.playerName.setText("");
            holder.teamName.setText("");
            holder.projectionLabel.setText("");
            holder.projectionNumber.setText("");
        }
        holder.position.setText(player.getPosition());
        // Empty slots show neither the drop button nor the lock, whatever a recycled row had.
        if (!player.isEmpty()) {
            // A locked player cannot be dropped: the button is hidden and the lock icon is shown.
            // INVISIBLE keeps their space, so the row layout does not shift.
            if( player.isLocked()){
                holder.dropButton.setVisibility(View.INVISIBLE);
                holder.lock.setVisibility( View.VISIBLE );
            }else{
                holder.dropButton.setVisibility(View.VISIBLE);
                holder.lock.setVisibility( View.INVISIBLE );
            }
        } else {
            holder.dropButton.setVisibility(View.INVISIBLE);
            holder.lock.setVisibility( View.INVISIBLE );
        }
        // Starters get a dark gray position label and everyone else a lighter gray.
        if (player.isStarting()) {
            holder.position.setTextColor(convertView.getResources().getColor(R.color.dark_gray));
        } else {
            holder.position.setTextColor(convertView.getResources().getColor(R.color.player_card_stats_gray));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!player.isEmpty()) {
                    Intent intent = new Intent(view.getContext(), PlayerCardActivity.class);
                    intent.putExtra("Player", player);
                    // The new-task flag lets startActivity work even when the view's context is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            }
        });
        holder.dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Yes button starts the transaction. Cancel just closes the dialog and
                // leaves nothing set.
                new CustomAlertDialog(view.getContext())
                        .setTitle("Confirm Transaction")
                        .setTitleColor(view.getContext().getResources().getString(R.color.apptheme))
                        .setMessage("Are you sure you want to add " +
                                mPlayerToAdd.getFirstName() + " " +
                                mPlayerToAdd.getLastName() +
                                " for " + player.getFirstName() + " " +
                                player.getLastName() + "?")
                        .setIcon(R.drawable.social_add_person)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The drop choice goes into a field before execute because
                                // doInBackground reads that field and takes no parameters.
                                mPlayerToDrop = player;
                                mAddDropPlayerTask = new AddDropPlayerTask();
                                mAddDropPlayerTask.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        // setBackground exists only from API 16. Older versions use setBackgroundDrawable with the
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
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text depends only on mPlayerToAdd, so it is the same for every position.
        holder.text1.setText("Drop a player to add " +
                mPlayerToAdd.getFirstName() + " " +
                mPlayerToAdd.getLastName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same header id, so the whole list sits under a single header.
        return 1;
    }

    class ViewHolder {
        TextView playerName;
        TextView teamName;
        TextView projectionLabel;
        TextView projectionNumber;
        TextView position;
        ImageView lock;
        Button dropButton;
    }

    class HeaderViewHolder {
        TextView text1;
    }

    /**
     * A null result is a failure the task has already reported as a toast, so the screen stays
     * open. Any team result closes the hosting activity.
     */
    public void onAddDropPlayerResult(FantasyTeam result) {
        if (result != null) {
            ((Activity) this.inflater.getContext()).finish();
        }
    }

    /**
     * Runs the add/drop. onPreExecute shows a non-cancelable progress dialog, doInBackground makes
     * the server call, and onPostExecute cleans up and reports on the main thread.
     */
    public class AddDropPlayerTask extends AsyncTask<Void, Void, FantasyTeam> {
        private ProgressDialog mProgressDialog;
        /**
         * Exceptions are collected on the background thread and shown only later, in
         * onPostExecute.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(AddDropRosterAdapter.this.inflater.getContext(), "", "Adding Free Agent", true);
        }

        @Override
        protected FantasyTeam doInBackground(Void... arg0) {
            FantasyTeam result = null;
            // Only JSON and server errors are caught and recorded, and the result stays null for
            // them.
            try {
                result = myTeam.dropAddPlayers(AddDropRosterAdapter.this.inflater.getContext(),
                        mPlayerToDrop.getId(), mPlayerToAdd.getId());
            } catch (JSONException e) {
                this.exceptions.add(e);
            } catch (ServerErrorException e) {
                this.exceptions.add(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(FantasyTeam result) {
            super.onPostExecute(result);
            // The drop choice is cleared on every outcome, so the next confirmation starts fresh.
            if(mPlayerToDrop!= null){
                mPlayerToDrop= null;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            for (Exception e : exceptions) {
                if (AddDropRosterAdapter.this.inflater.getContext() != null) {
                    ErrorHelper.showErrorToast(AddDropRosterAdapter.this.inflater.getContext(), e.getMessage());
                }

            }
            // A null result with no recorded exception still produces a generic toast, so every
            // failure shows at least one message.
            if (result == null && this.exceptions.isEmpty()) {
                if (AddDropRosterAdapter.this.inflater.getContext() != null) {
                    ErrorHelper.showErrorToast(AddDropRosterAdapter.this.inflater.getContext(), "Error adding free agent");
                }
            }
            AddDropRosterAdapter.this.onAddDropPlayerResult(result);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mPlayerToDrop!= null){
                mPlayerToDrop = null;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

}
