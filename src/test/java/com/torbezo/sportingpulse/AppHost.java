package com.torbezo.sportingpulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torbezo.sportingpulse.data.webservice.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStandIn;

/**
 * Plays the host system's part for the start command and the tests: runs the web service
 * stand-in, runs each WebService intent the app starts, and idles the main looper.
 */
public class AppHost {

    /**
     * One server for the whole test run; startWebService reuses it.
     */
    private static WebServiceStandIn sWebService;

    public static void startWebService() throws IOException {
        // A second call while it is running does nothing.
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
     * condition holds or ten seconds have passed; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, since background threads run in real time rather than on the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Gives background threads time before the looper is idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    public static void idleUntil(BooleanSupplier condition) {
        if (!waitFor(condition)) {
            throw new AssertionError("Timed out waiting for the app");
        }
    }

    /**
     * Lets time pass frame by frame, drawing the activity's window as the system would, so that
     * animations and drawer slides run to their end.
     */
    public static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 100 frames of 16 ms is 1.6 s of looper time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Drags a card of a card stack slowly from near its top, which shows even when cards overlap,
     * to the stack's left edge.
     */
    public static void swipeAway(View stack, View card) {
        // 20 px below the card's top.
        float y = card.getTop() + 20;
        float x = stack.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves 100 ms apart from the centre to x = 10; for width 480, x goes 240, 211.25,
        // ... 10, in steps of 28.75.
        for (int i = 1; i <= 8; i++) {
            stack.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x - i * (x - 10) / 8, y, 0));
        }
        // Release at the last move's point, 200 ms after it.
        stack.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Detaches a fragment and attaches it again, as when it returns from the back stack: the same
     * fragment makes a new view, which is returned.
     */
    public static View remakeView(FragmentManager fragments, Fragment fragment) {
        // Each commit runs at once, so the view is gone before the attach and present after it.
        fragments.beginTransaction().detach(fragment).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(fragment).commit();
        fragments.executePendingTransactions();
        return fragment.getView();
    }

    /**
     * Taps a view at a point of its own.
     */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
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
            // Counted before the start, so the wait below ends only on a new broadcast.
            final int sent = shadowOf(app).getBroadcastIntents().size();
            Robolectric.buildIntentService(WebService.class, intent).create().startCommand(0, 1);
            idleUntil(() -> shadowOf(app).getBroadcastIntents().size() > sent);
        }
        // Delivers whatever the last reply set off.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first view of the given class in a view hierarchy, or null.
     */
    public static <T extends View> T find(View view, Class<T> viewClass) {
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        // Depth first, children in index order; a view that is not a group ends the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), viewClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The texts a view shows, its visible children's or its adapter's items in order.
     */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            // The trailing space keeps texts apart.
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Adapter views are read through their adapter, so rows off screen count too,
            // bracketed like "[Basketball] [Football] ".
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                text.append("[").append(text(list.getAdapter().getView(i, null, list)).trim()).append("] ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Invisible and gone children add nothing.
                text.append(child.getVisibility() == View.VISIBLE ? text(child) : "");
            }
        }
        return text.toString();
    }
}
