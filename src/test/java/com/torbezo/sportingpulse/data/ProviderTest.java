/*
 * Queries and inserts through the application's ContentResolver to check the provider's column
 * layouts and the rules its inserts follow. Each URI's cursor columns are compared with a list
 * built by reflection from the contract class's *_INDEX constants and their same-named column
 * fields. Rows go in through bulkInsert as ContentValues whose values are all turned into strings.
 * Results are read back as space-joined values of one column, so an outcome such as a replaced
 * sport list reads as a short string like "Netball".
 */
package com.torbezo.sportingpulse.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * The provider's tables and views (createdb.sql) and the rules of its inserts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * One hour in milliseconds, 3,600,000, used to place fixtures around the current time.
     */
    private static final long HOUR = 60L * 60 * 1000;

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void eachUriReturnsTheContractsColumnsInOrder() throws Exception {
        // Pairs each URI with the contract class that lists its columns.
        Object[][] uris = {
                {SportingPulseContentContract.SPORT_URI, SportingPulseContentContract.Sports.class},
                {SportingPulseContentContract.ASSOCIATION_URI, SportingPulseContentContract.Associations.class},
                {SportingPulseContentContract.COMPETITION_URI, SportingPulseContentContract.Competitions.class},
                {SportingPulseContentContract.TEAM_COMP_LINK_URI, SportingPulseContentContract.TeamCompLink.class},
                {SportingPulseContentContract.COMPETITION_LADDER_URI, SportingPulseContentContract.CompLadder.class},
                {SportingPulseContentContract.COMPETITION_LADDER_INFO_URI, SportingPulseContentContract.CompLadderInfo.class},
                {SportingPulseContentContract.COMPETITION_FIXTURES_URI, SportingPulseContentContract.CompFixturesView.class},
                {SportingPulseContentContract.COMPETITION_ROUNDS_URI, SportingPulseContentContract.CompRoundsView.class},
                {SportingPulseContentContract.COMPETITION_SEARCH_URI, SportingPulseContentContract.CompSearchView.class},
                {SportingPulseContentContract.TEAM_SEARCH_URI, SportingPulseContentContract.TeamSearchView.class},
                {Uri.withAppendedPath(SportingPulseContentContract.AUTHORITY_URI, "nextcompfixtures"), SportingPulseContentContract.NextCompFixturesView.class},
                {SportingPulseContentContract.FAVORITES_NEXT_FIXTURES, SportingPulseContentContract.FavoritesNextFixturesView.class},
                {SportingPulseContentContract.TEAM_URI, SportingPulseContentContract.Teams.class},
        };
        for (Object[] uri : uris) {
            String expected = columns((Class<?>) uri[1]);
            Cursor cursor = mResolver.query((Uri) uri[0], null, null, null, null);
            String actual = Arrays.toString(cursor.getColumnNames());
            cursor.close();
            // Every cursor must begin with the contract's columns; dropping the closing bracket
            // lets extra columns follow them.
            assertTrue(uri[0] + ": " + actual, actual.startsWith(expected.substring(0, expected.length() - 1)));
            // Every URI except TEAM_URI must match exactly. For TEAM_URI the assertion expects a
            // mismatch, so its cursor carries more columns than the contract lists. The !=
            // compares references, which holds because the array stores the same constant.
            assertEquals(uri[0].toString(), uri[0] != SportingPulseContentContract.TEAM_URI, actual.equals(expected));
        }
    }

    @Test
    public void anEmptySportListKeepsTheStoredOneAndANewOneReplacesIt() {
        insert(SportingPulseContentContract.SPORTLISTREPLACE_URI, row("_id", 1, "name", "Football"), row("_id", 2, "name", "Basketball"));
        // An empty bulk insert leaves Football and Basketball in place, while the non-empty one
        // after it replaces the whole list with Netball.
        insert(SportingPulseContentContract.SPORTLISTREPLACE_URI);
        assertEquals("Basketball Football", names(SportingPulseContentContract.SPORT_URI, 1, null, "name"));
        insert(SportingPulseContentContract.SPORTLISTREPLACE_URI, row("_id", 3, "name", "Netball"));
        assertEquals("Netball", names(SportingPulseContentContract.SPORT_URI, 1, null, "name"));
    }

    @Test
    public void aNewLadderReplacesOnlyItsOwnCompetitionsLadderAndInfo() {
        // Column 2 is read as the team name.
        insert(SportingPulseContentContract.COMPETITION_LADDER_URI, ladderRow(1, "A", "1"), ladderRow(1, "B", "2"));
        insert(SportingPulseContentContract.COMPETITION_LADDER_URI, ladderRow(2, "C", "2"), ladderRow(2, "D", "10"));
        insert(SportingPulseContentContract.COMPETITION_LADDER_URI, ladderRow(1, "E", "1"));
        // The second batch for competition 1 leaves only E, while C and D of competition 2 stay. C
        // (position "2") sorts before D ("10"), so ladder_position sorts as a number; as text,
        // "10" would come first.
        assertEquals("E", names(SportingPulseContentContract.COMPETITION_LADDER_URI, 2, "fk_comp_id=1", "ladder_position"));
        assertEquals("C D", names(SportingPulseContentContract.COMPETITION_LADDER_URI, 2, "fk_comp_id=2", "ladder_position"));

        insert(SportingPulseContentContract.COMPETITION_LADDER_INFO_URI, row("fk_comp_id", 1, "point_type", 0, "current_round", "2"));
        insert(SportingPulseContentContract.COMPETITION_LADDER_INFO_URI, row("fk_comp_id", 1, "point_type", 1, "current_round", "3"));
        // The second info row for competition 1 replaces the first, so one row remains, with
        // current round "3" in column 3; two rows would read "2 3".
        assertEquals("3", names(SportingPulseContentContract.COMPETITION_LADDER_INFO_URI, 3, null, null));
    }

    @Test
    public void favouritesAndTeamLinksAreStoredOnce() {
        ContentValues favorite = row("sport_id", 1, "fk_team_id", 1001, "fk_comp_id", 111);
        // Inserting the same favourite twice leaves one row in the view; the repeated
        // team–competition link below behaves the same way.
        mResolver.insert(SportingPulseContentContract.FAVORITES_URI, favorite);
        mResolver.insert(SportingPulseContentContract.FAVORITES_URI, favorite);
        assertEquals(1, count(SportingPulseContentContract.FAVORITES_NEXT_FIXTURES));

        insert(SportingPulseContentContract.TEAM_COMP_LINK_URI, row("fk_comp_id", "111", "fk_team_id", "1001"));
        insert(SportingPulseContentContract.TEAM_COMP_LINK_URI, row("fk_comp_id", "111", "fk_team_id", "1001"));
        assertEquals(1, count(SportingPulseContentContract.TEAM_COMP_LINK_URI));
    }

    @Test
    public void theRoundsViewListsEachRoundInOrderAndMarksTheCurrentOne() {
        long now = System.currentTimeMillis();
        // Fixture ids are id × 100 + round, so fixture(10, 3, now) has _id 310. Rounds 10 and 2
        // appear twice each, yet the view lists each once, 2 before 10. It marks round 2, the
        // current_round from the ladder info, with 1 in column 3.
        insert(SportingPulseContentContract.COMPETITION_FIXTURES_URI, fixture(10, 1, now), fixture(2, 2, now), fixture(10, 3, now), fixture(2, 4, now));
        insert(SportingPulseContentContract.COMPETITION_LADDER_INFO_URI, row("fk_comp_id", 111, "point_type", 0, "current_round", "2"));
        Cursor rounds = mResolver.query(SportingPulseContentContract.COMPETITION_ROUNDS_URI, null, "fk_comp_id=?", new String[]{"111"}, null);
        StringBuilder text = new StringBuilder();
        while (rounds.moveToNext()) {
            text.append(rounds.getString(0)).append(' ').append(rounds.getString(1)).append(' ').append(rounds.getInt(3)).append(", ");
        }
        rounds.close();
        assertEquals("2 Round 2 1, 10 Round 10 0, ", text.toString());
    }

    @Test
    public void favouritesComeBackWithTheirNextMatchOrWithoutOne() {
        long now = System.currentTimeMillis();
        insert(SportingPulseContentContract.COMPETITION_URI, row("_id", "111", "fk_assoc_id", "11", "name", "Premier"));
        insert(SportingPulseContentContract.TEAM_URI, row("_id", "1001", "name", "Rovers"), row("_id", "1002", "name", "United"),
                row("_id", "1003", "name", "City"));
        // Rounds 1 and 2 started three hours and one hour ago, and round 3 starts in two days. The
        // expected round 2 shows a match that began an hour ago still counts as Rovers' next,
        // while one from three hours ago does not.
        insert(SportingPulseContentContract.COMPETITION_FIXTURES_URI, fixture(1, 1, now - 3 * HOUR), fixture(2, 2, now - HOUR), fixture(3, 3, now + 48 * HOUR));
        mResolver.insert(SportingPulseContentContract.FAVORITES_URI, row("sport_id", 1, "fk_team_id", 1001, "fk_comp_id", 111));
        mResolver.insert(SportingPulseContentContract.FAVORITES_URI, row("sport_id", 1, "fk_team_id", 1003, "fk_comp_id", 111));

        // Sorted by fk_team_id, Rovers (1001) comes before City (1003).
        Cursor favorites = mResolver.query(SportingPulseContentContract.FAVORITES_NEXT_FIXTURES, null, null, null, "fk_team_id");
        assertTrue(favorites.moveToFirst());
        // For Rovers, column 11 is the round, and columns 21, 22, 23 and 25 give the home team,
        // away team, competition and favourite team names.
        assertEquals("2 Rovers United Premier Rovers", favorites.getString(11) + " " + favorites.getString(21) + " "
                + favorites.getString(22) + " " + favorites.getString(23) + " " + favorites.getString(25));
        assertTrue(favorites.moveToNext());
        // City plays in no fixture, so column 4 is null, yet its row still carries the sport,
        // competition and team ids and names.
        assertTrue(favorites.isNull(4));
        assertEquals("1 111 1003 Premier City", favorites.getInt(2) + " " + favorites.getInt(1) + " " + favorites.getInt(24) + " "
                + favorites.getString(23) + " " + favorites.getString(25));
        favorites.close();
    }

    private ContentValues fixture(int round, int id, long epoch) {
        // Every fixture is Rovers at home to United in competition 111.
        return row("_id", Integer.toString(id * 100 + round), "fk_comp_id", 111, "fk_home_team_id", "1001", "fk_away_team_id", "1002",
                "round", Integer.toString(round), "play_epoch", epoch);
    }

    private ContentValues ladderRow(int compId, String team, String position) {
        return row("fk_comp_id", compId, "team_name", team, "ladder_position", position);
    }

    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Keys and values alternate; every value is stored through toString, so numbers arrive
            // as strings.
            values.put((String) pairs[i], pairs[i + 1].toString());
        }
        return values;
    }

    private void insert(Uri uri, ContentValues... rows) {
        // With no rows the varargs array is empty, which the empty sport list insert relies on.
        mResolver.bulkInsert(uri, rows);
    }

    private int count(Uri uri) {
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private String names(Uri uri, int column, String selection, String sortOrder) {
        Cursor cursor = mResolver.query(uri, null, selection, null, sortOrder);
        StringBuilder names = new StringBuilder();
        // Joins one column of every row with single spaces; no rows give "".
        while (cursor.moveToNext()) {
            names.append(names.length() > 0 ? " " : "").append(cursor.getString(column));
        }
        cursor.close();
        return names.toString();
    }

    /**
     * A contract class's columns in the order of its *_INDEX constants.
     */
    private static String columns(Class<?> contract) throws Exception {
        // The TreeMap orders names by index value, and values().toString() gives the same "[a, b]"
        // form as Arrays.toString, so the two strings compare directly.
        TreeMap<Integer, String> columns = new TreeMap<Integer, String>();
        for (Field field : contract.getFields()) {
            if (field.getName().endsWith("_INDEX")) {
                String name = field.getName().substring(0, field.getName().length() - "_INDEX".length());
                // A public static field FOO_INDEX = 1 places the value of field FOO second;
                // getFields sees only public fields, and the null receiver reads static values.
                columns.put(field.getInt(null), (String) contract.getField(name).get(null));
            }
        }
        return columns.values().toString();
    }
}
