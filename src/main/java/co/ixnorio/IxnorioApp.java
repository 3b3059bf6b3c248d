/*
 * Sets up OneSignal push notifications when the process starts and reports each notification's
 * status back to the server. Both registered handlers pass the notification's additional data to
 * updateNotificationStatus. That method builds an UpdateNotificationStatusTask from the message
 * id, the stored user's client id and the OneSignal device user id. The opened handler also copies
 * the notification's deep link into the static deepLink field, where other code can read it.
 */
package co.ixnorio;

import android.app.Application;
import android.util.Log;

import co.ixnorio.db.UserPrefs;
import co.ixnorio.network.UpdateNotificationStatusTask;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class IxnorioApp extends Application {

    /**
     * Shared across the process; it starts empty and is replaced each time an opened notification
     * carries additional data.
     */
    public static String deepLink = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // initialise OneSignal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getResources().getString(R.string.one_signal_app_id));
        OneSignal.promptForPushNotifications();

        /*
            Controls how OneSignal behaves when a notifications is opened by the end-user
            Called when a notification is opened
         */
        OneSignal.setNotificationOpenedHandler(result -> {

            JSONObject additionalData = result.getNotification().getAdditionalData();
            String actionType = result.getAction().getType().toString();
            if (additionalData != null) {
                // optString returns an empty string when deep_link is absent, so such a
                // notification clears an earlier link.
                deepLink = additionalData.optString("deep_link");
            }
            Log.i("OneSignalNotificationRecieved in IxnorioApp", "Type: " + actionType + "; Data: " + additionalData);

            // mark notifications as delivered or seen
            if (actionType == "ActionTaken" || actionType == "Opened") {
                updateNotificationStatus("seen", additionalData);
            } else {
                updateNotificationStatus("delivered", additionalData);
            }
        });

        OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> {
            OSNotification notification = notificationReceivedEvent.getNotification();
            JSONObject additionalData = notification.getAdditionalData();

            updateNotificationStatus("delivered", additionalData);

            // Passing the notification to complete lets OneSignal go on and display it while the
            // app is in the foreground.
            notificationReceivedEvent.complete(notification);
        });

    }

    public void updateNotificationStatus(String status, JSONObject additionalData) {
        if (additionalData != null) {
            String messageId = additionalData.optString("message_id", null);
            String clientId = Long.toString(UserPrefs.getUser(this).getClientId());
            String userId = OneSignal.getDeviceState().getUserId();
            UpdateNotificationStatusTask task = new UpdateNotificationStatusTask(this, status, clientId, userId, messageId);
            task.execute();
        }
    }
}
