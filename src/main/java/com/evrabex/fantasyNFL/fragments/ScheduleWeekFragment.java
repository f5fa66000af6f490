/*
 * Shows one week of a fantasy league's schedule as a list with one row per game. The week number
 * and league id travel in the fragment arguments. onActivityCreated loads the league and that
 * week's games, then builds an anonymous adapter that reads the shared fields mLeague,
 * mGamesForWeek and mWeek on every call. Regular-season rows show names, award avatars and
 * standings. Playoff rows show rank circles and fall back to the game's own team descriptions when
 * a team is missing. refresh reloads those fields and notifies the adapter, but it does nothing
 * until onActivityCreated has built one.
 */
package com.evrabex.fantasyNFL.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.GameDetailActivity;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;

import java.util.List;
import java.util.Locale;

public class ScheduleWeekFragment extends ListFragment {
    private static final String TAG = "ScheduleWeekFragment";

    /**
     * Stays null when the league returns no game list for the week, and refresh checks it before
     * doing anything.
     */
    private BaseAdapter mGameListAdapter;

    private List<FantasyGame> mGamesForWeek;

    private FantasyLeague mLeague;

    /**
     * Kept so that refresh can query the same week again and so that getView can apply the week-15
     * playoff seeding.
     */
    private int mWeek;

    private static final String FANTASY_LEAGUE_ID = "fantasy_league_id";
    private static final String WEEK = "week";

