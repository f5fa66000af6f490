/*
 * Drives a league's chat screen end to end under Robolectric. Users made and signed in through
 * Fixtures reach ChatActivity from the league screen's menu, type and send messages, and read back
 * the texts the list shows. The chat helper writes Chat records straight through Parse, so
 * messages appear that no screen sent. The pull helper fakes a downward drag so an open screen
 * fetches newer chats. The signed-in user lives in statics, so each test starts by making a new
 * user, and signIn switches who is looking at the same league. Each expectation is checked through
 * Screens.waitFor rather than at once, because loads finish asynchronously.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.ChatActivity;
import com.evrabex.fantasyNFL.activities.PreDraftActivity;
import com.evrabex.fantasyNFL.adapters.ChatAdapter;
import com.evrabex.fantasyNFL.model.Chat;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.User;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A league's chat (ChatActivity, ChatAdapter, Parse) and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void leagueMatesWriteToEachOther() throws Exception {
        User ann = Fixtures.newUser("Ann Chat"), ben = Fixtures.newUser("Ben Chat");
        FantasyLeague league = Fixtures.privateLeagueOf(ann, ben);

        // privateLeagueOf leaves the joiner, Ben, signed in, so Ann must be signed in again before
        // her screen opens.
        Fixtures.signIn(ann);
        ChatActivity annChat = openChat(league, PreDraftActivity.class);
        // An empty chat shows a single row holding the no_chats_message text rather than an empty
        // list.
        Screens.waitFor("the empty chat", () -> rows(annChat).contains(annChat.getString(R.string.no_chats_message)));
        send(annChat, "Hi Ben, ready for the draft?");
        Screens.waitFor("Ann's message", () -> rows(annChat).contains("Hi Ben, ready for the draft?"));
        ChatMarkTest.readUp(league);

        Fixtures.signIn(ben);
        PreDraftActivity benScreen = openLeague(league, PreDraftActivity.class);
        // Ben's league screen marks chats he has not read with the social_chat_new icon, and this
        // is checked before he opens the chat.
        Screens.waitFor("the new-chat icon", () -> ChatMarkTest.chatIcon(benScreen) == R.drawable.social_chat_new);
        ChatActivity benChat = ChatMarkTest.read(benScreen);
        Screens.waitFor("Ann's message at Ben", () -> rows(benChat).contains("Hi Ben, ready for the draft?"));
        // Row 0 of a chat is the poster's name, above the message itself.
        assertEquals("Ann Chat", rows(benChat).get(0));
        send(benChat, "Born ready, Ann");
        Screens.waitFor("Ben's message", () -> rows(benChat).contains("Born ready, Ann"));
        // Saved as the commissioner's, so Ann's list shows the commissioner_title text for it
        // instead of the stored user name "Someone".
        chat(league, "Draft opens tonight", true);

        // Ann's chat screen has stayed open since her own message and shows nothing newer until it
        // is pulled.
        pull(annChat);
        // Nine rows are three chats of three text rows each: the name, a second row, then the
        // message, which the index pairs below rely on.
        Screens.waitFor("the newer chats at Ann", () -> rows(annChat).size() == 9);
        List<String> rows = rows(annChat);
        // newest first: the commissioner's row, Ben's, then Ann's own
        assertEquals(Arrays.asList(annChat.getString(R.string.commissioner_title), "Draft opens tonight", "Ben Chat",
                "Born ready, Ann", "Ann Chat", "Hi Ben, ready for the draft?"),
                Arrays.asList(rows.get(0), rows.get(2), rows.get(3), rows.get(5), rows.get(6), rows.get(8)));
    }

    @Test
    public void chatsPageInWithoutGapsOrRepeats() throws Exception {
        // newUser leaves Pat signed in, so the league below is Pat's.
        Fixtures.newUser("Pat Pager");
        FantasyLeague league = Fixtures.privateLeague();
        // Thirty-five chats are more than the first page of 30, so the oldest 5 can only arrive by
        // paging.
        for (int i = 1; i <= 35; i++) {
            chat(league, "message " + i, false);
        }
        ChatActivity chat = openChat(league, PreDraftActivity.class);
        ListView list = (ListView) chat.findViewById(R.id.chatListView);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        Screens.waitFor("the newest page", () -> adapter.getCount() == 30);

        // Only the first of these three trips to the end has older chats left to fetch; the later
        // ones must add nothing, or the counts below would show repeats.
        for (int i = 0; i < 3; i++) {   // the list's end, again and again
            list.setSelection(adapter.getCount() - 1);
            shadowOf(list).populateItems();
            Screens.waitFor("the older page", () -> !adapter.isLoading());
        }
        List<String> shown = new ArrayList<String>();
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((Chat) adapter.getItem(i)).getMessage());
            expected.add("message " + (35 - i));
        }
        assertEquals(35, shown.size());
        assertEquals(expected, shown);

        // Thirty-one newer chats: the first pull adds a page of 30 (35 to 65) and the second adds
        // the last one (65 to 66).
        for (int i = 36; i <= 66; i++) {   // more than a page of newer chats: a pull brings a page, the next the rest
            chat(league, "message " + i, false);
        }
        // The list is put back at its top so that the drag in pull reads as a pull-down.
        list.setSelection(0);
        pull(chat);
        Screens.waitFor("the newer page", () -> adapter.getCount() == 65);
        pull(chat);
        Screens.waitFor("the newest chat", () -> adapter.getCount() == 66);
        for (int i = 0; i < 66; i++) {
            assertEquals("message " + (66 - i), ((Chat) adapter.getItem(i)).getMessage());
        }
    }

    @Test
    public void onlyThisLeaguesChatsAndNoBlankMessages() throws Exception {
        // Otto's league gets a chat so the count below can prove that another league's chats are
        // not shown or counted here.
        Fixtures.newUser("Otto Other");
        chat(Fixtures.privateLeague(), "Not for your league", false);
        Fixtures.newUser("Bea Blank");
        FantasyLeague league = Fixtures.privateLeague();
        ChatActivity chat = openChat(league, PreDraftActivity.class);
        Screens.waitFor("the empty chat", () -> rows(chat).contains(chat.getString(R.string.no_chats_message)));

        // An empty text sent with the button must save nothing.
        send(chat, "");
        EditText field = (EditText) chat.findViewById(R.id.chatEditText);
        // The keyboard's send action on the same empty field must also save nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        field.setText("Sent with the keyboard");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A keyboard send clears the field.
        assertEquals("", field.getText().toString());
        Screens.waitFor("the sent message", () -> rows(chat).contains("Sent with the keyboard"));
        // Three rows are the one chat sent; the no-chats row is gone.
        assertEquals(3, rows(chat).size());
        // One record on the server: neither empty send was saved, and Otto's chat carries another
        // league_id.
        assertEquals(1, ParseQuery.getQuery(Chat.class).whereEqualTo("league_id", league.getId()).count());
    }

    /** Home -> the league's row -> its screen -> the chat menu icon, as a user goes. */
    static <T extends Activity> ChatActivity openChat(FantasyLeague league, Class<T> leagueScreen) {
        T screen = openLeague(league, leagueScreen);
        Screens.clickMenu(screen, R.id.chatMenuItem);
        return Screens.next(screen, ChatActivity.class);
    }

    /** Home -> the league's row -> its screen, once the screen's options menu is made. */
    static <T extends Activity> T openLeague(FantasyLeague league, Class<T> leagueScreen) {
        // Screens.openLeague gives a controller; get() is the screen it drives.
        T screen = Screens.openLeague(league.getId(), leagueScreen).get();
        // The chat item is clicked through this menu, so it must exist before openChat uses it.
        Screens.waitFor("the options menu", () -> Screens.menu(screen) != null);
        return screen;
    }

    /** A chat saved through the Parse SDK as the app's Chat model saves one. */
    static void chat(FantasyLeague league, String message, boolean commissioner) throws Exception {
        // The record is saved with save() before returning, so it is on the server before the
        // test's next step.
        Chat chat = new Chat();
        chat.setLeagueId(league.getId());
        chat.setUserName("Someone");
        // The setter name is spelled as the Chat model spells it.
        chat.setIsCommisioner(commissioner);
        chat.setMessage(message);
        chat.save();
    }

    /** The texts the chat list shows, row by row. */
    static List<String> rows(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chatListView);
        // Robolectric lays out no rows by itself; populateItems makes them from the adapter before
        // their texts are read.
        shadowOf(list).populateItems();
        return Screens.texts(list);
    }

    /**
     * With an empty text the click saves nothing, as onlyThisLeaguesChatsAndNoBlankMessages
     * checks.
     */
    static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.chatEditText)).setText(message);
        chat.findViewById(R.id.chatSendButton).performClick();
    }

    /** A finger pulls the list down from its top, once the list has loaded (a pull while it loads fetches nothing). */
    static void pull(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chatListView);
        Screens.waitFor("the chat at rest", () -> !((ChatAdapter) list.getAdapter()).isLoading());
        // All three events share the down time t. The finger moves from y 10 to y 400, a 390-pixel
        // drag downward in 20 ms, and lifts there.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }
}
