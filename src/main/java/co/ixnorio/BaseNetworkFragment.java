package co.ixnorio;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Base screen of the requests to the backend: progress, error and answer views, the keyboard and
 * the no-internet dialog, and the listener that takes a login answer.
 */
public abstract class BaseNetworkFragment extends BaseFragment {
    /**
     * Null when nobody listens, so callers check it before handing over a login answer.
     */
    protected OnLoginListener _onLoginListener;

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        _onLoginListener = onLoginListener;
    }

    protected void showProgress(boolean show) {
        // Every subclass layout needs progress, error and response views for these helpers.
        findViewById(R.id.progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the error, or hides it when it is null. */
    protected void setError(String error) {
        TextView errorView = (TextView) findViewById(R.id.error);
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    protected void setResponse(String response) {
        ((TextView) findViewById(R.id.response)).setText(response);
    }

    protected void hideKeyboard() {
        // getView() must already exist, so call this only while the screen's view is shown.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    protected AlertDialog getNoInternetDialog() {
        // OK only closes the dialog; callers decide when to show it.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.no_internet)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public interface OnLoginListener {
        void onLogin(String response);
    }
}
