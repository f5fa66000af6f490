package com.evrabex.fantasyNFL.adapters;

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
import android.widget.TableRow;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.activities.TradeReceiveActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.Trade;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Adapter for one league's trades. Position 0 is always a fixed "Propose a new trade" row, and
 * trade rows follow it, so row i shows trade i - 1. The league, the user's own team and the trade
 * list are loaded once here and reloaded only by refreshLeagueData.
 */
public class TradesListAdapter extends BaseAdapter {

    private static final String TAG = "TradeListAdapter";
    private FantasyLeague mLeague;
    private LayoutInflater inflater;
    private AcceptTradeTask mAcceptTradeTask;
    private DeclineTradeTask mDeclineTradeTask;
    private List<Trade> mTrades;
    private Trade mTrade;
    private FantasyTeam myTeam;

    public TradesListAdapter(Context context, String league_id) {
        inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        myTeam = mLeague.my_team(context);
        mTrades = mLeague.getTrades();
    }

    public int getCount() {
        // Adds one slot for the create row, so the count is 1 even when the league returns no
        // trade list. For example, 3 trades give a count of 4.
        return (mTrades != null) ? mTrades.size() + 1 : 1;
    }

    public Object getItem(int i) {
        // The create row at position 0 has no trade.
        return (i > 0) ? mTrades.get(i - 1) : null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Must match the two values returned by getItemViewType.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is the create row and type 1 is a trade row. Keeping them apart means a recycled
     * create row is never passed to the trade branch, which reads its holder from the view tag.
     */
    public int getItemViewType(int position) {
        return (position < 1) ? 0 : 1;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        if (i == 0) {
            view = inflater.inflate(R.layout.trade_list_create_row, viewGroup, false);
            TextView createTradeRow = (TextView) view.findViewById(R.id.createTrade);
            createTradeRow.setText("Propose a new trade");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), TradeReceiveActivity.class);
                    intent.putExtra("FantasyLeagueId", mLeague.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            });
        } else {

            // Shifts by one because the create row occupies position 0.
            final Trade trade = mTrades.get(i - 1);

            final FantasyTeam trader = mLeague.findTraderForTrade(trade.getId());
            final FantasyTeam tradee = mLeague.findTradeeForTrade(trade.getId());
            TradeViewHolder holder;

            if (view == null) {

                holder = new TradeViewHolder();

                view = inflater.inflate(R.layout.trade_list_row, viewGroup, false);

                holder.userLabel = (TextView) view.findViewById(R.id.user);
                holder.tradeType = (TextView) view.findViewById(R.id.tradeType);
                holder.receivePlayerRow = (TableRow) view.findViewById(R.id.receivePlayerRow);
                holder.receivePlayerName = (TextView) view.findViewById(R.id.receivePlayerName);
                holder.receivePlayerPosition = (TextView) view.findViewById(R.id.receivePlayerPosition);
                holder.receivePlayerTeam = (TextView) view.findViewById(R.id.receivePlayerTeam);
                holder.receivePlayerLock = (ImageView) view.findViewById(R.id.receivePlayerLock);

                holder.givePlayerRow = (TableRow) view.findViewById(R.id.givePlayerRow);
                holder.givePlayerName = (TextView) view.findViewById(R.id.givePlayerName);
                holder.givePlayerPosition = (TextView) view.findViewById(R.id.givePlayerPosition);
                holder.givePlayerTeam = (TextView) view.findViewById(R.id.givePlayerTeam);
                holder.givePlayerLock = (ImageView) view.findViewById(R.id.givePlayerLock);

                holder.declineButton = (Button) view.findViewById(R.id.decline);
                holder.cancelButton = (Button) view.findViewById(R.id.cancel);
                holder.acceptButton = (Button) view.findViewById(R.id.accept);

                view.setTag(holder);
            } else {
                holder = (TradeViewHolder) view.getTag();
            }

            Player receivePlayer, givePlayer;
            User user;

            // Which side the current user is on decides the buttons and the player roles. As the
            // trader, only cancel is offered. Otherwise decline and accept are shown.
            if (myTeam.getId().equals(trader.getId())) {
                holder.tradeType.setText("Outgoing");
                holder.declineButton.setVisibility(View.INVISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setVisibility(View.INVISIBLE);

                receivePlayer = mLeague.findTraderReceivePlayerForTrade(trade.getId());
                givePlayer = mLeague.findTraderGivePlayerForTrade(trade.getId());
                // The label names the other party: the tradee when this user is the trader,
                // otherwise the trader.
                user = tradee.getUser();
            } else {
                holder.tradeType.setText("Incoming");
                holder.declineButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.acceptButton.setVisibility(View.VISIBLE);

                // Roles are swapped from the branch above. What the trader gives is what this user
                // receives, and the other way round.
                receivePlayer = mLeague.findTraderGivePlayerForTrade(trade.getId());
                givePlayer = mLeague.findTraderReceivePlayerForTrade(trade.getId());
                user = trader.getUser();
            }

            holder.userLabel.setText(user.getName());
            holder.receivePlayerName.setText(receivePlayer.getFirstName() + " " + receivePlayer.getLastName());
            holder.receivePlayerPosition.setText(receivePlayer.getPosition());
            holder.receivePlayerTeam.setText(receivePlayer.getTeamName());

            holder.givePlayerName.setText(givePlayer.getFirstName() + " " + givePlayer.getLastName());
            holder.givePlayerPosition.setText(givePlayer.getPosition());
            holder.givePlayerTeam.setText(givePlayer.getTeamName());

            // Both lock states are set on every bind because a recycled row still shows the
            // previous trade's icons.
            if (receivePlayer.isLocked()) {
                holder.receivePlayerLock.setVisibility(View.VISIBLE);
            } else {
                holder.receivePlayerLock.setVisibility(View.INVISIBLE);
            }
            if (givePlayer.isLocked()) {
                holder.givePlayerLock.setVisibility(View.VISIBLE);
            } else {
                holder.givePlayerLock.setVisibility(View.INVISIBLE);
            }

            // Copied into final locals so the anonymous click listeners can capture them.
            final Player finalGivePlayer = givePlayer;

            holder.givePlayerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalGivePlayer != null) {
                        Intent intent = new Intent(view.getContext(), PlayerCardActivity.class);
                        intent.putExtra("Player", finalGivePlayer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                }
            });

            final Player finalReceivePlayer = receivePlayer;

            holder.receivePlayerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalReceivePlayer != null) {
                        Intent intent = new Intent(view.getContext(), PlayerCardActivity.class);
                        intent.putExtra("Player", finalReceivePlayer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                }
            });

            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ask about declining the trade
                    CustomAlertDialog declineAlert = new CustomAlertDialog(view.getContext());
                    declineAlert.setTitle("Decline Trade")
                            .setTitleColor(view.getContext().getResources().getString(R.color.apptheme))
                            .setMessage("Are you sure you want to decline this trade?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The tasks read the shared mTrade field rather than taking
                                    // the trade as an argument, so it must be set immediately
                                    // before execute.
                                    mTrade = trade;
                                    mDeclineTradeTask = new TradesListAdapter.DeclineTradeTask();
                                    mDeclineTradeTask.execute();
                                }})
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ask about canceling the trade
                    CustomAlertDialog cancelAlert = new CustomAlertDialog(view.getContext());
                    cancelAlert.setTitle("Cancel Trade")
                            .setTitleColor(view.getContext().getResources().getString(R.color.apptheme))
                            .setMessage("Are you sure you want to cancel this trade offer?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancelling your own offer runs the same decline task as
                                    // declining an offer.
                                    mTrade = trade;
                                    mDeclineTradeTask = new TradesListAdapter.DeclineTradeTask();
                                    mDeclineTradeTask.execute();
                                }})
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            });

            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // ask about accepting the trade
                    CustomAlertDialog acceptAlert = new CustomAlertDialog(view.getContext());
                    acceptAlert.setTitle("Accept Trade")
                            .setTitleColor(view.getContext().getResources().getString(R.color.apptheme))
                            .setMessage("Are you sure you want to accept this trade?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mTrade = trade;
                                    mAcceptTradeTask = new TradesListAdapter.AcceptTradeTask();
                                    mAcceptTradeTask.execute();
                                }})
                            .setNegativeButton(android.R.string.cancel, null).show();

                }
            });

        }

        // View.setBackground exists only from API 16. Older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // jelly bean
            view.setBackground(view.getContext().getResources().getDrawable(R.drawable.cell_selector));
        } else {
            view.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.cell_selector));
        }

        return view;
    }

    /**
     * Runs on the UI thread from DeclineTradeTask.onPostExecute. A null or false result leaves the
     * current list untouched. Only a success reloads the league and redraws the list.
     */
    public void onTradeDeclineResult(Boolean success) {
        mDeclineTradeTask = null;
        if (success != null && success) {
            refreshLeagueData();
            notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread from AcceptTradeTask.onPostExecute. The list is reloaded and redrawn
     * only when the accept succeeds.
     */
    public void onTradeAcceptResult(Boolean success) {
        mDeclineTradeTask = null;
        if (success != null && success) {
            refreshLeagueData();
            notifyDataSetChanged();
        }
    }

    /**
     * Reloads the league by id so the list reflects the changed trades. It does nothing if the
     * inflater or the league is missing.
     */
    public void refreshLeagueData() {
        if (inflater != null && mLeague != null) {
            mLeague = FantasyLeague.find(inflater.getContext(), mLeague.getId());
            mTrades = mLeague.getTrades();
        }
    }

    /**
     * Calls Trade.accept off the UI thread while an indeterminate progress dialog is shown. The
     * dialog is closed on both completion and cancel.
     */
    public class AcceptTradeTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(inflater.getContext(), "", "Accepting Trade", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Stays null when one of the two caught exceptions is thrown. That null then triggers
            // the generic error toast.
            Boolean result = null;
            try {
                result = mTrade.accept(inflater.getContext(), mLeague.getId());
            } catch (final JSONException e) {
                this.exceptions.add(e);
            } catch (final ServerErrorException e) {
                this.exceptions.add(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (this.mProgressDialog != null) {
                this.mProgressDialog.dismiss();
            }

            // display any exceptions
            for (Exception e : this.exceptions) {
                if (inflater.getContext() != null) {
                    ErrorHelper.showErrorToast(inflater.getContext(), e.getMessage());
                }
            }

            // display error if failed and no exceptions
            if ((success == null || (!success && this.exceptions.isEmpty())) && inflater.getContext() != null) {
                ErrorHelper.showErrorToast(inflater.getContext(), "Error accepting trade");
            }

            onTradeAcceptResult(success);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (this.mProgressDialog != null) {
                this.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Mirrors AcceptTradeTask but calls Trade.decline. Both the decline and the cancel buttons
     * start it.
     */
    public class DeclineTradeTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(inflater.getContext(), "", "Declining Trade", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean result = null;
            try {
                result = mTrade.decline(inflater.getContext(), mLeague.getId());
            } catch (final JSONException e) {
                this.exceptions.add(e);
            } catch (final ServerErrorException e) {
                this.exceptions.add(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (this.mProgressDialog != null) {
                this.mProgressDialog.dismiss();
            }

            // display any exceptions
            for (Exception e : this.exceptions) {
                if (inflater.getContext() != null) {
                    ErrorHelper.showErrorToast(inflater.getContext(), e.getMessage());
                }
            }

            // display error if failed and no exceptions
            if ((success == null || (!success && this.exceptions.isEmpty())) && inflater.getContext() != null) {
                ErrorHelper.showErrorToast(inflater.getContext(), "Error declining trade");
            }

            onTradeDeclineResult(success);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (this.mProgressDialog != null) {
                this.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Caches a trade row's views in the view tag so findViewById runs only when the row is first
     * inflated.
     */
    class TradeViewHolder {
        TextView userLabel;
        TextView tradeType;

        TableRow receivePlayerRow;
        TextView receivePlayerName;
        TextView receivePlayerPosition;
        TextView receivePlayerTeam;
        ImageView receivePlayerLock;

        TableRow givePlayerRow;
        TextView givePlayerName;
        TextView givePlayerPosition;
        TextView givePlayerTeam;
        ImageView givePlayerLock;

        Button declineButton;
        Button cancelButton;
        Button acceptButton;

    }
}
