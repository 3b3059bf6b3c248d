package co.ixnorio;

/**
 * The backend's page of the client's visits.
 */
public class VisitsFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/visits";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.visits;
    }
}
