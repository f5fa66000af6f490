/*
 * Shows one award avatar with its title, description and picture, and lets the user choose it as
 * their current avatar. newInstance stores the award as a lower-case name. onCreateView maps that
 * name back to a User.Award, takes its text from DESCRIPTIONS and its image from a drawable named
 * "select_" plus the name, and disables the button if the award is already the user's current one.
 * A click starts SelectAvatarTask, which sends the choice through User.setAward off the main
 * thread, shows any errors as toasts and passes the result to onSelectAvatarResult, which closes
 * the activity on success.
 */
package com.evrabex.fantasyNFL.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;

public class AvatarFragment extends Fragment {

    private static final String TAG = "AvatarFragment";
    private static final String AWARD_KEY = "AWARD";

    private ImageView mAvatarImageView;
    private TextView mAvatarTitle;
    private TextView mAvatarDescription;
    private Button mAvatarSelectButton;
    private String mAward;
    private SelectAvatarTask mSelectAvatarTask;

    /**
     * Maps each award to the description shown under its title; an award with no entry here gets a
     * null description.
     */
    private static final HashMap<User.Award, String> DESCRIPTIONS = new HashMap<User.Award, String>();

    static {
        DESCRIPTIONS.put(User.Award.SCALPER, "You joined a league!");
        DESCRIPTIONS.put(User.Award.VENDOR, "First Round Picks! Get 'em while they're hot!");
        DESCRIPTIONS.put(User.Award.TRAINER, "Finally completed a draft!");
        DESCRIPTIONS.put(User.Award.BALL_BOY, "Think you can handle more than one league?");
        DESCRIPTIONS.put(User.Award.CHICKEN, "Two wins? Must be luck...");
        DESCRIPTIONS.put(User.Award.DRAGON, "Three wins. Great job!");
        DESCRIPTIONS.put(User.Award.FOOTBALL, "You won a game!");
        DESCRIPTIONS.put(User.Award.REFEREE, "It takes leadership and dedication to fill a league.");
        DESCRIPTIONS.put(User.Award.SCOUT, "Four private leagues? You should get out more.");
        DESCRIPTIONS.put(User.Award.STREAKER, "Three wins in a row!");
        DESCRIPTIONS.put(User.Award.INTERN, "You got this for FREE!");
        DESCRIPTIONS.put(User.Award.WATERBOY, "Started from the bottom.");
        DESCRIPTIONS.put(User.Award.CHEERLEADER, "Give me an \"F\"! Give me an \"A\"! ...");
        DESCRIPTIONS.put(User.Award.FAN_GIRL, "Evrabex Early Bird, we salute you!");
        DESCRIPTIONS.put(User.Award.FAN_GUY, "You are one of the first Evrabex users. You rock!");
        DESCRIPTIONS.put(User.Award.PIZZA_GUY, "Grab a victory pizza and celebrate four wins.");
        DESCRIPTIONS.put(User.Award.BEER_HAT_GUY, "Five wins! You must be born to win like this guy.");
        DESCRIPTIONS.put(User.Award.LINESMAN, "Six wins? You must be colluding...");
        DESCRIPTIONS.put(User.Award.CAMERAMAN, "Seven wins! Maybe fantasy football is your calling.");
        DESCRIPTIONS.put(User.Award.SIDELINE_REPORTER, "Eight wins, how did you do it?");
        DESCRIPTIONS.put(User.Award.ANALYST, "You know your stuff. Congrats on the 9th win!");
        DESCRIPTIONS.put(User.Award.ASSISTANT_COACH, "You have a bright future, Mr. 10-Wins.");
        DESCRIPTIONS.put(User.Award.HEAD_COACH, "You play to win. Congrats on 11 wins!");
        DESCRIPTIONS.put(User.Award.VETERAN_COACH, "Only the best of the best have a 12-win season.");
    }

