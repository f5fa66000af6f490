/*
 * Pages through a league's schedule with one ScheduleWeekFragment per week. Page titles are built
 * from the weeks of the league's games, and page N shows week lowest week + N. Fragments created
 * for each page are remembered so that refreshFragments can reload them.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrabex.fantasyNFL.fragments.ScheduleWeekFragment;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleAdapter extends FragmentStatePagerAdapter {
	private Map<Integer, ScheduleWeekFragment> mFragmentReferenceMap;
	private List<String> WEEKS = new ArrayList<String>();
	private FantasyLeague mLeague;
	private int mLowestWeekInLeague;
	
	public ScheduleAdapter(FragmentManager fm, Context context, String league_id) {
		super(fm);
		
		mLeague = FantasyLeague.find(context, league_id);
		
		mLowestWeekInLeague = mLeague.getLowestWeekInLeague();
		mFragmentReferenceMap = new HashMap<Integer, ScheduleWeekFragment>();
		
		int curr_week = 0;
		for (FantasyGame game : mLeague.getFantasyGames()) {
			if (game.getWeek() > curr_week) {
				// Adds a title only when the week rises over the previous game's week, so games
				// must be sorted by week; for example weeks 1,1,2,3 give Week 1, Week 2, Week 3.
				WEEKS.add("Week " + game.getWeek());
			}
			curr_week = game.getWeek();
		}
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return WEEKS.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		// Assumes the weeks have no gaps, since the week shown is the lowest week plus the page
		// position.
		ScheduleWeekFragment scheduleFragment = ScheduleWeekFragment.newInstance(mLowestWeekInLeague + position, mLeague.getId());
		// Keeps the newest fragment for each position, replacing any earlier one at that position.
		mFragmentReferenceMap.put(position, scheduleFragment);
		return scheduleFragment;
	}

	@Override
	public int getCount() {
		return WEEKS.size();
	}
	
	public void refreshFragments() {
		// Skips fragments whose list adapter is not yet set, so refresh is only called once they
		// are set up.
		for (ScheduleWeekFragment scheduleWeekFragment : mFragmentReferenceMap.values()) {
			if (scheduleWeekFragment != null && scheduleWeekFragment.getListAdapter() != null) {
				scheduleWeekFragment.refresh();
			}
		}
	}
}
