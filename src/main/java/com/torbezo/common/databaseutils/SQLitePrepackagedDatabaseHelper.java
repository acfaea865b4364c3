package com.torbezo.common.databaseutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * Extended SQLiteOpenHelper that loads the prepackaged SQLite database and populate it.
 */
public abstract class SQLitePrepackagedDatabaseHelper extends SQLiteOpenHelper {

    private Context mContext;
    private String mDbPath;
    public boolean isDatabaseUpgraded = false;

    public SQLitePrepackagedDatabaseHelper(Context context, String dbName,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
        mContext = context;
        mDbPath = context.getDatabasePath(dbName).getAbsolutePath();

        SharedPreferences dbPreferences = context.getSharedPreferences("dbprefs.xml",
                Context.MODE_PRIVATE);
        int currentVersion = dbPreferences.getInt("version", -1);

        // A missing stored version reads as -1, so the first run after install always copies and
        // scripts the database.
        if (version > currentVersion) {
            isDatabaseUpgraded = true;
            // The version is saved only after setup returns, so a setup that throws leaves the old
            // stored version and is retried on the next construction.
            setUpDatabase(true);
            SharedPreferences.Editor editor = dbPreferences.edit();
            editor.putInt("version", version);
            editor.commit();
        } else {
            setUpDatabase(false);
        }

    }
    
    private boolean checkIfDatabaseExist() {
        File file = new File(mDbPath);
        return file.exists();
    }
    
    public void setUpDatabase(boolean doUpdate) {
        boolean isFreshDatabase = false;

        // Existence is checked on the file path, not through the helper, so a database created
        // elsewhere under this name is kept unless an update is requested.
        if (!checkIfDatabaseExist()) {
            // Force a call to onCreate to create a raw database
            getReadableDatabase();
            isFreshDatabase = true;
        }

        // Copy the packaged database and run the upgrade scripts on a fresh
        // database or when an update was requested.
        if (isFreshDatabase || doUpdate) {
            try {
                // The helper's own connection is closed first so that no open connection sits on
                // the file while it is rewritten; the next get*Database call opens the copy.
                close();
                // The copy overwrites the whole file, so any rows written since the last setup are
                // lost on each update.
                copyDatabase();
            } catch (IOException ie) {
                ie.printStackTrace();
                throw new IllegalStateException(ie);
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

            // All scripts run in one transaction: if any statement throws, none of the script
            // changes are kept, though the copied file stays in place.
            db.beginTransaction();
            try {
                String[] upgradeScript = getUpgradeScripts();
                // Every script runs on each copy, in array order, because the copied file is the
                // packaged baseline and each script builds on the one before it.
                for (int i = 0; i < upgradeScript.length; i++) {
                    executeSqlScript(db, upgradeScript[i]);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }
    
    /**
     * Copy the sqlite database from assets folder to the android data location.
     * @throws IOException
     */
    private void copyDatabase() throws IOException {
        InputStream in = mContext.getAssets().open(getDBFileName());
        OutputStream out = new FileOutputStream(mDbPath);
        byte[] buf = new byte[4096];
        int length;
        // read returns -1 at end of stream; a zero-length read would also end the loop.
        while ((length = in.read(buf)) > 0) {
            out.write(buf, 0, length);
        }
        out.flush();
        out.close();
        in.close();
    }

    
    /**
     * Execute the sqlite script on the database.
     * 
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
                // Blank pieces, such as the text after a final semicolon, are skipped so execSQL
                // gets no empty statement.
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
     * 
     * @param is
     *            input stream
     * @return input stream contents in to string.
     */
    private String convertStreamToString(InputStream is) {
        // The pattern for the start of input matches only once, so next returns the whole stream
        // as one token; an empty asset gives an empty string.
        Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
        String result = scanner.hasNext() ? scanner.next() : "";
        // Closing the scanner also closes the asset stream.
        scanner.close();
        return result;
    }
    
    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the database filename.
     */
    protected abstract String getDBFileName();

    /**
     * Returns the upgrade scripts stored in assets folder.
     * The scripts should be sorted in the order of version number so that the upgrade for
     * a new version is run on top of previous version.
     * @return array of scripts file names.
     */
    protected abstract String[] getUpgradeScripts();
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Do nothing - we copy the entire database over as appropriate.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only sets the flag; the data changes for a new version come from the copy and scripts
        // run in setUpDatabase.
        isDatabaseUpgraded = true;
    }

}
