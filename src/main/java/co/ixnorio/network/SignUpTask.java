package co.ixnorio.network;

import android.content.Context;

/**
 * Registers a new account at a site; the backend answers as to a login.
 */
public class SignUpTask extends NetworkTask<String> {
    public SignUpTask(Context context, String email, String password, String confirmPassword, String firstName,
                      String lastName, String genderId, int siteId, String phone,
                      NetworkOperationListener<String> listener) {
        // The site id is sent as decimal text. Null fields are left out of the form.
        super(context, new RequestData("/api/signup", form("email", email, "password", password,
                "confirm_password", confirmPassword, "first_name", firstName, "last_name", lastName,
                "gender_id", genderId, "site_id", Integer.toString(siteId), "phone", phone), "POST"), listener);
    }
}
