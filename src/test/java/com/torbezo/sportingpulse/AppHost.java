package com.torbezo.sportingpulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbezo.sportingpulse.data.webservice.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStandIn;

/**
 * Plays the host system's part for the start command and the tests: runs the web service
 * stand-in, runs each WebService intent the app starts, and idles the main looper.
 */
public class AppHost {

    private static WebServiceStandIn sWebService;

    public static void startWebService() throws IOException {
        if (sWebService == null) {
            sWebService = new WebServiceStandIn(WebServiceStandIn.DATA);
            sWebService.start();
        }
    }

    public static void stopWebService() {
        if (sWebService != null) {
            sWebService.stop();
            sWebService = null;
        }
    }

    /**
     * Idles the main looper, letting background work (loaders, async tasks) finish, until the
     * condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs every WebService intent started so far, as the system would, and waits for each
     * reply broadcast to reach the main looper.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final int sent = shadowOf(app).getBroadcastIntents().size();
            Robolectric.buildIntentService(WebService.class, intent).create().startCommand(0, 1);
            idleUntil(() -> shadowOf(app).getBroadcastIntents().size() > sent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
