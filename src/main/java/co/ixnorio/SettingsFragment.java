package co.ixnorio;

/**
 * The backend's page of the account settings.
 */
public class SettingsFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/settings";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.settings;
    }
}
