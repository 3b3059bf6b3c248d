/*
 * Abstract base activity that hosts one fragment at a time in content_view, with an optional
 * toolbar and navigation drawer, and routes the user by stored state. onCreate builds the layout
 * and calls onLogin(null). That call shows the terms screen until the TERMS_ACCEPTED flag is
 * stored, and after that the initial fragment or the login fragment, depending on the session.
 * Fragment changes go through the static selectItem overloads, which also record the static
 * currentFragment that back presses are passed to. Subclasses can change the layout, the first and
 * login fragments, and the logged-in and logged-out steps.
 */
package co.ixnorio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.ixnorio.db.DbHelper;
import co.ixnorio.db.SessionPrefs;
import co.ixnorio.db.UserPrefs;
import co.ixnorio.model.User;
import co.ixnorio.network.SyncDeviceIdTask;

import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

public abstract class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AcceptTermsFragment.TermsAcceptedListener, BaseNetworkFragment.OnLoginListener {
    /**
     * Static, so it reflects the last fragment passed to selectItem by any activity, or the one
     * shown after a back press; back presses are routed to it.
     */
    private static Fragment currentFragment;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Instance variables
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private SharedPreferences prefs;

    /**
     * Created only when the layout has a drawer; setDrawerState touches it only after the same
     * drawer lookup succeeds.
     */
    private ActionBarDrawerToggle _drawerToggle;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Activity lifecycle methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onLogin runs below, since onLogin reads the TERMS_ACCEPTED flag from
        // it.
        prefs = getSharedPreferences("GLOBAL_PREFS", MODE_PRIVATE);

        createLayout();

