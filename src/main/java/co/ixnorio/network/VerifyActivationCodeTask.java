package co.ixnorio.network;

import android.content.Context;

/**
 * Verifies a phone number's activation code at a site; the backend answers as to a login.
 */
public class VerifyActivationCodeTask extends NetworkTask<String> {
    public VerifyActivationCodeTask(Context context, String phoneNumber, String code, int siteId,
                                    NetworkOperationListener<String> listener) {
        // The site id is sent as decimal text; the backend answers as to a login.
        super(context, new RequestData("/api/verify-code", form("phone", phoneNumber, "code", code,
                "site_id", Integer.toString(siteId)), "POST"), listener);
    }
}
