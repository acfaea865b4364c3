/*
 * Runs the asset-script database helpers against real SQLite files under Robolectric and reads the
 * cards table back as a space-joined list of names. The script loader must run create.sql on
 * creation and upgrade.sql on an upgrade. The prepackaged helper must copy packaged.db and run
 * upgrade.sql only when the version is new, and keep local rows otherwise.
 */
package com.torbezo.common.databaseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11: the SQLite helpers that run SQL scripts from assets (create.sql, upgrade.sql and
 * packaged.db are test assets).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theScriptLoaderRunsTheCreationScriptThenTheUpgradeScripts() {
        SQLiteOpenHelper helper = new ScriptHelper(1);
        assertEquals("created", names(helper));
        helper.close();

        // Reopening the same file at version 2 keeps "created" and adds the two rows that
        // upgrade.sql inserts.
        helper = new ScriptHelper(2);
        assertEquals("created upgraded upgraded again", names(helper));
        helper.close();
    }

    @Test
    public void thePackagedDatabaseIsCopiedAndUpgradedOnlyForANewVersion() {
        PackagedHelper helper = new PackagedHelper(1);
        // The first open copies the packaged file and runs upgrade.sql, yet the database reports
        // version 1.
        assertTrue(helper.isDatabaseUpgraded);
        assertEquals("packaged upgraded upgraded again", names(helper));
        assertEquals(1, helper.getReadableDatabase().getVersion());
        // This row shows whether a later open keeps the local file or copies the packaged one over
        // it.
        helper.getWritableDatabase().execSQL("INSERT INTO cards VALUES ('added')");
        helper.close();

        helper = new PackagedHelper(1);
        // The same version reuses the copy, so nothing is upgraded and "added" survives.
        assertFalse(helper.isDatabaseUpgraded);
        assertEquals("packaged upgraded upgraded again added", names(helper));
        helper.close();

        // A new version copies the packaged file again, so "added" is lost and the upgrade runs
        // once more.
        helper = new PackagedHelper(2);
        assertTrue(helper.isDatabaseUpgraded);
        assertEquals("packaged upgraded upgraded again", names(helper));
        helper.close();
    }

    /**
     * Joins the names with single spaces in the order the query returns them; an empty table gives
     * an empty string.
     */
    private static String names(SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM cards", null);
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(names.length() > 0 ? " " : "").append(cursor.getString(0));
        }
        cursor.close();
        return names.toString();
    }

    /**
     * Inner classes, so they can reach mContext; each returns the asset script names that the
     * helper runs.
     */
    private class ScriptHelper extends SQLiteScriptLoaderOpenHelper {
        ScriptHelper(int version) {
            super(mContext, "scripted.db", null, version);
        }

        @Override
        protected String getDBCreationScript() {
            return "create.sql";
        }

        @Override
        protected String[] getUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
            return new String[]{"upgrade.sql"};
        }
    }

    private class PackagedHelper extends SQLitePrepackagedDatabaseHelper {
        PackagedHelper(int version) {
            super(mContext, "packaged.db", null, version);
        }

        @Override
        protected String getDBFileName() {
            return "packaged.db";
        }

        @Override
        protected String[] getUpgradeScripts() {
            return new String[]{"upgrade.sql"};
        }
    }
}