        // A null response saves nothing; it only picks the first screen from the stored terms flag
        // and the session.
        onLogin(null);
    }

    protected void createLayout() {
        // The content view comes first because the toolbar, drawer and navigation view are all
        // looked up inside it.
        setContentView(getContentLayoutId());
        Toolbar toolbar = getToolbar();
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

        DrawerLayout drawer = getDrawerLayout();
        // if the layout has no drawer, assume we don't need it
        if(drawer == null) {
            return;
        }

        _drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(_drawerToggle);
        _drawerToggle.syncState();

        getNavigationView().setNavigationItemSelectedListener(this);
        // onLoggedIn reads header 0 for the user's name, email and phone, so this header must be
        // the first one.
        getNavigationView().inflateHeaderView(R.layout.nav_header_main);
    }

    private DrawerLayout getDrawerLayout() {
        return findViewById(R.id.drawer_layout);
    }

    private NavigationView getNavigationView() {
        return findViewById(R.id.nav_view);
    }

    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    protected void setDrawerState(boolean isEnabled) {
        // true unlocks the drawer, shows its indicator and enables the home button; false locks it
        // closed and hides them, as when logged out or on the terms screen.
        int lockMode = isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED :
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        DrawerLayout dl = getDrawerLayout();
        // If the layout doesn't have a drawer at all, return
        if(dl == null) {
            return;
        }

        dl.setDrawerLockMode(lockMode);
        _drawerToggle.setDrawerIndicatorEnabled(isEnabled);
        getSupportActionBar().setHomeButtonEnabled(isEnabled);
        _drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // handleBackPress returns true when the drawer or the current fragment has consumed the
        // press; only otherwise does the activity pop its back stack or finish.
        if(handleBackPress()) {
            return;
        }
        super.onBackPressed();
        // The back stack is popped at once; the fragment shown now takes the next back presses.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    protected boolean handleBackPress() {
        DrawerLayout drawer = getDrawerLayout();
        // An open drawer is closed first, so a back press never reaches the fragment while the
        // drawer is showing.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        // Pass the back press down to the current fragment
        if(currentFragment instanceof BackPressHandler &&
                ((BackPressHandler) currentFragment).onBackPress()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Card and dashboard open only with a session; otherwise the tap does nothing but close
        // the drawer below.
        if (id == R.id.nav_card) {
            if(SessionPrefs.isLoggedIn(this)) {
                selectItem(new CardFragment());
            }
        } else if (id == R.id.dashboard) {
            if(SessionPrefs.isLoggedIn(this)) {
                selectItem(new DashboardFragment());
            }
        } else if (id == R.id.calendar) {
            selectItem(new CalendarFragment());
        } else if (id == R.id.visits) {
            selectItem(new VisitsFragment());
        } else if (id == R.id.privacy_policy) {
            // These are pushed with a back stack entry, so back returns to the previous screen;
            // the other items replace it without one.
            pushFragment(this, new PrivacyPolicyFragment());
        } else if (id == R.id.settings) {
            pushFragment(this, new SettingsFragment());
        } else if(id == R.id.logout) {
            // Remove the session token.
            (new SessionPrefs(this)).removeSession();
            LoginManager.getInstance().logOut();
            // The login fragment gets this activity as its listener, so a later login comes back
            // to onLogin.
            selectItem(getLoginFragment());
            setDrawerState(false);
        }

        // This assumes a drawer exists; it holds here because navigation events come from the
        // drawer's view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    protected void selectItem(Fragment fragment) {
        selectItem(this, fragment, false, null);
    }

    public static void pushFragment(FragmentActivity activity, Fragment fragment) {
        selectItem(activity, fragment, true, null);
    }

    public static void selectItem(final FragmentActivity activity, final Fragment fragment,
                                  boolean addToBackStack) {
        selectItem(activity, fragment, addToBackStack, null);
    }

    /**
     * Arguments are attached before the transaction so the fragment has them when it starts.
     * commit schedules the replace rather than running it at once, while currentFragment changes
     * immediately.
     */
    public static void selectItem(FragmentActivity activity, Fragment fragment,
                                  boolean addToBackStack, Bundle args) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if(args != null) {
            fragment.setArguments(args);
        }

        FragmentTransaction t = fm.beginTransaction();
        t.replace(R.id.content_view, fragment);

        if(addToBackStack) {
            t.addToBackStack(null);
        }

        t.commit();

        // Set the global current fragment.  This is used in dealing with back press
        currentFragment = fragment;
    }

    @Override
    public void onTermsAccepted() {
        setDrawerState(true);

        SharedPreferences.Editor editor = prefs.edit();
        // commit writes the flag synchronously, before the terms screen is popped and onLogin
        // routes on.
        editor.putBoolean("TERMS_ACCEPTED", true);
        editor.commit();
        // The terms fragment was pushed with a back stack entry in onLogin, so popping removes it
        // before onLogin picks the next screen.
        getSupportFragmentManager().popBackStack();

        onLogin(null);
    }

    @Override
    public void onLogin(String response) {
        // If the login data is included with response, write to database
        if(response != null) {
            DbHelper.saveData(this, response);
        }

        // Present the user with the terms and conditions dialog
        boolean termsAccepted = prefs.getBoolean("TERMS_ACCEPTED", false);
        if(!termsAccepted) {
            setDrawerState(false);
            // A recreated activity, as after a rotation, gets its terms screen back from the
            // fragment manager; it only needs the listener again.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_view);
            AcceptTermsFragment f = shown instanceof AcceptTermsFragment ? (AcceptTermsFragment) shown : new AcceptTermsFragment();
            f.setListener(this);
            // Pushing only a newly created fragment avoids stacking a second terms screen over the
            // restored one.
            if(f != shown) {
                pushFragment(this, f);
            }
            return;
        }

        boolean isLoggedIn = SessionPrefs.isLoggedIn(this);
        // Example: with the terms accepted and no stored session, the login fragment is shown and
        // onLoggedOut locks the drawer.
        Fragment frag = isLoggedIn ? getInitialFragment() : getLoginFragment();
        selectItem(frag);

        if(isLoggedIn) {
            onLoggedIn(response);
        } else {
            onLoggedOut();
        }
    }

    protected void onLoggedOut() {
        setDrawerState(false);
    }

    protected void onLoggedIn(String response) {
        setDrawerState(true);

        // Set the user's info in the drawer
        User user = UserPrefs.getUser(this);
        NavigationView nav = getNavigationView();
        if(nav != null) {
            // Header 0 is the nav_header_main view inflated in createLayout.
            View header = nav.getHeaderView(0);
            TextView v = header.findViewById(R.id.fullname);
            v.setText(user.getFullName());
            v = header.findViewById(R.id.email);
            v.setText(user.getEmail());
            v = header.findViewById(R.id.phone);
            v.setText(user.getPhone());
            getNavigationView().setCheckedItem(R.id.nav_card);
        }

        OSDeviceState deviceState = OneSignal.getDeviceState();
        // A null OneSignal user id makes syncDeviceId skip the request, and nothing in this class
        // retries it.
        syncDeviceId(
                Long.toString(user.getClientId()),
                deviceState.getUserId()
        );
    }

    /**
     * Subclasses override this to choose the first screen after login; the default is the card
     * screen.
     */
    protected BaseFragment getInitialFragment() {
        return new CardFragment();
    }

    protected Fragment getLoginFragment() {
        LoginFragment f = new LoginFragment();
        f.setOnLoginListener(this);
        return f;
    }

    private void syncDeviceId(String clientId, String playerId) {
        // Nothing to sync without a push device id
        if(playerId == null) {
            return;
        }

        // The push player id and client id go to the server in a background task; its result is
        // not observed here.
        SyncDeviceIdTask task = new SyncDeviceIdTask(this, playerId, clientId);
        task.execute();
    }

    /**
     * Overriding layouts need content_view; toolbar, drawer_layout and nav_view are optional, as
     * the null checks show.
     */
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }
}
