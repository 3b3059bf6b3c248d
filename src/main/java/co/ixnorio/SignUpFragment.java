/*
 * Registration form that collects email, password twice, names, gender, site and phone, checks
 * them locally and submits them in a SignUpTask. The site spinner is filled from Site.all, which
 * must be set before this screen is built. Selected spinner positions are mapped back to ids
 * through _sites and _genderIds. While _authTask is set, further submissions are ignored until
 * onFinished or onCancelled clears it. A successful reply is passed to the inherited login
 * listener.
 */
package co.ixnorio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.SignUpTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

public class SignUpFragment extends BaseNetworkFragment implements NetworkOperationListener<String>, View.OnClickListener
{
    private EditText _emailView;
    private EditText _passwordView;
    private EditText _confirmPassView;
    private EditText _firstNameView;
    private EditText _lastNameView;
    private Spinner _genderSpinner;
    private Spinner _siteSpinner;
    private EditText _phoneView;
    private SignUpTask _authTask = null;

    protected Site[] _sites;
    /**
     * Parallel to the gender_list array shown in the spinner: spinner position i sends
     * _genderIds[i], so both resource arrays need the same order and length.
     */
    private String[] _genderIds;

    public SignUpFragment()
    {
    }

    @Override
    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState)
    {
        // A null Site.all makes _sites.length below throw, so this screen assumes the site list
        // was loaded earlier.
        _sites = Site.all;
        _genderIds = getResources().getStringArray(R.array.gender_id_list);

        _phoneView = (EditText)findViewById(R.id.phone_number);
        _emailView = (EditText)findViewById(R.id.email);
        _passwordView = (EditText)findViewById(R.id.password);
        _confirmPassView = (EditText)findViewById(R.id.confirm_password);
        _genderSpinner = (Spinner)findViewById(R.id.gender_spinner);
        _siteSpinner = (Spinner)findViewById(R.id.site_spinner);
        _firstNameView = (EditText)findViewById(R.id.first_name);
        _lastNameView = (EditText)findViewById(R.id.last_name);

        Button btnSignUp = (Button)findViewById(R.id.sign_up_button);
        btnSignUp.setOnClickListener(this);

        String[] genders = getResources().getStringArray(R.array.gender_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, genders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _genderSpinner.setAdapter(adapter);


        // Titles go into the spinner in array order, so the selected position indexes straight
        // back into _sites to get the id. The genders variable is reused to hold them.
        int count = _sites.length;
        genders = new String[count];
        for (int i = 0; i < count; i++)
        {
            genders[i] = _sites[i].title;
        }

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, genders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _siteSpinner.setAdapter(adapter);
        super.createMainView(parent, inflater, savedInstanceState);

        // Running the checks now marks the empty fields with their required-field errors as soon
        // as the form appears.
        validateFields();
        _emailView.requestFocus();
    }

    /**
     * Marks each failing field with its error and returns the view to focus, or null when every
     * check passes. Each failure overwrites focusView, so the last failing check wins, in this
     * order: email, password, confirmation, first name, last name, then password mismatch.
     * Example: an empty email plus mismatched but well-formed passwords gives focus to the
     * password field. The phone field is not checked.
     */
    private View validateFields()
    {
        String email = _emailView.getText().toString();
        String password = _passwordView.getText().toString();
        String confirmPassword = _confirmPassView.getText().toString();
        String firstName = _firstNameView.getText().toString();
        String lastName = _lastNameView.getText().toString();
        View focusView = null;

        if (TextUtils.isEmpty(email))
        {
            _emailView.setError(getString(R.string.error_field_required));
            focusView = _emailView;
        }
        else if (!ValidatorUtil.isEmailValid(email))
        {
            _emailView.setError(getString(R.string.error_invalid_email));
            focusView = _emailView;
        }

        if (TextUtils.isEmpty(password))
        {
            _passwordView.setError(getString(R.string.error_field_required));
            focusView = _passwordView;
        }
        else if (!ValidatorUtil.isPasswordValid(password))
        {
            _passwordView.setError(getString(R.string.error_invalid_password));
            focusView = _passwordView;
        }

        if (TextUtils.isEmpty(confirmPassword))
        {
            _confirmPassView.setError(getString(R.string.error_field_required));
            focusView = _confirmPassView;
        }
        else if (!ValidatorUtil.isPasswordValid(confirmPassword))
        {
            _confirmPassView.setError(getString(R.string.error_invalid_password));
            focusView = _confirmPassView;
        }
        if (TextUtils.isEmpty(firstName))
        {
            _firstNameView.setError(getString(R.string.error_field_required));
            focusView = _firstNameView;
        }
        if (TextUtils.isEmpty(lastName))
        {
            _lastNameView.setError(getString(R.string.error_field_required));
            focusView = _lastNameView;
        }

        // The mismatch error goes on the password field and replaces any format error set on it
        // above.
        if (!password.equals(confirmPassword))
        {
            _passwordView.setError(getString(R.string.error_different_passwords));
            focusView = _passwordView;
        }

        return focusView;
    }

    private void signup()
    {
        if (!NetworkUtil.isConnected(getActivity()))
        {
            getNoInternetDialog().show();
            return;
        }

        if (_authTask != null)
        {
            return;
        }

        // Old error marks are cleared first so that only the ones validateFields sets on this
        // attempt remain.
        _emailView.setError(null);
        _passwordView.setError(null);
        _confirmPassView.setError(null);
        _firstNameView.setError(null);
        _lastNameView.setError(null);
        setError(null);

        String email = _emailView.getText().toString();
        String password = _passwordView.getText().toString();
        String confirmPassword = _confirmPassView.getText().toString();
        String firstName = _firstNameView.getText().toString();
        String lastName = _lastNameView.getText().toString();
        String phone = _phoneView.getText().toString();

        View focusView = validateFields();
        if (focusView != null)
        {
            focusView.requestFocus();
        }
        else
        {
            hideKeyboard();
            showProgress(true);

                // Spinner positions turn into ids through the parallel arrays, while the phone
                // text is sent as typed.
                _authTask = new SignUpTask(getActivity(), email, password, confirmPassword, firstName, lastName,
                        _genderIds[_genderSpinner.getSelectedItemPosition()],
                        _sites[_siteSpinner.getSelectedItemPosition()].id, phone,
                        this);
                _authTask.execute((Void) null);


        }
    }

    @Override
    public void onFinished(APIData<String> result)
    {
        FragmentActivity activity = getActivity();

        if (!isAdded() || activity == null)
        {
            return;
        }

        _authTask = null;
        showProgress(false);

        String response = result.getResult();
        if (response != null)
        {
            // The response string is handed on as is; with no listener set, a successful sign-up
            // has no further effect here.
            if (_onLoginListener != null)
            {
                _onLoginListener.onLogin(response);
            }
        }
        else
        {
            setError(result.getErrorMessage());
        }
    }
    /**
     * Shows the message with an OK button that closes the dialog and pops the back stack,
     * returning to the previous screen.
     */
    private void ShowPopup(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCancelled()
    {
        _authTask = null;
        showProgress(false);
    }

    @Override
    public void onClick(View view)
    {
        // Only the sign-up button is registered with this listener.
        if (view.getId() == R.id.sign_up_button)
        {
            signup();
        }
    }

    @Override
    public int getContentLayout()
    {
        return R.layout.sign_up_layout;
    }

    @Override
    protected int getToolbarTitle()
    {
        return R.string.register_your_account;
    }


}
