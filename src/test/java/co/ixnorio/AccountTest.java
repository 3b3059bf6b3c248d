/*
 * Drives the account screens against the host's backend: email and Facebook login, sign-up, SMS
 * sending and code verification. Each test clicks and types its way through the screens, and uses
 * idle() where a task's answer must arrive before the next check. The assertions cover the screen
 * shown and the texts and errors displayed, and also what the backend recorded (sessions, users,
 * request count, activation codes).
 */
package co.ixnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.ixnorio.db.SessionPrefs;

import com.facebook.FacebookException;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class AccountTest extends AppHost {
    /**
     * A successful login ends on CardFragment with a stored session, and the drawer header shows
     * the saved user's name, email and phone.
     */
    @Test
    public void emailLoginSavesTheAnswerAndOpensTheCard() {
        LauncherActivity activity = logIn();

        assertTrue(screen(activity) instanceof CardFragment);
        assertTrue(SessionPrefs.isLoggedIn(context));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // The full name shown is the first and last name joined by one space.
        assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.fullname)).getText().toString());
        assertEquals("ann@example.com", ((TextView) header.findViewById(R.id.email)).getText().toString());
        assertEquals("+15550100", ((TextView) header.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void loginChecksItsFieldsTheNetworkAndRunsOneAttemptAtATime() {
        // With both fields empty, each shows the required error before any format is checked.
        Fragment login = screen(startAccepted());
        click(login, R.id.sign_in_button);
        assertEquals("This field is required", text(login, R.id.email).toString());
        assertEquals("This field is required", text(login, R.id.password).toString());
        type(login, R.id.email, "ann@");
        // "short" has five characters, one below ValidatorUtil's minimum of six.
        type(login, R.id.password, "short");
        click(login, R.id.sign_in_button);
        assertEquals("This email address is invalid", text(login, R.id.email).toString());
        assertEquals("This password is too short", text(login, R.id.password).toString());

        // With no active network, NetworkUtil.isConnected is false, so valid fields still only
        // open the no-internet dialog and no session is created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "secret1");
        click(login, R.id.sign_in_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.sessions.isEmpty());
    }

    @Test
    public void refusedLoginShowsTheBackendsMessage() {
        Fragment login = screen(startAccepted());
        type(login, R.id.email, "nobody@example.com");
        type(login, R.id.password, "secret1");
        // The second click comes before idle() lets the first answer arrive, so it finds a request
        // in flight and sends nothing; requests stays 1.
        click(login, R.id.sign_in_button);
        click(login, R.id.sign_in_button);
        idle();

        // The refusal's own text is shown, as NetworkTask passes the answer as the message.
        assertEquals("No account has this email", text(login, R.id.error).toString());
        assertEquals(1, backend.requests);
    }

    @Test
    public void facebookProfileLogsInAndAFailedOrIncompleteOneShowsWhy() throws Exception {
        LauncherActivity activity = startAccepted();
        LoginFragment login = (LoginFragment) screen(activity);
        // Neither the null profile nor the one without email reaches the backend; the missing
        // email message is the last one shown.
        login.onCompleted(null, null);
        login.onCompleted(new JSONObject("{\"id\":\"fb1\",\"first_name\":\"Bo\",\"last_name\":\"Ek\"}"), null);
        assertTrue(backend.sessions.isEmpty());
        assertEquals("Facebook did not share your email address", text(login, R.id.error).toString());
        // A Facebook error replaces that message and leaves the email field visible.
        login.onError(new FacebookException("No connection"));
        assertEquals("Facebook login failed", text(login, R.id.error).toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.email).getVisibility());

        // A profile with email logs in and the backend stores its Facebook id with the new user.
        login.onCompleted(new JSONObject("{\"id\":\"fb1\",\"email\":\"bo@example.com\",\"first_name\":\"Bo\",\"last_name\":\"Ek\"}"), null);
        assertTrue(screen(activity) instanceof CardFragment);
        assertEquals("fb1", backend.users.get("bo@example.com").get("facebook_id"));
    }

    @Test
    public void emailSignUpLoadsTheSitesAndLogsTheNewUserIn() {
        LauncherActivity activity = startAccepted();
        click(screen(activity), R.id.signUpButton);
        Fragment signUp = screen(activity);
        fillSignUp(signUp, "cy@example.com");
        ((Spinner) ((BaseFragment) signUp).findViewById(R.id.gender_spinner)).setSelection(1);
        ((Spinner) ((BaseFragment) signUp).findViewById(R.id.site_spinner)).setSelection(2);
        click(signUp, R.id.sign_up_button);

        assertTrue(screen(activity) instanceof CardFragment);
        // Gender position 1 is sent as gender_id "1", and site position 2 as site id 21, the id of
        // the third site listed.
        assertEquals("1", backend.users.get("cy@example.com").get("gender_id"));
        assertEquals("21", backend.users.get("cy@example.com").get("site_id"));
    }

    @Test
    public void signUpRefusesBadFieldsATakenEmailAndShowsAFailedSiteLoad() {
        LauncherActivity activity = startAccepted();
        click(screen(activity), R.id.signUpButton);
        Fragment signUp = screen(activity);
        // Submitting the empty form flags the first name as required.
        click(signUp, R.id.sign_up_button);
        assertEquals("This field is required", text(signUp, R.id.first_name).toString());
        fillSignUp(signUp, "cy@");
        // The confirmation "secret2" now differs from "secret1", and the mismatch is reported on
        // the password field.
        type(signUp, R.id.confirm_password, "secret2");
        click(signUp, R.id.sign_up_button);
        assertEquals("This email address is invalid", text(signUp, R.id.email).toString());
        assertEquals("The passwords differ", text(signUp, R.id.password).toString());

        // Putting the email in the backend first makes an otherwise valid sign-up come back
        // refused with the backend's message.
        backend.users.put("cy@example.com", new HashMap<>());
        fillSignUp(signUp, "cy@example.com");
        click(signUp, R.id.sign_up_button);
        idle();
        assertEquals("This email is already registered", text(signUp, R.id.error).toString());

        // With the backend stopped, the site load fails and NetworkTask's connection error is read
        // from the login screen.
        backend.stop();
        Fragment login = screen(startAccepted());
        click(login, R.id.signUpButton);
        idle();
        assertEquals("The server cannot be reached", text(login, R.id.error).toString());
    }

    @Test
    public void smsActivationSendsACodeThatLogsTheUserIn() {
        LauncherActivity activity = startAccepted();
        SMSActivationFragment sms = new SMSActivationFragment();
        MainActivity.pushFragment(activity, sms);
        idle();
        // "12" has two digits, below the seven isPhoneNumberValid needs.
        type(sms, R.id.phone_number, "12");
        click(sms, R.id.proceed_button);
        assertEquals("This phone number is invalid", text(sms, R.id.phone_number).toString());
        type(sms, R.id.phone_number, "+15550199");
        click(sms, R.id.proceed_button);
        idle();
        // After a successful send the proceed button is hidden, the backend's "OK" is shown and
        // the weekly count stored in SMS_ACTIVATION_PREFS is 1.
        assertEquals(View.GONE, sms.findViewById(R.id.proceed_button).getVisibility());
        assertEquals("OK", text(sms, R.id.response).toString());
        assertEquals(1, context.getSharedPreferences("SMS_ACTIVATION_PREFS", Context.MODE_PRIVATE).getInt("COUNT_PER_WEEK", 0));

        click(sms, R.id.have_code_button);
        Fragment verify = screen(activity);
        type(verify, R.id.phone_number, "+15550199");
        type(verify, R.id.activation_code, "wrong");
        click(verify, R.id.verify_button);
        idle();
        // A wrong code shows the backend's refusal; the code the backend recorded for the number
        // then logs in.
        assertEquals("Wrong activation code", text(verify, R.id.error).toString());
        type(verify, R.id.activation_code, backend.activationCodes.get("+15550199"));
        click(verify, R.id.verify_button);
        assertTrue(screen(activity) instanceof CardFragment);
        assertEquals("+15550199", backend.users.get("+15550199").get("phone"));
    }

    @Test
    public void sitesArrivingAfterTheScreenIsLeftAreDropped() {
        LauncherActivity activity = startAccepted();
        Fragment login = screen(activity);
        click(login, R.id.signUpButton);
        // The sign-up click starts the site load, and the reset screen opens before idle() lets
        // its answer arrive.
        click(login, R.id.forgotPasswordButton);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen(activity) instanceof ResetPasswordFragment);

        SMSActivationFragment sms = new SMSActivationFragment();
        MainActivity.pushFragment(activity, sms);
        // idle() delivers the late sites answer while another screen is on top.
        idle();
        click(sms, R.id.have_code_button);
        activity.onBackPressed();
        // Ending on the reset screen shows the late answer put no screen of its own on the stack.
        assertTrue(screen(activity) instanceof ResetPasswordFragment);
    }

    /**
     * Fills every sign-up text field with valid values except the email, which each caller
     * chooses; the spinners keep their positions.
     */
    private static void fillSignUp(Fragment signUp, String email) {
        type(signUp, R.id.first_name, "Cy");
        type(signUp, R.id.last_name, "Do");
        type(signUp, R.id.email, email);
        type(signUp, R.id.phone_number, "+15550123");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.confirm_password, "secret1");
    }
}
