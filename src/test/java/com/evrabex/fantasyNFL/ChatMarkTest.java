package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.ChatActivity;
import com.evrabex.fantasyNFL.activities.GameDetailActivity;
import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.InDraftActivity;
import com.evrabex.fantasyNFL.activities.InGameActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.User;
import com.evrabex.fantasyNFL.utils.ChatHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Unread-chat marks (ChatHelper) on Home's league rows and the screens' chat icons. */
@RunWith(RobolectricTestRunner.class)
public class ChatMarkTest {

    @Test
    public void aLeagueMatesChatIsMarkedUntilRead() throws Exception {
        User ann = Fixtures.newUser("Ann Mark"), ben = Fixtures.newUser("Ben Mark");
        FantasyLeague league = Fixtures.filled(Fixtures.privateLeagueOf(ann, ben));

        Fixtures.signIn(ann);
        ChatActivity annChat = ChatTest.openChat(league, InDraftActivity.class);
        ChatTest.send(annChat, "Your pick, Ben");
        Screens.waitFor("Ann's message", () -> ChatTest.rows(annChat).contains("Your pick, Ben"));
        readUp(league);

        Fixtures.signIn(ben);
        ActivityController<HomeActivity> home = Screens.homeController();
        ListView leagues = (ListView) home.get().findViewById(R.id.leagueListView);
        shadowOf(leagues).populateItems();
        Screens.waitFor("the row's mark", () -> unreadMark(leagues) == View.VISIBLE);
        Screens.tapLeague(home.get(), league.getId());
        home.pause().stop();
        InDraftActivity draft = Screens.next(home.get(), InDraftActivity.class);
        Screens.waitFor("the new-chat icon", () -> Screens.menu(draft) != null && chatIcon(draft) == R.drawable.social_chat_new);

        ChatActivity chat = read(draft);
        Screens.waitFor("Ann's message at Ben", () -> ChatTest.rows(chat).contains("Your pick, Ben"));
        ChatTest.send(chat, "Taking the quarterback");
        Screens.waitFor("Ben's reply", () -> ChatTest.rows(chat).contains("Taking the quarterback"));
        back(chat, draft);
        assertFalse(newChats(league));
        assertEquals(R.drawable.social_chat, chatIcon(draft));

        lifecycle(draft).callActivityOnPause(draft);
        lifecycle(draft).callActivityOnStop(draft);
        home.restart().resume();
        shadowOf(leagues).populateItems();
        assertFalse(newChats(league));
        assertEquals(View.GONE, unreadMark(leagues));
    }

    @Test
    public void aNewChatOfTheLeagueMarksItAgainAfterReading() throws Exception {
        Fixtures.newUser("Otto Other");
        ChatTest.chat(Fixtures.privateLeague(), "Only for Otto's league", false);
        Fixtures.newUser("Cara Mark");
        FantasyLeague league = Fixtures.leagueInSeason();

        InGameActivity inGame = ChatTest.openLeague(league, InGameActivity.class);
        assertFalse(newChats(league));
        assertEquals(R.drawable.social_chat, chatIcon(inGame));

        ChatTest.chat(league, "Week 4 is on", false);
        lifecycle(inGame).callActivityOnPause(inGame);
        lifecycle(inGame).callActivityOnResume(inGame);
        Screens.waitFor("the new-chat icon", () -> chatIcon(inGame) == R.drawable.social_chat_new);

        View game = inGame.findViewById(R.id.gameData);
        Screens.waitFor("this week's game", () -> game.hasOnClickListeners());
        game.performClick();
        GameDetailActivity detail = Screens.next(inGame, GameDetailActivity.class);
        Screens.waitFor("the new-chat icon", () -> Screens.menu(detail) != null && chatIcon(detail) == R.drawable.social_chat_new);
        ChatActivity chat = read(detail);
        Screens.waitFor("the chat", () -> ChatTest.rows(chat).contains("Week 4 is on"));
        back(chat, detail);
        assertFalse(newChats(league));
        assertEquals(R.drawable.social_chat, chatIcon(detail));

        ChatTest.chat(league, "Trade talk?", false);
        lifecycle(detail).callActivityOnPause(detail);
        lifecycle(detail).callActivityOnResume(detail);
        Screens.waitFor("the mark again", () -> chatIcon(detail) == R.drawable.social_chat_new);
    }

    /** Opens the chat from the screen's chat icon, the screen going to the background. */
    static ChatActivity read(Activity screen) {
        Screens.clickMenu(screen, R.id.chatMenuItem);
        lifecycle(screen).callActivityOnPause(screen);
        return Screens.next(screen, ChatActivity.class);
    }

    /** Back from the chat to the screen below it. */
    static void back(ChatActivity chat, Activity screen) {
        lifecycle(chat).callActivityOnPause(chat);
        lifecycle(chat).callActivityOnStop(chat);
        lifecycle(chat).callActivityOnDestroy(chat);
        lifecycle(screen).callActivityOnResume(screen);
    }

    /** The Instrumentation that runs the activity's lifecycle, as Android's does on a screen change. */
    static Instrumentation lifecycle(Activity activity) {
        return (Instrumentation) ReflectionHelpers.getField(activity, "mInstrumentation");
    }

    /** What ChatHelper answers for the league now (the screens ask it the same way). */
    static boolean newChats(FantasyLeague league) {
        AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
        ChatHelper.checkForNewChats(Fixtures.app(), league.getId(), found -> answer.set(found));
        Screens.waitFor("ChatHelper's answer", () -> answer.get() != null);
        return answer.get();
    }

    /**
     * Waits until the open chat has logged its read time (the list may show a first message before
     * then), so that switching users doesn't race it.
     */
    static void readUp(FantasyLeague league) {
        Screens.waitFor("the chat read up", () -> !newChats(league));
    }

    static int chatIcon(Activity screen) {
        return shadowOf(Screens.menu(screen).findItem(R.id.chatMenuItem).getIcon()).getCreatedFromResId();
    }

    static int unreadMark(ListView leagues) {
        return leagues.getChildAt(0).findViewById(R.id.unreadChat).getVisibility();
    }
}
