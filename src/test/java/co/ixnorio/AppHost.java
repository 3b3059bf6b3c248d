/*
 * Base for the app's Robolectric tests. Before each test it builds the Facebook init provider,
 * resets the static deep link and starts a Backend on the port taken from the domain string, and
 * after each test it stops that server. Subclasses start LauncherActivity through start,
 * startAccepted or logIn. They then drive the current fragment with type, click and text, calling
 * idle or screen to run queued main-looper work before they check anything.
 */
package co.ixnorio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.Backend;

import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part for the tests: creates Facebook's provider as Android would, runs the
 * backend stand-in on the domain's port and the network tasks at once, and starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Context context;
    protected Backend backend;

    @Before
    public void startHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "co.ixnorio.FacebookInitProvider");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // deepLink is static, so a value left by an earlier test would otherwise carry into this
        // one.
        IxnorioApp.deepLink = "";
        // The domain string is read as host:port; for localhost:8089 the port is 8089. A domain
        // with no colon makes the [1] index throw here.
        backend = Backend.start(Integer.parseInt(context.getString(R.string.domain).split(":")[1]));
    }

    @After
    public void stopHost() {
        backend.stop();
    }

    protected LauncherActivity start() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** Starts the app with the terms accepted, as on every start after the first. */
    protected LauncherActivity startAccepted() {
        // commit writes synchronously, so the flag is already stored when the activity reads it
        // during setup.
        context.getSharedPreferences("GLOBAL_PREFS", Context.MODE_PRIVATE).edit().putBoolean("TERMS_ACCEPTED", true).commit();
        return start();
    }

    /** Logs a user of the backend in through the login screen. */
    protected LauncherActivity logIn() {
        // The tests expect client_id 7 for this user, for example in the device ids and
        // notification statuses the Backend records.
        backend.users.put("ann@example.com", new HashMap<>(Map.of("client_id", "7", "email", "ann@example.com",
                "password", "secret1", "first_name", "Ann", "last_name", "Lee", "phone", "+15550100")));
        LauncherActivity activity = startAccepted();
        Fragment login = screen(activity);
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "secret1");
        click(login, R.id.sign_in_button);
        // Runs the login's result on the main looper, so the activity has left the login screen
        // before it is returned.
        idle();
        return activity;
    }

    protected static void type(Fragment screen, int id, String text) {
        ((TextView) ((BaseFragment) screen).findViewById(id)).setText(text);
    }

    protected static void click(Fragment screen, int id) {
        ((BaseFragment) screen).findViewById(id).performClick();
    }

    protected static CharSequence text(Fragment screen, int id) {
        TextView view = (TextView) ((BaseFragment) screen).findViewById(id);
        // Gives a field's error when it has one and its text otherwise, so one call checks both
        // validation messages and content.
        return view.getError() != null ? view.getError() : view.getText();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static Fragment screen(LauncherActivity activity) {
        idle();
        // The current screen is whatever fragment sits in content_view; idling first lets pending
        // fragment transactions commit.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }
}
