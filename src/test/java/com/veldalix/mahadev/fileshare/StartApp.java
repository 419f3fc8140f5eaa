/*
 * Runs the app in Robolectric as the device host would: it builds MainActivity through its
 * lifecycle, then creates and starts every service that was queued, and prints each top-level
 * view's type and text. MainActivityTest reuses runStartedServices, which blocks until each
 * service stops itself.
 */
package com.veldalix.mahadev.fileshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as the phone: mvn -q test -Dtest=StartApp (-Dstay=SECONDS keeps it up).
 * It does the host's part: the launcher's activity through its lifecycle, then the services it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Keeps the process alive for the seconds given by the stay system property, default 0, so
        // the running app can still be reached.
        Thread.sleep(Long.getLong("stay", 0) * 1000);
    }

    /** As Android does: creates each service that the app asked to start, gives it its start command and lets it run to its stop. */
    static void runStartedServices() throws Exception {
        Intent intent;
        // Drains the start queue, so a service started while another runs is picked up on a later
        // pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Starts the service with flags 0 and start id 1, then waits in 20 ms steps, with no
            // time limit, until it stops itself.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            while (!shadowOf(service).isStoppedBySelf()) Thread.sleep(20);
        }
    }
}
