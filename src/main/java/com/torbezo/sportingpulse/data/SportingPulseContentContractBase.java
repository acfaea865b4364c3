package com.torbezo.sportingpulse.data;

/**
 * Defines a contract between the content provider and its clients.
 */
public class SportingPulseContentContractBase {

    /**
     * The authority name of the content provider to be registered with the platform.
     */
    public static final String AUTHORITY_NAME = "com.torbezo.SportingPulseContentContractBase";


    /**
     * Defines table and columns for a sport.
     */
    public static class Sports {

        /**
         * The name of the sport table.
         */
        public static final String TABLE_NAME = "sports";

        /**
         * The ID of a sport.
         */
        public static final String ID = "_id";

        /**
         * The name of a sport.
         */
        public static final String NAME = "name";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * Each *_INDEX is a zero-based cursor column position. It only holds when the columns are
         * projected in the order declared above: _id at 0, then name at 1.
         */
        public static final int NAME_INDEX = 1;

    }

    /**
     * Defines table and columns for a association.
     */
    public static class Associations {

        /**
         * The name of the association table.
         */
        public static final String TABLE_NAME = "associations";

        /**
         * The ID of an association.
         */
        public static final String ID = "_id";

        /**
         * The foreign key for sports.
         */
        public static final String FK_SPORT_ID = "fk_sport_id";

        /**
         * The name of an association.
         */
        public static final String NAME = "name";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * The foreign key sits between _id and name, so NAME_INDEX is 2 here, not 1 as in Sports.
         * Code that reads the name at index 1 for every table would get the sport key instead.
         */
        public static final int FK_SPORT_ID_INDEX = 1;
        /**
         * This is the last column, so an association row has three columns.
         */
        public static final int NAME_INDEX= 2;

    }

    /**
     * Defines table and columns for a competition.
     */
    public static class Competitions {

        /**
         * The name of the competition table.
         */
        public static final String TABLE_NAME = "competitions";

        /**
         * The ID of an competition.
         */
        public static final String ID = "_id";

        /**
         * The foreign key for association.
         */
        public static final String FK_ASSOC_ID = "fk_assoc_id";

        /**
         * The name of an competition.
         */
        public static final String NAME = "name";
        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * The same layout as Associations, with the parent key at 1 and the name at 2. Here the
         * parent key points to an association rather than a sport.
         */
        public static final int FK_ASSOC_ID_INDEX = 1;
        /**
         * This is the last column, so a competition row has three columns.
         */
        public static final int NAME_INDEX = 2;

    }

    /**
     * Defines table and columns for teams.
     */
    public static class Teams {

        /**
         * The name of the team table.
         */
        public static final String TABLE_NAME = "teams";

        /**
         * The ID of a team.
         */
        public static final String ID = "_id";

        /**
         * The name of a team.
         */
        public static final String NAME = "name";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * This has the same two-column layout as Sports. A team row has no parent key, and the
         * link to competitions is held in TeamCompLink.
         */
        public static final int NAME_INDEX = 1;

    }

    /**
     * Defines table and columns for team comp links.
     */
    public static class TeamCompLink {

        /**
         * The name of the team comp link table.
         */
        public static final String TABLE_NAME = "team_comp_link";

        /**
         * The ID of a team comp link.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a team.
         */
        public static final String FK_TEAM_ID = "fk_team_id";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * Each row pairs one competition with one team. The competition key comes before the team
         * key, so reading them swapped would mix up the two ids.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        /**
         * This is the last column, so a link row has three columns.
         */
        public static final int FK_TEAM_ID_INDEX = 2;

    }

    /**
     * Defines table and columns for a competition ladder.
     */
    public static class CompLadder {

        /**
         * The name of the competition ladder table.
         */
        public static final String TABLE_NAME = "comp_ladder";

        /**
         * The ID of a competition ladder.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The name of a team.
         */
        public static final String TEAM_NAME = "team_name";