    public AvatarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for the given award.
     *
     * @return A new instance of fragment AvatarFragment.
     */
    public static AvatarFragment newInstance(User.Award award) {
        AvatarFragment fragment = new AvatarFragment();
        Bundle args = new Bundle();
        // Lower-casing with Locale.ENGLISH keeps the name stable under locales such as Turkish.
        // For example, HEAD_COACH becomes "head_coach", which then gives the title "Head Coach"
        // and the drawable "select_head_coach".
        args.putString(AWARD_KEY, award.toString().toLowerCase(Locale.ENGLISH));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_avatar_select, container, false);
        mAward = getArguments().getString(AWARD_KEY);
        mAvatarTitle = (TextView)rootView.findViewById(R.id.avatarTitle);
        mAvatarDescription = (TextView)rootView.findViewById(R.id.avatarDescription);
        mAvatarImageView = (ImageView)rootView.findViewById(R.id.avatarImage);
        mAvatarSelectButton = (Button)rootView.findViewById(R.id.avatarSelectButton);
        // For a missing or unknown name (NOVALUE), the views and the button state stay as the
        // layout defines them.
        if (mAward != null && User.Award.fromString(mAward) != User.Award.NOVALUE) {
            // Underscores become spaces, and WordUtils.capitalize upper-cases the first letter of
            // each word, so "beer_hat_guy" becomes "Beer Hat Guy".
            mAvatarTitle.setText(WordUtils.capitalize(mAward.replace("_", " ")));
            mAvatarDescription.setText(DESCRIPTIONS.get(User.Award.fromString(mAward)));
            // getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0)
            // then clears the background.
            int avatarImageId = getResources().getIdentifier("select_"+mAward, "drawable", getActivity().getPackageName());
            mAvatarImageView.setBackgroundResource(avatarImageId);
            if (User.current(inflater.getContext()).getCurrentAward().equals(User.Award.fromString(mAward))) {
                mAvatarSelectButton.setEnabled(false);
                mAvatarSelectButton.setText("Selected");
            } else {
                mAvatarSelectButton.setEnabled(true);
                mAvatarSelectButton.setText("Select");
            }
        }
        // A listener is attached only when the button is enabled, so the award already in use gets
        // no click handler.
        if (mAvatarSelectButton.isEnabled()) {
            mAvatarSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a request is in flight the field is non-null, so extra taps do not
                    // start a second task.
                    if (mSelectAvatarTask == null) {
                        mSelectAvatarTask = new SelectAvatarTask();
                        mSelectAvatarTask.execute();
                    }
                }});
        }
        return rootView;
    }

    /**
     * Clearing the task lets the user tap again after a failure; the activity closes only when a
     * user came back.
     */
    public void onSelectAvatarResult(User user) {
        mSelectAvatarTask = null;
        if (null != user) {
            getActivity().finish();
        }
    }

    public class SelectAvatarTask extends AsyncTask<Void, Void, User> {

        private ProgressDialog mProgressDialog;
        /**
         * Errors are collected in the background and shown in onPostExecute, because toasts must
         * be shown from the UI thread.
         */
        private List<Exception> exceptions = new ArrayList<Exception>();

        public SelectAvatarTask() {
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Selecting Avatar", true);
        }

        @Override
        protected User doInBackground(Void... voids) {
            User user = null;
            try {
                // With no current user or an unknown award, no request is made, and the null
                // result later produces the generic error toast.
                if (User.current(getActivity()) != null && User.Award.fromString(mAward) != User.Award.NOVALUE) {
                    user = User.current(getActivity()).setAward(getActivity(), mAward);
                }
            } catch (ServerErrorException e) {
                exceptions.add(e);
            } catch (JSONException e) {
                exceptions.add(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(final User success) {

            if (null != mProgressDialog) mProgressDialog.dismiss();
            for (Exception e : exceptions) {
                ErrorHelper.showErrorToast(getActivity(), e.getMessage());
            }
            // A null result with no recorded exception still gets one generic message, so a
            // failure is never silent.
            if (success == null && exceptions.isEmpty()) {
                ErrorHelper.showErrorToast(getActivity(), "Error changing avatar.");
            }
            onSelectAvatarResult(success);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Dismissing the dialog here keeps it from staying on screen when the task is
            // cancelled before onPostExecute.
            if (null != mProgressDialog) mProgressDialog.dismiss();
        }
    }


}
