/*
 * Tests the app's OneSignal handlers from inside the com.onesignal package, so package-private SDK
 * entry points can be called directly. Before each test a player id is registered. The tests then
 * deliver received, foreground and opened notifications built by payload and event. They check
 * what the Backend recorded in deviceIds and notificationStatuses, and whether each event was
 * completed.
 */
package com.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.ixnorio.AppHost;
import co.ixnorio.IxnorioApp;
import co.ixnorio.LauncherActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/**
 * OneSignal's side of the app, with OneSignal's own package-private entry points doing what its
 * servers and Android would: the device's registration, a push received, shown and opened.
 */
public class OneSignalHostTest extends AppHost {
    @Before
    public void registerTheDevice() {
        // Registers player-1 as the device's player id; every request checked below is expected to
        // carry it as player_id.
        OneSignal.updateUserIdDependents("player-1");
    }

    @Test
    public void loginSyncsTheDeviceIdThatOneSignalRegistered() {
        logIn();

        // 7 is the client id that logIn gives the user, so the login must have sent the player id
        // for that client.
        assertEquals("player-1", backend.deviceIds.get("7"));
    }

    @Test
    public void receivedPushIsReportedAsDeliveredThenReleased() throws Exception {
        logIn();
        // Loads the app's service extension, which supplies the remoteNotificationReceivedHandler
        // called next.
        OSNotificationController.setupNotificationServiceExtension(context);
        OSNotificationReceivedEvent event = event("{\"message_id\":\"m1\"}");
        OneSignal.remoteNotificationReceivedHandler.remoteNotificationReceived(context, event);

        assertEquals(Map.of("status", "delivered", "message_id", "m1", "client_id", "7", "player_id", "player-1"),
                backend.notificationStatuses.get(0));
        // isComplete shows the event was released back to OneSignal after the report.
        assertTrue(event.toJSONObject().getBoolean("isComplete"));
    }

    @Test
    public void pushWithoutDataIsNotReportedAndOneWithoutMessageIdIs() throws Exception {
        OSNotificationController.setupNotificationServiceExtension(context);
        // With null data the payload has no "a" object, so nothing is reported, yet the event is
        // still completed.
        OSNotificationReceivedEvent event = event(null);
        OneSignal.remoteNotificationReceivedHandler.remoteNotificationReceived(context, event);
        assertTrue(event.toJSONObject().getBoolean("isComplete"));
        assertTrue(backend.notificationStatuses.isEmpty());

        OneSignal.remoteNotificationReceivedHandler.remoteNotificationReceived(context, event("{}"));
        // Empty data is still reported, without a message_id; client_id 0 is expected because this
        // test never logs in.
        assertEquals(Map.of("status", "delivered", "client_id", "0", "player_id", "player-1"), backend.notificationStatuses.get(0));
    }

    @Test
    public void foregroundPushIsReportedAsDeliveredThenShown() throws Exception {
        // No login and no extension setup here: the foreground handler alone is expected to report
        // the push and complete the event.
        OSNotificationReceivedEvent event = event("{\"message_id\":\"m2\"}");
        OneSignal.notificationWillShowInForegroundHandler.notificationWillShowInForeground(event);

        assertEquals("delivered", backend.notificationStatuses.get(0).get("status"));
        assertTrue(event.toJSONObject().getBoolean("isComplete"));
    }

    @Test
    public void openedPushKeepsItsDeepLinkAndIsReportedAsSeen() throws Exception {
        LauncherActivity activity = logIn();
        String link = "http://localhost:8089/offer";
        OneSignal.handleNotificationOpen(activity, new JSONArray().put(payload("{\"message_id\":\"m3\",\"deep_link\":\"" + link + "\"}")), "n1");
        idle();
        // The opened push's deep_link is kept in IxnorioApp.deepLink, and the open is reported
        // with status seen.
        assertEquals(link, IxnorioApp.deepLink);
        assertEquals(Map.of("status", "seen", "message_id", "m3", "client_id", "7", "player_id", "player-1"),
                backend.notificationStatuses.get(0));

        // An open with no data must keep the earlier link and send no second status.
        OneSignal.handleNotificationOpen(activity, new JSONArray().put(payload(null)), "n2");
        idle();
        assertEquals(link, IxnorioApp.deepLink);
        assertEquals(1, backend.notificationStatuses.size());
    }

    /** A push as OneSignal receives it, its additional data (or none) under "custom". */
    private static JSONObject payload(String data) throws JSONException {
        // OneSignal reads the notification id from "i" and the additional data from "a" inside
        // custom.
        JSONObject custom = new JSONObject().put("i", "n1");
        if (data != null) {
            custom.put("a", new JSONObject(data));
        }
        // custom is stored as a string, as it arrives in a push payload, not as a nested object.
        return new JSONObject().put("alert", "Hello").put("custom", custom.toString());
    }

    private OSNotificationReceivedEvent event(String data) throws JSONException {
        JSONObject payload = payload(data);
        // The event is built through OneSignal's own controller, so completing it sets isComplete
        // as a real delivery would.
        return new OSNotificationController(context, new OSNotification(payload), payload, false, false,
                System.currentTimeMillis()).getNotificationReceivedEvent();
    }
}
