/*
 * Password reset screen: a button click checks for an empty email, applies a three-second
 * debounce, shows a non-cancelable progress dialog and runs PasswordResetTask, which calls
 * User.forgotPassword in the background. The task collects failures and shows them as toasts on
 * the UI thread, then calls onPasswordResetResult. That method clears the task reference, hides
 * the dialog, and on success shows the server's message and clears the email field. Back goes to
 * the login screen.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ForgotPasswordActivity extends Activity {

    private Button mPasswordResetButton;
    private EditText mEmailEditText;
    private PasswordResetTask mPasswordResetTask;
    private ProgressDialog mProgressDialog;
    private TextView mMessage;

    /**
     * Time of the last started request in milliseconds since the epoch; it starts at 0, so the
     * first click always passes the three-second check.
     */
    private long mLastPasswordResetTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);

        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setText(getText(R.string.forgot_password_activity_intro_message));

        mEmailEditText = (EditText) findViewById(R.id.email_edit);
        mPasswordResetButton = (Button) findViewById(R.id.passwordResetButton);
        mPasswordResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(mEmailEditText.getText())) {
                    mMessage.setText(R.string.forgot_password_activity_empty_email_message);
                } else {
                    // TODO: simpler debounce utility
                    // debounce the reset button (less than 3 seconds between reset requests avoided)
                    if (mPasswordResetTask == null && (new Date().getTime() - mLastPasswordResetTime) >= 3000) {
                        // Reached only when no task is running and at least 3000 ms have passed.
                        // Example: a request at 10000 sets the time to 10000, and a click at 12000
                        // gives 2000, which is ignored.
                        showProgress("Sending Password Reset Email");
                        mPasswordResetTask = new PasswordResetTask();
                        mPasswordResetTask.execute();

                        // record the time of the reset request
                        mLastPasswordResetTime = new Date().getTime();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // return to the login screen
        Intent forgotPasswordIntent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
        // Back starts a fresh login screen and finishes this one instead of using the default back
        // behaviour.
        startActivity(forgotPasswordIntent);
        finish();
    }

    // callback from password reset task
    public void onPasswordResetResult(String result) {
        // A non-null result means the server returned a message; on null, the task has already
        // shown its own error toasts.
        boolean success = (result != null) ? true : false;
        // Clearing the reference reopens the click check for the next request, once the delay has
        // passed.
        mPasswordResetTask = null;
        hideProgress();
        if (success) {
            // The success message is shown through the same toast helper that is used for errors.
            ErrorHelper.showErrorToast(this, result);
            mEmailEditText.setText("");
        }
    }


    private void showProgress(String message) {
        // Each call creates a new dialog; hideProgress dismisses it and nulls the field, so a
        // repeat hide does nothing.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public class PasswordResetTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled in doInBackground and read in onPostExecute, which runs after it, and owned by
         * one task instance.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected String doInBackground(Void... voids) {
            String message = null;

            try {
                message = User.forgotPassword(getApplicationContext(), mEmailEditText.getText().toString());
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }

            return message;
        }

        @Override
        protected void onPostExecute(String message){
            super.onPostExecute(message);

            // Each collected exception's message is shown as its own toast.
            for (Exception e : exceptions) {
                ErrorHelper.showErrorToast(getApplicationContext(), e.getMessage());
            }

            // A null result with no collected exception still gets a generic toast, so a failed
            // request always shows some message.
            if (message == null && exceptions.isEmpty()) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Error sending password reset email.");
            }

            // Called last, so the error toasts appear before the dialog is hidden and the task
            // reference is cleared.
            onPasswordResetResult(message);
        }
    }
}
