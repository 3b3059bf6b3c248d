/*
 * Handles each remote push notification received through OneSignal. It logs the notification's
 * additional data, reports it back as "delivered" through a background
 * UpdateNotificationStatusTask, then completes the event with the unchanged notification.
 */
package co.ixnorio;

import android.content.Context;
import android.util.Log;

import co.ixnorio.db.UserPrefs;
import co.ixnorio.network.UpdateNotificationStatusTask;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {

        OSNotification notification = event.getNotification();
        JSONObject data = notification.getAdditionalData();

        Log.i("OneSignalNotificationRecieved in NSE", "Type: delivered(just received); Data: " + data);

        updateNotificationStatus(context, "delivered", data);

        event.complete(notification);

    }

    /**
     * Builds the status report from the payload's message_id (null when the key is absent), the
     * stored user's client id and this device's OneSignal user id. When the notification has no
     * additional data, nothing is sent.
     */
    public void updateNotificationStatus(Context context, String type, JSONObject data){

        if(data!=null) {
            String messageId = data.optString("message_id", null);
            String clientId = Long.toString(UserPrefs.getUser(context).getClientId());
            String playerId = OneSignal.getDeviceState().getUserId();
            UpdateNotificationStatusTask task = new UpdateNotificationStatusTask(context, type, clientId, playerId,
                    messageId);
            task.execute();
        }
    }
}
