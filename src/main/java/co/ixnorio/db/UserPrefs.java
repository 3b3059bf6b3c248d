package co.ixnorio.db;

import android.content.Context;
import android.content.SharedPreferences;

import co.ixnorio.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved user, kept as the backend described it.
 */
public class UserPrefs {
    private static final String USER = "USER";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
    }

    /** The saved user, or an empty one (client id 0) when nobody has logged in. */
    public static User getUser(Context context) {
        try {
            // "{}" when nothing is stored, which parses to a user with client id 0 and blank
            // fields.
            return new User(new JSONObject(getPrefs(context).getString(USER, "{}")));
        } catch (JSONException e) {
            // Unreadable stored text gives an empty user rather than an error.
            return new User(new JSONObject());
        }
    }

    public static void saveUser(Context context, JSONObject user) {
        // Stored as JSON text, so getUser can rebuild it with the same keys.
        getPrefs(context).edit().putString(USER, user.toString()).commit();
    }
}
