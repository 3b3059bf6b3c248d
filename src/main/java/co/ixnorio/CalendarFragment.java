package co.ixnorio;

/**
 * The backend's page of the calendar of bookings.
 */
public class CalendarFragment extends WebViewFragment {
    @Override
    protected String getUrlPath() {
        // Path of the backend page this screen shows.
        return "/calendar";
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.calendar;
    }
}
