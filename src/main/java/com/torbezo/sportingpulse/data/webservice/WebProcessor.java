package com.torbezo.sportingpulse.data.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import com.torbezo.sportingpulse.R;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.parsers.CompetitionsParser;
import com.torbezo.sportingpulse.data.parsers.FixturesParser;
import com.torbezo.sportingpulse.data.parsers.LadderParser;
import com.torbezo.sportingpulse.data.parsers.SearchResultsParser;
import com.torbezo.sportingpulse.data.parsers.SportListParser;
import com.torbezo.sportingpulse.data.parsers.TeamsParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.xmlpull.v1.XmlSerializer;

/**
 * Processes operations on the SportingPulse web service to update the data in the applications
 * database.
 */
public class WebProcessor {

    /**
     * Passing this as the level leaves the Level element out of the request, so the server
     * searches every level.
     */
    public static final int SEARCH_LEVEL_ALL = -1;
    public static final int SEARCH_LEVEL_TEAM = 2;
    public static final int SEARCH_LEVEL_COMPETITION = 4;
    public static final int SEARCH_LEVEL_ASSOCIATION = 5;

    private Context mContext;
    private String mUrl;
    private String mSignature;
    private String mAPIVersion;

    /**
     * Chooses the endpoint once at construction: the debug URL only when connection_type equals
     * debug_connection, otherwise the production URL.
     */
    public WebProcessor(Context context) {
        mContext = context;
        // Are we to connect to the debug url or production url?
        int urlType = mContext.getResources().getInteger(R.integer.connection_type);
        if (urlType == mContext.getResources().getInteger(R.integer.debug_connection)) {
            mUrl = mContext.getString(R.string.debug_url);
        } else {
            mUrl = mContext.getString(R.string.production_url);
        }
        mSignature = mContext.getString(R.string.signature);
        mAPIVersion = mContext.getString(R.string.apiversion);
    }

    public String getUrl() {
        return mUrl;
    }


    /**
     * Obtains a list of available sports from the web server and updates the app.
     *
     * @return the status of the request.
     */
    public WebServiceResponseStatus getSportList() {
        // Each public request method returns a status that fails only through setException, and
        // exceptions are caught, logged and stored rather than thrown.
        WebServiceResponseStatus responseStatus = new WebServiceResponseStatus();

        String request = createRequestXML("SportList", null, new ContentValues());
        try {
            SportListParser parser;
            String response = callWebService(request);
            parser = new SportListParser();
            parser.parse(response);
            List<ContentValues> resultsList = parser.getSportContentValuesList();
            // Goes through the SPORTLISTREPLACE URI rather than a plain insert URI, and runs only
            // after a parse with no exception.
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.SPORTLISTREPLACE_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Exception occurred in WebProcessor ", e);
            responseStatus.setException(e);
        }
        return responseStatus;
    }

    public WebServiceResponseStatus getSearchResults(int sportID, int level, String searchText) {
        WebServiceResponseStatus status = new WebServiceResponseStatus();

        // Create XML text for request
        ContentValues data = new ContentValues();
        data.put("SportID", Integer.toString(sportID));
        data.put("SearchString", searchText);
        // If search level not specified then all levels search
        if (level != SEARCH_LEVEL_ALL) {
            data.put("Level", Integer.toString(level));
        }
        String request = createRequestXML("CompAssocTeamList", null, data);
        try {
            // Call the web service to retrieve search results
            String response = callWebService(request);
            // Pass search results xml to parser, parse the results
            SearchResultsParser searchResultsParser = new SearchResultsParser(sportID);
            searchResultsParser.parse(response);

            // Bulk insert association search results into database
            List<ContentValues> resultsList = searchResultsParser.getAssociationContentValuesList();
            // The four bulk inserts run one after another with no shared transaction, so a failure
            // partway leaves the earlier tables already written.
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.ASSOCIATION_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

            // Bulk insert competition search results into database
            resultsList = searchResultsParser.getCompetitionsContentValuesList();
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.COMPETITION_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

            // Bulk insert team search results into database
            resultsList = searchResultsParser.getTeamContentValuesList();
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.TEAM_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

            // Team to competition links go in after the teams and competitions they refer to.
            resultsList = searchResultsParser.getTeamCompLinkContentValuesList();
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.TEAM_COMP_LINK_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

            // The count covers associations, competitions and teams but not the link rows, and the
            // parser lists are read a second time to get it.
            status.setResultCount(
                    searchResultsParser.getAssociationContentValuesList().size() +
                            searchResultsParser.getCompetitionsContentValuesList().size() +
                            searchResultsParser.getTeamContentValuesList().size());
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Exception occurred in WebProcessor ", e);
            status.setException(e);
        }
        return status;
    }