        /**
         * The ladder position of a team.
         */
        public static final String LADDER_POSITION = "ladder_position";

        /**
         * The points of a team.
         */
        public static final String POINTS = "points";

        /**
         * The number of games played by a team.
         */
        public static final String PLAYED = "played";

        /**
         * The number of games wins by a team.
         */
        public static final String WINS = "wins";

        /**
         * The number of games losses by a team.
         */
        public static final String LOSSES = "losses";

        /**
         * The number of games drawn by a team.
         */
        public static final String DRAWN = "drawn";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * The indexes follow the column constants above, from _id at 0 to drawn at 8. A cursor
         * must project all nine columns in this order for these positions to hold.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        public static final int TEAM_NAME_INDEX = 2;
        public static final int LADDER_POSITION_INDEX = 3;
        /**
         * Points come right after the ladder position and before the games counts.
         */
        public static final int POINTS_INDEX= 4;
        public static final int PLAYED_INDEX = 5;
        public static final int WINS_INDEX = 6;
        public static final int LOSSES_INDEX = 7;
        /**
         * This is the last column, so a ladder row has nine columns.
         */
        public static final int DRAWN_INDEX = 8;

    }

    /**
     * Defines table and columns for competition ladder information.
     */
    public static class CompLadderInfo {

        /**
         * The name of the competition ladder info table.
         */
        public static final String TABLE_NAME = "comp_ladder_info";

        /**
         * The ID of a competition ladder.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The point type.
         */
        public static final String POINT_TYPE = "point_type";

        /**
         * The current round.
         */
        public static final String CURRENT_ROUND = "current_round";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * There are four columns, with the competition key at 1.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        /**
         * Holds the point type for the competition ladder. An integer stored here can be turned
         * into a LadderPointSystem with getLadderPointsSystem, where 0 is POINTS, 1 is PERCENTAGES
         * and anything else is NA.
         */
        public static final int POINT_TYPE_INDEX = 2;
        /**
         * This is the last column, so a ladder info row has four columns.
         */
        public static final int CURRENT_ROUND_INDEX = 3;
    }

    /**
     * Defines table and columns for competition fixtures.
     */
    public static class CompFixtures {

        /**
         * The name of the competition fixtures table.
         */
        public static final String TABLE_NAME = "comp_fixtures";

        /**
         * The ID of a competition fixture.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a home team.
         */
        public static final String FK_HOME_TEAM_ID = "fk_home_team_id";

        /**
         * The foreign key of an away team.
         */
        public static final String FK_AWAY_TEAM_ID = "fk_away_team_id";

        /**
         * The URL of the home team.
         */
        public static final String HOME_URL = "home_url";

        /**
         * The URL of the away team.
         */
        public static final String AWAY_URL = "away_url";

        /**
         * The score of the home team.
         */
        public static final String HOME_SCORE = "home_score";

        /**
         * The score of the away team.
         */
        public static final String AWAY_SCORE = "away_score";

        /**
         * The Unix epoch of the match.
         */
        public static final String PLAY_EPOCH = "play_epoch";

        /**
         * The url of the details.
         */
        public static final String DETAILS_URL = "details_url";

        /**
         * The round of the match.
         */
        public static final String ROUND = "round";

        /**
         * The name of the venue.
         */
        public static final String VENUE_NAME = "venue_name";

        /**
         * The address line 1 of the venue.
         */
        public static final String VENUE_ADDRESS_1 = "venue_address_1";

        /**
         * The address line 2 of the venue.
         */
        public static final String VENUE_ADDRESS_2 = "venue_address_2";

        /**
         * The address line 3 of the venue.
         */
        public static final String VENUE_ADDRESS_3 = "venue_address_3";

        /**
         * The state of the venue.
         */
        public static final String VENUE_STATE= "venue_state";

        /**
         * The country of the venue.
         */
        public static final String VENUE_COUNTRY= "venue_country";

