package co.ixnorio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part for the tests: creates Facebook's provider as Android would, runs the
 * network tasks at once, and starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Context context;

    @Before
    public void startHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "co.ixnorio.FacebookInitProvider");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IxnorioApp.deepLink = "";
    }

    protected LauncherActivity start() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** Starts the app with the terms accepted, as on every start after the first. */
    protected LauncherActivity startAccepted() {
        context.getSharedPreferences("GLOBAL_PREFS", Context.MODE_PRIVATE).edit().putBoolean("TERMS_ACCEPTED", true).commit();
        return start();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static Fragment screen(LauncherActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }
}
