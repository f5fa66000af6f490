/*
 * Pages through the current user's awards, one AvatarFragment per award, keeping only those that
 * the user is marked as having seen. The list is filtered once in the constructor, so awards that
 * become known later appear only in a new adapter. A user with no awards gets a pager with no
 * pages.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrabex.fantasyNFL.fragments.AvatarFragment;
import com.evrabex.fantasyNFL.model.User;

import java.util.ArrayList;
import java.util.List;

public class AvatarFragmentAdapter extends FragmentPagerAdapter {

    private List<User.Award> mCurrentKnownAwards;
    private User mUser;
    private static final String TAG = "AvatarFragmentAdapter";

    public AvatarFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mCurrentKnownAwards = new ArrayList<User.Award>();
        mUser = User.current(context);

        /** If the current user has awards, show those that they have already seen in the award fragments*/
        if (mUser.getAwards() != null) {
            for (User.Award award : mUser.getAwards()) {
                if(mUser.isAwardKnown(award)){
                    mCurrentKnownAwards.add(award);
                }
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Positions index the filtered list, so they range over 0 to getCount() - 1.
        return AvatarFragment.newInstance(mCurrentKnownAwards.get(i));
    }

    @Override
    public int getCount() {
        return mCurrentKnownAwards.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the award's toString.
        return mCurrentKnownAwards.get(position).toString();
    }
}
