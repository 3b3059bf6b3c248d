/*
 * Tests the first screens LauncherActivity shows with no one logged in: the terms screen with the
 * drawer locked and acceptance of the terms across a rotation. It also checks two fragments pushed
 * directly through MainActivity.pushFragment. No test here logs in.
 */
package co.ixnorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppHost {
    @Test
    public void firstStartShowsTheTermsWithTheDrawerLocked() {
        LauncherActivity activity = start();

        assertTrue(screen(activity) instanceof AcceptTermsFragment);
        assertEquals("Terms and conditions", activity.getTitle().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Locked closed means the drawer cannot be swiped open on the terms screen.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(drawer.findViewById(R.id.nav_view)));
    }

    @Test
    public void acceptedTermsAreStoredAndLeadToTheLoginAfterARotation() {
        // recreate destroys and rebuilds the activity as a rotation would, so the accept button is
        // tapped on the restored terms screen.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().recreate().get();
        screen(activity).getView().findViewById(R.id.accept_button).performClick();

        assertTrue(context.getSharedPreferences("GLOBAL_PREFS", Context.MODE_PRIVATE).getBoolean("TERMS_ACCEPTED", false));
        LoginFragment login = (LoginFragment) screen(activity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.email).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
        // The login is expected to replace the terms with no back-stack entry, so back cannot
        // return to the terms.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // A fresh start reads the stored flag and goes straight to the login.
        assertTrue(screen(start()) instanceof LoginFragment);
    }

    @Test
    public void barcodeScreenShowsItsLayoutAndTitle() {
        LauncherActivity activity = startAccepted();
        MainActivity.pushFragment(activity, new BarcodeActivationFragment());

        BarcodeActivationFragment barcode = (BarcodeActivationFragment) screen(activity);
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.response).getVisibility());
        // The barcode screen is expected to leave the app name as the title.
        assertEquals("Ixnorio", activity.getTitle().toString());
    }

    @Test
    public void sitePickerGivesEachButtonsSiteId() {
        LauncherActivity activity = startAccepted();
        SitePickerFragment picker = new SitePickerFragment();
        List<Integer> picked = new ArrayList<>();
        // picked::add records each site id the listener receives, in click order.
        picker.setSiteSelectedListener(picked::add);
        MainActivity.pushFragment(activity, picker);
        idle();

        for (int id : new int[] {R.id.firstSite, R.id.secondSite, R.id.thirdSite, R.id.fourthSite, R.id.fifthSite}) {
            picker.findViewById(id).performClick();
        }
        // The five buttons should give 1, 17, 21, 23 and 25, the same ids as the Backend's sites
        // map.
        assertArrayEquals(new Integer[] {1, 17, 21, 23, 25}, picked.toArray());
    }
}
