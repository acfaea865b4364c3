package com.torbezo.sportingpulse.data;

import android.net.Uri;

/**
 * Defines a contract between the content provider and its clients.
 */
public class SportingPulseContentContract extends SportingPulseContentContractBase {

    /**
     * The authority name of the content provider to be registered with the platform.
     */
    public static final String AUTHORITY_NAME = "com.torbezo.sportingpulse";

    /**
     * The authority URI of the content provider.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY_NAME);

    /**
     * URI for getting the list of sports. Call ContentProvider.query() on it.
     */
    public static final Uri SPORT_URI = Uri.withAppendedPath(AUTHORITY_URI, "sports");

    /**
     * URI for replacing the list of sports. Call ContentProvider.insert() with a list of sport
     * values.
     */
    public static final Uri SPORTLISTREPLACE_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "sportlistreplace");

    /**
     * URI for getting the list of associations. Call ContentProvider.query() on it.
     */
    public static final Uri ASSOCIATION_URI = Uri.withAppendedPath(AUTHORITY_URI, "associations");

    /**
     * URI for getting the list of competitions. Call ContentProvider.query() on it.
     */
    public static final Uri COMPETITION_URI = Uri.withAppendedPath(AUTHORITY_URI, "competitions");

    /**
     * URI for getting the list of teams. Call ContentProvider.query() on it.
     */
    public static final Uri TEAM_URI = Uri.withAppendedPath(AUTHORITY_URI, "teams");

    /**
     * URI for getting the team comp links. Call ContentProvider.query() on it.
     */
    public static final Uri TEAM_COMP_LINK_URI = Uri.withAppendedPath(AUTHORITY_URI, "teamcomplink");

    /**
     * URI for getting the ladder of a competition. Call ContentProvider.query() on it.
     */
    public static final Uri COMPETITION_LADDER_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "compladder");

    /**
     * URI for getting competition ladder information. Call ContentProvider.query() on it.
     */
    public static final Uri COMPETITION_LADDER_INFO_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "compladderinfo");

    /**
     * URI for getting the fixtures of a competition. Call ContentProvider.query() on it.
     */
    public static final Uri COMPETITION_FIXTURES_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "compfixtures");

    /**
     * URI for getting the rounds of a competition. Call ContentProvider.query() on it.
     */
    public static final Uri COMPETITION_ROUNDS_URI= Uri.withAppendedPath(AUTHORITY_URI,
            "comprounds");

    /**
     * URI for searching teams. Call ContentProvider.query() on it.
     */
    public static final Uri TEAM_SEARCH_URI = Uri.withAppendedPath(AUTHORITY_URI, "teamsearch");

    /**
     * URI for searching competitions. Call ContentProvider.query() on it.
     */
    public static final Uri COMPETITION_SEARCH_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "compsearch");

    /**
     * Favorites list of teams/competitions. Call ContentProvider.query() on it.
     */
    public static final Uri FAVORITES_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "favorites");

    /**
     * Favorites next team/comp fixtures and their details. Call ContentProvider.query() on it.
     */
    public static final Uri FAVORITES_NEXT_FIXTURES = Uri.withAppendedPath(AUTHORITY_URI,
            "favoritesnextfixtures");

    /**
     * The type of search result.
     */
    public enum SearchResultType {
        /**
         * The order of these constants sets their ordinal() values. Reordering them changes any
         * ordinal that has been stored or compared.
         */
        ASSOCIATION,
        COMPETITION,
        TEAM
    }

    /**
     * The type of point a ladder competition supports.
     */
    public enum LadderPointSystem {
        /**
         * The declaration order sets ordinal(): POINTS is 0, PERCENTAGES is 1 and NA is 2.
         * getLadderPointsSystem depends on this order.
         */
        POINTS,
        PERCENTAGES,
        NA;

        /**
         * Maps a stored integer back to a point system. 0 gives POINTS, 1 gives PERCENTAGES, and
         * any other value, including negatives, gives NA. The mapping follows the declaration
         * order below, so reordering or inserting constants changes what stored numbers mean.
         */
        public static LadderPointSystem getLadderPointsSystem(int ordinal) {
            switch (ordinal) {
                case 0:
                    return POINTS;
                case 1:
                    return PERCENTAGES;
            }

            // Anything not matched above falls back to NA, so unknown values never throw. NA's own
            // ordinal, 2, also ends up here.
            return NA;
        }
    }

}
