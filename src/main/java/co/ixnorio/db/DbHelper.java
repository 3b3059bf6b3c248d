/*
 * Reads the login answer as JSON, saves its session_id through SessionPrefs and then its user
 * object through UserPrefs. An answer that is not JSON, or lacks either field, is only logged; if
 * just the user is missing, the session id is already saved.
 */
package co.ixnorio.db;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the backend's login answer: the session id and the user.
 */
public class DbHelper {
    public static void saveData(Context context, String response) {
        try {
            JSONObject data = new JSONObject(response);
            new SessionPrefs(context).setSessionId(data.getString("session_id"));
            UserPrefs.saveUser(context, data.getJSONObject("user"));
        } catch (JSONException e) {
            Log.e("DbHelper", "Unreadable login answer: " + response, e);
        }
    }
}