        /**
         * The latitude of the venue.
         */
        public static final String VENUE_LAT = "venue_lat";

        /**
         * The longitude of the venue.
         */
        public static final String VENUE_LON = "venue_lon";

        /**
         * The URL of the venue.
         */
        public static final String VENUE_URL = "venue_url";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * The indexes run in the same order as the column constants above, from _id at 0 to
         * venue_url at 19. CompFixturesView and NextCompFixturesView use the same positions for
         * these first twenty columns.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        public static final int FK_HOME_TEAM_ID_INDEX = 2;
        public static final int FK_AWAY_TEAM_ID_INDEX = 3;
        public static final int HOME_URL_INDEX = 4;
        public static final int AWAY_URL_INDEX = 5;
        public static final int HOME_SCORE_INDEX = 6;
        public static final int AWAY_SCORE_INDEX = 7;
        /**
         * The play time is a Unix epoch value, stored at position 8.
         */
        public static final int PLAY_EPOCH_INDEX= 8;
        public static final int DETAILS_URL_INDEX = 9;
        public static final int ROUND_INDEX = 10;
        public static final int VENUE_NAME_INDEX = 11;
        public static final int VENUE_ADDRESS_1_INDEX = 12;
        public static final int VENUE_ADDRESS_2_INDEX = 13;
        public static final int VENUE_ADDRESS_3_INDEX = 14;
        public static final int VENUE_STATE_INDEX = 15;
        public static final int VENUE_COUNTRY_INDEX = 16;
        /**
         * Latitude comes before longitude, at 17 and 18. Swapping them would misplace the venue.
         */
        public static final int VENUE_LAT_INDEX = 17;
        public static final int VENUE_LON_INDEX = 18;
        /**
         * This is the last column, so a fixture row has twenty columns.
         */
        public static final int VENUE_URL_INDEX = 19;

    }

    /**
     * Defines view for competition fixtures.
     */
    public static class CompFixturesView {

        /**
         * The name of the competition fixture table.
         */
        public static final String TABLE_NAME = "comp_fixtures_view";

        /**
         * The ID of a competition fixture.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a home team.
         */
        public static final String FK_HOME_TEAM_ID = "fk_home_team_id";

        /**
         * The foreign key of an away team.
         */
        public static final String FK_AWAY_TEAM_ID = "fk_away_team_id";

        /**
         * The URL of the home team.
         */
        public static final String HOME_URL = "home_url";

        /**
         * The URL of the away team.
         */
        public static final String AWAY_URL = "away_url";

        /**
         * The score of the home team.
         */
        public static final String HOME_SCORE = "home_score";

        /**
         * The score of the away team.
         */
        public static final String AWAY_SCORE = "away_score";

        /**
         * The Unix epoch of the match.
         */
        public static final String PLAY_EPOCH = "play_epoch";

        /**
         * The url of the details.
         */
        public static final String DETAILS_URL = "details_url";

        /**
         * The round of the match.
         */
        public static final String ROUND = "round";

        /**
         * The name of the venue.
         */
        public static final String VENUE_NAME = "venue_name";

        /**
         * The address line 1 of the venue.
         */
        public static final String VENUE_ADDRESS_1 = "venue_address_1";

        /**
         * The address line 2 of the venue.
         */
        public static final String VENUE_ADDRESS_2 = "venue_address_2";

        /**
         * The address line 3 of the venue.
         */
        public static final String VENUE_ADDRESS_3 = "venue_address_3";

        /**
         * The state of the venue.
         */
        public static final String VENUE_STATE= "venue_state";

        /**
         * The country of the venue.
         */
        public static final String VENUE_COUNTRY= "venue_country";

        /**
         * The latitude of the venue.
         */
        public static final String VENUE_LAT = "venue_lat";

        /**
         * The longitude of the venue.
         */
        public static final String VENUE_LON = "venue_lon";

