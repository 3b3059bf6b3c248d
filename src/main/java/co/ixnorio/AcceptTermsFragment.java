/*
 * Inflates the terms layout under the terms toolbar title and passes a press of the accept button
 * to the listener given to setListener.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Terms and conditions screen shown until the user accepts them.
 */
public class AcceptTermsFragment extends BaseFragment {
    private TermsAcceptedListener _listener;

    public void setListener(TermsAcceptedListener listener) {
        _listener = listener;
    }

    @Override
    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState) {
        // The listener is read when the button is pressed, so setListener must be called before
        // then; if it is still null at that moment, the press throws.
        findViewById(R.id.accept_button).setOnClickListener(view -> _listener.onTermsAccepted());
        super.createMainView(parent, inflater, savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.accept_terms_layout;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.terms;
    }

    public interface TermsAcceptedListener {
        void onTermsAccepted();
    }
}
