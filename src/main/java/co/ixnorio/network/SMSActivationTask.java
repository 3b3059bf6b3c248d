package co.ixnorio.network;

import android.content.Context;

/**
 * Asks the backend to send an activation code to a phone number by SMS.
 */
public class SMSActivationTask extends NetworkTask<String> {
    public SMSActivationTask(Context context, String phoneNumber, NetworkOperationListener<String> listener) {
        // The phone number is sent as given; callers validate it.
        super(context, new RequestData("/api/sms-activation", form("phone", phoneNumber), "POST"), listener);
    }
}
