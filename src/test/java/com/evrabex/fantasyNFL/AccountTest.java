package com.evrabex.fantasyNFL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.fantasyNFL.activities.ForgotPasswordActivity;
import com.evrabex.fantasyNFL.activities.HomeActivity;
import com.evrabex.fantasyNFL.activities.LoginActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.User;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign up, sign in, reset password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** The app's start for a signed-out user: Home sends them to the login screen (sign-up form). */
    private static LoginActivity login() {
        Fixtures.signedOut();
        return Screens.next(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class);
    }

    private static LoginActivity signInForm() {
        LoginActivity login = login();
        shadowOf((ListView) login.findViewById(R.id.left_drawer)).performItemClick(1);
        Screens.waitFor("the sign-in form", () -> login.findViewById(R.id.username_edit) == null);
        return login;
    }

    private static void type(LoginActivity login, String name, String email, String password) {
        if (name != null) {
            ((EditText) login.findViewById(R.id.username_edit)).setText(name);
        }
        ((EditText) login.findViewById(R.id.email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
    }

    @Test
    public void signUpSavesTheUserAndItsInstallationAndOpensHome() {
        LoginActivity login = login();
        type(login, "Sam Signup", Fixtures.uniqueEmail("Sam"), Fixtures.PASSWORD);
        Screens.clickButton(login, "Sign Up");
        Screens.waitFor("the sign-up", login::isFinishing);

        HomeActivity home = Screens.next(login, HomeActivity.class);
        assertEquals("Sam Signup", Screens.text(home, R.id.userName));
        String id = User.current(home).getId();
        User.currentUser = null;
        assertEquals(id, User.current(home).getId());   // read back from storage
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        Screens.waitFor("the installation saved", () -> installation.getObjectId() != null);
        assertEquals(id, installation.getString("user_id"));
    }

    @Test
    public void signUpShowsMissingFieldsAndTheServersError() throws Exception {
        String taken = Fixtures.newUser("Taken").getEmail();
        LoginActivity login = login();
        type(login, "", taken, Fixtures.PASSWORD);
        Screens.clickButton(login, "Sign Up");
        assertEquals(login.getString(R.string.login_activity_loginfail_text_missing), Screens.text(login, R.id.message));
        type(login, "Tom", taken, "");
        Screens.clickButton(login, "Sign Up");
        assertEquals(login.getString(R.string.login_activity_loginfail_text_pwmissing), Screens.text(login, R.id.message));

        type(login, "Tom", taken, Fixtures.PASSWORD);
        Screens.clickButton(login, "Sign Up");
        String both = login.getString(R.string.login_activity_loginfail_text_both);
        Screens.waitFor("the failed sign-up", () -> both.equals(Screens.text(login, R.id.message)));
        assertEquals("Email has already been taken.", ShadowToast.getTextOfLatestToast());
        assertNull(User.current(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void recreatedLoginShowsItsFormAgain() {
        Fixtures.signedOut();
        ActivityController<LoginActivity> login = Screens.nextController(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class);
        login.recreate();   // as a rotation does
        Screens.clickButton(login.get(), "Sign Up");
        assertEquals(login.get().getString(R.string.login_activity_loginfail_text_missing), Screens.text(login.get(), R.id.message));
    }

    @Test
    public void signInRejectsAWrongPasswordThenOpensHome() throws Exception {
        User user = Fixtures.newUser("Ivy Signin");
        LoginActivity login = signInForm();
        assertEquals("Sign In", login.getActionBar().getTitle().toString());
        type(login, null, user.getEmail(), "wrong-password");
        Screens.clickButton(login, "Sign In");
        String both = login.getString(R.string.login_activity_loginfail_text_both);
        Screens.waitFor("the failed sign-in", () -> both.equals(Screens.text(login, R.id.message)));
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());

        type(login, null, user.getEmail(), Fixtures.PASSWORD);
        Screens.clickButton(login, "Sign In");
        Screens.waitFor("the sign-in", login::isFinishing);
        HomeActivity home = Screens.next(login, HomeActivity.class);
        assertEquals("Ivy Signin", Screens.text(home, R.id.userName));
        assertEquals(user.getId(), User.current(home).getId());
    }

    @Test
    public void forgotPasswordSendsTheReset() throws Exception {
        String email = Fixtures.newUser("Fay").getEmail();
        LoginActivity login = signInForm();
        Screens.clickButton(login, "Forgot password?");
        ForgotPasswordActivity forgot = Screens.next(login, ForgotPasswordActivity.class);
        TextView message = (TextView) forgot.findViewById(R.id.message);
        forgot.findViewById(R.id.passwordResetButton).performClick();
        assertEquals(forgot.getString(R.string.forgot_password_activity_empty_email_message), message.getText().toString());

        EditText field = (EditText) forgot.findViewById(R.id.email_edit);
        field.setText(email);
        forgot.findViewById(R.id.passwordResetButton).performClick();
        Screens.waitFor("the reset", () -> field.getText().length() == 0);
        assertEquals("Password reset instructions have been sent to " + email + ".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsUserAndLeaguesAndOpensLogin() throws Exception {
        Fixtures.newUser("Otto");
        Fixtures.privateLeague();
        HomeActivity home = Screens.home();
        assertTrue(Screens.clickMenu(home, R.id.signOutMenuItem));

        Screens.next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        User.currentUser = null;
        assertNull(User.current(home));
        assertTrue(FantasyLeague.fantasy_leagues(home).isEmpty());
    }
}