        /**
         * The URL of the venue.
         */
        public static final String VENUE_URL = "venue_url";

        /**
         * The name of the home team
         */
        public static final String HOME_TEAM_NAME = "home_team_name";

        /**
         * The name of the away team.
         */
        public static final String AWAY_TEAM_NAME = "away_team_name";

        /**
         * The name of the competition
         */
        public static final String COMP_NAME = "comp_name";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * Positions 0 to 19 are the same as in CompFixtures, so code that reads fixture columns by
         * index can handle both. This view adds the team and competition names after them.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        public static final int FK_HOME_TEAM_ID_INDEX = 2;
        public static final int FK_AWAY_TEAM_ID_INDEX = 3;
        public static final int HOME_URL_INDEX = 4;
        public static final int AWAY_URL_INDEX = 5;
        public static final int HOME_SCORE_INDEX = 6;
        public static final int AWAY_SCORE_INDEX = 7;
        public static final int PLAY_EPOCH_INDEX= 8;
        public static final int DETAILS_URL_INDEX = 9;
        public static final int ROUND_INDEX = 10;
        public static final int VENUE_NAME_INDEX = 11;
        public static final int VENUE_ADDRESS_1_INDEX = 12;
        public static final int VENUE_ADDRESS_2_INDEX = 13;
        public static final int VENUE_ADDRESS_3_INDEX = 14;
        public static final int VENUE_STATE_INDEX = 15;
        public static final int VENUE_COUNTRY_INDEX = 16;
        public static final int VENUE_LAT_INDEX = 17;
        public static final int VENUE_LON_INDEX = 18;
        public static final int VENUE_URL_INDEX = 19;
        /**
         * These are the extra view columns, which come only after all the fixture columns.
         */
        public static final int HOME_TEAM_NAME_INDEX = 20;
        public static final int AWAY_TEAM_NAME_INDEX = 21;
        /**
         * This is the last column, so a view row has twenty-three columns.
         */
        public static final int COMP_NAME_INDEX = 22;
    }

    /**
     * Defines table and columns for competition round.
     */
    public static class CompRoundsView {

        /**
         * The name of the table.
         */
        public static final String TABLE_NAME = "comp_rounds_view";

        /**
         * The ID.
         */
        public static final String ID = "_id";

        /**
         * The name.
         */
        public static final String NAME = "name";

        /**
         * The foreign key of the comp.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The current round indicator.
         */
        public static final String CURRENT_ROUND = "current_round";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * Unlike the other tables, name comes at 1 and the competition key at 2 here. Copying the
         * Competitions layout would read the wrong column.
         */
        public static final int NAME_INDEX = 1;
        public static final int FK_COMP_ID_INDEX = 2;
        /**
         * Holds the current round indicator. It is the last column, so a row has four columns.
         */
        public static final int CURRENT_ROUND_INDEX = 3;
    }

    /**
     * Defines table and columns for search results.
     */
    public static class CompSearchView {

        /**
         * The name of the  table.
         */
        public static final String TABLE_NAME = "comp_search_view";

        /**
         * The ID of a  competition.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a association.
         */
        public static final String FK_ASSOC_ID = "fk_assoc_id";

        /**
         * The name of the competition
         */
        public static final String NAME= "name";

        /**
         * The sport id
         */
        public static final String SPORT_ID= "sport_id";

        /**
         * The name of the association
         */
        public static final String ASSOC_NAME = "assoc_name";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * The competition's own name is at 2 and the association name at 4. Both columns are
         * called name-like things, so take care to use the right index.
         */
        public static final int FK_ASSOC_ID_INDEX = 1;
        public static final int NAME_INDEX= 2;
        public static final int SPORT_ID_INDEX = 3;
        /**
         * This is the last column, so a row has five columns.
         */
        public static final int ASSOC_NAME_INDEX = 4;
    }

    /**
     * Defines table and columns for search results.
     */
    public static class TeamSearchView {

