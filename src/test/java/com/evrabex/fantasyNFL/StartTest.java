/*
 * Checks a signed-out start. With the stored user cleared, HomeActivity finishes during setup and
 * the next screen, LoginActivity, must show the sign-up form: the "Sign Up" title, the username,
 * email and password fields, and the new-account text. Its drawer must list Sign Up before Sign
 * In.
 */
package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.LoginActivity;
import com.evrabex.fantasyNFL.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void signedOutStartOpensTheSignUpForm() {
        // Clearing the stored user before Home is built is what makes this start signed out.
        User.clear(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home must already be finishing once setup returns; the next started activity is then
        // read as the login screen.
        assertTrue(home.isFinishing());

        LoginActivity login = Screens.next(home, LoginActivity.class);
        // The form is read only after the username field exists.
        Screens.waitFor("the sign-up form", () -> login.findViewById(R.id.username_edit) != null);
        assertEquals("Sign Up", login.getActionBar().getTitle().toString());
        assertTrue(login.findViewById(R.id.username_edit) instanceof EditText);
        assertTrue(login.findViewById(R.id.email_edit) instanceof EditText);
        assertTrue(login.findViewById(R.id.password_edit) instanceof EditText);
        String screen = Screens.screenText(login);
        assertTrue(screen, screen.contains(login.getString(R.string.sign_up_activity_newaccount_text)));

        ListView drawer = (ListView) login.findViewById(R.id.left_drawer);
        assertEquals("Sign Up", drawer.getAdapter().getItem(0));
        assertEquals("Sign In", drawer.getAdapter().getItem(1));
    }
}
