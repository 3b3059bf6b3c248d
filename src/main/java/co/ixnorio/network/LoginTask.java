package co.ixnorio.network;

import android.content.Context;

/**
 * Logs in with email and password, or, with a null password, with a Facebook profile.
 */
public class LoginTask extends NetworkTask<String> {
    public LoginTask(Context context, String email, String password, NetworkOperationListener<String> listener) {
        // The names and Facebook id are null, so form leaves them out.
        this(context, email, password, null, null, null, listener);
    }

    public LoginTask(Context context, String email, String password, String firstName, String lastName,
                     String facebookId, NetworkOperationListener<String> listener) {
        // form drops null pairs, so a Facebook login sends no password and an email login sends no
        // Facebook fields.
        super(context, new RequestData("/api/login", form("email", email, "password", password,
                "first_name", firstName, "last_name", lastName, "facebook_id", facebookId), "POST"), listener);
    }
}
