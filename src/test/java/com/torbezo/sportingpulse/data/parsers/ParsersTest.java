/*
 * Feeds each response parser a hand-built XML answer, wrapped by answer(), and compares the rows
 * it collects against expected text. row() copies a ContentValues into a TreeMap so that the keys
 * print in sorted order, and rows() joins those maps with commas inside brackets. Each test builds
 * a parser, calls parse once or more, and then reads its getters. The expected rows therefore also
 * show which values come from the constructor argument and which come from the XML.
 */
package com.torbezo.sportingpulse.data.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.torbezo.sportingpulse.data.SportingPulseContentContract.LadderPointSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parsers turn each action's answer into the rows that WebProcessor stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void aSportListBecomesSportRows() throws Exception {
        SportListParser parser = new SportListParser();
        parser.parse(answer("<Sports><Sport><ID>1</ID><Name>Football</Name></Sport><Sport><ID>2</ID><Name>Basketball</Name></Sport></Sports>"));
        // Rows are expected in the order the Sport elements appear, with each ID stored under _id.
        assertEquals("[{_id=1, name=Football}, {_id=2, name=Basketball}]", rows(parser.getSportContentValuesList()));
    }

    @Test
    public void aSearchAnswerBecomesAssociationCompetitionTeamAndLinkRows() throws Exception {
        // The answer carries no sport id, so the constructor argument 2 is expected in every
        // association row's fk_sport_id.
        SearchResultsParser parser = new SearchResultsParser(2);
        parser.parse(answer("<Associations><Association><ID>21</ID><AssocName>Metro</AssocName></Association></Associations>"
                + "<Competitions><Competition><ID>211</ID><CompName>Mens</CompName><AssocID>21</AssocID><AssocName>Metro</AssocName></Competition></Competitions>"
                + "<Teams><Team><ID>2001</ID><TeamName>Hawks</TeamName><CompID>212</CompID><CompName>U18</CompName><AssocID>21</AssocID><AssocName>Metro</AssocName></Team></Teams>"));
        // One association row is expected for each Association, Competition and Team element that
        // names association 21, so the list holds three identical rows; duplicates are not removed
        // at this stage.
        assertEquals("[{_id=21, fk_sport_id=2, name=Metro}, {_id=21, fk_sport_id=2, name=Metro}, {_id=21, fk_sport_id=2, name=Metro}]",
                rows(parser.getAssociationContentValuesList()));
        // Competitions are taken both from the Competitions element (211) and from the team's
        // CompID and CompName (212), each tied to its AssocID.
        assertEquals("[{_id=211, fk_assoc_id=21, name=Mens}, {_id=212, fk_assoc_id=21, name=U18}]", rows(parser.getCompetitionsContentValuesList()));
        assertEquals("[{_id=2001, name=Hawks}]", rows(parser.getTeamContentValuesList()));
        // The team row keeps only id and name; its membership of competition 212 goes into a
        // separate link row.
        assertEquals("[{fk_comp_id=212, fk_team_id=2001}]", rows(parser.getTeamCompLinkContentValuesList()));
    }

    @Test
    public void competitionsAndTeamsTakeTheirParentFromTheRequest() throws Exception {
        // The parent id comes from the constructor: 11 becomes each competition's fk_assoc_id, and
        // TeamsParser's 111 becomes fk_comp_id in every link row.
        CompetitionsParser competitions = new CompetitionsParser(11);
        competitions.parse(answer("<Competitions><Competition><ID>111</ID><Name>Premier</Name></Competition></Competitions>"));
        assertEquals("[{_id=111, fk_assoc_id=11, name=Premier}]", rows(competitions.getCompContentValuesList()));

        TeamsParser teams = new TeamsParser(111);
        teams.parse(answer("<Teams><Team><ID>1001</ID><Name>Rovers</Name></Team><Team><ID>1002</ID><Name>United</Name></Team></Teams>"));
        assertEquals("[{_id=1001, name=Rovers}, {_id=1002, name=United}]", rows(teams.getTeamContentValuesList()));
        assertEquals("[{fk_comp_id=111, fk_team_id=1001}, {fk_comp_id=111, fk_team_id=1002}]", rows(teams.getTeamCompLinkContentValuesList()));
    }

    @Test
    public void aLadderBecomesLadderRowsAndAnInfoRowWithItsPointType() throws Exception {
        LadderParser parser = new LadderParser(111);
        parser.parse(answer("<LadderType>PTS</LadderType><CurrentRound>3</CurrentRound><Teams><Team><Position>1</Position>"
                + "<TeamName>Rovers</TeamName><Value>6</Value><Played>2</Played><Won>1</Won><Drawn>1</Drawn><Lost>0</Lost></Team></Teams>"));
        // XML elements are expected under column names, for example Value as points and Position
        // as ladder_position, with the constructor's 111 as fk_comp_id.
        assertEquals("[{drawn=1, fk_comp_id=111, ladder_position=1, losses=0, played=2, points=6, team_name=Rovers, wins=1}]",
                rows(parser.getLadderContentValuesList()));
        // The info row is kept apart from the team rows; PTS is expected to be stored as
        // point_type 0, which storedPointTypesMapBackToTheirPointSystem maps back to POINTS.
        assertEquals("{current_round=3, fk_comp_id=111, point_type=0}", row(parser.getLadderInfoContentValues()));

        // Parsing again on the same parser is expected to replace the info row, so each later
        // parse is checked by its point_type alone: PCT gives PERCENTAGES and an empty type gives
        // NA.
        parser.parse(answer("<LadderType>PCT</LadderType>"));
        assertEquals(LadderPointSystem.PERCENTAGES.ordinal(), (int) parser.getLadderInfoContentValues().getAsInteger("point_type"));
        parser.parse(answer("<LadderType></LadderType>"));
        assertEquals(LadderPointSystem.NA.ordinal(), (int) parser.getLadderInfoContentValues().getAsInteger("point_type"));
    }

    @Test
    public void storedPointTypesMapBackToTheirPointSystem() {
        // getLadderPointsSystem inverts the ordinal: 0, 1 and 2 give POINTS, PERCENTAGES and NA,
        // and an out-of-range value such as -1 falls back to NA.
        assertEquals(LadderPointSystem.POINTS, LadderPointSystem.getLadderPointsSystem(0));
        assertEquals(LadderPointSystem.PERCENTAGES, LadderPointSystem.getLadderPointsSystem(1));
        assertEquals(LadderPointSystem.NA, LadderPointSystem.getLadderPointsSystem(2));
        assertEquals(LadderPointSystem.NA, LadderPointSystem.getLadderPointsSystem(-1));
    }

    @Test
    public void aFixtureBecomesAFixtureRowAndItsTeamsAreCounted() throws Exception {
        FixturesParser parser = new FixturesParser(111);
        // The second match has no scores, venue or URLs, so only the first row is compared in
        // full.
        parser.parse(answer("<Matches><Match><FixtureID>11101</FixtureID><HomeID>1001</HomeID><AwayID>1002</AwayID><HomeScore>2</HomeScore>"
                + "<AwayScore>1</AwayScore><HomeURLFull>h</HomeURLFull><AwayURLFull>a</AwayURLFull><DetailedResultsURL>d</DetailedResultsURL>"
                + "<Round>1</Round><Date>2026-11-28 15:30:00</Date><VenueName>Oval</VenueName><VenueAddress1>1 St</VenueAddress1>"
                + "<VenueAddress2>2</VenueAddress2><VenueAddress3>3</VenueAddress3><VenueState>NSW</VenueState><VenueCountry>AU</VenueCountry>"
                + "<VenueLat>-33.8</VenueLat><VenueLong>151.2</VenueLong><VenueURLFull>u</VenueURLFull></Match>"
                + "<Match><FixtureID>11103</FixtureID><HomeID>1001</HomeID><AwayID>1003</AwayID><Date>2026-12-05 14:00:00</Date></Match></Matches>"));
        // play_epoch is expected in milliseconds from parsing the Date text with this pattern in
        // the default time zone, so the expected value is computed here the same way rather than
        // written as a constant that would depend on the machine's zone.
        long epoch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-11-28 15:30:00").getTime();
        assertEquals("[{_id=11101, away_score=1, away_url=a, details_url=d, fk_away_team_id=1002, fk_comp_id=111, fk_home_team_id=1001, "
                + "home_score=2, home_url=h, play_epoch=" + epoch + ", round=1, venue_address_1=1 St, venue_address_2=2, venue_address_3=3, "
                + "venue_country=AU, venue_lat=-33.8, venue_lon=151.2, venue_name=Oval, venue_state=NSW, venue_url=u}",
                rows(parser.getFixturesContentValuesList()).split("}, ")[0] + "}");
        // Teams are expected to be counted once each across all matches: 1001, 1002 and 1003 give
        // 3, even though 1001 plays twice.
        assertEquals(3, parser.getTeamsCount());
    }

    @Test
    public void aFixtureWithABadDateIsRefused() throws Exception {
        try {
            // A Date that does not fit yyyy-MM-dd HH:mm:ss is expected to make parse throw
            // IllegalStateException; fail() runs only if parse returns normally.
            new FixturesParser(111).parse(answer("<Matches><Match><Date>28/11/2026</Date></Match></Matches>"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    private static String answer(String data) {
        // Wraps the payload in the Response and Data elements that the parsers read through.
        return "<Response><Data>" + data + "</Data></Response>";
    }

    private static String rows(List<ContentValues> rows) {
        StringBuilder text = new StringBuilder("[");
        for (ContentValues values : rows) {
            // A separator goes before every row except the first, because the builder is longer
            // than its opening bracket only once a row has been added.
            text.append(text.length() > 1 ? ", " : "").append(row(values));
        }
        return text.append("]").toString();
    }

    private static String row(ContentValues values) {
        // TreeMap orders keys alphabetically, so the expected strings list columns sorted,
        // whatever order they were put in; toString then prints {key=value, ...}.
        Map<String, Object> sorted = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted.toString();
    }
}
