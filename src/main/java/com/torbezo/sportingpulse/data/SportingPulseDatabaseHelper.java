/*
 * Names the sportingpulse.db file and its schema version 2, and gives the script-loading base
 * helper the SQL script that creates the database and the scripts that bring an older schema up to
 * date.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torbezo.common.databaseutils.SQLiteScriptLoaderOpenHelper;

import java.util.ArrayList;

public class SportingPulseDatabaseHelper extends SQLiteScriptLoaderOpenHelper {

    private static final String DB_NAME = "sportingpulse.db";
    private static final int DB_VERSION = 2;

    public SportingPulseDatabaseHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    protected String getDBCreationScript() {
        return "createdb.sql";
    }

    @Override
    protected String[] getUpgradeScripts(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        ArrayList<String> upgradeScripts = new ArrayList<>();
        // Only a version-1 database gets upgrade_v1.sql; any other old version yields an empty
        // array. Raising DB_VERSION calls for its own script to be added here.
        if (oldVersion == 1) {
            upgradeScripts.add("upgrade_v1.sql");
        }
        return upgradeScripts.toArray(new String[upgradeScripts.size()]);
    }
}
