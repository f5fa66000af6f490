/*
 * Fills a stats table and a stats list for one player passed in through newInstance. onCreateView
 * binds five header cells and three rows of five cells. The first and last columns are fixed as
 * year and points, and the middle three are kept in arrays by column position. updateStatsLabels
 * then fills those middle columns with the player's top three projected stats. For each stat it
 * reads last season's, this season's and projected values by reflection. The remaining stats go to
 * a list adapter.
 */
package com.evrabex.fantasyNFL.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.adapters.PlayerCardStatsListAdapter;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.Stats;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PlayerCardStatsFragment extends Fragment {
    private static final String TAG = "PlayerCardStatsFragment";
    private static final String PLAYER = "player";

    private TextView mStatsHeader1, mStatsHeader2, mStatsHeader3, mStatsHeader4, mStatsHeader5;
    /**
     * Each array holds the three middle cells of one row, in column order, so index i across all
     * four arrays is one stat column.
     */
    private TextView[] topThreeTextViews, row1TextViews, row2TextViews, row3TextViews;
    private TextView mStatsRow1Column1, mStatsRow1Column2, mStatsRow1Column3, mStatsRow1Column4, mStatsRow1Column5;
    private TextView mStatsRow2Column1, mStatsRow2Column2, mStatsRow2Column3, mStatsRow2Column4, mStatsRow2Column5;
    private TextView mStatsRow3Column1, mStatsRow3Column2, mStatsRow3Column3, mStatsRow3Column4, mStatsRow3Column5;
    private ListView mStatsListView;
    private PlayerCardStatsListAdapter mPlayerCardStatsListAdapter;

    private BasePlayer mPlayer;

    public static PlayerCardStatsFragment newInstance(BasePlayer player) {
        PlayerCardStatsFragment playercardStatsFragment = new PlayerCardStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PLAYER, player);
        playercardStatsFragment.setArguments(bundle);
        return playercardStatsFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_card_stats, container, false);
        mPlayer = (BasePlayer) getArguments().getSerializable(PLAYER);

        // Initialize TextViews for headers
        mStatsHeader1 = (TextView) rootView.findViewById(R.id.header1);
        mStatsHeader2 = (TextView) rootView.findViewById(R.id.header2);
        mStatsHeader3 = (TextView) rootView.findViewById(R.id.header3);
        mStatsHeader4 = (TextView) rootView.findViewById(R.id.header4);
        mStatsHeader5 = (TextView) rootView.findViewById(R.id.header5);

        mStatsHeader1.setText("YEAR");
        mStatsHeader5.setText("POINTS");
        // Only headers 2 to 4 go in this array; headers 1 and 5 keep the fixed labels set just
        // above.
        topThreeTextViews = new TextView[] {mStatsHeader2, mStatsHeader3, mStatsHeader4};

        // Initialize TextView's for first row (stats last season)
        mStatsRow1Column1 = (TextView) rootView.findViewById(R.id.row1column1);
        mStatsRow1Column2 = (TextView) rootView.findViewById(R.id.row1column2);
        mStatsRow1Column3 = (TextView) rootView.findViewById(R.id.row1column3);
        mStatsRow1Column4 = (TextView) rootView.findViewById(R.id.row1column4);
        mStatsRow1Column5 = (TextView) rootView.findViewById(R.id.row1column5);

        mStatsRow1Column1.setText("2013");
        row1TextViews = new TextView[] {mStatsRow1Column2, mStatsRow1Column3, mStatsRow1Column4};

        // Initialize TextView's for second row (stats this season)
        mStatsRow2Column1 = (TextView) rootView.findViewById(R.id.row2column1);
        mStatsRow2Column2 = (TextView) rootView.findViewById(R.id.row2column2);
        mStatsRow2Column3 = (TextView) rootView.findViewById(R.id.row2column3);
        mStatsRow2Column4 = (TextView) rootView.findViewById(R.id.row2column4);
        mStatsRow2Column5 = (TextView) rootView.findViewById(R.id.row2column5);

        mStatsRow2Column1.setText("2014");
        row2TextViews = new TextView[] {mStatsRow2Column2, mStatsRow2Column3, mStatsRow2Column4};

        // Initialize TextView's for third row (Season Projection)
        mStatsRow3Column1 = (TextView) rootView.findViewById(R.id.row3column1);
        mStatsRow3Column2 = (TextView) rootView.findViewById(R.id.row3column2);
        mStatsRow3Column3 = (TextView) rootView.findViewById(R.id.row3column3);
        mStatsRow3Column4 = (TextView) rootView.findViewById(R.id.row3column4);
        mStatsRow3Column5 = (TextView) rootView.findViewById(R.id.row3column5);

        mStatsRow3Column1.setText("Proj 2014");
        row3TextViews = new TextView[] {mStatsRow3Column2, mStatsRow3Column3, mStatsRow3Column4};

        // Must run after every cell and array above is bound, because updateStatsLabels writes
        // through those fields.
        updateStatsLabels();

        mStatsListView = (ListView) rootView.findViewById(R.id.playerCardStatsList);

        // The adapter gets the same player object as the table, so both show the same player's
        // data.
        mPlayerCardStatsListAdapter = new PlayerCardStatsListAdapter(inflater.getContext(), mPlayer);

        mStatsListView.setAdapter(mPlayerCardStatsListAdapter);
        return rootView;
    }

    /**
     * Does nothing unless all three Stats objects are present, leaving the layout's own cell text
     * in place. Stat names come from the projection's getTopThreeStats, in that order. Each name
     * is used both as a header label and as a field name looked up on each Stats object. The list
     * must not be longer than the three cell arrays, since it indexes them by position.
     */
    public void updateStatsLabels() {
        Stats lastSeasonStats = mPlayer.getLastSeasonStats();
        Stats seasonStats = mPlayer.getSeasonStats();
        Stats projections = mPlayer.getSeasonProjection();

        if (lastSeasonStats != null && seasonStats != null && projections != null) {
            // Get top three stats by the season projection
            ArrayList<String> topThree = mPlayer.getSeasonProjection().getTopThreeStats();

            // Decimal Format for season projections
            DecimalFormat df = new DecimalFormat("0.0");

            for (int i=0; i<topThree.size(); i++) {
                // Iterate over each of the top three stats
                String statName = topThree.get(i);
                // A name such as "passing_yards" becomes the header "PASSING YARDS".
                topThreeTextViews[i].setText(statName.replace("_", " ").toUpperCase());
                try {
                    // Use Java reflection to get the appropriate stat
                    Field lastSeasonStatField = lastSeasonStats.getClass().getDeclaredField(statName);
                    // setAccessible lets Field.get read a private field.
                    lastSeasonStatField.setAccessible(true);
                    Field thisSeasonStatField = seasonStats.getClass().getDeclaredField(statName);
                    thisSeasonStatField.setAccessible(true);
                    Field seasonProjectionStatField = projections.getClass().getDeclaredField(statName);
                    seasonProjectionStatField.setAccessible(true);

                    // Past and current values are cast to Double and truncated, so 12.7 shows as
                    // "12". Only the projection keeps a decimal.
                    row1TextViews[i].setText(String.valueOf(((Double) lastSeasonStatField.get(lastSeasonStats)).intValue()));
                    row2TextViews[i].setText(String.valueOf(((Double) thisSeasonStatField.get(seasonStats)).intValue()));
                    // The "0.0" pattern keeps one decimal place, so 12.34 shows as "12.3".
                    row3TextViews[i].setText(String.valueOf(df.format(seasonProjectionStatField.get(projections))));
                } catch (IllegalAccessException e) {
                    // A failed lookup or read is only logged; the loop moves on to the next stat,
                    // leaving this column's cells as they were.
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            // Points follow the same rule as the columns: past and current are truncated to whole
            // numbers, and the projection keeps one decimal.
            mStatsRow1Column5.setText(String.valueOf((int) lastSeasonStats.getPoints()));
            mStatsRow2Column5.setText(String.valueOf((int) seasonStats.getPoints()));
            mStatsRow3Column5.setText(String.valueOf(df.format(projections.getPoints())));

        }
    }
}