        /**
         * The name of the  table.
         */
        public static final String TABLE_NAME = "team_search_view";

        /**
         * The ID of a team.
         */
        public static final String ID = "_id";

        /**
         * The name of the team
         */
        public static final String NAME= "name";

        /**
         * The ID of the competition
         */
        public static final String COMP_ID = "comp_id";

        /**
         * The name of the competition
         */
        public static final String COMP_NAME = "comp_name";

        /**
         * The sport id
         */
        public static final String SPORT_ID= "sport_id";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * Here _id is the team and comp_id is the competition. Because the competition column has
         * no fk_ prefix, its name differs from the other tables.
         */
        public static final int NAME_INDEX= 1;
        public static final int COMP_ID_INDEX = 2;
        public static final int COMP_NAME_INDEX = 3;
        /**
         * This is the last column, so a row has five columns.
         */
        public static final int SPORT_ID_INDEX = 4;
    }

    /**
     * Defines table and columns for favorites.
     */
    public static class Favorites {

        /**
         * The name of the favorites table.
         */
        public static final String TABLE_NAME = "favorites";

        /**
         * The ID of an entity.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a team.
         */
        public static final String FK_TEAM_ID = "fk_team_id";

        /**
         * The foreign key of a sport.
         */
        public static final String SPORT_ID = "sport_id";

        /**
         * The column indexes.
         */
        public static final int ID_INDEX = 0;
        /**
         * The competition and team keys are separate columns. The code here does not say whether a
         * row may hold both keys or only one.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        public static final int FK_TEAM_ID_INDEX = 2;
        /**
         * This is the last column, so a favorites row has four columns.
         */
        public static final int SPORT_ID_INDEX = 3;
    }

    /**
     * Defines table and columns for fixture epoch reference.
     */
    public static class NextFixtureEpoch {

        /**
         * The name of the table.
         */
        public static final String TABLE_NAME = "next_fixture_epoch";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a team.
         */
        public static final String FK_TEAM_ID = "fk_team_id";

        /**
         * The next fixture epoch.
         */
        public static final String NEXT_EPOCH = "next_epoch";

        /**
         * The column indexes.
         */
        public static final int FK_COMP_ID_INDEX = 0;
        /**
         * This table has no _id column, so the competition key starts at 0. Every index here is
         * one lower than the matching column in the other tables.
         */
        public static final int FK_TEAM_ID_INDEX = 1;
        /**
         * This is the last column, so a row has three columns.
         */
        public static final int NEXT_EPOCH_INDEX = 2;
    }

    /**
     * Defines view for competition next fixtures.
     */
    public static class NextCompFixturesView {

        /**
         * The name of the competition fixture table.
         */
        public static final String TABLE_NAME = "next_comp_fixtures_view";

        /**
         * The ID of a competition fixture.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a home team.
         */
        public static final String FK_HOME_TEAM_ID = "fk_home_team_id";

        /**
         * The foreign key of an away team.
         */
        public static final String FK_AWAY_TEAM_ID = "fk_away_team_id";

        /**
         * The URL of the home team.
         */
        public static final String HOME_URL = "home_url";

        /**
         * The URL of the away team.
         */
        public static final String AWAY_URL = "away_url";

        /**
         * The score of the home team.
         */
        public static final String HOME_SCORE = "home_score";

        /**
         * The score of the away team.
         */
        public static final String AWAY_SCORE = "away_score";

        /**
         * The Unix epoch of the match.
         */
        public static final String PLAY_EPOCH = "play_epoch";

        /**
         * The url of the details.
         */
        public static final String DETAILS_URL = "details_url";

        /**
         * The round of the match.
         */
        public static final String ROUND = "round";

        /**
         * The name of the venue.
         */
        public static final String VENUE_NAME = "venue_name";

        /**
         * The address line 1 of the venue.
         */
        public static final String VENUE_ADDRESS_1 = "venue_address_1";