    public WebServiceResponseStatus getCompetitionForAssociation(int associationID, String searchText) {
        WebServiceResponseStatus status = new WebServiceResponseStatus();

        // Create XML text for request
        ContentValues data = new ContentValues();
        data.put("AssocID", Integer.toString(associationID));
        data.put("SearchString", searchText);
        String request = createRequestXML("CompList", null, data);
        try {
            // Call the web service to retrieve search results
            String response = callWebService(request);
            // Pass search results xml to parser, parse the results
            CompetitionsParser competitionsParser = new CompetitionsParser(associationID);
            competitionsParser.parse(response);
            List<ContentValues> resultsList = competitionsParser.getCompContentValuesList();
            // Bulk insert competition search results into database
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.COMPETITION_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Exception occurred in WebProcessor ", e);
            status.setException(e);
        }
        return status;
    }


    /**
     * Also used by getCompetitionFixtures when the fixtures show more teams than the link table
     * holds.
     */
    public WebServiceResponseStatus getTeamsForCompetition(int competitionId) {
        WebServiceResponseStatus status = new WebServiceResponseStatus();

        // Create XML text for request
        ContentValues data = new ContentValues();
        data.put("CompID", Integer.toString(competitionId));
        String request = createRequestXML("CompTeams", null, data);
        try {
            // Call the web service to retrieve search results
            String response = callWebService(request);
            // Pass search results xml to parser, parse the results
            TeamsParser teamsParser = new TeamsParser(competitionId);
            teamsParser.parse(response);
            List<ContentValues> resultsList = teamsParser.getTeamContentValuesList();
            // Bulk insert teams into database
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.TEAM_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

            // Link rows are written to TEAM_COMP_LINK_URI, the table that getCompetitionFixtures
            // counts against.
            resultsList = teamsParser.getTeamCompLinkContentValuesList();
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.TEAM_COMP_LINK_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Exception occurred in WebProcessor ", e);
            status.setException(e);
        }
        return status;
    }


