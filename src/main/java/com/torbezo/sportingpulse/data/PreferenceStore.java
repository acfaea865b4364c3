/*
 * Stores whether the welcome screen should show in a private shared-preferences file, which is
 * opened lazily on first use and then cached.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public PreferenceStore(Context context) {
        mContext = context;
    }

    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public boolean doDisplayWelcomeScreen() {
        // Defaults to true, so the welcome screen shows until the flag is first saved.
        return getSharedPreferences().getBoolean("displaywelcomescreen", true);
    }

    public void setDoDisplayWelcomeScreen(boolean doDisplay) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("displaywelcomescreen", doDisplay);
        // commit writes synchronously, blocking the calling thread until the file is saved.
        editor.commit();
    }
}
