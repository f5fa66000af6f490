/*
 * Shows one matchup in a league: each side's name, standings, score, avatar and summed weekly
 * projection, plus a sticky-header stats list built by GameStatsAdapter. newInstance puts the
 * league and game ids and both player lists into the arguments, the lists as Serializable.
 * onCreateView loads the league and game by id, finds the home and away teams and fills every view
 * in one pass. Nothing is updated afterward, so the fragment shows the state from when its view
 * was created.
 */
package com.evrabex.fantasyNFL.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.GameStatsAdapter;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class GameStatsFragment extends Fragment {
    private static final String TAG = "GameStatsFragment";

    TextView mHomeTeamLabel, mHomeTeamStandings, mHomeTeamPoints, mHomeTeamProjPoints, mAwayTeamLabel, mAwayTeamStandings, mAwayTeamPoints, mAwayTeamProjPoints;
    ImageView mHomeTeamAvatar, mAwayTeamAvatar;

    private FantasyLeague mLeague;
    private FantasyGame mGame;
    private FantasyTeam mHomeTeam;
    private FantasyTeam mAwayTeam;
    private List<BasePlayer> mHomeTeamPlayers;
    private List<BasePlayer> mAwayTeamPlayers;
    private GameStatsAdapter mGameStatsAdapter;

    private static final String FANTASY_LEAGUE_ID = "fantasy_league_id";
    private static final String GAME_ID = "game_id";
    private static final String HOME_TEAM_PLAYERS = "home_team_players";
    private static final String AWAY_TEAM_PLAYERS = "away_team_players";

    public static GameStatsFragment newInstance(String fantasy_league_id, String game_id, List<BasePlayer> homeTeamPlayers, List<BasePlayer> awayTeamPlayers) {
        GameStatsFragment gameStatsFragment = new GameStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FANTASY_LEAGUE_ID, fantasy_league_id);
        bundle.putString(GAME_ID, game_id);
        // The cast requires the list passed in to implement Serializable, as ArrayList does. Any
        // other list type throws ClassCastException here.
        bundle.putSerializable(HOME_TEAM_PLAYERS, (Serializable)homeTeamPlayers);
        bundle.putSerializable(AWAY_TEAM_PLAYERS, (Serializable)awayTeamPlayers);
        gameStatsFragment.setArguments(bundle);
        return gameStatsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_detail_stats, container, false);

        String mLeagueId = getArguments().getString(FANTASY_LEAGUE_ID);
        // The league, game and teams are read again by id each time the view is created.
        mLeague = FantasyLeague.find(getActivity().getApplicationContext(), mLeagueId);
        mGame = mLeague.findGame(getArguments().getString(GAME_ID));
        mHomeTeam = mLeague.getHomeTeamOfGame(mGame.getId());
        mAwayTeam = mLeague.getAwayTeamOfGame(mGame.getId());
        mHomeTeamPlayers = (List<BasePlayer>) getArguments().getSerializable(HOME_TEAM_PLAYERS);
        mAwayTeamPlayers = (List<BasePlayer>) getArguments().getSerializable(AWAY_TEAM_PLAYERS);

        mHomeTeamAvatar = (ImageView)rootView.findViewById(R.id.homeTeamAvatar);
        mHomeTeamLabel = (TextView)rootView.findViewById(R.id.homeTeamLabel);
        mHomeTeamStandings = (TextView)rootView.findViewById(R.id.homeTeamStandings);
        mHomeTeamPoints = (TextView)rootView.findViewById(R.id.homeTeamPoints);
        mHomeTeamProjPoints = (TextView)rootView.findViewById(R.id.homeTeamProjPoints);

        mAwayTeamAvatar = (ImageView)rootView.findViewById(R.id.awayTeamAvatar);
        mAwayTeamLabel = (TextView)rootView.findViewById(R.id.awayTeamLabel);
        mAwayTeamStandings = (TextView)rootView.findViewById(R.id.awayTeamStandings);
        mAwayTeamPoints = (TextView)rootView.findViewById(R.id.awayTeamPoints);
        mAwayTeamProjPoints = (TextView)rootView.findViewById(R.id.awayTeamProjPoints);

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Sums the weekly projections of the passed players: 12.3 + 8.0 + 4.5 shows as "24.8". An
        // empty list shows "0.0".
        double homeTeamProjPoints = 0;
        for(BasePlayer p : mHomeTeamPlayers){
            homeTeamProjPoints += p.getWeeklyProjection().getPoints();
        }
        mHomeTeamProjPoints.setText(String.valueOf(decimalFormat.format(homeTeamProjPoints)));

        double awayTeamProjPoints = 0;
        for(BasePlayer p : mAwayTeamPlayers){
            awayTeamProjPoints += p.getWeeklyProjection().getPoints();
        }
        mAwayTeamProjPoints.setText(String.valueOf(decimalFormat.format(awayTeamProjPoints)));

        // The drawable is looked up by name as "standings_" plus the award in lower case, using
        // the English locale so the name does not depend on the device locale. getIdentifier
        // returns 0 when no such drawable exists, and setBackgroundResource(0) clears the
        // background.
        int homeTeamAvatarImageId = inflater.getContext().getResources().getIdentifier("standings_" + mHomeTeam.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH),
                "drawable", inflater.getContext().getPackageName());
        mHomeTeamAvatar.setBackgroundResource(homeTeamAvatarImageId);

        int awayTeamAvatarImageId = inflater.getContext().getResources().getIdentifier("standings_" + mAwayTeam.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH),
                "drawable", inflater.getContext().getPackageName());
        mAwayTeamAvatar.setBackgroundResource(awayTeamAvatarImageId);

        mHomeTeamLabel.setText(mHomeTeam.getUser().getName());
        mHomeTeamStandings.setText(mHomeTeam.getStandingsText());
        mHomeTeamPoints.setText(String.valueOf(mGame.getHomeTeamScore()));

        mAwayTeamLabel.setText(mAwayTeam.getUser().getName());
        mAwayTeamStandings.setText(mAwayTeam.getStandingsText());
        mAwayTeamPoints.setText(String.valueOf(mGame.getAwayTeamScore()));

        // Only a final game bolds anyone: the winner's label is bold. A final 98-98 tie bolds both
        // labels, while a 0-0 final or an unfinished game leaves both normal.
        if(mGame.isFinal() && mGame.getHomeTeamScore() > mGame.getAwayTeamScore()){
            mHomeTeamLabel.setTypeface(null, Typeface.BOLD);
            mAwayTeamLabel.setTypeface(null, Typeface.NORMAL);
        } else if (mGame.isFinal() && mGame.getHomeTeamScore() < mGame.getAwayTeamScore()){
            mHomeTeamLabel.setTypeface(null, Typeface.NORMAL);
            mAwayTeamLabel.setTypeface(null, Typeface.BOLD);
        }
        else if (mGame.isFinal() && mGame.getHomeTeamScore() == mGame.getAwayTeamScore() && mGame.getHomeTeamScore() > 0){
            mHomeTeamLabel.setTypeface(null, Typeface.BOLD);
            mAwayTeamLabel.setTypeface(null, Typeface.BOLD);
        } else {
            mHomeTeamLabel.setTypeface(null, Typeface.NORMAL);
            mAwayTeamLabel.setTypeface(null, Typeface.NORMAL);
        }

        StickyListHeadersListView stickyQBList = (StickyListHeadersListView)rootView.findViewById(R.id.gameStatsList);

        // The adapter gets the application context, the ids and the same two lists used for the
        // totals above.
        mGameStatsAdapter = new GameStatsAdapter(getActivity().getApplicationContext(), mLeague.getId(), mGame.getId(), mHomeTeamPlayers, mAwayTeamPlayers);
        stickyQBList.setAdapter(mGameStatsAdapter);

        return rootView;
    }
}
