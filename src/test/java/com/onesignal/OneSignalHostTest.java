package com.onesignal;

import static org.junit.Assert.assertEquals;

import co.ixnorio.AppHost;

import org.junit.Test;

/**
 * OneSignal's side of the app, with OneSignal's own package-private entry points doing what its
 * servers and Android would.
 */
public class OneSignalHostTest extends AppHost {
    @Test
    public void loginSyncsTheDeviceIdThatOneSignalRegistered() {
        OneSignal.updateUserIdDependents("player-1");
        logIn();

        assertEquals("player-1", backend.deviceIds.get("7"));
    }
}
