/*
 * Tests LauncherActivity's navigation drawer and its WebView pages, logging a user in through
 * AppHost where a test needs one. Each test picks drawer entries with choose and then reads the
 * WebView's last load with web. It checks the URL built from the domain, the extra headers, the
 * title and the checked item. It also checks how back, logout and a pending deep link act.
 */
package co.ixnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ixnorio.db.SessionPrefs;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Map;

public class PagesTest extends AppHost {
    @Test
    public void drawerEntriesOpenTheirPagesWithNoTokenOverPlainHttp() {
        // logIn leaves a session stored, so this second start opens the card screen directly
        // rather than the login.
        logIn();
        LauncherActivity activity = start();
        assertTrue(screen(activity) instanceof CardFragment);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.fullname)).getText().toString());

        String[][] pages = {{"Card", "/card"}, {"Dashboard", "/dashboard"}, {"Calendar", "/calendar"},
                {"Visits", "/visits"}, {"Privacy policy", "/privacy-policy"}, {"Settings", "/settings"}};
        for (String[] page : pages) {
            choose(activity, page[0]);
            ShadowWebView web = web(activity);
            assertEquals("http://localhost:8089" + page[1] + "?", web.getLastLoadedUrl());
            // Even with a session stored, no ixnorio-token header is expected for these http URLs;
            // compare the https case at the end of the deep-link test.
            assertEquals(Map.of("ixnorio-mobile-app", "android"), web.getLastAdditionalHttpHeaders());
            assertEquals(page[0], activity.getTitle().toString());
            assertEquals(page[0], ((NavigationView) activity.findViewById(R.id.nav_view)).getCheckedItem().getTitle().toString());
            assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        }
        // After all six pages only two back-stack entries are expected, so choosing a page must
        // not push one entry per choice.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void loggedOutCardAndDashboardAreIgnored() {
        // Card and Dashboard need a session; with none, choosing them must leave the login
        // fragment on screen.
        LauncherActivity activity = startAccepted();
        choose(activity, "Card");
        choose(activity, "Dashboard");

        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInThePage() {
        LauncherActivity activity = logIn();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        idle();
        // With the drawer open, the first back only closes it.
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        WebView webView = activity.findViewById(R.id.webview);
        // With two history entries the WebView can go back once; after that it cannot, so the
        // second back finishes the activity.
        shadowOf(webView).pushEntryToHistory("http://localhost:8089/card?");
        shadowOf(webView).pushEntryToHistory("http://localhost:8089/visits/1");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndLocksTheDrawer() {
        LauncherActivity activity = logIn();
        choose(activity, "Log out");

        assertTrue(screen(activity) instanceof LoginFragment);
        assertFalse(SessionPrefs.isLoggedIn(context));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Logout is expected to lock the drawer closed as on the terms screen, and a fresh start
        // shows the login again because no session remains.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(screen(start()) instanceof LoginFragment);
    }

    @Test
    public void deepLinkOpensOnceOnTheNextStartWithTheTokenForTheAppDomainOverHttpsOnly() {
        logIn();
        // The link is set after logIn so the login's own start does not use it; the next start
        // should load it once and then clear it.
        IxnorioApp.deepLink = "https://example.org/offer";
        LauncherActivity activity = start();

        ShadowWebView web = web(activity);
        assertEquals("https://example.org/offer", web.getLastLoadedUrl());
        // An https link on another host gets no token.
        assertEquals(Map.of("ixnorio-mobile-app", "android"), web.getLastAdditionalHttpHeaders());
        assertEquals("", IxnorioApp.deepLink);
        assertTrue(screen(start()) instanceof CardFragment);

        // This link has the same host and port as the app's domain but uses https, so this time
        // the session id that logIn stored is expected in ixnorio-token.
        IxnorioApp.deepLink = "https://localhost:8089/offer";
        String session = new SessionPrefs(context).getSession().getSessionId();
        assertEquals(Map.of("ixnorio-token", session, "ixnorio-mobile-app", "android"), web(start()).getLastAdditionalHttpHeaders());
    }

    /** Opens the drawer and taps the entry with the title, as a user would. */
    private static void choose(LauncherActivity activity, String title) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        ArrayList<View> found = new ArrayList<>();
        // Matching ignores case and accepts a substring; found.get(0) throws if no entry shows the
        // title.
        activity.findViewById(R.id.nav_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }

    private static ShadowWebView web(LauncherActivity activity) {
        // Idles first so that a page load posted by the last action has happened before the shadow
        // is read.
        idle();
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }
}
