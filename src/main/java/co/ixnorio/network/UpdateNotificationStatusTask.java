/*
 * Posts a notification status report with no listener, so callers never see its outcome.
 */
package co.ixnorio.network;

import android.content.Context;

/**
 * Reports a notification's status (delivered or seen) to the backend.
 */
public class UpdateNotificationStatusTask extends NetworkTask<String> {
    public UpdateNotificationStatusTask(Context context, String status, String clientId, String playerId,
                                        String messageId) {
        // form() leaves out the arguments that are null.
        super(context, new RequestData("/api/notification-status", form("status", status, "client_id", clientId,
                "player_id", playerId, "message_id", messageId), "POST"), null);
    }
}
