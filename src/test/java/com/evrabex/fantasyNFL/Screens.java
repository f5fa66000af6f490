/*
 * Test helpers that drive real activities under Robolectric: waiting, following started
 * activities, opening league screens, clicking buttons and menu items, and reading rows and texts.
 * waitFor is the core of these: it idles the main looper repeatedly so that results posted by
 * background work reach the UI, and most other helpers call it after acting. A new screen is
 * obtained by reading the intent the previous one started and building an activity from it, so
 * next must follow the action that started something. Some helpers read private fields or window
 * internals by reflection and so depend on those names in the app.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.model.BasePlayer;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test helper: drives the app's screens as Android would, against the servers run.sh starts. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper, letting the app's background tasks finish, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds. The condition is checked after each idle, so a condition
        // that is already true returns after one idle without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that turns
            // true at the last poll still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleep lets worker threads post results before the next idle.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the activity's AsyncTask fields of these names are cleared, as the activity
     * clears them once their tasks have delivered.
     */
    public static void waitForTasks(Activity activity, String... taskFields) {
        waitFor(String.join(", ", taskFields),
                () -> Arrays.stream(taskFields).allMatch(field -> ReflectionHelpers.getField(activity, field) == null));
    }

    /** Runs the activity's scheduled league refresh once on a worker thread, as its executor does. */
    public static void tick(Activity activity) throws InterruptedException {
        // The executor is read by reflection; null means no refresh was ever scheduled.
        ScheduledThreadPoolExecutor ticks = ReflectionHelpers.getField(activity, "mScheduledExecutorService");
        assertNotNull("no refresh scheduled", ticks);
        // peek takes the queued refresh without removing it from the executor's queue; starting a
        // new thread and joining it waits for that one run.
        Thread worker = new Thread(ticks.getQueue().peek());
        worker.start();
        worker.join();
    }

    /** Opens the activity that {@code from} started last, checking it is the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /**
     * As next, giving the activity's controller (to pause and resume it). Activities started from the
     * application's context (as some adapters start theirs) are seen here too.
     */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        // Idles first, so a start that was posted to the main looper has happened before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // Fails when a different activity was started, naming both classes.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so its views are
        // ready to read.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Home as the launcher opens it for the signed-in user, its first league fetch done. */
    public static ActivityController<HomeActivity> homeController() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home counts as ready only once mGetLeaguesListTask has been cleared.
        waitForTasks(home.get(), "mGetLeaguesListTask");
        return home;
    }

    public static HomeActivity home() {
        return homeController().get();
    }

    /** The position of the row of the league of this id in Home's list. */
    public static int leaguePosition(ListView leagues, String leagueId) {
        for (int i = 0; i < leagues.getAdapter().getCount(); i++) {
            // A linear scan by id; the first matching row wins.
            if (((FantasyLeague) leagues.getAdapter().getItem(i)).getId().equals(leagueId)) {
                return i;
            }
        }
        throw new AssertionError("no row for league " + leagueId);
    }

    /** Taps Home's row of the league of this id. */
    public static void tapLeague(HomeActivity home, String leagueId) {
        ListView leagues = (ListView) home.findViewById(R.id.leagueListView);
        // performItemClick returns true only when the list has an item-click listener.
        assertTrue(shadowOf(leagues).performItemClick(leaguePosition(leagues, leagueId)));
    }

    /** Home -> the league's row -> the screen of its draft status, checked to be this one. */
    public static <T extends Activity> ActivityController<T> openLeague(String leagueId, Class<T> screen) {
        HomeActivity home = home();
        tapLeague(home, leagueId);
        return nextController(home, screen);
    }

    /** The league's screen started with the extra Home's row gives it, without Home. */
    public static <T extends Activity> T leagueScreen(Class<T> screen, String leagueId) {
        // Carries the same FantasyLeagueId extra that Home's row gives, so the screen acts as if
        // it had been tapped from Home.
        Intent intent = new Intent(Fixtures.app(), screen).putExtra("FantasyLeagueId", leagueId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The options menu the window made for the action bar, null until made (read from the window: activities
     * that don't call super.onCreateOptionsMenu leave Robolectric's getOptionsMenu null).
     */
    public static Menu menu(Activity activity) {
        // Asks the window for its options-panel state by reflection and reads that state's menu
        // field.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
    }

    /** Picks an options menu item as the user would: through the window's options panel. */
    public static boolean clickMenu(Activity activity, int itemId) {
        boolean done = activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
        // waitFor with an always-true condition idles the main looper once, running whatever the
        // item's action posted.
        waitFor("the menu item's action", () -> true);
        return done;
    }

    /** Clicks the shown button with this text (android:onClick ones included). */
    public static void clickButton(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches contained text without regard to case, so this keeps only
        // shown Buttons whose text equals this one exactly.
        views.removeIf(view -> !(view instanceof Button) || !view.isShown() || !text.equals(((TextView) view).getText().toString()));
        // Exactly one view must remain, so a missing, hidden or duplicated button fails here.
        assertEquals("views showing " + text, 1, views.size());
        assertTrue(views.get(0).performClick());
        waitFor("the click", () -> true);
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Says yes in the latest dialog. */
    public static void confirmLatestDialog() {
        // The latest dialog must be an AlertDialog that has a positive button.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The laid-out row at this child index (in a sticky list, the row below its section header). */
    public static View row(ListView list, int index) {
        // populateItems lays out the rows so getChildAt can return them.
        shadowOf(list).populateItems();
        return belowHeader(list, list.getChildAt(index));
    }

    /** The laid-out row of the list showing this text (in a sticky list, the row below its section header). */
    public static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = belowHeader(list, list.getChildAt(i));
            // A row matches when one of its shown texts equals this text exactly; the first match
            // is returned.
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View belowHeader(ListView list, View child) {
        if (list instanceof StickyListHeadersListView) {
            ViewGroup container = (ViewGroup) child;
            // A sticky list wraps each row together with its header, and the row is the wrapper's
            // last child.
            return container.getChildAt(container.getChildCount() - 1);
        }
        return child;
    }

    /** The players a list shows. */
    public static List<Player> players(ListView list) {
        List<Player> players = new ArrayList<Player>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            players.add((Player) list.getAdapter().getItem(i));
        }
        return players;
    }

    /** A player's name as the rows show it. */
    public static String playerName(BasePlayer player) {
        // First and last name joined by one space.
        return player.getFirstName() + " " + player.getLastName();
    }

    public static String pageTitles(PagerAdapter pages) {
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i));
        }
        return titles.toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether the view's background is the drawable of this id. */
    public static boolean drawn(View view, int drawableId) {
        // Compares the resource id the background was created from; a background not made from a
        // resource will not match.
        return shadowOf(view.getBackground()).getCreatedFromResId() == drawableId;
    }

    /** The texts of the shown TextViews (buttons and fields included) below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    public static String screenText(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView contributes its hint instead, so empty fields still appear by
            // their prompt; when both are empty, nothing is added.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so texts come out depth-first in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
