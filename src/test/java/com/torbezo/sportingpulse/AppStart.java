package com.torbezo.sportingpulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does, against the web service stand-in, and prints what the home
 * screen shows; demo starts the card stack library's demo screen and prints its cards. Not a
 * test: run them with mvn -q test -Dtest=AppStart#run and mvn -q test -Dtest=AppStart#demo
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.startWebService();
        Application app = RuntimeEnvironment.getApplication();

        // The launcher activity from the manifest, as the host starts it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        System.out.println("Launched " + launch.getComponent().getShortClassName() + ": " + AppHost.text(splash.getWindow().getDecorView()));
        // The activity it starts is read only after the splash has finished.
        AppHost.idleUntil(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = start(next);
        // Runs the services home started, so the drawer's data arrives.
        AppHost.runStartedServices();
        AdapterView<?> drawer = home.findViewById(R.id.listViewSportMenu);
        AppHost.idleUntil(() -> drawer.getAdapter() != null);
        System.out.println("Moved on to " + next.getComponent().getShortClassName());
        System.out.println("Sports drawer: " + AppHost.text(drawer));
        System.out.println("Home screen cards: " + AppHost.text(home.findViewById(R.id.cardStackView)));
        // Clears the server, so a later start makes a new one.
        AppHost.stopWebService();
    }

    @Test
    public void demo() throws Exception {
        // Named by string, since this activity's class is in the card stack library's package.
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torretix.cardstackui.CardStackActivity");
        Activity demo = start(launch);
        AppHost.settle(demo);
        System.out.println("Launched " + launch.getComponent().getShortClassName() + ": cards " + AppHost.text(demo.findViewById(com.torretix.cardstackui.R.id.cardStack)));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Throws if the component is missing or is not an Activity class.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
