/*
 * Screen that asks for a phone number and requests an activation SMS for it. Users who already
 * hold a code can instead load the site list and go on to code verification. A valid number starts
 * an SMSActivationTask whose result comes back to onFinished. While that task runs, _authTask
 * stays set, so further requests are ignored until onFinished or onCancelled clears it. Each
 * successful send is recorded in SMSActivationPrefs as the last send time and a per-week count.
 */
package co.ixnorio;

import android.graphics.Paint;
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

import co.ixnorio.db.SMSActivationPrefs;
import co.ixnorio.model.Site;
import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.SMSActivationTask;
import co.ixnorio.network.SitesTask;
import co.ixnorio.util.NetworkUtil;
import co.ixnorio.util.ValidatorUtil;

public class SMSActivationFragment extends BaseNetworkFragment implements NetworkOperationListener<String>
{
    private EditText _phoneNumberView;
    private SMSActivationTask _authTask = null;
    private SMSActivationPrefs _prefs;

    public SMSActivationFragment()
    {
    }

    @Override
    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState)
    {
        _phoneNumberView = (EditText)findViewById(R.id.phone_number);
        _phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Fires on the keyboard's activate action or on IME_NULL, which a hardware Enter
                // key sends, so either one submits the same way as the proceed button.
                if (id == R.id.activate || id == EditorInfo.IME_NULL)
                {
                    request();
                    return true;
                }

                return false;
            }
        });

        Button button = (Button)findViewById(R.id.proceed_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                request();
            }
        });

        button = (Button)findViewById(R.id.have_code_button);
        button.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Site.all is filled here before the verification screen opens, and later screens
                // such as sign-up read the list from there.
                SitesTask task = new SitesTask(getActivity(), new NetworkOperationListener<Site[]>()
                {
                    @Override
                    public void onFinished(APIData<Site[]> result)
                    {
                        // The sites can arrive after the user has left this screen; they are then
                        // dropped.
                        if (!isAdded() || getActivity() == null)
                        {
                            return;
                        }

                        String errorMessage = result.getErrorMessage();
                        if (errorMessage != null)
                        {
                            setError(errorMessage);
                            return;
                        }

                        Site.all = result.getResult();
                        VerifyActivationCodeFragment fragment = new VerifyActivationCodeFragment();
                        FragmentActivity activity = getActivity();
                        // The hosting activity must implement OnLoginListener; any other activity
                        // makes this cast throw ClassCastException.
                        fragment.setOnLoginListener((OnLoginListener)activity);
                        MainActivity.selectItem(activity, fragment, true);
                    }

                    @Override
                    public void onCancelled()
                    {

                    }
                });
                task.execute();
            }
        });

        // _prefs has to exist before any task result arrives, because onFinished writes the send
        // counters through it.
        _prefs = new SMSActivationPrefs(getContext());
        super.createMainView(parent, inflater, savedInstanceState);
    }

    private void request()
    {
        if (!NetworkUtil.isConnected(getActivity()))
        {
            getNoInternetDialog().show();
            return;
        }

        // A task already in flight wins, so repeated taps do nothing until it finishes or is
        // cancelled.
        if (_authTask != null)
        {
            return;
        }

        hideKeyboard();
        _phoneNumberView.setError(null);

        String phoneNumber = _phoneNumberView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phoneNumber))
        {
            _phoneNumberView.setError(getString(R.string.error_field_required));
            focusView = _phoneNumberView;
            cancel = true;
        }
        else if (!ValidatorUtil.isPhoneNumberValid(phoneNumber))
        {
            _phoneNumberView.setError(getString(R.string.error_invalid_phone_number));
            focusView = _phoneNumberView;
            cancel = true;
        }

        if (cancel)
        {
            if (focusView != null)
            {
                focusView.requestFocus();
            }
        }
        else
        {
            showProgress(true);
            // The fragment itself is the listener, so the result arrives in onFinished or
            // onCancelled below.
            _authTask = new SMSActivationTask(getActivity(), phoneNumber, this);
            _authTask.execute((Void)null);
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

        // Clearing the field lets request() start another send.
        _authTask = null;
        showProgress(false);

        String response = result.getResult();

        if (response != null)
        {
            long curTime = System.currentTimeMillis();
            // The week window is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int.
            // Example: if the first recorded send was eight days ago, the window has passed. The
            // first-send time moves to now and the count restarts at 0, then is incremented to 1.
            // If it was three days ago, both values are kept and the count just goes up by one.
            boolean needReset = curTime - _prefs.getFirstSentTime() > 1000 * 60 * 60 * 24 * 7;

            if (needReset)
            {
                _prefs.setFirstSentTime(curTime);
                _prefs.setCountPerWeek(0);
            }

            _prefs.setLastSentTime(curTime);
            _prefs.incrementCountPerWeek();
            // Hiding the proceed button keeps the number from being sent again from this screen.
            findViewById(R.id.proceed_button).setVisibility(View.GONE);
            setResponse(response);
            setResponse("OK");
        }
        else
        {
            // A null result means failure, and the task's error message is shown instead.
            setError(result.getErrorMessage());
        }
    }

    @Override
    public void onCancelled()
    {
        _authTask = null;
        showProgress(false);
    }

    @Override
    public int getContentLayout()
    {
        return R.layout.sms_activation_layout;
    }

    @Override
    protected int getToolbarTitle()
    {
        return R.string.app_name;
    }
}
