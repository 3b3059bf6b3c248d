/*
 * Keeps the session id in a private preferences file, with no id meaning logged out. DbHelper
 * stores the id from a login answer, and removeSession deletes it, after which getSession holds a
 * null id and isLoggedIn is false.
 */
package co.ixnorio.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backend session of the logged-in user; none when logged out.
 */
public class SessionPrefs {
    private static final String SESSION_ID = "SESSION_ID";

    private final SharedPreferences _prefs;

    public SessionPrefs(Context context) {
        _prefs = context.getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context) {
        // Reads the stored value through a new instance, so callers need only a Context.
        return new SessionPrefs(context).getSession().getSessionId() != null;
    }

    public Session getSession() {
        // Never null itself; the id inside is null when nothing is stored.
        return new Session(_prefs.getString(SESSION_ID, null));
    }

    public void setSessionId(String sessionId) {
        _prefs.edit().putString(SESSION_ID, sessionId).commit();
    }

    public void removeSession() {
        _prefs.edit().remove(SESSION_ID).commit();
    }

    public static class Session {
        private final String _sessionId;

        Session(String sessionId) {
            _sessionId = sessionId;
        }

        public String getSessionId() {
            return _sessionId;
        }
    }
}
