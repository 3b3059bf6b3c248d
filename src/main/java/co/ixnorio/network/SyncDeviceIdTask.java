package co.ixnorio.network;

import android.content.Context;

/**
 * Tells the backend the OneSignal device (player) id of a client.
 */
public class SyncDeviceIdTask extends NetworkTask<String> {
    public SyncDeviceIdTask(Context context, String playerId, String clientId) {
        // No listener, so the answer is ignored.
        super(context, new RequestData("/api/device-id", form("player_id", playerId, "client_id", clientId),
                "POST"), null);
    }
}
