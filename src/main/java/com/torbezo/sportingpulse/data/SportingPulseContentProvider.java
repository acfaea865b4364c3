/*
 * Exposes the app's SQLite data to content resolvers under the com.torbezo.sportingpulse
 * authority, mapping each path through a static UriMatcher to a table or view name. Every public
 * operation switches on the match code and hands off to a private method, which opens the writable
 * database from the helper built in onCreate and wraps its statement or batch in a transaction.
 * Queries return cursors over tables and read-only views. Bulk inserts upsert rows with conflict
 * replacement, and the sports and ladder paths first delete the rows being replaced. A path an
 * operation does not handle falls through its switch, giving a null cursor, a zero count or no
 * write.
 */
package com.torbezo.sportingpulse.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SportingPulseContentProvider extends ContentProvider {

    /**
     * Match codes returned by URI_MATCHER and used as case labels in the public operations, so
     * each value must stay distinct.
     */
    private static final int SPORTS = 1;
    private static final int ASSOCIATIONS = 2;
    private static final int COMPETITIONS = 3;
    private static final int TEAMS = 4;
    private static final int FAVORITES = 5;
    private static final int TEAM_COMP_LINK = 6;
    private static final int COMP_LADDER = 7;
    /**
     * Used only by bulkInsert, where it triggers a full replace of the sports table rather than a
     * plain upsert.
     */
    private static final int SPORTLIST_REPLACE = 8;
    private static final int COMP_LADDER_INFO = 9;
    private static final int COMP_FIXTURES = 10;
    private static final int COMP_ROUNDS = 11;
    private static final int COMP_SEARCH = 12;
    private static final int TEAM_SEARCH = 13;
    private static final int NEXT_COMP_FIXTURES = 14;
    private static final int FAVORITES_NEXT_FIXTURES = 15;

    /**
     * UriMatcher.NO_MATCH (-1) is returned for any path not registered below, and no switch has a
     * case for it.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Assigned in onCreate; every private method reads it, so no operation can run before
     * onCreate.
     */
    private SQLiteOpenHelper mDBHelper;

    static {
        // Paths are matched exactly and have no wildcard segments, so a URI such as sports/5 does
        // not match; rows are picked only through selection and selectionArgs.
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "sports", SPORTS);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "associations", ASSOCIATIONS);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "competitions", COMPETITIONS);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "teams", TEAMS);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "favorites", FAVORITES);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "teamcomplink", TEAM_COMP_LINK);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "compladder", COMP_LADDER);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "sportlistreplace", SPORTLIST_REPLACE);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "compladderinfo", COMP_LADDER_INFO);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "compfixtures", COMP_FIXTURES);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "comprounds", COMP_ROUNDS);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "compsearch", COMP_SEARCH);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "teamsearch", TEAM_SEARCH);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "nextcompfixtures", NEXT_COMP_FIXTURES);
        URI_MATCHER.addURI("com.torbezo.sportingpulse", "favoritesnextfixtures", FAVORITES_NEXT_FIXTURES);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first getWritableDatabase
        // call in one of the methods below.
        mDBHelper = new SportingPulseDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        Cursor retCursor = null;

        // Paths registered only for writes, such as favorites or sportlistreplace, fall through
        // here and leave retCursor null.
        switch (URI_MATCHER.match(uri)) {
            case SPORTS:
                retCursor = queryTable("sports", projection, selection, selectionArgs, sortOrder);
                break;
            case ASSOCIATIONS:
                retCursor = queryTable("associations", projection, selection, selectionArgs, sortOrder);
                break;
            case COMPETITIONS:
                retCursor = queryTable("competitions", projection, selection, selectionArgs, sortOrder);
                break;
            // Teams are the one path not read from a single table or view: they are joined with
            // their competition links.
            case TEAMS:
                retCursor = queryTeamsTable(projection, selection, selectionArgs, sortOrder);
                break;
            case TEAM_COMP_LINK:
                retCursor = queryTable("team_comp_link", projection, selection, selectionArgs, sortOrder);
                break;
            case COMP_LADDER:
                retCursor = queryTable("comp_ladder", projection, selection, selectionArgs, sortOrder);
                break;
            case COMP_LADDER_INFO:
                retCursor = queryTable("comp_ladder_info", projection, selection, selectionArgs, sortOrder);
                break;
            // Reads go to comp_fixtures_view, while bulkInsert and delete on this same path write
            // the comp_fixtures table.
            case COMP_FIXTURES:
                retCursor = queryTable("comp_fixtures_view", projection, selection, selectionArgs, sortOrder);
                break;
            case COMP_ROUNDS:
                retCursor = queryTable("comp_rounds_view", projection, selection, selectionArgs, sortOrder);
                break;
            case COMP_SEARCH:
                retCursor = queryTable("comp_search_view", projection, selection, selectionArgs, sortOrder);
                break;
            case TEAM_SEARCH:
                retCursor = queryTable("team_search_view", projection, selection, selectionArgs, sortOrder);
                break;
            case NEXT_COMP_FIXTURES:
                retCursor = queryTable("next_comp_fixtures_view", projection, selection, selectionArgs, sortOrder);
                break;
            case FAVORITES_NEXT_FIXTURES:
                retCursor = queryTable("favorites_next_fixtures_view", projection, selection, selectionArgs, sortOrder);
                break;
        }

        return retCursor;
    }

    /**
     * The inner join leaves out a team with no team_comp_link row and returns a team linked to
     * three competitions as three rows, so a caller wanting one row per team filters on a link
     * column in selection.
     */
    private Cursor queryTeamsTable(final String[] projection, final String selection,
                                   final String[] selectionArgs, final String sortOrder) {
        Cursor retCursor;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(
                    "teams INNER JOIN team_comp_link ON (teams._id = team_comp_link.fk_team_id)");

            // groupBy, having and limit are all null, so every joined row that matches selection
            // is returned.
            retCursor = queryBuilder.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder, null);
        } finally {
            db.endTransaction();
        }
        return retCursor;
    }

    /**
     * tableName comes only from the fixed strings in query, never from the caller's URI text.
     */
    private Cursor queryTable(final String tableName, final String[] projection,
                              final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor retCursor;

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            retCursor = db.query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return retCursor;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    /**
     * Only the favorites path writes, and a favorite that conflicts on a unique key replaces the
     * existing row. The incoming URI is returned unchanged rather than one for the new row, and
     * other paths are ignored.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case FAVORITES:
                insertIntoTable("favorites", values);
                break;
        }

        return uri;
    }

    /**
     * Returns how many values were processed, or 0 for a path with no case. Most paths upsert;
     * COMP_LADDER and SPORTLIST_REPLACE first delete the rows being replaced.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        int rowCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case ASSOCIATIONS:
                rowCount = bulkInsertIntoTable("associations", values);
                break;
            case COMPETITIONS:
                rowCount = bulkInsertIntoTable("competitions", values);
                break;
            case TEAMS:
                rowCount = bulkInsertIntoTable("teams", values);
                break;
            case TEAM_COMP_LINK:
                rowCount = bulkInsertIntoTable("team_comp_link", values);
                break;
            case COMP_LADDER:
                rowCount = bulkInsertIntoLadder(values);
                break;
            case SPORTLIST_REPLACE:
                rowCount = bulkInsertIntoSports(values);
                break;
            case COMP_LADDER_INFO:
                rowCount = bulkInsertIntoTable("comp_ladder_info", values);
                break;
            case COMP_FIXTURES:
                rowCount = bulkInsertIntoTable("comp_fixtures", values);
                break;
        }
        return rowCount;
    }

    /**
     * Replaces the whole sports list in one transaction, so an exception before
     * setTransactionSuccessful rolls back to the old list. Example: 12 values delete every row,
     * insert 12 and return 12.
     */
    private int bulkInsertIntoSports(final ContentValues[] values) {
        int rowCount = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (values.length > 0) {
                // only remove all if something to replace with
                db.delete("sports", null, null);
                for (ContentValues value : values) {
                    // rowCount counts each value passed, not the result of the insert, so a value
                    // the insert rejects is still counted.
                    db.insertWithOnConflict("sports", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    rowCount++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * Replaces one competition's ladder. The competition id comes from the first value only, so
     * every value must carry that same fk_comp_id, or rows for other competitions are added
     * without their old rows being removed. Example: 16 rows with fk_comp_id 42 delete the old
     * rows for 42, insert 16 and return 16.
     */
    private int bulkInsertIntoLadder(final ContentValues[] values) {
        int rowCount = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // With an empty array no id can be read, so the delete is skipped and an existing
            // ladder is never cleared.
            if (values.length > 0) {
                String competitionId = values[0].getAsString("fk_comp_id");
                db.delete("comp_ladder", "fk_comp_id=?", new String[]{competitionId});
                for (ContentValues value : values) {
                    db.insertWithOnConflict("comp_ladder", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    rowCount++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * CONFLICT_REPLACE deletes any existing row that breaks a unique or primary key constraint and
     * then inserts the new row.
     */
    private void insertIntoTable(final String tableName, final ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts each value in one transaction, so the whole batch is committed, or none of it if an
     * insert throws. Rows not in the batch are kept.
     */
    private int bulkInsertIntoTable(final String tableName, final ContentValues[] values) {
        int rowCount = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                rowCount++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * Only favorites and comp_fixtures can be deleted from; every other path returns 0 without
     * touching the database.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        int rowsDeleted = 0;

        switch (URI_MATCHER.match(uri)) {
            case FAVORITES:
                rowsDeleted = deleteFromTable("favorites", selection, selectionArgs);
                break;
            case COMP_FIXTURES:
                rowsDeleted = deleteFromTable("comp_fixtures", selection, selectionArgs);
                break;
        }
        return rowsDeleted;
    }

    /**
     * A null selection makes SQLiteDatabase.delete remove every row of the table and return that
     * count.
     */
    private int deleteFromTable(final String tableName, final String selection, final String[] selectionArgs) {
        int rowsDeleted;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            rowsDeleted = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowsDeleted;
    }

    /**
     * Only the sports table can be updated; the result is the number of rows changed, or 0 for any
     * other path.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        int rowsUpdated = 0;
        switch (URI_MATCHER.match(uri)) {
            case SPORTS:
                rowsUpdated = updateTable("sports", values, selection, selectionArgs);
                break;
        }
        return rowsUpdated;
    }

    private int updateTable(final String tableName, final ContentValues values, final String selection,
                            final String[] selectionArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            rowsUpdated = db.update(tableName, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowsUpdated;
    }
}
