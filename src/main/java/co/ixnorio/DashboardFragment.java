package co.ixnorio;

/**
 * The backend's page of the client's dashboard.
 */
public class DashboardFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/dashboard";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.dashboard;
    }
}
