package co.ixnorio;

/**
 * The backend's page of the client's card.
 */
public class CardFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/card";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.card;
    }
}