        /**
         * The address line 2 of the venue.
         */
        public static final String VENUE_ADDRESS_2 = "venue_address_2";

        /**
         * The address line 3 of the venue.
         */
        public static final String VENUE_ADDRESS_3 = "venue_address_3";

        /**
         * The state of the venue.
         */
        public static final String VENUE_STATE= "venue_state";

        /**
         * The country of the venue.
         */
        public static final String VENUE_COUNTRY= "venue_country";

        /**
         * The latitude of the venue.
         */
        public static final String VENUE_LAT = "venue_lat";

        /**
         * The longitude of the venue.
         */
        public static final String VENUE_LON = "venue_lon";

        /**
         * The URL of the venue.
         */
        public static final String VENUE_URL = "venue_url";

        /**
         * The name of the home team
         */
        public static final String HOME_TEAM_NAME = "home_team_name";

        /**
         * The name of the away team.
         */
        public static final String AWAY_TEAM_NAME = "away_team_name";

        /**
         * The name of the competition
         */
        public static final String COMP_NAME = "comp_name";

        /**
         * The team ID.
         */
        public static final String FK_TEAM_ID = "fk_team_id";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * Positions 0 to 22 are the same as in CompFixturesView, and fk_team_id is added at the
         * end.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        public static final int FK_HOME_TEAM_ID_INDEX = 2;
        public static final int FK_AWAY_TEAM_ID_INDEX = 3;
        public static final int HOME_URL_INDEX = 4;
        public static final int AWAY_URL_INDEX = 5;
        public static final int HOME_SCORE_INDEX = 6;
        public static final int AWAY_SCORE_INDEX = 7;
        public static final int PLAY_EPOCH_INDEX= 8;
        public static final int DETAILS_URL_INDEX = 9;
        public static final int ROUND_INDEX = 10;
        public static final int VENUE_NAME_INDEX = 11;
        public static final int VENUE_ADDRESS_1_INDEX = 12;
        public static final int VENUE_ADDRESS_2_INDEX = 13;
        public static final int VENUE_ADDRESS_3_INDEX = 14;
        public static final int VENUE_STATE_INDEX = 15;
        public static final int VENUE_COUNTRY_INDEX = 16;
        public static final int VENUE_LAT_INDEX = 17;
        public static final int VENUE_LON_INDEX = 18;
        public static final int VENUE_URL_INDEX = 19;
        public static final int HOME_TEAM_NAME_INDEX = 20;
        public static final int AWAY_TEAM_NAME_INDEX = 21;
        public static final int COMP_NAME_INDEX = 22;
        /**
         * This is the only column not found in CompFixturesView, placed last at 23. A row has
         * twenty-four columns.
         */
        public static final int FK_TEAM_ID_INDEX = 23;

    }

    /**
     * Defines view for favorites next fixtures.
     */
    public static class FavoritesNextFixturesView {

        /**
         * The name of the competition fixture table.
         */
        public static final String TABLE_NAME = "favorites_next_fixtures_view";

        /**
         * The ID of a competition fixture.
         */
        public static final String ID = "_id";

        /**
         * The foreign key of a competition.
         */
        public static final String FK_COMP_ID = "fk_comp_id";

        /**
         * The foreign key of a sports.
         */
        public static final String SPORT_ID = "sport_id";

        /**
         * The foreign key of a home team.
         */
        public static final String FK_HOME_TEAM_ID = "fk_home_team_id";

        /**
         * The foreign key of an away team.
         */
        public static final String FK_AWAY_TEAM_ID = "fk_away_team_id";

        /**
         * The URL of the home team.
         */
        public static final String HOME_URL = "home_url";

        /**
         * The URL of the away team.
         */
        public static final String AWAY_URL = "away_url";

        /**
         * The score of the home team.
         */
        public static final String HOME_SCORE = "home_score";

        /**
         * The score of the away team.
         */
        public static final String AWAY_SCORE = "away_score";

