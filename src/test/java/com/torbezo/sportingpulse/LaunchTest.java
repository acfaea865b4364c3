/*
 * Drives SplashActivity under Robolectric and checks which activity it starts next, and which
 * sport rows the content provider holds afterwards. Each test first sets up the web service
 * through AppHost and, where it needs to, the stored last-load time. It then calls launch(), which
 * builds the splash, advances the main looper and waits for the splash to finish. The sport check
 * reads SPORT_URI sorted by name, so a download that stored Football and Basketball reads as
 * "Basketball Football".
 */
package com.torbezo.sportingpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 1: the splash downloads the sport list on the first launch and when it is stale, then opens
 * the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. The long literal keeps products
     * such as 31 * DAY (2,678,400,000, above the int maximum) in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void firstLaunchDownloadsTheSportsAndOpensTheHomeScreen() throws Exception {
        AppHost.startWebService();

        Intent next = launch();

        assertEquals(SportingPulseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Basketball Football", sports());
    }

    @Test
    public void firstLaunchWithNoServerToastsAndCloses() {
        AppHost.stopWebService();

        Intent next = launch();

        // A null intent means the splash finished without starting any activity.
        assertNull(next);
        assertEquals("Could not connect to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSportListIsReloadedOnlyWhenOverThirtyDaysOld() throws Exception {
        AppHost.startWebService();
        // The list is 29 days old and firstload is false, so the launch still opens the home
        // screen but the sport list stays empty, which shows nothing was downloaded.
        storeLastLoad(System.currentTimeMillis() - 29 * DAY);
        assertEquals(SportingPulseActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("", sports());

        // At 31 days the same launch passes the 30-day limit and fills the list.
        storeLastLoad(System.currentTimeMillis() - 31 * DAY);
        assertEquals(SportingPulseActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("Basketball Football", sports());
    }

    @Test
    public void aFailedReloadAfterAnEarlierLoadStillOpensTheHomeScreen() {
        AppHost.stopWebService();
        // The stored earlier load makes this launch not the first one, so the splash moves on to
        // the home screen even though the reload fails.
        storeLastLoad(System.currentTimeMillis() - 31 * DAY);

        assertEquals(SportingPulseActivity.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Launches the splash screen and returns the activity it moves on to, or null.
     */
    private static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances three seconds of main-looper time so work the splash posted with a delay of up
        // to that long gets to run; the next started activity is read only once the splash is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.idleUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void storeLastLoad(long time) {
        // Mode 0 is a private preferences file; commit writes synchronously, so the next launch
        // sees both values.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("sportingpulse", 0).edit();
        editor.putLong("sportslastload", time);
        editor.putBoolean("firstload", false);
        editor.commit();
    }

    private static String sports() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SportingPulseContentContract.SPORT_URI, null, null, null, "name");
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            // Column 1 holds the sport name here; names are joined by single spaces with none
            // trailing, so an empty table gives "".
            names.append(names.length() > 0 ? " " : "").append(cursor.getString(1));
        }
        cursor.close();
        return names.toString();
    }
}
