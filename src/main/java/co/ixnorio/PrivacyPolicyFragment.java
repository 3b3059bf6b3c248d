package co.ixnorio;

/**
 * The backend's page of the privacy policy.
 */
public class PrivacyPolicyFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/privacy-policy";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.privacy_policy;
    }
}
