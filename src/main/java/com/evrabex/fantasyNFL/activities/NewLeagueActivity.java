/*
 * Lets the signed-in user join a public league, join a private league by the ID typed into the
 * league_id field, or create a private league. Each button opens a confirmation dialog whose
 * positive button calls a handle…Click method. That method checks for a current User, shows a
 * non-cancelable progress dialog and starts the matching AsyncTask. The task calls FantasyLeague
 * on a background thread, collects any ServerErrorException or JSONException, and in onPostExecute
 * shows toasts before calling the matching on…Result method. That method clears the task field,
 * hides the progress dialog and, given a league ID, opens PreDraftActivity with it and finishes
 * this activity.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewLeagueActivity extends Activity {
    private final static String TAG = "NewLeagueActivity";
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    /**
     * Holds the dialog created by showProgress; hideProgress dismisses it and sets it back to
     * null.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Each task field is non-null only while its task runs: the matching handle…Click method
     * starts nothing while it is set, and the matching on…Result method resets it to null.
     */
    private JoinPublicLeagueTask mJoinPublicLeagueTask = null;
    private JoinPrivateLeagueTask mJoinPrivateLeagueTask = null;
    private CreatePrivateLeagueTask mCreatePrivateLeagueTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_league_activity);

        // Get an Analytics tracker to report screen views.
        mGaInstance = GoogleAnalytics.getInstance(this);
        // Used by onStart and onStop to send a screen view each time this activity becomes visible
        // or hidden.
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        // The three setup calls must follow setContentView, because each looks up its button by ID
        // in the inflated layout.
        setupJoinLeagueButton();
        setupJoinPrivateLeagueButton();
        setupCreatePrivateLeagueButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGaTracker.sendView("New League (Start)");
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTracker.sendView("New League (Stop)");
    }

    /**
     * Not cancelable, so the back key cannot remove it while a task runs; only hideProgress,
     * called from each on…Result method, takes it down.
     */
    private void showProgress(String title){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(title);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgress(){
        // The null check turns a second call, or a call before any showProgress, into a no-op.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void setupJoinLeagueButton() {
        View joinPublicLeagueButton = findViewById(R.id.join_public_league);
        joinPublicLeagueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has no listener, so only the positive button leads on to
                // handleJoinPublicLeagueClick.
                new CustomAlertDialog(NewLeagueActivity.this)
                    .setTitle("Join Public League")
                    .setMessage("Are you sure you want to join a new public league?")
                    .setTitleColor(getResources().getString(R.color.apptheme))
                    .setIcon(R.drawable.social_add_person)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleJoinPublicLeagueClick();
                        }
                    }).show();
            }
        });
    }

    public void handleJoinPublicLeagueClick(){
        // With no current user the request is refused with a toast, and neither a task nor a
        // progress dialog is started.
        User user = User.current(this.getApplicationContext());

        if (user == null) {
            if (getApplicationContext() != null)
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            return;
        }

        // While a join is in flight, further confirmations are ignored, so one request is sent per
        // running task.
        if (mJoinPublicLeagueTask == null) {
            showProgress("Joining Public League");
            mJoinPublicLeagueTask = new JoinPublicLeagueTask();
            mJoinPublicLeagueTask.execute();
        }
    }

    /**
     * Reached from JoinPublicLeagueTask.onPostExecute on the UI thread. A null leagueId means
     * failure, and the task has already shown a toast, so the activity stays open for another try.
     * An ID such as "42" is passed to PreDraftActivity under the extra key FantasyLeagueId. This
     * activity then finishes, so back does not return here.
     */
    public void onJoinPublicLeagueResult(String leagueId) {
        mJoinPublicLeagueTask = null;
        hideProgress();
        if (leagueId != null) {
            Intent preDraftActivity = new Intent(this, PreDraftActivity.class);
            preDraftActivity.putExtra("FantasyLeagueId", leagueId);
            startActivity(preDraftActivity);
            finish();
        }
    }

    private void setupJoinPrivateLeagueButton() {
        View joinPrivateLeagueButton = findViewById(R.id.join_private_league);
        joinPrivateLeagueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAlertDialog(NewLeagueActivity.this)
                    .setTitle("Join Private League")
                    .setMessage("Are you sure you want to join this private league?")
                    .setTitleColor(getResources().getString(R.color.apptheme))
                    .setIcon(R.drawable.key)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The ID is read when the user confirms and is passed on as typed,
                            // without trimming, so " 7" is sent with its leading space. An empty
                            // field shows a toast and starts no task.
                            EditText privateLeagueIdEditText = (EditText) findViewById(R.id.league_id);
                            String privateLeagueId = privateLeagueIdEditText.getText().toString();
                            if (privateLeagueId != null && !privateLeagueId.isEmpty())
                                handleJoinPrivateLeagueClick(privateLeagueId);
                            else {
                                if (getApplicationContext() != null)
                                    ErrorHelper.showErrorToast(getApplicationContext(), "Please enter a league ID");
                            }
                        }
                    }).show();
            }
        });
    }

    /**
     * Follows handleJoinPublicLeagueClick, except that the league ID is the single execute
     * argument, which JoinPrivateLeagueTask reads as args[0].
     */
    public void handleJoinPrivateLeagueClick(String privateLeagueId){
        User user = User.current(this.getApplicationContext());

        if (user == null) {
            if (getApplicationContext() != null)
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            return;
        }

        if (mJoinPrivateLeagueTask == null) {
            showProgress("Joining Private League");
            mJoinPrivateLeagueTask = new JoinPrivateLeagueTask();
            mJoinPrivateLeagueTask.execute(privateLeagueId);
        }
    }

    /**
     * Outcome handling matches onJoinPublicLeagueResult; it is reached from JoinPrivateLeagueTask.
     */
    public void onJoinPrivateLeagueResult(String leagueId) {
        mJoinPrivateLeagueTask = null;
        hideProgress();
        if (leagueId != null) {
            Intent preDraftActivity = new Intent(this, PreDraftActivity.class);
            preDraftActivity.putExtra("FantasyLeagueId", leagueId);
            startActivity(preDraftActivity);
            finish();
        }
    }

    private void setupCreatePrivateLeagueButton() {
        View createPrivateLeagueButton = findViewById(R.id.create_private_league);
        createPrivateLeagueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAlertDialog(NewLeagueActivity.this)
                    .setTitle("Create Private League")
                    .setMessage("Are you sure you want to create a new private league?")
                    .setTitleColor(getResources().getString(R.color.apptheme))
                    .setIcon(R.drawable.key)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleCreatePrivateLeagueClick();
                        }
                    }).show();
            }
        });
    }

    /**
     * Follows handleJoinPublicLeagueClick but starts CreatePrivateLeagueTask, guarded by its own
     * field, so a create and a join can run at the same time.
     */
    public void handleCreatePrivateLeagueClick(){
        User user = User.current(getApplicationContext());

        if (user == null) {
            if (getApplicationContext() != null)
                ErrorHelper.showErrorToast(getApplicationContext(), "Not signed in.");
            return;
        }

        if (mCreatePrivateLeagueTask == null) {
            showProgress("Creating Private League");
            mCreatePrivateLeagueTask = new CreatePrivateLeagueTask();
            mCreatePrivateLeagueTask.execute();
        }
    }

    /**
     * Outcome handling matches onJoinPublicLeagueResult; a non-null ID here is the newly created
     * league.
     */
    public void onCreatePrivateLeagueResult(String leagueId) {
        mCreatePrivateLeagueTask = null;
        hideProgress();
        if (leagueId != null) {
            Intent preDraftActivity = new Intent(this, PreDraftActivity.class);
            preDraftActivity.putExtra("FantasyLeagueId", leagueId);
            startActivity(preDraftActivity);
            finish();
        }
    }

    /**
     * Runs FantasyLeague.createPrivateLeague off the UI thread and hands its league ID, or null on
     * failure, to onPostExecute.
     */
    public class CreatePrivateLeagueTask extends AsyncTask<Void,Void,String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs those two in that
         * order, so the list is complete when it is read.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected String doInBackground(Void... args) {

            String results = null;

            // Only ServerErrorException and JSONException are caught, and after either one results
            // stays null.
            try {
                results = FantasyLeague.createPrivateLeague(getApplicationContext());
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }

            return results;

        }

        @Override
        protected void onPostExecute(String leagueId) {
            super.onPostExecute(leagueId);

            // Show the exceptions that have occurred.
            for (Exception e : this.exceptions) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
            }

            // Covers a null result with no recorded exception, so while the application context is
            // available every null result gives at least one toast: one per exception, or this
            // generic one.
            if (leagueId == null && this.exceptions.isEmpty()) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error creating private league");
            }

            // Called on failure as well, because it is what clears mCreatePrivateLeagueTask and
            // hides the progress dialog.
            onCreatePrivateLeagueResult(leagueId);
        }
    }

    /**
     * Same pattern as CreatePrivateLeagueTask, but takes the league ID as its String parameter;
     * handleJoinPrivateLeagueClick passes exactly one.
     */
    public class JoinPrivateLeagueTask extends AsyncTask<String,Void,String> {

        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected String doInBackground(String... args) {

            String results = null;

            try {
                // Only the first argument is used; any extra arguments would be ignored.
                results = FantasyLeague.joinPrivateLeague(getApplicationContext(), args[0]);
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }

            return results;

        }

        @Override
        protected void onPostExecute(String leagueId) {
            super.onPostExecute(leagueId);

            // Show the exceptions that have occurred.
            for (Exception e : this.exceptions) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
            }

            // Generic message for a null ID with nothing caught, so a failed join is still
            // reported.
            if (leagueId == null && this.exceptions.isEmpty()) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error joining private league");
            }

            // Always called, so mJoinPrivateLeagueTask is cleared and the dialog hidden whatever
            // the outcome.
            onJoinPrivateLeagueResult(leagueId);
        }
    }


    /**
     * Same pattern as CreatePrivateLeagueTask, calling FantasyLeague.joinPublicLeague with no
     * arguments.
     */
    public class JoinPublicLeagueTask extends AsyncTask<Void,Void,String> {

        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected String doInBackground(Void... args) {

            String results = null;

            try {
                results = FantasyLeague.joinPublicLeague(getApplicationContext());
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }

            return results;

        }

        @Override
        protected void onPostExecute(String leagueId) {
            super.onPostExecute(leagueId);

            // Show the exceptions that have occurred.
            for (Exception e : this.exceptions) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
            }

            if (leagueId == null && this.exceptions.isEmpty()) {
                if (getApplicationContext() != null)
                    ErrorHelper.showErrorToast(getApplicationContext(), "Error joining public league");
            }

            // Always called, so mJoinPublicLeagueTask is cleared and the dialog hidden whatever
            // the outcome.
            onJoinPublicLeagueResult(leagueId);
        }
    }
}