    /**
     * Obtain the latest competition ladder from the web server
     *
     * @param competitionId database ID of competition to be retrieved
     */
    public WebServiceResponseStatus getCompetitionLadder(int competitionId) {
        WebServiceResponseStatus status = new WebServiceResponseStatus();

        // Create XML text for request
        ContentValues data = new ContentValues();
        data.put("CompID", Integer.toString(competitionId));
        String request = createRequestXML("CompLadder", null, data);
        try {
            // Call the web service to retrieve search results
            String response = callWebService(request);
            // Pass search results xml to parser, parse the results
            LadderParser ladderParser = new LadderParser(competitionId);
            ladderParser.parse(response);
            List<ContentValues> resultsList = ladderParser.getLadderContentValuesList();
            // Bulk insert ladder entries into database
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.COMPETITION_LADDER_URI,
                    resultsList.toArray(new ContentValues[resultsList.size()]));

            // Add the ladder info data to the DB
            mContext.getContentResolver().bulkInsert(SportingPulseContentContract.COMPETITION_LADDER_INFO_URI,
                    new ContentValues[]{ladderParser.getLadderInfoContentValues()});
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Exception occurred in WebProcessor ", e);
            status.setException(e);
        }
        return status;
    }

    /**
     * A teamId of -1 means the whole competition. When deleteCurrentFixtures is true, every round
     * is requested and old fixtures are deleted before the new ones are inserted.
     */
    public WebServiceResponseStatus getCompetitionFixtures(int competitionId, int teamId, boolean deleteCurrentFixtures) {
        int currentCompDBCount;
        WebServiceResponseStatus status = new WebServiceResponseStatus();

        // Create XML text for request
        ContentValues data = new ContentValues();
        data.put("CompID", Integer.toString(competitionId));
        // Get the fixtures for every round in competition
        if (deleteCurrentFixtures) {
            data.put("AllRounds", "1");
        }
        if (teamId != -1) {
            data.put("TeamId", Integer.toString(teamId));
        }
        String request = createRequestXML("CompFixture", null, data);
        try {
            // Call the web service to retrieve search results
            String response = callWebService(request);
            // Pass search results xml to parser, parse the results
            FixturesParser fixturesParser = new FixturesParser(competitionId);
            fixturesParser.parse(response);
            List<ContentValues> resultsList = fixturesParser.getFixturesContentValuesList();
            // An empty response changes nothing, so existing fixtures are not wiped when the
            // server returns no rows.
            if (resultsList.size() > 0) {
                // store new fixtures
                if (deleteCurrentFixtures) {
                    // Now delete fixtures from known teams to clear old matches
                    trimCompetitionFixtures(competitionId, teamId);
                }
                // Bulk insert competition fixtures into database
                mContext.getContentResolver().bulkInsert(SportingPulseContentContract.COMPETITION_FIXTURES_URI,
                        resultsList.toArray(new ContentValues[resultsList.size()]));

                // Check to see if the number of teams in comp has changed
                int teamsInCompCount = fixturesParser.getTeamsCount();
                // Get list of teams comp IDs from DB.
                Cursor dbTeamCompIDs = mContext.getContentResolver().query(SportingPulseContentContract.TEAM_COMP_LINK_URI,
                        null,
                        "fk_comp_id=?",
                        new String[]{Integer.toString(competitionId)},
                        null);
                // The cursor is closed straight after counting, but a query that throws or returns
                // null leaves it unclosed or causes an exception.
                currentCompDBCount = dbTeamCompIDs.getCount();
                dbTeamCompIDs.close();
                // Only an increase in the team count triggers a team refresh; a smaller count is
                // ignored.
                if (teamsInCompCount > currentCompDBCount) {
                    // This replaces the fixtures status, so a failed team refresh is reported as
                    // the failure of this whole call.
                    status = getTeamsForCompetition(competitionId);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Exception occurred in WebProcessor ", e);
            status.setException(e);
        }
        return status;
    }

    /**
     * Remove all fixtures for the specified team or competition
     *
     * @param compId - the competition to trim fixtures for (required)
     * @param teamId - the team to trim fixtures for (optional)
     */
    private void trimCompetitionFixtures(int compId, int teamId) {
        String selection;
        String[] selectionArgs;
        // With -1, every fixture in the competition is removed; otherwise only matches where the
        // team plays at home or away.
        if (teamId == -1) {
            selection = "fk_comp_id = ?";
            selectionArgs = new String[]{Integer.toString(compId)};
        } else {
            selection = "(fk_home_team_id = ? or fk_away_team_id = ?) and fk_comp_id = ?";
            selectionArgs = new String[]{Integer.toString(teamId),
                    Integer.toString(teamId),
                    Integer.toString(compId)};
        }
        mContext.getContentResolver().delete(SportingPulseContentContract.COMPETITION_FIXTURES_URI, selection, selectionArgs);
    }


    /**
     * Creates the XML for a request to the SportingPulse web service
     *
     * @param requestType The request type to create the XML for
     * @param sessionKey  If applicable, a session key to add to the of the request XML
     * @param data        key:value pair of data to insert
     * @return the XML as a string
     */
    private String createRequestXML(String requestType, String sessionKey, ContentValues data) {
        // Produces
        // <Request><Version/><Action/>[<SessionKey/>]<Data><Signature/>...</Data></Request>, and
        // the Signature element always comes first inside Data.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            // start DOCUMENT
            xmlSerializer.startDocument("UTF-8", true);
            // open tag: Request
            xmlSerializer.startTag("", "Request");
            // open tag: Version
            xmlSerializer.startTag("", "Version");
            xmlSerializer.text(mAPIVersion);
            // close tag: Version
            xmlSerializer.endTag("", "Version");
            // open tag: Action
            xmlSerializer.startTag("", "Action");
            xmlSerializer.text(requestType);
            // close tag: <Action>
            xmlSerializer.endTag("", "Action");

            // If the session key is present, then add tag
            if (sessionKey != null) {
                // open tag: SessionKey
                xmlSerializer.startTag("", "SessionKey");
                xmlSerializer.text(sessionKey);
                // close tag: SessionKey
                xmlSerializer.endTag("", "SessionKey");
            }
            // open tag: Data
            xmlSerializer.startTag("", "Data");
            xmlSerializer.startTag("", "Signature");
            xmlSerializer.text(mSignature);
            xmlSerializer.endTag("", "Signature");
            // insert <key><value> pairs
            // Each ContentValues key becomes an element name, so keys must be valid XML names.
            // Values are cast to String, which is why callers put integers as strings; an Integer
            // value would throw ClassCastException.
            for (Map.Entry<String, Object> entry : data.valueSet()) {
                String key = entry.getKey();
                // open tag: <key>
                xmlSerializer.startTag("", key);
                xmlSerializer.text((String) entry.getValue());
                // close tag: <key>
                xmlSerializer.endTag("", key);
            }

            // close tag: Data
            xmlSerializer.endTag("", "Data");
            // close tag: Request
            xmlSerializer.endTag("", "Request");
            // end DOCUMENT
            xmlSerializer.endDocument();

        } catch (IOException ioe) {
            // A StringWriter should not raise IOException, so one is rethrown unchecked rather
            // than returned as a status.
            throw new RuntimeException(ioe);
        }
        return writer.toString();
    }


    /**
     * This the the actual call the the webservice
     *
     * @param requestXML - A string containing the API specific XML which we want to send
     * @return the response string from the SP web service
     */
    private String callWebService(String requestXML) throws IOException {
        String response;
        try {
            // Content-Length is measured in UTF-8 bytes, not characters, to match the body written
            // below.
            byte[] requestBuffer = requestXML.getBytes("UTF-8");
            URL url = new URL(mUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/xml");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(requestBuffer.length));
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Send request
            OutputStream os = urlConnection.getOutputStream();
            os.write(requestBuffer);
            os.close();
            // Get response
            InputStream is = urlConnection.getInputStream();
            // A non-2xx response makes getInputStream throw IOException, which the callers store
            // in the status.
            response = convertStreamToString(is);
            is.close();
        } catch (MalformedURLException mfe) {
            // A bad configured URL is a setup error, so it is thrown unchecked instead of being
            // reported as a request failure.
            throw new RuntimeException("Malformed URL");
        }
        return response;
    }


    /**
     * Converts the incoming data stream to a string for further processing into the database
     *
     * @param inputStream the xml file stream
     * @return the string from the stream
     */
    private String convertStreamToString(InputStream inputStream) {
        // Use a scanner to do the file read in a single hasNext() call
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        // The \A delimiter makes a single token of the whole stream, and an empty body gives "".
        return scanner.hasNext() ? scanner.next() : "";
    }
}