        /**
         * The Unix epoch of the match.
         */
        public static final String PLAY_EPOCH = "play_epoch";

        /**
         * The url of the details.
         */
        public static final String DETAILS_URL = "details_url";

        /**
         * The round of the match.
         */
        public static final String ROUND = "round";

        /**
         * The name of the venue.
         */
        public static final String VENUE_NAME = "venue_name";

        /**
         * The address line 1 of the venue.
         */
        public static final String VENUE_ADDRESS_1 = "venue_address_1";

        /**
         * The address line 2 of the venue.
         */
        public static final String VENUE_ADDRESS_2 = "venue_address_2";

        /**
         * The address line 3 of the venue.
         */
        public static final String VENUE_ADDRESS_3 = "venue_address_3";

        /**
         * The state of the venue.
         */
        public static final String VENUE_STATE= "venue_state";

        /**
         * The country of the venue.
         */
        public static final String VENUE_COUNTRY= "venue_country";

        /**
         * The latitude of the venue.
         */
        public static final String VENUE_LAT = "venue_lat";

        /**
         * The longitude of the venue.
         */
        public static final String VENUE_LON = "venue_lon";

        /**
         * The URL of the venue.
         */
        public static final String VENUE_URL = "venue_url";

        /**
         * The name of the home team
         */
        public static final String HOME_TEAM_NAME = "home_team_name";

        /**
         * The name of the away team.
         */
        public static final String AWAY_TEAM_NAME = "away_team_name";

        /**
         * The name of the competition
         */
        public static final String COMP_NAME = "comp_name";

        /**
         * The team ID.
         */
        public static final String FK_TEAM_ID = "fk_team_id";

        /**
         * The name of the team.
         */
        public static final String TEAM_NAME = "team_name";

        /**
         * The column indexes.
         */

        public static final int ID_INDEX = 0;
        /**
         * sport_id is inserted at 2, which moves every later fixture column up by one compared
         * with CompFixturesView. For example, PLAY_EPOCH is 9 here but 8 there, so these indexes
         * cannot be shared with the other fixture views.
         */
        public static final int FK_COMP_ID_INDEX = 1;
        public static final int SPORT_ID_INDEX = 2;
        public static final int FK_HOME_TEAM_ID_INDEX = 3;
        public static final int FK_AWAY_TEAM_ID_INDEX = 4;
        public static final int HOME_URL_INDEX = 5;
        public static final int AWAY_URL_INDEX = 6;
        public static final int HOME_SCORE_INDEX = 7;
        public static final int AWAY_SCORE_INDEX = 8;
        /**
         * The play epoch is one position later than in the other fixture views because of
         * sport_id.
         */
        public static final int PLAY_EPOCH_INDEX= 9;
        public static final int DETAILS_URL_INDEX = 10;
        public static final int ROUND_INDEX = 11;
        public static final int VENUE_NAME_INDEX = 12;
        public static final int VENUE_ADDRESS_1_INDEX = 13;
        public static final int VENUE_ADDRESS_2_INDEX = 14;
        public static final int VENUE_ADDRESS_3_INDEX = 15;
        public static final int VENUE_STATE_INDEX = 16;
        public static final int VENUE_COUNTRY_INDEX = 17;
        public static final int VENUE_LAT_INDEX = 18;
        public static final int VENUE_LON_INDEX = 19;
        public static final int VENUE_URL_INDEX = 20;
        public static final int HOME_TEAM_NAME_INDEX = 21;
        public static final int AWAY_TEAM_NAME_INDEX = 22;
        public static final int COMP_NAME_INDEX = 23;
        /**
         * The team key comes at 24, one position later than in NextCompFixturesView.
         */
        public static final int FK_TEAM_ID_INDEX = 24;
        /**
         * This is the last column, so a row has twenty-six columns.
         */
        public static final int TEAM_NAME_INDEX = 25;

    }

}
