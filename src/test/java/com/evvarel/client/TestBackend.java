/*
 * Starts one shared BackendServer on first use and publishes its base URL in the backend.baseurl
 * system property. idleUntil runs the Robolectric main looper until a condition holds. login gets
 * a token for a phone from that server and stores it in the App.
 */
package com.evvarel.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.BackendServer;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the backend's replacement once and points the app at it; waits on the main looper. */
public class TestBackend {
    /**
     * Shared by every test in the JVM and guarded by the class lock that the synchronized server()
     * holds.
     */
    private static BackendServer server;

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.baseurl", server.baseUrl());
        }
        return server;
    }

    public static void idleUntil(BooleanSupplier done) {
        // Each pass idles the main looper before checking, so posted callbacks run first; after 15
        // s of wall time the wait fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String login(String phone) {
        String token = server().login(phone);
        App.getInstance().setToken(token);
        return token;
    }
}
