package co.ixnorio;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.LoginTask;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.SitesTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen covering email/password login, Facebook login and the entry point to the configured
 * signup flow.
 */
public class LoginFragment extends BaseNetworkFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        NetworkOperationListener<String>, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, View.OnClickListener {
    private GoogleApiClient _client;

    // UI references.
    private EditText _emailView;
    private EditText _passwordView;
    private CallbackManager callbackManager;

    /**
     * Keep track of the login task so only one runs at a time.
     */
    private LoginTask _authTask = null;

    @Override
    protected void createMainView(ViewGroup container, LayoutInflater inflater,
                                  Bundle savedInstanceState) {
        // Set up the login form.
        _emailView = (EditText) findViewById(R.id.email);

        _passwordView = (EditText) findViewById(R.id.password);
        _passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    request();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request();
            }
        });

        Button signUpButton = (Button) findViewById(R.id.signUpButton);
        signUpButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        signUpButton.setOnClickListener(this);

        Button mForgotPasswordButton = (Button) findViewById(R.id.forgotPasswordButton);
        mForgotPasswordButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgotPasswordClick();
            }
        });

        _client = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();

        // The base view setup runs only after every field and listener above has been bound.
        super.createMainView(container, inflater, savedInstanceState);

        initFacebookLogin();
    }

    private void onForgotPasswordClick() {
        ResetPasswordFragment frag = new ResetPasswordFragment();
        MainActivity.selectItem(getActivity(), frag, true);
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        loginButton.setReadPermissions("email");
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's login result arrives through this callback, so it must be forwarded for the
        // registered FacebookCallback to fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void request() {
        if (!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            return;
        }

        // A second tap while a login is in flight is ignored instead of starting a parallel task.
        if (_authTask != null) {
            return;
        }

        // Hide the keyboard if it's being shown
        hideKeyboard();

        // Reset errors.
        _emailView.setError(null);
        _passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = _emailView.getText().toString();
        String password = _passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            _emailView.setError(getString(R.string.error_field_required));
            focusView = _emailView;
            cancel = true;
        } else if (!ValidatorUtil.isEmailValid(email)) {
            _emailView.setError(getString(R.string.error_invalid_email));
            focusView = _emailView;
            cancel = true;
        }

        // Check for a non-empty password.
        if (TextUtils.isEmpty(password)) {
            _passwordView.setError(getString(R.string.error_field_required));
            focusView = _passwordView;
            cancel = true;
        } else if (!ValidatorUtil.isPasswordValid(password)) {
            _passwordView.setError(getString(R.string.error_invalid_password));
            focusView = _passwordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            _authTask = new LoginTask(getActivity(), email, password, this);
            _authTask.execute((Void) null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Start the App Indexing view action for this page
        _client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getActivity().getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.start(_client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // End the App Indexing view action for this page
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getActivity().getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.end(_client, viewAction);
        _client.disconnect();
    }

    @Override
    public void onFinished(APIData<String> data) {
        // Ignore the result if the fragment is no longer attached
        FragmentActivity activity = getActivity();
        // The task can finish after the fragment is detached; touching views or resources then
        // would fail, so the result is dropped.
        if(!isAdded() || activity == null) {
            return;
        }

        // Cleared before the result is inspected so a failed attempt still allows a new one.
        _authTask = null;
        showProgress(false);


        String result = data.getResult();
        if (result == null) {
            // Any Facebook session is ended on failure, so the next Facebook attempt starts a new
            // login.
            LoginManager.getInstance().logOut();
            setError(data.getErrorMessage());
            return;
        }

        // Pass the login response to the listener
        if(_onLoginListener != null) {
            _onLoginListener.onLogin(result);
        }
    }

    @Override
    public void onCancelled() {
        _authTask = null;
        showProgress(false);
    }

    @Override
    public int getContentLayout() {
        return R.layout.login_layout;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                this);
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,email,first_name,last_name");
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }

    @Override
    public void onError(FacebookException e) {
        setError(getString(R.string.error_facebook_login));
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        // Get facebook data from login

        String email;
        String id;
        String firstName;
        String lastName;

        // A failed Graph request, for example with no connection, gives no object.
        if (jsonObject == null) {
            LoginManager.getInstance().logOut();
            setError(getString(R.string.error_facebook_login));
            return;
        }

        try {
            // getString throws when a field is missing, for example email when the user declined
            // that permission; the attempt then ends, as a refused login does, with no task.
            email = jsonObject.getString("email");
            id = jsonObject.getString("id");
            firstName = jsonObject.getString("first_name");
            lastName = jsonObject.getString("last_name");
        } catch (JSONException e) {
            LoginManager.getInstance().logOut();
            setError(getString(R.string.error_facebook_email));
            return;
        }

        // Show a progress spinner, and kick off a background task to
        // perform the user login attempt.
        showProgress(true);
        // A Facebook login passes a null password plus the profile names and id to the same task.
        _authTask = new LoginTask(getActivity(), email, null, firstName, lastName, id,
                this);
        // _authTask is assigned without the in-flight check that request() performs.
        _authTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Get the list of sites before we go to the sign up screen
        SitesTask task = new SitesTask(getActivity(), new NetworkOperationListener<Site[]>() {
            @Override
            public void onFinished(APIData<Site[]> data) {
                // The sites can arrive after the user has left this screen; they are then dropped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                String error = data.getErrorMessage();
                if (error != null) {
                    setError(error);
                    return;
                }

                // Shared static list that signup screens read after navigation.
                Site.all = data.getResult();

                BaseNetworkFragment fragment = resolveSignUpFragment();
                // Requires the hosting activity to implement OnLoginListener, otherwise this cast
                // throws.
                fragment.setOnLoginListener((OnLoginListener) getActivity());
                MainActivity.selectItem(getActivity(), fragment, true);
            }

            @Override
            public void onCancelled() { }
        });
        task.execute();
    }

    /**
     * Picks the signup screen from the signup_method string resource; any value other than email,
     * sms or barcode throws.
     */
    private BaseNetworkFragment resolveSignUpFragment() {
        String signupMethod = getResources().getString(R.string.signup_method);
        BaseNetworkFragment fragment;
        if(signupMethod.equals("email")) {
            fragment = new SignUpFragment();
            fragment.setOnLoginListener((OnLoginListener) getActivity());
        } else if (signupMethod.equals("sms")){
            fragment = new SMSActivationFragment();
        } else if(signupMethod.equals("barcode")) {
            fragment = new BarcodeActivationFragment();
        } else {
            throw new UnsupportedOperationException();
        }
        return fragment;
    }
}