    /**
     * The week and league id are read back from this arguments bundle in onActivityCreated rather
     * than held in fields here.
     */
    public static ScheduleWeekFragment newInstance(int week, String league_id) {
        ScheduleWeekFragment scheduleWeekFragment = new ScheduleWeekFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(WEEK, week);
        bundle.putString(FANTASY_LEAGUE_ID, league_id);
        scheduleWeekFragment.setArguments(bundle);
        return scheduleWeekFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLeague = FantasyLeague.find(getActivity().getApplicationContext(),getArguments().getString(FANTASY_LEAGUE_ID));
        mWeek = getArguments().getInt(WEEK);

        // Reads the same WEEK argument that was just stored in mWeek, so both always hold the same
        // value.
        mGamesForWeek = mLeague.getGamesForWeek(getArguments().getInt(WEEK));

        // When the list is null, no adapter is set, so the list stays empty and later refresh
        // calls have no effect.
        if (mGamesForWeek != null) {
            mGameListAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // Reads the field on each call, so a list swapped in by refresh is picked up
                    // after notifyDataSetChanged.
                    return mGamesForWeek.size();
                }

                @Override
                public Object getItem(int position) {
                    return mGamesForWeek.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Row ids are just positions, so they do not stay with a game if the list
                    // order changes.
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final FantasyGame game = mGamesForWeek.get(position);

                    // Either team can be null; only the playoff branch and the click wiring below
                    // test for that.
                    FantasyTeam homeTeam = mLeague.getHomeTeamOfGame(game.getId());
                    FantasyTeam awayTeam = mLeague.getAwayTeamOfGame(game.getId());

                    // Every call inflates a fresh row and ignores convertView, because a recycled
                    // row might use the other layout; the holder therefore lives only for this
                    // call and is never stored as a tag.
                    ViewHolder holder = new ViewHolder();

                    LayoutInflater inflater = getLayoutInflater(savedInstanceState);

                    if (!game.isPlayoff()) {  //regular season schedule display
                        convertView = inflater.inflate(R.layout.in_game_schedule_list_row, null);

                        holder.homeTeamAvatar = (ImageView) convertView.findViewById(R.id.homeTeamAvatar);
                        holder.homeTeamLabel = (TextView) convertView.findViewById(R.id.homeTeamLabel);
                        holder.homeTeamStandings = (TextView) convertView.findViewById(R.id.homeTeamStandings);
                        holder.homeTeamPoints = (TextView) convertView.findViewById(R.id.homeTeamPoints);
                        holder.awayTeamAvatar = (ImageView) convertView.findViewById(R.id.awayTeamAvatar);
                        holder.awayTeamLabel = (TextView) convertView.findViewById(R.id.awayTeamLabel);
                        holder.awayTeamStandings = (TextView) convertView.findViewById(R.id.awayTeamStandings);
                        holder.awayTeamPoints = (TextView) convertView.findViewById(R.id.awayTeamPoints);

                        //Setting all text
                        holder.homeTeamLabel.setText(homeTeam.getUser().getName());
                        holder.awayTeamLabel.setText(awayTeam.getUser().getName());

                        // The drawable name is "standings_" plus the lower-cased award, so an
                        // award printing as "GOLD" looks up standings_gold; getIdentifier returns
                        // 0 when no such drawable exists, and resource id 0 clears the background.
                        int homeTeamAvatarImageId = getActivity().getResources().getIdentifier("standings_" + homeTeam.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH), "drawable", getActivity().getPackageName());
                        holder.homeTeamAvatar.setBackgroundResource(homeTeamAvatarImageId);
                        int awayTeamAvatarImageId = getActivity().getResources().getIdentifier("standings_" + awayTeam.getUser().getCurrentAward().toString().toLowerCase(Locale.ENGLISH), "drawable", getActivity().getPackageName());
                        holder.awayTeamAvatar.setBackgroundResource(awayTeamAvatarImageId);

                        holder.homeTeamStandings.setText(homeTeam.getStandingsText());
                        holder.awayTeamStandings.setText(awayTeam.getStandingsText());
                    }
                    else {  //if playoffs, special display
                        convertView = inflater.inflate(R.layout.in_game_schedule_playoff_row, null);

                        // This layout adds rank circles and a game description; homeTeamAvatar is
                        // not looked up here, so it stays null for playoff rows.
                        holder.homeStandingsCircle = (TextView) convertView.findViewById(R.id.homeStandingsCircle);
                        holder.awayStandingsCircle = (TextView) convertView.findViewById(R.id.awayStandingsCircle);
                        holder.homeTeamLabel = (TextView) convertView.findViewById(R.id.homeTeamLabel);
                        holder.homeTeamStandings = (TextView) convertView.findViewById(R.id.homeTeamStandings);
                        holder.homeTeamPoints = (TextView) convertView.findViewById(R.id.homeTeamPoints);
                        holder.awayTeamAvatar = (ImageView) convertView.findViewById(R.id.awayTeamAvatar);
                        holder.awayTeamLabel = (TextView) convertView.findViewById(R.id.awayTeamLabel);
                        holder.awayTeamStandings = (TextView) convertView.findViewById(R.id.awayTeamStandings);
                        holder.awayTeamPoints = (TextView) convertView.findViewById(R.id.awayTeamPoints);
                        holder.gameDesc = (TextView) convertView.findViewById(R.id.gameDesc);

                        //Setting all text
                        if (homeTeam != null) {
                            // A known team shows its rank and user name; an unknown one shows "?"
                            // and the description stored on the game instead.
                            holder.homeStandingsCircle.setText(String.valueOf(homeTeam.getRank()));
                            holder.homeTeamLabel.setText(homeTeam.getUser().getName());
                        } else {
                            holder.homeStandingsCircle.setText("?");
                            holder.homeTeamLabel.setText(game.getHomeTeamDesc());
                        }

                        if (awayTeam != null) {
                            holder.awayStandingsCircle.setText(String.valueOf(awayTeam.getRank()));
                            holder.awayTeamLabel.setText(awayTeam.getUser().getName());
                        } else {
                            holder.awayStandingsCircle.setText("?");
                            holder.awayTeamLabel.setText(game.getAwayTeamDesc());
                        }

                        holder.gameDesc.setText(game.getGameDesc());

                        //Setting fixed playoff seeding for week 15
                        if (mWeek == 15) {
                            if (position == 0) { //First row of playoffs
                                holder.homeStandingsCircle.setText(String.valueOf(position + 1));
                                holder.awayStandingsCircle.setText(String.valueOf(position + 4));
                            } else if (position == 1) { //Second row of playoffs
                                holder.homeStandingsCircle.setText(String.valueOf(position + 1));
                                holder.awayStandingsCircle.setText(String.valueOf(position + 2));
                            } else if (position == 2) { //Third row of playoffs
                                holder.homeStandingsCircle.setText(String.valueOf(position + 3));
                                holder.awayStandingsCircle.setText(String.valueOf(position + 6));
                            } else { //Remaining rows of playoffs
                                holder.homeStandingsCircle.setText(String.valueOf(position + 3));
                                holder.awayStandingsCircle.setText(String.valueOf(position + 4));
                            }

                        }
                    }

                    //setting and/or updating bold bits
                    if (game.isFinal() && game.getHomeTeamScore() > game.getAwayTeamScore()) {
                        //home team wins
                        holder.homeTeamLabel.setTypeface(null, Typeface.BOLD);
                        // Only final games can bold a name, and the higher score wins the bold
                        // label; each branch sets both labels so that their styles always agree
                        // with the same result.
                        holder.awayTeamLabel.setTypeface(null, Typeface.NORMAL);
                    } else if (game.isFinal() && game.getHomeTeamScore() < game.getAwayTeamScore()) {
                        //away team wins
                        holder.homeTeamLabel.setTypeface(null, Typeface.NORMAL);
                        holder.awayTeamLabel.setTypeface(null, Typeface.BOLD);
                    } else if (game.isFinal() && game.getHomeTeamScore() == game.getAwayTeamScore() && game.getHomeTeamScore() > 0) {
                        //tie
                        holder.homeTeamLabel.setTypeface(null, Typeface.BOLD);
                        // Both names are bold for a final tie, but only when the shared score is
                        // above zero.
                        holder.awayTeamLabel.setTypeface(null, Typeface.BOLD);
                    } else {
                        //game not decided
                        holder.homeTeamLabel.setTypeface(null, Typeface.NORMAL);
                        // Games that are not final land here, and so does a final game tied at
                        // 0–0, which fails the score-above-zero test; neither name is bold.
                        holder.awayTeamLabel.setTypeface(null, Typeface.NORMAL);
                    }

                    // Scores are shown whether or not the game is final.
                    holder.homeTeamPoints.setText(String.valueOf(game.getHomeTeamScore()));
                    holder.awayTeamPoints.setText(String.valueOf(game.getAwayTeamScore()));

                    //Handling row clicking
                    if (homeTeam != null && awayTeam != null) {
                        // A listener is set only when both teams resolved, so a playoff row with
                        // an undecided slot gets no listener. The detail screen receives the
                        // league id and the game id.
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), GameDetailActivity.class);
                                intent.putExtra("FantasyLeagueId", mLeague.getId());
                                intent.putExtra("GameId", game.getId());
                                startActivity(intent);
                            }
                        });
                    }

                    return convertView;
                }

                // Each layout fills only part of this holder: regular rows leave the circles and
                // gameDesc null, and playoff rows leave homeTeamAvatar null.
                class ViewHolder {
                    ImageView homeTeamAvatar;
                    TextView homeTeamLabel;
                    TextView homeTeamStandings;
                    TextView homeTeamPoints;

                    ImageView awayTeamAvatar;
                    TextView awayTeamLabel;
                    TextView awayTeamStandings;
                    TextView awayTeamPoints;

                    TextView homeStandingsCircle;
                    TextView awayStandingsCircle;
                    TextView gameDesc;
                }
            };

            setListAdapter(mGameListAdapter);
        }
    }

    /**
     * Re-reads the league by its id and fetches mWeek's games again before notifying. When the
     * fragment has no activity, it skips the reload and only notifies with the old list. It does
     * nothing before an adapter exists.
     */
    public void refresh() {
        if (mGameListAdapter != null) {
            if (mLeague != null && getActivity() != null && getActivity().getApplicationContext() != null) {
                mLeague = FantasyLeague.find(getActivity().getApplicationContext(), mLeague.getId());
                mGamesForWeek = mLeague.getGamesForWeek(mWeek);
            }

            mGameListAdapter.notifyDataSetChanged();
        }
    }
}
