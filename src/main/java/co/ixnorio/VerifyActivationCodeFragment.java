/*
 * Shows a form for phone number and activation code with a site picker filled from Site.all,
 * checks the fields and starts a VerifyActivationCodeTask. The task reports back through
 * onFinished: a failure shows its message, and a success goes to the login listener. _authTask
 * marks a request in flight, so request() starts only one at a time until the task finishes or is
 * cancelled.
 */
package co.ixnorio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.VerifyActivationCodeTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

/**
 * Verifies the activation code sent by SMS at a site of Site.all; a verified code logs the user in.
 */
public class VerifyActivationCodeFragment extends BaseNetworkFragment implements NetworkOperationListener<String> {
    private EditText _phoneNumberView;
    private EditText _codeView;
    private Spinner _siteSpinner;
    /**
     * Non-null while a verification request runs; request() ignores clicks until onFinished or
     * onCancelled clears it.
     */
    private VerifyActivationCodeTask _authTask = null;

    @Override
    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState) {
        _phoneNumberView = (EditText) findViewById(R.id.phone_number);
        _codeView = (EditText) findViewById(R.id.activation_code);
        _siteSpinner = (Spinner) findViewById(R.id.site_spinner);

        // Spinner positions match Site.all indexes, so the selected position later picks the site
        // id; Site.all must already hold the sites when this screen is built.
        String[] titles = new String[Site.all.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = Site.all[i].title;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _siteSpinner.setAdapter(adapter);

        findViewById(R.id.verify_button).setOnClickListener(view -> request());
        super.createMainView(parent, inflater, savedInstanceState);
    }

    private void request() {
        // The connection check comes before the in-flight check, so with no network the dialog
        // shows even while a request runs.
        if (!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            return;
        }

        if (_authTask != null) {
            return;
        }

        hideKeyboard();
        // Clears the marks of the previous attempt so only this attempt's problems show.
        _phoneNumberView.setError(null);
        _codeView.setError(null);

        String phoneNumber = _phoneNumberView.getText().toString();
        String code = _codeView.getText().toString();
        View focusView = null;

        // Both fields are checked before any focus moves; when both fail, focus ends on the code
        // field because it is checked last.
        if (TextUtils.isEmpty(phoneNumber)) {
            _phoneNumberView.setError(getString(R.string.error_field_required));
            focusView = _phoneNumberView;
        } else if (!ValidatorUtil.isPhoneNumberValid(phoneNumber)) {
            _phoneNumberView.setError(getString(R.string.error_invalid_phone_number));
            focusView = _phoneNumberView;
        }

        if (TextUtils.isEmpty(code)) {
            _codeView.setError(getString(R.string.error_field_required));
            focusView = _codeView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            // The spinner position indexes Site.all directly; with position 2 selected,
            // Site.all[2].id is sent.
            _authTask = new VerifyActivationCodeTask(getActivity(), phoneNumber, code,
                    Site.all[_siteSpinner.getSelectedItemPosition()].id, this);
            _authTask.execute((Void) null);
        }
    }

    @Override
    public void onFinished(APIData<String> result) {
        // The answer can arrive after the screen was removed, when its views are gone; it is then
        // dropped before _authTask is cleared.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        _authTask = null;
        showProgress(false);

        String response = result.getResult();
        // A null result means the request failed; the message is then the backend's answer text or
        // NetworkTask's connection error.
        if (response == null) {
            setError(result.getErrorMessage());
        } else if (_onLoginListener != null) {
            _onLoginListener.onLogin(response);
        }
    }

    @Override
    public void onCancelled() {
        // Without clearing it, every later verify click would be ignored.
        _authTask = null;
        showProgress(false);
    }

    @Override
    public int getContentLayout() {
        return R.layout.verify_activation_code_layout;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.verify_code;
    }
}
