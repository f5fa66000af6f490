package com.evrabex.fantasyNFL.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.AvatarFragmentAdapter;
import com.evrabex.fantasyNFL.model.User;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of avatar award choices, opened on the award the user currently has.
 */
public class SelectAvatarActivity extends FragmentActivity {
    /** The list of any awards the current user knows about. */
    private List<User.Award> mCurrentKnownAwards = new ArrayList<User.Award>();
    /** The view pager of fragments that contain awards. */
    private ViewPager mPager;
    /** The adapter that provides the fragments for the ViewPager. */
    private AvatarFragmentAdapter mAdapter;
    /** The line page indicator between the pages. */
    private LinePageIndicator mIndicator;
    /** The current user that's signed in. */
    private User mUser;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_avatar);
        
        // Assumes a signed-in user, since mUser is dereferenced without a null check.
        mUser = User.current(getBaseContext());
        // Find the awards the user knows about.
		if (mUser.getAwards() != null) {
			for (User.Award award : mUser.getAwards()) {
				if (mUser.isAwardKnown(award)) {
					mCurrentKnownAwards.add(award);
				}
			}
		}
	    // Set up the adapter for the view pager.
	    mAdapter = new AvatarFragmentAdapter(getSupportFragmentManager(), getBaseContext());
	    mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (LinePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Select the current award the user is known to have.
        for (int i=0; i< mCurrentKnownAwards.size(); i++){
        	if(mUser.getCurrentAward().equals(mCurrentKnownAwards.get(i))){
        		mPager.setCurrentItem(i);
        	}
        }
    }
}
