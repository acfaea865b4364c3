package com.torbezo.common.databaseutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Extends SQLiteOpenHelper to execute the
 * Create database SQL Script on creation of the same.
 */

public abstract class SQLiteScriptLoaderOpenHelper extends SQLiteOpenHelper {
    
    private Context mContext;
    public SQLiteScriptLoaderOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name, factory, version);
        mContext = context;
    }
    
    /**
     * Define the script file that needs be executed when
     * creating database
     * 
     * @return Database creation script
     */
    protected abstract String getDBCreationScript();
    
    /**
     * Define the upgrade scripts that needs to be executed
     * when upgrading database.
     * 
     * @return array of upgrade scripts
     */
    protected abstract String[] getUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion);
    
    /**
     * Run on creation of the database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String scriptName = getDBCreationScript();
        // Runs inside the helper's own creation transaction, so a failing statement leaves no
        // database behind and onCreate runs again on the next open.
        executeSqlScript(db, scriptName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The subclass chooses which scripts apply for the oldVersion to newVersion step; they run
        // in array order.
        String[] upgradeScript = getUpgradeScripts(db, oldVersion, newVersion);
        for (int i = 0; i < upgradeScript.length; i++) {
            executeSqlScript(db, upgradeScript[i]);
        }
    }

    /**
     * Execute the sqlite script on the database.
     * @param db
     * @param fileName
     */
    private void executeSqlScript(SQLiteDatabase db, String fileName) {
        AssetManager assetManager = mContext.getAssets();
        
        try {
            // Open the script file from assets folder
            InputStream is_schema = assetManager.open(fileName);

            // Read the contents of the script to a string
            String sqlscript = convertStreamToString(is_schema);

            // Spit the script in to queries and execute it.
            String[] queries = sqlscript.split(";");

            for (int i = 0; i < queries.length; i++) {
                String query = queries[i].trim();
                // Skips empty pieces such as the tail after the last semicolon.
                if (query.length() > 0) {
                    db.execSQL(query);
                }
            }

        } catch (IOException e) {
            throw new IllegalStateException(
                    "Sqlite script is corrupt. Please check and try again");
        }
    }

    /**
     * Convert InputStream to a String
     * @param is input stream
     * @return input stream contents in to string.
     */
    private String convertStreamToString(InputStream is) {
        Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
       
        // Returns the whole asset as one string, or an empty string for an empty asset, which then
        // runs no statements.
        String result = scanner.hasNext() ? scanner.next() : "";
        // Closing the scanner also closes the asset stream.
        scanner.close();
        return result;
    }   
}
