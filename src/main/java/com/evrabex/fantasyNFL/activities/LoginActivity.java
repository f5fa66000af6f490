/*
 * Runs the sign-up and sign-in screen. A navigation drawer lists the forms, and choosing one
 * replaces the fragment in the container and sets the action bar title. Whichever form last built
 * its view stores its input and message widgets in the activity's fields. handleSignIn and
 * handleSignUp read and validate those widgets and copy the input into plain strings before
 * starting a background task. Each request shows a non-cancellable progress dialog, calls the
 * server on a worker thread, toasts any errors, then hands the user to onAuthenticationResult.
 * That method clears both task fields, hides the dialog, and either opens the home screen and
 * finishes or shows a failure message.
 */
package com.evrabex.fantasyNFL.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoginActivity extends FragmentActivity
{
	private static final String TAG = "LoginActivity";

	/**
	 * Bundle key for the action bar's selected navigation index.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
	private DrawerLayout 				mDrawerLayout;
	private ListView 					mDrawerList;
	private ActionBarDrawerToggle 		mDrawerToggle;

	/**
	 * Title shown while the drawer is open; it is the activity's title at creation.
	 */
	private CharSequence 				mDrawerTitle;
	/**
	 * Title of the current form, put back when the drawer closes; setTitle keeps it up to date.
	 */
	private CharSequence 				mTitle;
	/**
	 * Drawer labels, indexed by the same positions that selectItem handles.
	 */
	private String[] 					mTitles;
	
	/**
	 * Widgets of the form shown now. Each form's onCreateView reassigns them, so they always point
	 * at the most recently inflated form.
	 */
	private EditText					mUsernameEdit;
	private EditText					mEmailEdit;
	private EditText					mPasswordEdit;
	private TextView					mMessage;
	
	/**
	 * Copies of the input taken on the UI thread before a task starts; the tasks read these from
	 * the worker thread instead of touching the widgets.
	 */
	private String						mUsername;
	private String						mEmail;
	private String						mPassword;
	
	// UserAuthentication fields
	private UserSignInTask				mSignInTask = null;
	/**
	 * A non-null task field means that kind of request is running. It blocks a second start until
	 * a result or cancel clears it.
	 */
	private UserSignUpTask 				mSignUpTask = null;
	/**
	 * Non-null only while a progress dialog is showing.
	 */
	private ProgressDialog				mProgressDialog = null;
	
	// Google Analytics
	private GoogleAnalytics				mGaInstance;
	private Tracker						mGaTracker;
	
	/*-----------------------------------------------------------------------
	 *							Activity Lifecycle
	 *----------------------------------------------------------------------*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");

		mTitle = mDrawerTitle = getTitle();
		mTitles = getResources().getStringArray(R.array.login_menu_items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
 
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
 
        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
 
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                // Puts back the current form's title after the drawer closes.
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
 
            public void onDrawerOpened(View drawerView) {
                // Shows the activity title while the drawer is open.
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // The toggle receives the drawer's open and close events through this listener, which
        // drives the two title callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Runs unless the fragment manager restored a form. The forms are inner classes it cannot
        // rebuild, so their state is not saved and a recreated screen shows the sign-up form
        // (position 0) again.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            selectItem(0);
        }
	}

    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        mGaTracker.sendView("Login (Start)");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        mGaTracker.sendView("Login (Stop)");
    }

    @Override
    protected void onDestroy()
    {
        // A sign-in or sign-up still running outlives the screen (a rotation); its dialog does not.
        hideProgress();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getActionBar().getThemedContext();
		} else {
			return this;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Only list and tab navigation have a selected item; standard mode saves -1 and throws.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)
				&& getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}
    
	/**
	 * Saves the action bar's selected navigation index; onRestoreInstanceState applies it only
	 * outside standard mode.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Serialize the current dropdown position.
	    outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
	                    getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
 
        return super.onOptionsItemSelected(item);
    }
    
	/*-----------------------------------------------------------------------
	 *							Convenience Methods
	 *----------------------------------------------------------------------*/
	
    private boolean selectItem(int position) 
    {
    	// Positions 0 and 1 swap in a new form. Any other position still checks the item, sets the
    	// title and closes the drawer, but returns false and leaves the form unchanged.
    	boolean result = true;
    	
        // update the main content by replacing fragments
    	// mDrawerList corresponds to the drawer_list 
    	// SignUp-State  = 0,
    	// SignIn-State  = 1
    	mDrawerList.setItemChecked(position, true);
        // The position must index mTitles; drawer clicks stay in range because the drawer's items
        // are mTitles.
        setTitle(mTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
  
        if(position == 0) {
        	// Sign Up fragment
        	Fragment fragment = new SignUpSectionFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Each call builds a fresh form, so any text typed into the form being replaced is
            // lost.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();	        
        } else if(position == 1) {
        	// Sign In fragment
        	Fragment fragment = new SignInSectionFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        } else {
        	result = false;
        }
        
        return result;
    }
    
    @Override
    public void setTitle(CharSequence title) 
    {
        // Overridden so the stored title follows every change and the drawer-close callback can
        // put it back.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) 
    {
        super.onPostCreate(savedInstanceState);
        // Runs after onRestoreInstanceState, so the drawer icon matches whether the drawer came
        // back open.
        mDrawerToggle.syncState();
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /**
     * Called by the sign-in form. Only email and password are read, so mUsername keeps whatever a
     * sign-up attempt left in it.
     */
    public void handleSignIn(View view) 
    {
    	mEmail = mEmailEdit.getText().toString();
    	mPassword = mPasswordEdit.getText().toString();
    	
    	// For example, with email filled and password empty, no task starts and the
    	// password-missing text from getMessage is shown.
    	if(TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
    		mMessage.setText(getMessage());
    	} else if (mSignInTask == null) {
			// The dialog cannot be cancelled, so it stays up until onAuthenticationResult,
			// onAuthenticationCancel or onDestroy hides it.
			showProgress("Signing In");
            mSignInTask = new UserSignInTask();
            mSignInTask.execute();
		}
    }
    
    /**
     * Username, email and password are all required. The order of checks here does not matter,
     * since getMessage chooses which text to show.
     */
    public void handleSignUp(View view) 
    {
    	mUsername = mUsernameEdit.getText().toString();
    	mEmail = mEmailEdit.getText().toString();
    	mPassword = mPasswordEdit.getText().toString();
    	
    	if(TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
    		mMessage.setText(getMessage());
    	} else if (mSignUpTask == null) {
			showProgress("Signing Up");
            mSignUpTask = new UserSignUpTask();
            mSignUpTask.execute();
		}
    }

    public void handleForgotPassword(View view)
    {
		// Opens the password-reset screen on top of this one, which stays underneath.
		Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(forgotPasswordIntent);
    }
    
    private CharSequence getMessage()
    {
    	// An empty username (asked only on the sign-up form) or email takes precedence over an
    	// empty password. A null return clears the message text.
    	if((mUsernameEdit.isShown() && TextUtils.isEmpty(mUsername)) || TextUtils.isEmpty(mEmail)) {
    		return getText(R.string.login_activity_loginfail_text_missing);
    	} else if (TextUtils.isEmpty(mPassword)) {
    		return getText(R.string.login_activity_loginfail_text_pwmissing);
    	}
    	return null;
    }
    
    private void showProgress(String message)
    {
    	// Built on the activity, since a dialog needs an activity window.
    	mProgressDialog = new ProgressDialog(LoginActivity.this);
    	mProgressDialog.setMessage(message);
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.show();
    }
    
    private void hideProgress()
    {
    	// The null check makes a second call do nothing, for example onDestroy after a result has
    	// already hidden the dialog.
    	if(null != mProgressDialog) {
	    	mProgressDialog.dismiss();
	    	mProgressDialog = null;
    	}
    }
    
    /*-----------------------------------------------------------------------
	 *							Server Calls
	 *----------------------------------------------------------------------*/

    public void onAuthenticationResult(User result)
    {
        // Runs on the UI thread from whichever task finished.
        boolean success = result != null;

		// Both fields are cleared whichever task finished, so both handlers can start a new
		// request again.
		mSignInTask = null;
		mSignUpTask = null;

        hideProgress();
        
		if (success) {
			Intent homeIntent = new Intent(this, HomeActivity.class);
			startActivity(homeIntent);
			// finish removes this screen, so pressing back from home does not return to the login
			// form.
			finish();
        } else {
			// On failure the form stays and shows the combined failure text after any toasts
			// already shown.
			mMessage.setText(getText(R.string.login_activity_loginfail_text_both));
		}
    }

    /**
     * Reached from either task's onCancelled. It resets the same state as a result does but leaves
     * the message text untouched.
     */
    public void onAuthenticationCancel()
    {
        mSignInTask = null;
        mSignUpTask = null;
        hideProgress();
    }
    
    /*-----------------------------------------------------------------------
	 *							AsyncTasks
	 *----------------------------------------------------------------------*/

    public class UserSignUpTask extends AsyncTask<Void, Void, User> 
    {
        /**
         * Filled on the worker thread and read in onPostExecute, which runs only after
         * doInBackground returns.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected User doInBackground(Void... params)
        {
            User user = null;
            try {
                // Both checked failures are kept so their messages can be toasted; user stays null
                // in either case.
                user = User.create(LoginActivity.this, mEmail, mUsername, mPassword);
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User result)
        {
            super.onPostExecute(result);
            for(Exception ex : exceptions){
                ErrorHelper.showErrorToast(getApplicationContext(), ex.getMessage());
            }
            // The generic toast covers only a null result with no recorded exception.
            if (result == null && exceptions.isEmpty()) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Error creating account.");
            }
            // For example, a server error gives one toast with its message, then the failure text
            // from onAuthenticationResult.
            onAuthenticationResult(result);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            onAuthenticationCancel();
        }
    }

    public class UserSignInTask extends AsyncTask<Void, Void, User>
    {
        private List<Exception> exceptions = new ArrayList<Exception>();

        @Override
        protected User doInBackground(Void... params)
        {
            User user = null;
            try {
                // Signs in with the email and password that handleSignIn copied just before
                // starting this task.
                user = User.sign_in(getApplicationContext(), mEmail, mPassword);
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User result)
        {
            super.onPostExecute(result);
            for(Exception ex : exceptions){
                ErrorHelper.showErrorToast(getApplicationContext(), ex.getMessage());
            }
            if (result == null && exceptions.isEmpty()) {
                ErrorHelper.showErrorToast(getApplicationContext(), "Error signing in.");
            }
            onAuthenticationResult(result);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            onAuthenticationCancel();
        }
    }

	/*-----------------------------------------------------------------------
	 *							Fragments
	 *----------------------------------------------------------------------*/

    public class SignInSectionFragment extends Fragment 
    {
		/**
		 * As an inner class, this fragment holds its activity and writes the form widgets into the
		 * activity's fields.
		 */
		public SignInSectionFragment() 
		{
			// Empty constructor required for fragment subclasses
		}

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View rootView = inflater.inflate(R.layout.sign_in_activity, container, false);
			// Replaces any label from the previous form, so later messages go to this view.
			mMessage = (TextView)rootView.findViewById(R.id.message);
			mMessage.setText(getText(R.string.sign_in_activity_welcome));		
			
			mEmailEdit = (EditText)rootView.findViewById(R.id.email_edit);
			// Focus starts on the email field.
			mEmailEdit.requestFocus();
			
			mPasswordEdit = (EditText)rootView.findViewById(R.id.password_edit);
			// GO only sets the soft keyboard's action label; submission itself comes from the
			// Enter key listener below.
			mPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
			mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // If the event is on the "enter" button
	                if (keyCode == KeyEvent.KEYCODE_ENTER) {
	                  // Perform action on key press
	                  handleSignIn(v);
	                  // The key action is not checked, so both the down and up events of Enter
	                  // call handleSignIn. The null task check stops the second call from starting
	                  // another request.
	                  return true;
	                }
	                // Other keys pass through so normal typing still works.
	                return false;
	            }
			});
			return rootView;
		}
	}
    
    public class SignUpSectionFragment extends Fragment 
	{
		public SignUpSectionFragment() 
		{
			// Empty constructor required for fragment subclasses
		}

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View rootView = inflater.inflate(R.layout.sign_up_activity, container, false);
			mMessage = (TextView)rootView.findViewById(R.id.message);
			mMessage.setText(getText(R.string.sign_up_activity_newaccount_text));		
			
			// Unlike the sign-in form, this form sets mUsernameEdit, which getMessage consults
			// through isShown.
			mUsernameEdit = (EditText)rootView.findViewById(R.id.username_edit);
			mEmailEdit = (EditText)rootView.findViewById(R.id.email_edit);
			
			mPasswordEdit = (EditText)rootView.findViewById(R.id.password_edit);
			mPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
			mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // If the event is on the "enter" button
	                if (keyCode == KeyEvent.KEYCODE_ENTER) {
	                  // Perform action on key press
	                  handleSignUp(v);
	                  // As on the sign-in form, the down and up events of Enter both land here,
	                  // and the null task check keeps it to one request.
	                  return true;
	                }
	                return false;
	            }
			});
			return rootView;
		}
	}
    
    private class DrawerItemClickListener implements ListView.OnItemClickListener 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
    		// Drawer positions map directly to selectItem's form positions.
    		selectItem(position);
        }
    }
}
