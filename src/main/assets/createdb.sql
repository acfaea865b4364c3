CREATE TABLE sports (_id INTEGER PRIMARY KEY, name TEXT);

CREATE TABLE associations (_id INTEGER PRIMARY KEY, fk_sport_id INTEGER, name TEXT);

CREATE TABLE competitions (_id INTEGER PRIMARY KEY, fk_assoc_id INTEGER, name TEXT);

CREATE TABLE teams (_id INTEGER PRIMARY KEY, name TEXT);

CREATE TABLE team_comp_link (_id INTEGER PRIMARY KEY, fk_comp_id INTEGER, fk_team_id INTEGER,
    UNIQUE (fk_comp_id, fk_team_id));

CREATE TABLE comp_ladder (_id INTEGER PRIMARY KEY, fk_comp_id INTEGER, team_name TEXT,
    ladder_position INTEGER, points TEXT, played INTEGER, wins INTEGER, losses INTEGER, drawn INTEGER);

CREATE TABLE comp_ladder_info (_id INTEGER PRIMARY KEY, fk_comp_id INTEGER UNIQUE, point_type INTEGER,
    current_round INTEGER);

CREATE TABLE comp_fixtures (_id INTEGER PRIMARY KEY, fk_comp_id INTEGER, fk_home_team_id INTEGER,
    fk_away_team_id INTEGER, home_url TEXT, away_url TEXT, home_score TEXT, away_score TEXT,
    play_epoch INTEGER, details_url TEXT, round INTEGER, venue_name TEXT, venue_address_1 TEXT,
    venue_address_2 TEXT, venue_address_3 TEXT, venue_state TEXT, venue_country TEXT, venue_lat REAL,
    venue_lon REAL, venue_url TEXT);

CREATE TABLE favorites (_id INTEGER PRIMARY KEY, fk_comp_id INTEGER, fk_team_id INTEGER, sport_id INTEGER,
    UNIQUE (fk_comp_id, fk_team_id));

CREATE VIEW comp_fixtures_view AS
    SELECT f.*, home.name AS home_team_name, away.name AS away_team_name, c.name AS comp_name
    FROM comp_fixtures f
    LEFT JOIN teams home ON home._id = f.fk_home_team_id
    LEFT JOIN teams away ON away._id = f.fk_away_team_id
    LEFT JOIN competitions c ON c._id = f.fk_comp_id;

CREATE VIEW comp_rounds_view AS
    SELECT DISTINCT f.round AS _id, 'Round ' || f.round AS name, f.fk_comp_id AS fk_comp_id,
        IFNULL(i.current_round = f.round, 0) AS current_round
    FROM comp_fixtures f LEFT JOIN comp_ladder_info i ON i.fk_comp_id = f.fk_comp_id
    ORDER BY f.round;

CREATE VIEW comp_search_view AS
    SELECT c.*, a.fk_sport_id AS sport_id, a.name AS assoc_name
    FROM competitions c JOIN associations a ON a._id = c.fk_assoc_id;

CREATE VIEW team_search_view AS
    SELECT t.*, l.fk_comp_id AS comp_id, c.name AS comp_name, a.fk_sport_id AS sport_id
    FROM teams t
    JOIN team_comp_link l ON l.fk_team_id = t._id
    JOIN competitions c ON c._id = l.fk_comp_id
    JOIN associations a ON a._id = c.fk_assoc_id;

CREATE VIEW next_fixture_epoch AS
    SELECT fk_comp_id, team_id AS fk_team_id, MIN(play_epoch) AS next_epoch
    FROM (SELECT fk_comp_id, fk_home_team_id AS team_id, play_epoch FROM comp_fixtures
          UNION ALL
          SELECT fk_comp_id, fk_away_team_id AS team_id, play_epoch FROM comp_fixtures)
    WHERE play_epoch >= (strftime('%s', 'now') - 2 * 60 * 60) * 1000
    GROUP BY fk_comp_id, team_id;

CREATE VIEW next_comp_fixtures_view AS
    SELECT v.*, n.fk_team_id AS fk_team_id
    FROM next_fixture_epoch n JOIN comp_fixtures_view v
        ON v.fk_comp_id = n.fk_comp_id AND v.play_epoch = n.next_epoch
        AND (v.fk_home_team_id = n.fk_team_id OR v.fk_away_team_id = n.fk_team_id);

CREATE VIEW favorites_next_fixtures_view AS
    SELECT fav._id AS _id, fav.fk_comp_id AS fk_comp_id, fav.sport_id AS sport_id,
        n.fk_home_team_id, n.fk_away_team_id, n.home_url, n.away_url, n.home_score, n.away_score,
        n.play_epoch, n.details_url, n.round, n.venue_name, n.venue_address_1, n.venue_address_2,
        n.venue_address_3, n.venue_state, n.venue_country, n.venue_lat, n.venue_lon, n.venue_url,
        n.home_team_name, n.away_team_name, c.name AS comp_name, fav.fk_team_id AS fk_team_id,
        t.name AS team_name
    FROM favorites fav
    LEFT JOIN next_comp_fixtures_view n ON n.fk_comp_id = fav.fk_comp_id AND n.fk_team_id = fav.fk_team_id
    LEFT JOIN competitions c ON c._id = fav.fk_comp_id
    LEFT JOIN teams t ON t._id = fav.fk_team_id;
