package com.torbezo.sportingpulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does, against the web service stand-in, and prints what the home
 * screen shows. Not a test: run it with mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.startWebService();
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        System.out.println("Launched " + launch.getComponent().getShortClassName() + ": " + text(splash.getWindow().getDecorView()));
        AppHost.idleUntil(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = start(next);
        AppHost.runStartedServices();
        AdapterView<?> drawer = home.findViewById(R.id.listViewSportMenu);
        AppHost.idleUntil(() -> drawer.getAdapter() != null);
        System.out.println("Moved on to " + next.getComponent().getShortClassName());
        System.out.println("Sports drawer: " + text(drawer));
        System.out.println("Home screen cards: " + text(home.findViewById(R.id.cardStackView)));
        AppHost.stopWebService();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * The texts a view shows, its visible children's or its adapter's items in order.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                text.append("[").append(text(list.getAdapter().getView(i, null, list)).trim()).append("] ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                text.append(child.getVisibility() == View.VISIBLE ? text(child) : "");
            }
        }
        return text.toString();
    }
}
