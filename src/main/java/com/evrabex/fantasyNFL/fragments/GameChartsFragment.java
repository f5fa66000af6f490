/*
 * Builds a game-detail screen of three bar charts comparing a fantasy game's home and away teams:
 * actual fantasy points by position, projected points by position, and weighted stat totals.
 * newInstance packs the league id, game id, both teams and two player lists into the fragment's
 * arguments, and onCreateView reads them back, finds the league, game and teams, then sums each
 * team's players into the instance's running-total fields. From those totals it takes each chart's
 * largest whole value, writes five axis labels scaled down from it, and sets each bar TextView's
 * pixel height relative to that maximum and the screen density. All drawing happens in that one
 * onCreateView call, which relies on arguments set by newInstance.
 */
package com.evrabex.fantasyNFL.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.SpecialPlayer;

import java.io.Serializable;
import java.util.List;

/**
 * Keeps no view references between calls; only the model objects and the totals live in fields,
 * and onCreateView overwrites every non-final field each time it runs.
 */
public class GameChartsFragment extends Fragment
{
	private static final String TAG = "GameChartsFragment";
	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads them
	 * back, so a key value must stay identical on both sides.
	 */
	private static final String FANTASY_LEAGUE_ID = "fantasy_league_id";
	private static final String GAME_ID = "game_id";
	private static final String HOME_TEAM = "home_team";
	private static final String AWAY_TEAM = "away_team";
	private static final String HOME_TEAM_PLAYERS = "home_team_players";
	private static final String AWAY_TEAM_PLAYERS = "away_team_players";
	
	/**
	 * Set in onCreateView: the league comes from FantasyLeague.find by the league-id argument, the
	 * game from that league by the game-id argument, and both teams from the league by the game's
	 * own id.
	 */
	private FantasyLeague mLeague;
	private FantasyGame mGame;
	private FantasyTeam mHomeTeam;
	private FantasyTeam mAwayTeam;

	
	/**
	 * Read back from the arguments with an unchecked cast; the lists are handed to newInstance as
	 * List<BasePlayer>, so each element must in fact be a SpecialPlayer or the for-each loops in
	 * onCreateView throw ClassCastException when they reach it.
	 */
	private List<SpecialPlayer> mHomeTeamPlayers;
	private List<SpecialPlayer> mAwayTeamPlayers;
	
	/**
	 * Running totals, set back to 0 by each onCreateView and then added to in its player loops.
	 */
	double homeTeamQBPoints = 0;	double homeTeamRBPoints = 0;	double homeTeamWRPoints = 0;	double homeTeamTEPoints = 0;	double awayTeamQBPoints = 0;	double awayTeamRBPoints = 0;	double awayTeamWRPoints = 0;	double awayTeamTEPoints = 0;	
	/**
	 * Actual stat totals summed over every player of a team regardless of position, each weighted
	 * as it is added: pass yards divided by 20, rush and receiving yards divided by 5, receptions
	 * counted as is, touchdowns times 7. These five values per team form the stats chart.
	 */
	double homeStatTeamPassYds = 0;   double homeStatTeamRushYds = 0;     double homeStatTeamRecYds = 0;    double homeStatTeamRec = 0;      double homeStatTeamTD = 0;  double awayStatTeamPassYds = 0;   double awayStatTeamRushYds = 0;     double awayStatTeamRecYds = 0;    double awayStatTeamRec = 0;       double awayStatTeamTD = 0;
	/**
	 * Projected points per position, summed from each player's weekly projection into the same QB,
	 * RB, WR and TE buckets the actual points use.
	 */
	double homeProjTeamQBPoints = 0;double homeProjTeamRBPoints = 0;double homeProjTeamWRPoints = 0;double homeProjTeamTEPoints = 0;double awayProjTeamQBPoints = 0;double awayProjTeamRBPoints = 0;double awayProjTeamWRPoints = 0;double awayProjTeamTEPoints = 0;
	
