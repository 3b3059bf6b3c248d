package co.ixnorio;

/**
 * The backend's page of the form that resets a forgotten password.
 */
public class ResetPasswordFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/reset-password";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.reset_password;
    }
}
