/*
 * Shows a fantasy game's box score: home players first, then away players, each group under a
 * sticky header with its owner's name. The constructor resolves the league, the game and both
 * teams, then concatenates the two player lists into one list that all adapter methods index by
 * position. Each row shows the player's projected and actual points as bars whose widths scale
 * against the largest points value found by getMaxPoints. A player with no stats shows their
 * opponent and local kickoff time instead. Two static, lazily created date formatters parse the
 * server's UTC time and format it for display.
 */
package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.FantasyGame;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.SpecialPlayer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GameStatsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private FantasyLeague mLeague;
    private FantasyGame mGame;
    private FantasyTeam mHomeTeam;
    private FantasyTeam mAwayTeam;

    /**
     * These formatters are static, so one instance of each is created on first use and shared by
     * every adapter.
     */
    private static DateFormat mServerDateFormatter;
    private static DateFormat mGameDateFormatter;

    private List<BasePlayer> mMergedPlayers;
    private List<BasePlayer> mHomeTeamPlayers;
    private List<BasePlayer> mAwayTeamPlayers;
    /**
     * A value of 0 means "not computed yet". getMaxPoints fills this in and keeps it once it is
     * non-zero.
     */
    private double mMaxPoints = 0;

    public GameStatsAdapter(Context context, String league_id, String game_id, List<BasePlayer> homeTeamPlayers, List<BasePlayer> awayTeamPlayers) {
        inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        mGame = mLeague.findGame(game_id);
        mHomeTeam = mLeague.getHomeTeamOfGame(mGame.getId());
        mAwayTeam = mLeague.getAwayTeamOfGame(mGame.getId());

        // merge home players and away players into mergedPlayers
        mHomeTeamPlayers = homeTeamPlayers;
        mAwayTeamPlayers = awayTeamPlayers;
        // Home players are copied first and away players appended, so positions 0 to h-1 are home
        // and the rest are away, where h is the home list size. The home list is kept by
        // reference, and getHeaderId uses its size to find that boundary.
        mMergedPlayers = new ArrayList<BasePlayer>(mHomeTeamPlayers);
        mMergedPlayers.addAll(mAwayTeamPlayers);
    }

    @Override
    public int getCount() {
        return mMergedPlayers.size();
    }

    @Override
    public Object getItem(int i) {
        return mMergedPlayers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Every element is cast to SpecialPlayer, so both input lists must hold SpecialPlayer
        // objects at runtime, or a ClassCastException is thrown here.
        final SpecialPlayer player = (SpecialPlayer) mMergedPlayers.get(position);

        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.game_detail_stats_row, parent, false);
            holder.playerName = (TextView)convertView.findViewById(R.id.playerName);
            holder.positionTeamName = (TextView)convertView.findViewById(R.id.positionTeamName);
            holder.projPointsLabel = (TextView)convertView.findViewById(R.id.projPointsLabel);
            holder.realPointsLabel = (TextView)convertView.findViewById(R.id.realPointsLabel);
            holder.stats = (TextView)convertView.findViewById(R.id.stats);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Without a first name only the last name shows.
        holder.playerName.setText((TextUtils.isEmpty(player.getFirstName()) ? "" : player.getFirstName().charAt(0)+". ")+player.getLastName());
        holder.positionTeamName.setText(player.getPosition() + " - " + player.getTeamName());

        // "0.0" gives exactly one decimal place, so for example 7.46 shows as "7.5".
        DecimalFormat df = new DecimalFormat("0.0");
        if (player.getWeeklyProjection() != null) {
            // The bar width is points divided by the game maximum, times 160 pixels. With a
            // projection of 11 and a maximum of 22, the width is 0.5 * 160 = 80.
            holder.projPointsLabel.setText(String.valueOf(df.format(player.getWeeklyProjection().getPoints())));
            // bar width scaled against the highest points value in the game
            holder.projPointsLabel.setWidth((int) ((player.getWeeklyProjection().getPoints() / getMaxPoints()) * 160));

        } else {
            holder.projPointsLabel.setText("0.0");
            // fixed width for an empty bar
            holder.projPointsLabel.setWidth(33);
        }

        // The actual score counts only when stats exist and their text form is non-empty.
        // Otherwise the row falls back to the schedule.
        if (player.getStats() != null && !TextUtils.isEmpty(player.getStats().toString())) {
            // The actual points are cast to int, so the fraction is dropped: 7.9 shows as "7". The
            // bar width still uses the full value.
            holder.realPointsLabel.setText(String.valueOf((int)player.getStats().getPoints()));
            holder.realPointsLabel.setWidth((int) ((player.getStats().getPoints() / getMaxPoints()) * 160));
            holder.stats.setText(player.getStats().toString());
        } else {
            // no stats yet: show the opponent and kickoff time instead
            String dateString;
            Date date = null;
            if (player.getSchedule() != null){
                dateString = player.getSchedule().get("time");
                try {
                    // The "time" value is parsed as a UTC timestamp. If parsing fails, the stack
                    // trace is printed and date stays null.
                    date = getServerDateFormatter().parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // With no schedule or an unparseable time, the stats text is cleared, so a recycled
            // row shows nothing there.
            if(date != null) {
                // The "vs" value goes on the first line and the kickoff time on the second, in the
                // device's default time zone, as hour:minute with AM/PM followed by abbreviated
                // month and day.
                holder.stats.setText(player.getSchedule().get("vs") + "\n" + getGameDateFormatter().format(date));
            } else {
                holder.stats.setText(null);
            }

            holder.realPointsLabel.setText("0");
            holder.realPointsLabel.setWidth(33);

        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only players with a non-null first name open a player card, while rows without
                // one ignore taps.
                if(player.getFirstName() != null) {
                    // next activity
                    Intent intent = new Intent(view.getContext(), PlayerCardActivity.class);
                    intent.putExtra("Player", player);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
        } else {
            convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
        }

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.game_detail_stats_header, parent, false);
            holder.teamName = (TextView) convertView
                    .findViewById(R.id.teamName);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header view is bound for the first row of its group. Comparing the position with the
        // home list size picks the home or away owner's name.
        if(position < mHomeTeamPlayers.size()) {
            holder.teamName.setText(mHomeTeam.getUser().getName());
        }
        else {
            holder.teamName.setText(mAwayTeam.getUser().getName());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // With 3 home and 2 away players, positions 0 to 2 get id 1 and positions 3 to 4 get id 2,
        // which gives exactly two headers.
        return position < mHomeTeamPlayers.size() ? 1 : 2;
    }

    /**
     * Takes the largest weekly projection and the largest actual score across all players, then
     * returns the bigger of the two, so projected and actual bars share one scale. For example, a
     * top projection of 18 and a top score of 22 gives 22.
     */
    public double getMaxPoints() {
        // The result is cached only when it is non-zero. If every player has zero or missing
        // points, the loop runs again on each call and 0 is returned.
        if(mMaxPoints == 0) {
            double maxProjected = 0;
            double maxPoints = 0;
            for (BasePlayer p : mMergedPlayers) {
                if (p.getWeeklyProjection() != null && p.getWeeklyProjection().getPoints() > maxProjected) {
                    maxProjected = p.getWeeklyProjection().getPoints();
                }
                if (p.getStats() != null && p.getStats().getPoints() > maxPoints) {
                    maxPoints = p.getStats().getPoints();
                }
            }
            if (maxPoints > maxProjected) {
                this.mMaxPoints = maxPoints;
            } else {
                this.mMaxPoints = maxProjected;
            }
        }
        return this.mMaxPoints;
    }

    public static DateFormat getServerDateFormatter() {
        if(mServerDateFormatter == null) {
            // The pattern has a literal 'Z', so the zone is not read from the text. Setting UTC on
            // the next line makes the parsed time UTC.
            mServerDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            mServerDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return mServerDateFormatter;
    }

    public static DateFormat getGameDateFormatter() {
        if(mGameDateFormatter == null) {
            // No time zone is set here, so formatted times use the device's default zone.
            mGameDateFormatter = new SimpleDateFormat("h:mm aa, MMM d", Locale.getDefault());
        }

        return mGameDateFormatter;
    }

    class ViewHolder {
        TextView playerName;
        TextView positionTeamName;
        TextView projPointsLabel;
        TextView realPointsLabel;
        TextView stats;
    }

    class HeaderViewHolder {
        TextView teamName;
    }
}
