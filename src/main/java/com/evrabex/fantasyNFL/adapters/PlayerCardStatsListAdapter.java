/*
 * Builds one row per regular-season week (1 to 16) for a player card, showing the week number, the
 * opponent, either that week's stats or the game time, and two bars sized for projected and actual
 * points. Each row is bound by looking up the player's schedule entry and the projection and stat
 * whose week matches the row. Both bars are scaled against getMaxPoints, which is worked out once
 * from the player's projections and stats and then cached. The two date formatters are static and
 * shared by every instance.
 */
package com.evrabex.fantasyNFL.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.model.Stats;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class PlayerCardStatsListAdapter extends BaseAdapter implements ListAdapter {
	private static final String TAG = PlayerCardStatsListAdapter.class.getSimpleName();
	/**
	 * Created lazily by getServerDateFormatter and getGameDateFormatter, then reused by every
	 * adapter instance.
	 */
	private static DateFormat mServerDateFormatter;
	private static DateFormat mGameDateFormatter;
    private LayoutInflater inflater;
    private DecimalFormat mDecimalFormatter;
    private Player mPlayer;
    /**
     * Cache for getMaxPoints; while it holds 0 the maximum is recomputed on each call.
     */
    private double mMaxPoints = 0;
    /**
     * Stays 0 when no league is found, and then no row matches it, so no week is highlighted.
     */
    private int mCurrentWeek;

    public PlayerCardStatsListAdapter(Context context, BasePlayer player) {
        this.inflater = LayoutInflater.from(context);
        if (FantasyLeague.fantasy_leagues(context) != null && FantasyLeague.fantasy_leagues(context).get(0) != null) {
        	mCurrentWeek = FantasyLeague.fantasy_leagues(context).get(0).getCurrentWeek();
        }
        
        // Any other BasePlayer leaves mPlayer null, so getCount returns 0 and no rows are built.
        if (player instanceof Player) {
        	mPlayer = (Player) player;
        }
        mDecimalFormatter = new DecimalFormat("0.0");
    }
    
    /**
     * Returns 16 rows once the player has a schedule, one per week, whatever the schedule actually
     * holds.
     */
    public int getCount() {
    	if (mPlayer != null && mPlayer instanceof Player && mPlayer.getSchedule() != null) {
    		return 16;
    	} else {
    		return 0;
    	}
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("NewApi")
	public View getView(int i, View currentView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflates a row and caches its six TextViews in a ViewHolder only for new views; recycled
        // rows reuse the holder saved in their tag.
        if (currentView == null) {
            holder = new ViewHolder();
            currentView = inflater.inflate(R.layout.fragment_player_card_stats_row, viewGroup, false);
            holder.weekLabelCircle = (TextView)currentView.findViewById(R.id.weekLabelCircle);
            holder.opponentTeam = (TextView)currentView.findViewById(R.id.opponentTeam);
            holder.gameOrStats = (TextView)currentView.findViewById(R.id.gameOrStats);
            holder.projPointsLabel = (TextView)currentView.findViewById(R.id.projPointsLabel);
            holder.realPointsLabel = (TextView)currentView.findViewById(R.id.realPointsLabel);
            holder.byeLabel = (TextView)currentView.findViewById(R.id.byeLabel);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        
        if (mPlayer != null && mPlayer.getSchedule() != null) {
        	TextView weekLabelCircle = holder.weekLabelCircle;
        	TextView opponentTeam = holder.opponentTeam;
        	TextView gameOrStats = holder.gameOrStats;
        	TextView projPointsLabel = holder.projPointsLabel;
        	TextView realPointsLabel = holder.realPointsLabel;
        	TextView byeLabel = holder.byeLabel;
        	
	        int weekNumber = i + 1;        
	        weekLabelCircle.setText(String.valueOf(weekNumber));
	        // Both branches set a background, because a recycled row may still carry the highlight
	        // from another week.
	        if (weekNumber == mCurrentWeek) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					weekLabelCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle_selected));
				} else {
					weekLabelCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle_selected));
				}			
	        } else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					weekLabelCircle.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.circle));
				} else {
					weekLabelCircle.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.circle));
				}
	        }
	
	        HashMap<String, String> weekSchedule = mPlayer.getSchedule().get(weekNumber);  
	        
	        // Update Opponent Team
	        if (weekSchedule != null) {
	        	opponentTeam.setText(weekSchedule.get("vs"));
	        } else {
	        	// Clears any opponent left over from a recycled row when this week has no schedule
	        	// entry.
	        	opponentTeam.setText(null);
	        }
	        
	        Stats weekly_projection = null;
	        // Uses the first projection whose week matches the row; later duplicates are ignored.
	        for (Stats weekly_proj : mPlayer.getWeeklyProjections()) {
	        	if (weekly_proj.getWeek() == weekNumber) {
	        		weekly_projection = weekly_proj;
	        		break;
	        	}
	        }
	        
	        if (weekly_projection != null) {
	        	projPointsLabel.setText(String.valueOf(mDecimalFormatter.format(weekly_projection.getPoints())));
	        	// Bar width is points / max * 150; for example 12.0 projected against a maximum of
	        	// 24.0 gives (int)(0.5 * 150) = 75.
	        	projPointsLabel.setWidth((int) (weekly_projection.getPoints() / getMaxPoints() * 150));
	        } else {
	        	projPointsLabel.setText("0.0");
	        	// With no projection the bar keeps a fixed width of 33 so it still shows, labelled
	        	// 0.0.
	        	projPointsLabel.setWidth(33);
	        }
	        
	        Stats weekly_stat = null;
	        for (Stats stat : mPlayer.getWeeklyStats()) {
	        	if (stat.getWeek() == weekNumber) {
	        		weekly_stat = stat;
	        		break;
	        	}
	        }
	        
	        if (weekly_stat != null) {
	        	realPointsLabel.setText(String.valueOf(mDecimalFormatter.format(weekly_stat.getPoints())));
	        	realPointsLabel.setWidth((int) (weekly_stat.getPoints() / getMaxPoints() * 150));
	        	// A played week shows the stat summary in place of the game time and always hides
	        	// the bye label.
	        	gameOrStats.setText(weekly_stat.toString());
	        	byeLabel.setVisibility(View.GONE);
	        } else {
	        	if (weekSchedule != null) {
	        		String timeString = weekSchedule.get("time");
		        	Date time = null;
	 			   	try {
	 			   		// A time that fails to parse is logged and leaves time null, so the game
	 			   		// text is cleared.
	 			   		time = getServerDateFormatter().parse(timeString);
	 			   	} catch (ParseException e) {
	 			   		e.printStackTrace();
	 			   	}
	 			   	if (time != null) {
	 			   		gameOrStats.setText(getGameDateFormatter().format(time));
	 			   	} else {
	 			   		gameOrStats.setText(null);
	 			   	}
	        	} else {
	        		gameOrStats.setText(null);
	        	}
	        	realPointsLabel.setText("0");
	        	realPointsLabel.setWidth(33);
	        	
	        	// The bye label is reset on every bind so a recycled row does not keep it from
	        	// another week.
	        	if (mPlayer.getByeWeek() == weekNumber) {
	        		byeLabel.setVisibility(View.VISIBLE);
	        	} else {
	        		byeLabel.setVisibility(View.GONE);
	        	}
	        }
        }
        
        return currentView;
    }

    public static DateFormat getServerDateFormatter() {
    	if (mServerDateFormatter == null) {
		    // The trailing Z is a quoted literal, so the UTC time zone is set explicitly to read
		    // server times as UTC.
		    mServerDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		    mServerDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    	}
    	return mServerDateFormatter;
    }

    public static DateFormat getGameDateFormatter() {
		if (mGameDateFormatter == null) {
			// Formatting uses the device's default time zone, so game times come out as local
			// clock time.
			mGameDateFormatter = new SimpleDateFormat("h:mm aa, MMM d", Locale.getDefault());
		}
    	return mGameDateFormatter;
    }
    
    /**
     * Returns the larger of the highest projected and highest actual weekly points; for example, a
     * top projection of 18.4 and a top actual score of 22.1 give 22.1.
     */
    public double getMaxPoints() {
    	if (mMaxPoints == 0) {
    		double max_projected = 0;
    		for (Stats weeklyProj : mPlayer.getWeeklyProjections()) {
    			if (weeklyProj.getPoints() > max_projected) {
    				max_projected = weeklyProj.getPoints();
    			}
    		}
    		double max_real_points = 0;
    		for (Stats weeklyStats : mPlayer.getWeeklyStats()) {
    			if (weeklyStats.getPoints() > max_real_points) {
    				max_real_points = weeklyStats.getPoints();
    			}
    		}
    		if (max_real_points > max_projected) {
    			mMaxPoints = max_real_points;
    		} else {
    			mMaxPoints = max_projected;
    		}
    	}
    	return mMaxPoints;
    }
    
    class ViewHolder {
        TextView weekLabelCircle;
        TextView opponentTeam;
        TextView gameOrStats;
        TextView projPointsLabel;
        TextView realPointsLabel;
        TextView byeLabel;
    }
}
