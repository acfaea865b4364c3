package com.torbezo.sportingpulse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.torbezo.sportingpulse.data.webservice.WebProcessor;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;

/**
 * Shows the splash screen, refreshes the sport list when it is stale, then moves on to the main
 * activity.
 */
public class SplashActivity extends Activity {

    private static final long MIN_SPLASH = 2000;
    /**
     * Thirty days in milliseconds: 1000 * 60 * 60 * 24 * 30 = 2,592,000,000. The long literal
     * keeps the product from overflowing int.
     */
    private static final long SPORTLIST_RELOAD_PERIOD = 1000L * 60 * 60 * 24 * 30;
    private static final long MAX_RETRIES = 3;

    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)    {
        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.

        setContentView(R.layout.splash_view);

        mHandler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Detemine if sports table is likely to be out of date and should be re-downloaded
        SharedPreferences sharedPreferences = getSharedPreferences("sportingpulse", MODE_PRIVATE);
        // A missing timestamp defaults to 0, so a first launch counts as stale and loads the list.
        long lastLoadMs = sharedPreferences.getLong("sportslastload", 0);
        if (System.currentTimeMillis() - lastLoadMs > SPORTLIST_RELOAD_PERIOD) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stamped before the load starts, so a restart during loading does not begin a second
            // download; if the load fails, no retry happens for another period.
            editor.putLong("sportslastload", System.currentTimeMillis()); //Both for update and to prevent loading occuring again while current load is active
            editor.commit();

            SportsLoader loader = new SportsLoader();
            loader.execute();
        }
        else {
            //Move on to the main activity after a delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, SportingPulseActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, MIN_SPLASH);
        }
    }

    /**
     * Fetches the sport list off the main thread, then moves on, or finishes with a toast if this
     * is the first launch and nothing loaded.
     */
    private class SportsLoader extends AsyncTask<Void, Void, WebServiceResponseStatus> {
        private boolean mIsFirstLoad;

        @Override
        protected void onPreExecute() {
            SharedPreferences sharedPreferences = getSharedPreferences("sportingpulse", MODE_PRIVATE);
            mIsFirstLoad = sharedPreferences.getBoolean("firstload", true);
        }

        @Override
        protected WebServiceResponseStatus doInBackground(Void... voidArg) {
            WebProcessor webProcessor = new WebProcessor(SplashActivity.this);

            //The sport list must load on the first launch, so retry a few times if the connection fails
            int retries = 0;
            WebServiceResponseStatus responseStatus;
            boolean success;
            // Makes at most MAX_RETRIES attempts, stopping at the first success; the last status
            // is returned even if it failed.
            do {
                responseStatus = webProcessor.getSportList();
                success = responseStatus.wasSuccessful();
                ++retries;
            } while (!success && retries < MAX_RETRIES);

            return responseStatus;
        }

        @Override
        protected void onPostExecute(WebServiceResponseStatus response) {
            if (response.wasSuccessful()) {
                SharedPreferences sharedPreferences = getSharedPreferences("sportingpulse", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("firstload", false);

                mIsFirstLoad = false;
                editor.commit();
            }

            // A failed refresh still proceeds after an earlier successful load, since cached data
            // exists; only a failed first load stops here.
            if (!mIsFirstLoad) {
                //Move on to the main activity
                Intent intent = new Intent(SplashActivity.this, SportingPulseActivity.class);
                startActivity(intent);
                finish();
            }
            else {
                Toast.makeText(SplashActivity.this, "Could not connect to the internet", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

}