	/**
	 * Creates the fragment with everything onCreateView needs stored in its arguments Bundle
	 * instead of in fields; the framework keeps arguments when it recreates a fragment, which
	 * plain fields would not survive.
	 */
	public static GameChartsFragment newInstance(String fantasy_league_id,
			String game_id, FantasyTeam mHomeTeam, FantasyTeam mAwayTeam, List<BasePlayer> homeTeamPlayers, List<BasePlayer> awayTeamPlayers)
	{
		GameChartsFragment gameChartsFragment = new GameChartsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FANTASY_LEAGUE_ID, fantasy_league_id);
		bundle.putString(GAME_ID, game_id);
		bundle.putSerializable(HOME_TEAM, mHomeTeam);
		bundle.putSerializable(AWAY_TEAM, mAwayTeam);
		// These casts require both lists' runtime classes to implement Serializable; a list that
		// does not makes the cast throw ClassCastException here, before any fragment is returned.
		bundle.putSerializable(HOME_TEAM_PLAYERS, (Serializable) homeTeamPlayers);
		bundle.putSerializable(AWAY_TEAM_PLAYERS, (Serializable) awayTeamPlayers);
		gameChartsFragment.setArguments(bundle);
		return gameChartsFragment;
	}
	
	/**
	 * Fills all three charts in one pass: look up model objects, sum totals, find each chart's
	 * maximum, write axis labels, then size every bar. The maxima must exist before any bar is
	 * sized, because every scaled height divides by its chart's maximum.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_game_detail_charts, container, false);
		// getArguments returns the Bundle set in newInstance; a fragment created any other way has
		// no arguments and this line throws NullPointerException.
		String mLeagueId = getArguments().getString(FANTASY_LEAGUE_ID);
		mLeague = FantasyLeague.find(getActivity().getApplicationContext(),
				mLeagueId);
		// The game is found by the id from the arguments, then both teams are taken from the
		// league using that game's id.
		mGame = mLeague.findGame(getArguments().getString(GAME_ID));
		mHomeTeam = mLeague.getHomeTeamOfGame(mGame.getId());
		mAwayTeam = mLeague.getAwayTeamOfGame(mGame.getId());
		
		mHomeTeamPlayers = (List<SpecialPlayer>) getArguments().getSerializable(HOME_TEAM_PLAYERS);
		mAwayTeamPlayers = (List<SpecialPlayer>) getArguments().getSerializable(AWAY_TEAM_PLAYERS);
			
		
		// Each findViewById result is cast to TextView and used without a null check, so
		// fragment_game_detail_charts must contain every id looked up here. The position charts
		// use graph one for QB, two for RB, three for WR and four for TE.
		TextView mHomeTeamLabel = (TextView)rootView.findViewById(R.id.homeTeamLabel);
		TextView mAwayTeamLabel = (TextView)rootView.findViewById(R.id.awayTeamLabel);
		TextView mHomeGraphOne = (TextView)rootView.findViewById(R.id.homeGraphOne); TextView mAwayGraphOne = (TextView)rootView.findViewById(R.id.awayGraphOne);
		TextView mHomeGraphTwo = (TextView)rootView.findViewById(R.id.homeGraphTwo); TextView mAwayGraphTwo = (TextView)rootView.findViewById(R.id.awayGraphTwo);
		TextView mHomeGraphThree = (TextView)rootView.findViewById(R.id.homeGraphThree); TextView mAwayGraphThree = (TextView)rootView.findViewById(R.id.awayGraphThree);
		TextView mHomeGraphFour = (TextView)rootView.findViewById(R.id.homeGraphFour); TextView mAwayGraphFour = (TextView)rootView.findViewById(R.id.awayGraphFour);
		
		// Five axis labels for the actual-points chart; numberFive receives the largest value and
		// each lower number a value 1.3 times smaller, truncated.
		TextView mPointsPositionOne = (TextView)rootView.findViewById(R.id.numberOne); TextView mPointsPositionTwo = (TextView)rootView.findViewById(R.id.numberTwo);
		TextView mPointsPositionThree = (TextView)rootView.findViewById(R.id.numberThree); TextView mPointsPositionFour= (TextView)rootView.findViewById(R.id.numberFour);
		TextView mPointsPositionFive = (TextView)rootView.findViewById(R.id.numberFive);
		
		// Each of the three charts labels its two columns with the name of the user behind each
		// team.
		mHomeTeamLabel.setText(mHomeTeam.getUser().getName());
		mAwayTeamLabel.setText(mAwayTeam.getUser().getName());

		// Stats chart views: five bars per team, filled below in this order: one touchdowns, two
		// receptions, three rush yards, four receiving yards, five pass yards.
		TextView mStatHomeTeamLabel = (TextView)rootView.findViewById(R.id.homeStatTeamLabel);
		TextView mStatAwayTeamLabel = (TextView)rootView.findViewById(R.id.awayStatTeamLabel);
		TextView mStatHomeGraphOne = (TextView)rootView.findViewById(R.id.homeStatGraphOne); TextView mStatAwayGraphOne = (TextView)rootView.findViewById(R.id.awayStatGraphOne);
		TextView mStatHomeGraphTwo = (TextView)rootView.findViewById(R.id.homeStatGraphTwo); TextView mStatAwayGraphTwo = (TextView)rootView.findViewById(R.id.awayStatGraphTwo);
		TextView mStatHomeGraphThree = (TextView)rootView.findViewById(R.id.homeStatGraphThree); TextView mStatAwayGraphThree = (TextView)rootView.findViewById(R.id.awayStatGraphThree);
		TextView mStatHomeGraphFour = (TextView)rootView.findViewById(R.id.homeStatGraphFour); TextView mStatAwayGraphFour = (TextView)rootView.findViewById(R.id.awayStatGraphFour);
		TextView mStatHomeGraphFive = (TextView)rootView.findViewById(R.id.homeStatGraphFive); TextView mStatAwayGraphFive = (TextView)rootView.findViewById(R.id.awayStatGraphFive);
		
		TextView mPointsStatOne = (TextView)rootView.findViewById(R.id.numberOneStat); TextView mPointsStatTwo = (TextView)rootView.findViewById(R.id.numberTwoStat);
		TextView mPointsStatThree = (TextView)rootView.findViewById(R.id.numberThreeStat); TextView mPointsStatFour= (TextView)rootView.findViewById(R.id.numberFourStat);
		TextView mPointsStatFive = (TextView)rootView.findViewById(R.id.numberFiveStat);
		
		mStatHomeTeamLabel.setText(mHomeTeam.getUser().getName());
		mStatAwayTeamLabel.setText(mAwayTeam.getUser().getName());
		
		// The projected chart mirrors the actual-points chart, with the same four position bars
		// per team and its own five axis labels.
		TextView mProjHomeTeamLabel = (TextView)rootView.findViewById(R.id.homeProjTeamLabel);
		TextView mProjAwayTeamLabel = (TextView)rootView.findViewById(R.id.awayProjTeamLabel);
		TextView mProjHomeGraphOne = (TextView)rootView.findViewById(R.id.homeProjGraphOne); TextView mProjAwayGraphOne = (TextView)rootView.findViewById(R.id.awayProjGraphOne);
		TextView mProjHomeGraphTwo = (TextView)rootView.findViewById(R.id.homeProjGraphTwo); TextView mProjAwayGraphTwo = (TextView)rootView.findViewById(R.id.awayProjGraphTwo);
		TextView mProjHomeGraphThree = (TextView)rootView.findViewById(R.id.homeProjGraphThree); TextView mProjAwayGraphThree = (TextView)rootView.findViewById(R.id.awayProjGraphThree);
		TextView mProjHomeGraphFour = (TextView)rootView.findViewById(R.id.homeProjGraphFour); TextView mProjAwayGraphFour = (TextView)rootView.findViewById(R.id.awayProjGraphFour);
		
		TextView mPointsProjectedOne = (TextView)rootView.findViewById(R.id.numberOneProj); TextView mPointsProjectedTwo = (TextView)rootView.findViewById(R.id.numberTwoProj);
		TextView mPointsProjectedThree = (TextView)rootView.findViewById(R.id.numberThreeProj); TextView mPointsProjectedFour = (TextView)rootView.findViewById(R.id.numberFourProj);
		TextView mPointsProjectedFive = (TextView)rootView.findViewById(R.id.numberFiveProj);
		
		mProjHomeTeamLabel.setText(mHomeTeam.getUser().getName());
		mProjAwayTeamLabel.setText(mAwayTeam.getUser().getName());

		// The view can be made again on this same fragment, so the totals start again from 0.
		homeTeamQBPoints = homeTeamRBPoints = homeTeamWRPoints = homeTeamTEPoints = awayTeamQBPoints = awayTeamRBPoints = awayTeamWRPoints = awayTeamTEPoints = 0;
		homeStatTeamPassYds = homeStatTeamRushYds = homeStatTeamRecYds = homeStatTeamRec = homeStatTeamTD = awayStatTeamPassYds = awayStatTeamRushYds = awayStatTeamRecYds = awayStatTeamRec = awayStatTeamTD = 0;
		homeProjTeamQBPoints = homeProjTeamRBPoints = homeProjTeamWRPoints = homeProjTeamTEPoints = awayProjTeamQBPoints = awayProjTeamRBPoints = awayProjTeamWRPoints = awayProjTeamTEPoints = 0;

		// Adds each home player into the actual and projected bucket for its position and into all
		// five stat totals. An empty list leaves every home total at 0, so every home bar later
		// gets the minimal height.
		for(SpecialPlayer player : mHomeTeamPlayers)
		{
			// Position strings are compared exactly and case-sensitively; any position other than
			// QB, RB or WR, whatever its string, is added to the TE totals.
			if(player.getPosition().equals("QB"))
			{ homeTeamQBPoints+= player.getStats().getPoints(); homeProjTeamQBPoints+=player.getWeeklyProjection().getPoints(); }
			else if(player.getPosition().equals("RB"))
			{ homeTeamRBPoints+= player.getStats().getPoints(); homeProjTeamRBPoints+=player.getWeeklyProjection().getPoints();	}
			else if(player.getPosition().equals("WR"))
			{ homeTeamWRPoints+= player.getStats().getPoints(); homeProjTeamWRPoints+=player.getWeeklyProjection().getPoints();}
			else
			{ homeTeamTEPoints+= player.getStats().getPoints(); homeProjTeamTEPoints+=player.getWeeklyProjection().getPoints();}
			// Stat weights traced for one player with 300 pass yards, 40 rush yards, 25 receiving
			// yards, 3 receptions and 2 touchdowns: 300/20 = 15, 40/5 = 8, 25/5 = 5, 3, and 2×7 =
			// 14 are added. The double divisors keep fractions until the later int casts.
			homeStatTeamPassYds+=player.getStats().getPassYds()/20.0;
			homeStatTeamRushYds+=player.getStats().getRushYds()/5.0;
			homeStatTeamRecYds+=player.getStats().getRecYds()/5.0;
			homeStatTeamRec+=player.getStats().getRec();
			homeStatTeamTD+=player.getStats().getTD()*7.0;
		}

		// Same accumulation as the home loop, into the away fields; both loops must weight and
		// bucket alike or the two columns of a chart stop being comparable.
		for(SpecialPlayer player : mAwayTeamPlayers)
		{
			if(player.getPosition().equals("QB"))
			{ awayTeamQBPoints+= player.getStats().getPoints(); awayProjTeamQBPoints+=player.getWeeklyProjection().getPoints(); }
			else if(player.getPosition().equals("RB"))
			{ awayTeamRBPoints+= player.getStats().getPoints(); awayProjTeamRBPoints+=player.getWeeklyProjection().getPoints();	}
			else if(player.getPosition().equals("WR"))
			{ awayTeamWRPoints+= player.getStats().getPoints(); awayProjTeamWRPoints+=player.getWeeklyProjection().getPoints();}
			else
			{ awayTeamTEPoints+= player.getStats().getPoints(); awayProjTeamTEPoints+=player.getWeeklyProjection().getPoints();}
			awayStatTeamPassYds+=player.getStats().getPassYds()/20.0;
			awayStatTeamRushYds+=player.getStats().getRushYds()/5.0;
			awayStatTeamRecYds+=player.getStats().getRecYds()/5.0;
			awayStatTeamRec+=player.getStats().getRec();
			awayStatTeamTD+=player.getStats().getTD()*7.0;
		}
	
		
		// Each total is truncated toward zero to an int, so 29.9 counts as 29 when finding the
		// chart maximum. Home and away alternate per position; the order only feeds the maximum
		// and does not decide which bar is drawn.
		int[] numberOne = new int[8]; numberOne[0]=(int)homeTeamQBPoints;numberOne[1]=(int)awayTeamQBPoints; numberOne[2]=(int)homeTeamRBPoints;
		numberOne[3]=(int)awayTeamRBPoints; numberOne[4]=(int)homeTeamWRPoints; numberOne[5]=(int)awayTeamWRPoints; numberOne[6]=(int)homeTeamTEPoints; numberOne[7]=(int)awayTeamTEPoints;
		// Linear scan starting from element 0 that keeps the larger value, giving the largest of
		// the eight. When every total is below 1 it stays 0, and the axis labels below then all
		// read 0.
		int maxPointsByPosition=numberOne[0]; for(int indexOne=1;indexOne<numberOne.length;indexOne++)
		{ if( maxPointsByPosition < numberOne[indexOne] ) { maxPointsByPosition = numberOne[indexOne];} }
		
		// The projected maximum is taken only over projected totals, so projected bars are scaled
		// independently of the actual-points bars.
		int[] numberTwo = new int[8]; numberTwo[0]=(int)homeProjTeamQBPoints;numberTwo[1]=(int)awayProjTeamQBPoints; numberTwo[2]=(int)homeProjTeamRBPoints;
		numberTwo[3]=(int)awayProjTeamRBPoints; numberTwo[4]=(int)homeProjTeamWRPoints; numberTwo[5]=(int)awayProjTeamWRPoints; numberTwo[6]=(int)homeProjTeamTEPoints; numberTwo[7]=(int)awayProjTeamTEPoints;
		int maxProjPointsByPosition=numberTwo[0]; for(int indexTwo=1;indexTwo<numberTwo.length;indexTwo++)
		{ if( maxProjPointsByPosition < numberTwo[indexTwo] ) { maxProjPointsByPosition = numberTwo[indexTwo];} }
		
		// Ten weighted stat totals, home and away alternating. The maximum spans all five stat
		// kinds, so one large weighted total, such as 3 touchdowns counting as 21, sets the scale
		// for every stat bar of both teams.
		int[] numberThree = new int[10]; numberThree[0]=(int)homeStatTeamPassYds;numberThree[1]=(int)awayStatTeamPassYds; numberThree[2]=(int)homeStatTeamRushYds;
		numberThree[3]=(int)awayStatTeamRushYds; numberThree[4]=(int)homeStatTeamRecYds; numberThree[5]=(int)awayStatTeamRecYds; numberThree[6]=(int)homeStatTeamRec; numberThree[7]=(int)awayStatTeamRec;
		numberThree[8]=(int)homeStatTeamTD; numberThree[9]=(int)awayStatTeamTD;
		int maxPointsByStatType=numberThree[0]; for(int indexThree=1;indexThree<numberThree.length;indexThree++)
		{ if( maxPointsByStatType < numberThree[indexThree] ) { maxPointsByStatType = numberThree[indexThree];} }

		// Axis labels run downward from 10% above the chart maximum, each step dividing the
		// already-truncated label above by 1.3. Example with maximum 40: 40×1.1 gives 44, then
		// 44/1.3 → 33, 33/1.3 → 25, 25/1.3 → 19, 19/1.3 → 14.
		int valuePositionFive = (int) (maxPointsByPosition*1.1);
		int valuePositionFour = (int) (valuePositionFive/1.3);
		int valuePositionThree = (int) (valuePositionFour/1.3);
		int valuePositionTwo = (int) (valuePositionThree/1.3);
		int valuePositionOne = (int) (valuePositionTwo/1.3);
		mPointsPositionFive.setText(""+valuePositionFive); mPointsPositionFour.setText(""+valuePositionFour);
		mPointsPositionThree.setText(""+valuePositionThree); mPointsPositionTwo.setText(""+valuePositionTwo);
		mPointsPositionOne.setText(""+valuePositionOne);
		
		// Same ladder for the stats chart. Example with maximum 20: 20×1.1 gives 22, then 16, 12,
		// 9 and 6 as each step divides by 1.3 and truncates.
		int valueStatFive = (int) (maxPointsByStatType*1.1);
		int valueStatFour = (int) (valueStatFive/1.3);
		int valueStatThree = (int) (valueStatFour/1.3);
		int valueStatTwo = (int) (valueStatThree/1.3);
		int valueStatOne = (int) (valueStatTwo/1.3);
		mPointsStatFive.setText(""+valueStatFive); mPointsStatFour.setText(""+valueStatFour);
		mPointsStatThree.setText(""+valueStatThree); mPointsStatTwo.setText(""+valueStatTwo);
		mPointsStatOne.setText(""+valueStatOne);
		
		// Same ladder for the projected chart, from the projected maximum. Example with maximum
		// 100: 110, then 84, 64, 49 and 37.
		int valueProjectedFive = (int) (maxProjPointsByPosition*1.1);
		int valueProjectedFour = (int) (valueProjectedFive/1.3);
		int valueProjectedThree = (int) (valueProjectedFour/1.3);
		int valueProjectedTwo = (int) (valueProjectedThree/1.3);
		int valueProjectedOne = (int) (valueProjectedTwo/1.3);
		mPointsProjectedFive.setText(""+valueProjectedFive); mPointsProjectedFour.setText(""+valueProjectedFour);
		mPointsProjectedThree.setText(""+valueProjectedThree); mPointsProjectedTwo.setText(""+valueProjectedTwo);
		mPointsProjectedOne.setText(""+valueProjectedOne);
		
		/**
		 * GRAPHING STARTS
		 * 
		 * Each bar's height is its value scaled against the largest value of its chart;
		 * values of 1 or less get a minimal bar.
		 */
		
		float displayDensity = getResources().getDisplayMetrics().density;
		// Each bar formula below multiplies by the density once, as a float, so 0.75 and 1.5 scale
		// the bars too. The chart maximum they divide by carries no density.
		int adjustedMaxPointsByPosition = maxPointsByPosition;
		// Every bar formula divides by these copies, and each equals its raw chart maximum;
		// changing one would rescale a whole chart's bars while its axis labels kept following the
		// raw maximum.
		int adjustedMaxProjPointsByPosition = maxProjPointsByPosition;
		int adjustedMaxPointsByStatType = maxPointsByStatType;

		// With scale, a bar whose value equals its chart maximum is 136 × density pixels before
		// any 1.5 reduction; scaleThirty takes its place whenever the bar's value is at most 30
		// and its chart maximum is at least 30, so those bars use 80 instead.
		int scale = 136;
		int scaleThirty = 80;
		
		/*****         HOME TEAM: POSITIONS AND PROJECTED               ******/
		if(homeTeamQBPoints<=1.0) {
            // setHeight takes raw pixels, so this 5-pixel minimal bar has the same pixel count on
            // every density, unlike the scaled bars.
            mHomeGraphOne.setHeight(5);
        } else if(homeTeamQBPoints<=30 && maxPointsByPosition>=30){
            // Reaching either scaled branch means the value is above 1.0, so the chart maximum is
            // at least 1. Example at density 2.0 with value 20 and maximum 40: 20×2×80 = 3200,
            // 3200/40 = 80, then 80/1.5 gives 53 pixels.
            int universalHomeQBMaxDensity=(int)((int)homeTeamQBPoints*displayDensity*scaleThirty);
            // Density below 2 uses the quotient as is; at 2 and above it is divided by 1.5 and
            // truncated, so bars on those screens come out at two-thirds of the density-scaled
            // height.
            int universalHomeQBMaxDivide=universalHomeQBMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphOne.setHeight(universalHomeQBMaxDivide); } else { mHomeGraphOne.setHeight((int)(universalHomeQBMaxDivide/1.5)); }

        } else{
            // Example at density 1.0 with maximum 40: a value of 35 gives 35×136/40 = 119 pixels,
            // and a value of 40 gives 136. At density 3.0, a value of 40 gives 40×3×136/40 = 408,
            // then 408/1.5 = 272.
            int universalHomeQBDensity=(int)((int)homeTeamQBPoints*displayDensity*scale);
            // The value is truncated to an int before multiplying, so 35.8 points is sized exactly
            // like 35.
            int universalHomeQBDivide=universalHomeQBDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphOne.setHeight(universalHomeQBDivide); } else { mHomeGraphOne.setHeight((int)(universalHomeQBDivide/1.5)); }
        }

		// Projected QB bar: the same three cases, but tested and divided against the projected
		// maximum, so its height never depends on the actual-points totals.
		if(homeProjTeamQBPoints<=1.0) {
            mProjHomeGraphOne.setHeight(5);
        } else if(homeProjTeamQBPoints<=30 && maxProjPointsByPosition>=30){
            int universalHomeQBProjMaxDensity=(int)((int)homeProjTeamQBPoints*displayDensity*scaleThirty);
            int universalHomeQBProjMaxDivide=universalHomeQBProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphOne.setHeight(universalHomeQBProjMaxDivide); } else { mProjHomeGraphOne.setHeight((int)(universalHomeQBProjMaxDivide/1.5)); }

        } else{
            int universalHomeQBProjDensity=(int)((int)homeProjTeamQBPoints*displayDensity*scale);
            int universalHomeQBProjDivide=universalHomeQBProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphOne.setHeight(universalHomeQBProjDivide); } else { mProjHomeGraphOne.setHeight((int)(universalHomeQBProjDivide/1.5)); }
        }

		// RB bar, graph two, against the actual-points maximum. Example at density 1.0, value 12,
		// maximum 40: 12 is at most 30 and 40 at least 30, so 12×80 = 960, 960/40 = 24 pixels.
		if(homeTeamRBPoints<=1.0) {
            mHomeGraphTwo.setHeight(5);
        } else if(homeTeamRBPoints<=30 && maxPointsByPosition>=30){
            int universalHomeRBMaxDensity=(int)((int)homeTeamRBPoints*displayDensity*scaleThirty);
            int universalHomeRBMaxDivide=universalHomeRBMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphTwo.setHeight(universalHomeRBMaxDivide); } else { mHomeGraphTwo.setHeight((int)(universalHomeRBMaxDivide/1.5)); }

        } else{
            int universalHomeRBDensity=(int)((int)homeTeamRBPoints*displayDensity*scale);
            int universalHomeRBDivide=universalHomeRBDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphTwo.setHeight(universalHomeRBDivide); } else { mHomeGraphTwo.setHeight((int)(universalHomeRBDivide/1.5)); }
        }

		// Example at density 1.0 with projected value 12 and projected maximum 20: the maximum is
		// under 30, so the scale branch applies: 12×136 = 1632, and 1632/20 = 81 by integer
		// division.
		if(homeProjTeamRBPoints<=1.0) {
            mProjHomeGraphTwo.setHeight(5);
        } else if(homeProjTeamRBPoints<=30 && maxProjPointsByPosition>=30){
            int universalHomeRBProjMaxDensity=(int)((int)homeProjTeamRBPoints*displayDensity*scaleThirty);
            int universalHomeRBProjMaxDivide=universalHomeRBProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphTwo.setHeight(universalHomeRBProjMaxDivide); } else { mProjHomeGraphTwo.setHeight((int)(universalHomeRBProjMaxDivide/1.5)); }

        } else{
            int universalHomeRBProjDensity=(int)((int)homeProjTeamRBPoints*displayDensity*scale);
            int universalHomeRBProjDivide=universalHomeRBProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphTwo.setHeight(universalHomeRBProjDivide); } else { mProjHomeGraphTwo.setHeight((int)(universalHomeRBProjDivide/1.5)); }
        }

		// WR bar, graph three. Example at density 1.5, value 50, maximum 50: 50×1.5×136 = 10200,
		// 10200/50 = 204; density is under 2, so the bar is 204 pixels with no 1.5 reduction.
		if(homeTeamWRPoints<=1.0) {
            mHomeGraphThree.setHeight(5);
        } else if(homeTeamWRPoints<=30 && maxPointsByPosition>=30){
            int universalHomeWRMaxDensity=(int)((int)homeTeamWRPoints*displayDensity*scaleThirty);
            int universalHomeWRMaxDivide=universalHomeWRMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphThree.setHeight(universalHomeWRMaxDivide); } else { mHomeGraphThree.setHeight((int)(universalHomeWRMaxDivide/1.5)); }

        } else{
            int universalHomeWRDensity=(int)((int)homeTeamWRPoints*displayDensity*scale);
            int universalHomeWRDivide=universalHomeWRDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphThree.setHeight(universalHomeWRDivide); } else { mHomeGraphThree.setHeight((int)(universalHomeWRDivide/1.5)); }
        }

		// Example at density 0.75, projected value 8, projected maximum 30: 8 is at most 30 and 30
		// at least 30, so 8×0.75×80 = 480, and 480/30 = 16 pixels.
		if(homeProjTeamWRPoints<=1.0) {
            mProjHomeGraphThree.setHeight(5);
        } else if(homeProjTeamWRPoints<=30 && maxProjPointsByPosition>=30){	int universalHomeWRProjMaxDensity=(int)((int)homeProjTeamWRPoints*displayDensity*scaleThirty);
            int universalHomeWRProjMaxDivide=universalHomeWRProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphThree.setHeight(universalHomeWRProjMaxDivide); } else { mProjHomeGraphThree.setHeight((int)(universalHomeWRProjMaxDivide/1.5)); }

        } else{	int universalHomeWRProjDensity=(int)((int)homeProjTeamWRPoints*displayDensity*scale);
            int universalHomeWRProjDivide=universalHomeWRProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphThree.setHeight(universalHomeWRProjDivide); } else { mProjHomeGraphThree.setHeight((int)(universalHomeWRProjDivide/1.5)); }
        }

		// TE bar, graph four, which also carries every player whose position is not QB, RB or WR.
		if(homeTeamTEPoints<=1.0) {
            mHomeGraphFour.setHeight(5);
        } else if(homeTeamTEPoints<=30 && maxPointsByPosition>=30){
            int universalHomeTEMaxDensity=(int)((int)homeTeamTEPoints*displayDensity*scaleThirty);
            int universalHomeTEMaxDivide=universalHomeTEMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphFour.setHeight(universalHomeTEMaxDivide); } else { mHomeGraphFour.setHeight((int)(universalHomeTEMaxDivide/1.5)); }

        } else{
            int universalHomeTEDensity=(int)((int)homeTeamTEPoints*displayDensity*scale);
            int universalHomeTEDivide=universalHomeTEDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mHomeGraphFour.setHeight(universalHomeTEDivide); } else { mHomeGraphFour.setHeight((int)(universalHomeTEDivide/1.5)); }
        }

		// A projected total of exactly 1.0 still takes the 5-pixel branch, because the test is
		// less than or equal.
		if(homeProjTeamTEPoints<=1.0) {
            mProjHomeGraphFour.setHeight(5);
        } else if(homeProjTeamTEPoints<=30 && maxProjPointsByPosition>=30){
            int universalHomeTEProjMaxDensity=(int)((int)homeProjTeamTEPoints*displayDensity*scaleThirty);
            int universalHomeTEProjMaxDivide=universalHomeTEProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphFour.setHeight(universalHomeTEProjMaxDivide); } else { mProjHomeGraphFour.setHeight((int)(universalHomeTEProjMaxDivide/1.5)); }

        } else{
            int universalHomeTEProjDensity=(int)((int)homeProjTeamTEPoints*displayDensity*scale);
            int universalHomeTEProjDivide=universalHomeTEProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjHomeGraphFour.setHeight(universalHomeTEProjDivide); } else { mProjHomeGraphFour.setHeight((int)(universalHomeTEProjDivide/1.5)); }
        }

        /****** STATS ******/
		if(homeStatTeamTD<=1.0) {
            // Stat bars divide by the stats maximum, which is in weighted units rather than
            // points, so the 30 threshold compares weighted totals; 5 touchdowns count as 35 and
            // so always take the full scale branch.
            mStatHomeGraphOne.setHeight(5);
        } else if(homeStatTeamTD<=30 && maxPointsByStatType>=30){
            int universalHomeTDMaxDensity=(int)((int)homeStatTeamTD*displayDensity*scaleThirty);
            int universalHomeTDMaxDivide=universalHomeTDMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphOne.setHeight(universalHomeTDMaxDivide); } else { mStatHomeGraphOne.setHeight((int)(universalHomeTDMaxDivide/1.5)); }

        } else{
            int universalHomeTDDensity=(int)((int)homeStatTeamTD*displayDensity*scale);
            int universalHomeTDDivide=universalHomeTDDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphOne.setHeight(universalHomeTDDivide); } else { mStatHomeGraphOne.setHeight((int)(universalHomeTDDivide/1.5)); }
        }

		// Receptions are unweighted, so a single reception stays at the minimal bar, while 2
		// receptions against a maximum of 14 give 2×136 = 272, 272/14 = 19 pixels at density 1.0.
		if(homeStatTeamRec<=1.0) {
            mStatHomeGraphTwo.setHeight(5);
        } else if(homeStatTeamRec<=30 && maxPointsByStatType>=30){
            int universalHomeRecMaxDensity=(int)((int)homeStatTeamRec*displayDensity*scaleThirty);
            int universalHomeRecMaxDivide=universalHomeRecMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphTwo.setHeight(universalHomeRecMaxDivide); } else { mStatHomeGraphTwo.setHeight((int)(universalHomeRecMaxDivide/1.5)); }

        } else{
            int universalHomeRecDensity=(int)((int)homeStatTeamRec*displayDensity*scale);
            int universalHomeRecDivide=universalHomeRecDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphTwo.setHeight(universalHomeRecDivide); } else { mStatHomeGraphTwo.setHeight((int)(universalHomeRecDivide/1.5)); }
        }

		// Rush yards arrive in 5-yard units; 100 rushing yards is 20 units, sized against the
		// stats maximum like any other stat.
		if(homeStatTeamRushYds<=1.0) {
            mStatHomeGraphThree.setHeight(5);
        } else if(homeStatTeamRushYds<=30 && maxPointsByStatType>=30){
            int universalHomeRushYdsMaxDensity=(int)((int)homeStatTeamRushYds*displayDensity*scaleThirty);
            int universalHomeRushYdsMaxDivide=universalHomeRushYdsMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphThree.setHeight(universalHomeRushYdsMaxDivide); } else { mStatHomeGraphThree.setHeight((int)(universalHomeRushYdsMaxDivide/1.5)); }

        } else{
            int universalHomeRushYdsDensity=(int)((int)homeStatTeamRushYds*displayDensity*scale);
            int universalHomeRushYdsDivide=universalHomeRushYdsDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphThree.setHeight(universalHomeRushYdsDivide); } else { mStatHomeGraphThree.setHeight((int)(universalHomeRushYdsDivide/1.5)); }
        }

		// Receiving yards use the same 5-yard units as rushing, so both bars share one scale; 150
		// yards is 30 units and still takes scaleThirty when the maximum is 30 or more.
		if(homeStatTeamRecYds<=1.0) {
            mStatHomeGraphFour.setHeight(5);
        } else if(homeStatTeamRecYds<=30 && maxPointsByStatType>=30){
            int universalHomeRecYdsMaxDensity=(int)((int)homeStatTeamRecYds*displayDensity*scaleThirty);
            int universalHomeRecYdsMaxDivide=universalHomeRecYdsMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphFour.setHeight(universalHomeRecYdsMaxDivide); } else { mStatHomeGraphFour.setHeight((int)(universalHomeRecYdsMaxDivide/1.5)); }

        } else{
            int universalHomeRecYdsDensity=(int)((int)homeStatTeamRecYds*displayDensity*scale);
            int universalHomeRecYdsDivide=universalHomeRecYdsDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphFour.setHeight(universalHomeRecYdsDivide); } else { mStatHomeGraphFour.setHeight((int)(universalHomeRecYdsDivide/1.5)); }
        }

		// Pass yards are in 20-yard units, so 300 passing yards becomes 15 units, the same height
		// a 75-yard rushing total gets.
		if(homeStatTeamPassYds<=1.0) {
            mStatHomeGraphFive.setHeight(5);
        } else if(homeStatTeamPassYds<=30 && maxPointsByStatType>=30){
            int universalHomePassYdsMaxDensity=(int)((int)homeStatTeamPassYds*displayDensity*scaleThirty);
            int universalHomePassYdsMaxDivide=universalHomePassYdsMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphFive.setHeight(universalHomePassYdsMaxDivide); } else { mStatHomeGraphFive.setHeight((int)(universalHomePassYdsMaxDivide/1.5)); }

		} else{
            int universalHomePassYdsDensity=(int)((int)homeStatTeamPassYds*displayDensity*scale);
            int universalHomePassYdsDivide=universalHomePassYdsDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatHomeGraphFive.setHeight(universalHomePassYdsDivide); } else { mStatHomeGraphFive.setHeight((int)(universalHomePassYdsDivide/1.5)); }
        }


		/***** AWAY TEAM: POSITIONS AND PROJECTED *****/
		if(awayTeamQBPoints<=1.0) {
            // Away bars repeat the home formulas against the same shared maxima, so home and away
            // bars on one chart are directly comparable in height.
            mAwayGraphOne.setHeight(5);
        } else if(awayTeamQBPoints<=30 && maxPointsByPosition>=30){
            int universalAwayQBMaxDensity=(int)((int)awayTeamQBPoints*displayDensity*scaleThirty);
            int universalAwayQBMaxDivide=universalAwayQBMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphOne.setHeight(universalAwayQBMaxDivide); } else { mAwayGraphOne.setHeight((int)(universalAwayQBMaxDivide/1.5)); }

        } else{
            int universalAwayQBDensity=(int)((int)awayTeamQBPoints*displayDensity*scale);
            int universalAwayQBDivide=universalAwayQBDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphOne.setHeight(universalAwayQBDivide); } else { mAwayGraphOne.setHeight((int)(universalAwayQBDivide/1.5)); }
        }

		// Projected away QB pairs with projected home graph one and divides by the same projected
		// maximum.
		if(awayProjTeamQBPoints<=1.0) {
            mProjAwayGraphOne.setHeight(5);
        } else if(awayProjTeamQBPoints<=30 && maxProjPointsByPosition>=30){
            int universalAwayQBProjMaxDensity=(int)((int)awayProjTeamQBPoints*displayDensity*scaleThirty);
            int universalAwayQBProjMaxDivide=universalAwayQBProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphOne.setHeight(universalAwayQBProjMaxDivide); } else { mProjAwayGraphOne.setHeight((int)(universalAwayQBProjMaxDivide/1.5)); }

        } else{
            int universalAwayQBProjDensity=(int)((int)awayProjTeamQBPoints*displayDensity*scale);
            int universalAwayQBProjDivide=universalAwayQBProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphOne.setHeight(universalAwayQBProjDivide); } else { mProjAwayGraphOne.setHeight((int)(universalAwayQBProjDivide/1.5)); }
        }

		if(awayTeamRBPoints<=1.0) {
            mAwayGraphTwo.setHeight(5);
        } else if(awayTeamRBPoints<=30 && maxPointsByPosition>=30){
            int universalAwayRBMaxDensity=(int)((int)awayTeamRBPoints*displayDensity*scaleThirty);
            int universalAwayRBMaxDivide=universalAwayRBMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphTwo.setHeight(universalAwayRBMaxDivide); } else { mAwayGraphTwo.setHeight((int)(universalAwayRBMaxDivide/1.5)); }

        } else{
            int universalAwayRBDensity=(int)((int)awayTeamRBPoints*displayDensity*scale);
            int universalAwayRBDivide=universalAwayRBDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphTwo.setHeight(universalAwayRBDivide); } else { mAwayGraphTwo.setHeight((int)(universalAwayRBDivide/1.5)); }
        }

		if(awayProjTeamRBPoints<=1.0) {
            mProjAwayGraphTwo.setHeight(5);
        } else if(awayProjTeamRBPoints<=30 && maxProjPointsByPosition>=30){
            int universalAwayRBProjMaxDensity=(int)((int)awayProjTeamRBPoints*displayDensity*scaleThirty);
            int universalAwayRBProjMaxDivide=universalAwayRBProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphTwo.setHeight(universalAwayRBProjMaxDivide); } else { mProjAwayGraphTwo.setHeight((int)(universalAwayRBProjMaxDivide/1.5)); }

        } else{
            int universalAwayRBProjDensity=(int)((int)awayProjTeamRBPoints*displayDensity*scale);
            int universalAwayRBProjDivide=universalAwayRBProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphTwo.setHeight(universalAwayRBProjDivide); } else { mProjAwayGraphTwo.setHeight((int)(universalAwayRBProjDivide/1.5)); }
        }
		
		// Example at density 3.0, value 45, maximum 45: 45×3×136 = 18360, 18360/45 = 408, and
		// density 2 or more gives 408/1.5 = 272 pixels.
		if(awayTeamWRPoints<=1.0) {
            mAwayGraphThree.setHeight(5);
        } else if(awayTeamWRPoints<=30 && maxPointsByPosition>=30){
            int universalAwayWRMaxDensity=(int)((int)awayTeamWRPoints*displayDensity*scaleThirty);
            int universalAwayWRMaxDivide=universalAwayWRMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphThree.setHeight(universalAwayWRMaxDivide); } else { mAwayGraphThree.setHeight((int)(universalAwayWRMaxDivide/1.5)); }

        } else{
            int universalAwayWRDensity=(int)((int)awayTeamWRPoints*displayDensity*scale);
            int universalAwayWRDivide=universalAwayWRDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphThree.setHeight(universalAwayWRDivide); } else { mAwayGraphThree.setHeight((int)(universalAwayWRDivide/1.5)); }
        }

		if(awayProjTeamWRPoints<=1.0) {
            mProjAwayGraphThree.setHeight(5);
        } else if(awayProjTeamWRPoints<=30 && maxProjPointsByPosition>=30){	int universalAwayWRProjMaxDensity=(int)((int)awayProjTeamWRPoints*displayDensity*scaleThirty);
            int universalAwayWRProjMaxDivide=universalAwayWRProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphThree.setHeight(universalAwayWRProjMaxDivide); } else { mProjAwayGraphThree.setHeight((int)(universalAwayWRProjMaxDivide/1.5)); }

        } else{	int universalAwayWRProjDensity=(int)((int)awayProjTeamWRPoints*displayDensity*scale);
            int universalAwayWRProjDivide=universalAwayWRProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphThree.setHeight(universalAwayWRProjDivide); } else { mProjAwayGraphThree.setHeight((int)(universalAwayWRProjDivide/1.5)); }
        }

		// Like the home side, this bar sums every away player outside QB, RB and WR.
		if(awayTeamTEPoints<=1.0) {
            mAwayGraphFour.setHeight(5);
        } else if(awayTeamTEPoints<=30 && maxPointsByPosition>=30){
            int universalAwayTEMaxDensity=(int)((int)awayTeamTEPoints*displayDensity*scaleThirty);
            int universalAwayTEMaxDivide=universalAwayTEMaxDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphFour.setHeight(universalAwayTEMaxDivide); } else { mAwayGraphFour.setHeight((int)(universalAwayTEMaxDivide/1.5)); }

        } else{
            int universalAwayTEDensity=(int)((int)awayTeamTEPoints*displayDensity*scale);
            int universalAwayTEDivide=universalAwayTEDensity/adjustedMaxPointsByPosition; if(displayDensity<2) { mAwayGraphFour.setHeight(universalAwayTEDivide); } else { mAwayGraphFour.setHeight((int)(universalAwayTEDivide/1.5)); }
        }
		
		if(awayProjTeamTEPoints<=1.0) {
            mProjAwayGraphFour.setHeight(5);
        } else if(awayProjTeamTEPoints<=30 && maxProjPointsByPosition>=30){	int universalAwayTEProjMaxDensity=(int)((int)awayProjTeamTEPoints*displayDensity*scaleThirty);
            int universalAwayTEProjMaxDivide=universalAwayTEProjMaxDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphFour.setHeight(universalAwayTEProjMaxDivide); } else { mProjAwayGraphFour.setHeight((int)(universalAwayTEProjMaxDivide/1.5)); }

        } else{	int universalAwayTEProjDensity=(int)((int)awayProjTeamTEPoints*displayDensity*scale);
            int universalAwayTEProjDivide=universalAwayTEProjDensity/adjustedMaxProjPointsByPosition; if(displayDensity<2) { mProjAwayGraphFour.setHeight(universalAwayTEProjDivide); } else { mProjAwayGraphFour.setHeight((int)(universalAwayTEProjDivide/1.5)); }
        }
		
		/****** STATS *******/
		if(awayStatTeamTD<=1.0) {
            // Away stat bars use the same order as the home stats: touchdowns, receptions, rush
            // yards, receiving yards, pass yards.
            mStatAwayGraphOne.setHeight(5);
        } else if(awayStatTeamTD<=30 && maxPointsByStatType>=30){
            int universalAwayTDMaxDensity=(int)((int)awayStatTeamTD*displayDensity*scaleThirty);
            int universalAwayTDMaxDivide=universalAwayTDMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphOne.setHeight(universalAwayTDMaxDivide); } else { mStatAwayGraphOne.setHeight((int)(universalAwayTDMaxDivide/1.5)); }

        } else{
            int universalAwayTDDensity=(int)((int)awayStatTeamTD*displayDensity*scale);
            int universalAwayTDDivide=universalAwayTDDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphOne.setHeight(universalAwayTDDivide); } else { mStatAwayGraphOne.setHeight((int)(universalAwayTDDivide/1.5)); }
        }

		if(awayStatTeamRec<=1.0) {
            mStatAwayGraphTwo.setHeight(5);
        } else if(awayStatTeamRec<=30 && maxPointsByStatType>=30){
            int universalAwayRecMaxDensity=(int)((int)awayStatTeamRec*displayDensity*scaleThirty);
            int universalAwayRecMaxDivide=universalAwayRecMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphTwo.setHeight(universalAwayRecMaxDivide); } else { mStatAwayGraphTwo.setHeight((int)(universalAwayRecMaxDivide/1.5)); }

        } else{
            int universalAwayRecDensity=(int)((int)awayStatTeamRec*displayDensity*scale);
            int universalAwayRecDivide=universalAwayRecDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphTwo.setHeight(universalAwayRecDivide); } else { mStatAwayGraphTwo.setHeight((int)(universalAwayRecDivide/1.5)); }
        }

		if(awayStatTeamRushYds<=1.0) {
            mStatAwayGraphThree.setHeight(5);
        } else if(awayStatTeamRushYds<=30 && maxPointsByStatType>=30){
            int universalAwayRushMaxDensity=(int)((int)awayStatTeamRushYds*displayDensity*scaleThirty);
            int universalAwayRushMaxDivide=universalAwayRushMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphThree.setHeight(universalAwayRushMaxDivide); } else { mStatAwayGraphThree.setHeight((int)(universalAwayRushMaxDivide/1.5)); }

        } else{
            int universalAwayRushDensity=(int)((int)awayStatTeamRushYds*displayDensity*scale);
            int universalAwayRushDivide=universalAwayRushDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphThree.setHeight(universalAwayRushDivide); } else { mStatAwayGraphThree.setHeight((int)(universalAwayRushDivide/1.5)); }
        }

		if(awayStatTeamRecYds<=1.0) {
            mStatAwayGraphFour.setHeight(5);
        } else if(awayStatTeamRecYds<=30 && maxPointsByStatType>=30){
            int universalAwayRecYdsMaxDensity=(int)((int)awayStatTeamRecYds*displayDensity*scaleThirty);
            int universalAwayRecYdsMaxDivide=universalAwayRecYdsMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphFour.setHeight(universalAwayRecYdsMaxDivide); } else { mStatAwayGraphFour.setHeight((int)(universalAwayRecYdsMaxDivide/1.5)); }

        } else{
            int universalAwayRecYdsDensity=(int)((int)awayStatTeamRecYds*displayDensity*scale);
            int universalAwayRecYdsDivide=universalAwayRecYdsDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphFour.setHeight(universalAwayRecYdsDivide); } else { mStatAwayGraphFour.setHeight((int)(universalAwayRecYdsDivide/1.5)); }
        }

		// An away team with no passing leaves its pass total at 0, which draws the 5-pixel bar.
		if(awayStatTeamPassYds<=1.0) {
            mStatAwayGraphFive.setHeight(5);
        } else if(awayStatTeamPassYds<=30 && maxPointsByStatType>=30){
            int universalAwayPassYdsMaxDensity=(int)((int)awayStatTeamPassYds*displayDensity*scaleThirty);
            int universalAwayPassYdsMaxDivide=universalAwayPassYdsMaxDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphFive.setHeight(universalAwayPassYdsMaxDivide); } else { mStatAwayGraphFive.setHeight((int)(universalAwayPassYdsMaxDivide/1.5)); }

        } else{
            int universalAwayPassYdsDensity=(int)((int)awayStatTeamPassYds*displayDensity*scale);
            int universalAwayPassYdsDivide=universalAwayPassYdsDensity/adjustedMaxPointsByStatType; if(displayDensity<2) { mStatAwayGraphFive.setHeight(universalAwayPassYdsDivide); } else { mStatAwayGraphFive.setHeight((int)(universalAwayPassYdsDivide/1.5)); }
        }

		
		// The returned view already has every label and bar height set; nothing in this class
		// updates it afterwards, so new data needs a new view.
		return rootView;
	}

}
