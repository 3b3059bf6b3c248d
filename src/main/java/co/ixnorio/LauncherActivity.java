package co.ixnorio;

/**
 * The launcher activity: MainActivity's screens, opening a pending notification deep link once
 * in place of the card page.
 */
public class LauncherActivity extends MainActivity {
    @Override
    protected BaseFragment getInitialFragment() {
        if (IxnorioApp.deepLink.isEmpty()) {
            return super.getInitialFragment();
        }
        WebViewFragment fragment = new WebViewFragment();
        fragment.setInitialUrl(IxnorioApp.deepLink);
        // Cleared so the link opens only once; later launches fall back to the default screen.
        IxnorioApp.deepLink = "";
        return fragment;
    }
}
