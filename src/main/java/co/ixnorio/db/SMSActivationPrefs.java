/*
 * Keeps the SMS send times and a weekly send count in their own private preferences file. Every
 * setter writes with commit, so the value is stored before the call returns.
 */
package co.ixnorio.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When activation codes were sent by SMS, and how many in the current week.
 */
public class SMSActivationPrefs {
    private static final String FIRST_SENT_TIME = "FIRST_SENT_TIME";
    private static final String LAST_SENT_TIME = "LAST_SENT_TIME";
    private static final String COUNT_PER_WEEK = "COUNT_PER_WEEK";

    private final SharedPreferences _prefs;

    public SMSActivationPrefs(Context context) {
        _prefs = context.getSharedPreferences("SMS_ACTIVATION_PREFS", Context.MODE_PRIVATE);
    }

    public long getFirstSentTime() {
        // 0 means no first send time has been stored.
        return _prefs.getLong(FIRST_SENT_TIME, 0);
    }

    public void setFirstSentTime(long time) {
        _prefs.edit().putLong(FIRST_SENT_TIME, time).commit();
    }

    public void setLastSentTime(long time) {
        _prefs.edit().putLong(LAST_SENT_TIME, time).commit();
    }

    public void setCountPerWeek(int count) {
        _prefs.edit().putInt(COUNT_PER_WEEK, count).commit();
    }

    public void incrementCountPerWeek() {
        // An unset count reads as 0, so the first call stores 1 and the next 2; only
        // setCountPerWeek sets it to another value.
        setCountPerWeek(_prefs.getInt(COUNT_PER_WEEK, 0) + 1);
    }
}
