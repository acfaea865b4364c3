package com.torbezo.sportingpulse.data.webservice;

import android.app.IntentService;
import android.content.Intent;

import com.torbezo.sportingpulse.Manifest;

/**
 * This class performs the callWebService to the sportingpulse server
 *
 */
public class WebService extends IntentService {

    /**
     * These keys are opaque; callers and receivers must use these constants rather than copies of
     * the literal values.
     */
    public static final String EXTRA_REQUESTID = "e8ae96a313a04feba51fbbe7f7607fa9";
    public static final String RESULT_BROADCAST = "7887e73695e246e18f14d6f45eee288c";
    public static final String ACTION_SPORTLIST = "0a5ba0c71df045f3bae09972d0a714e4";
    public static final String ACTION_COMPSEARCH = "f1d00db9942b4452969da83fd32d8a9b";
    public static final String ACTION_GET_TEAM_LIST = "acc1ab8fd37c4d61b20b911fdb28d447";
    public static final String ACTION_GET_COMP_LADDER = "72aacf61d51c4aa8b7c8edf8add16402";
    public static final String ACTION_GET_COMP_FIXTURES = "eed5a827dbe34c29bb2065b7bb44f185";
    public static final String ACTION_GET_TEAM_FIXTURES = "2f056a9a-7659-4578-bdfa-2d5e903741ca";
    public static final String ACTION_GLOBALSEARCH = "4abada0b67b841b2b78086863e937133";
    public static final String EXTRA_COMPID = "129875a2a80d46299e4e550a2abd8f76";
    public static final String EXTRA_COMPID_ARRAY = "a8913c1b84ef4eee93839c33efd5032f";
    public static final String EXTRA_TEAMID_ARRAY = "4603ae7f1cdb4bc0a3808169e3dfe125";
    public static final String EXTRA_SEARCHQUERY = "4184d517404341a08da2ecbcb03e477e";
    public static final String EXTRA_ASSOCID = "c7702e99-db92-440b-9665-f536651b8bc3";
    public static final String EXTRA_SPORTID = "f1f7bcf321af4b179572e857c2cc9cad";

    /**
     * Created lazily on first use because it reads resources from the service context.
     */
    private WebProcessor mWebProcessor = null;

    public WebService() {
        super("SportingPulseWebService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Get the web processor class
     *
     * @return the newly instantiated or existing web processor class
     */
    private WebProcessor getWebProcessor() {
        if (mWebProcessor == null) {
            mWebProcessor = new WebProcessor(this);
        }
        return mWebProcessor;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestID = intent.getStringExtra(EXTRA_REQUESTID);
        WebServiceResponseStatus responseStatus;
        String intentAction = intent.getAction();

        // A missing action makes equals throw NullPointerException; an unknown action also throws,
        // and in either case nothing is broadcast.
        if (intentAction.equals(ACTION_SPORTLIST)) {
            // Update the sports list
            responseStatus = getWebProcessor().getSportList();
        } else if (intentAction.equals(ACTION_GLOBALSEARCH)) {
            // -1 is the default when the extra is absent, so an actual sport id of -1 cannot be
            // requested.
            int sportID = intent.getIntExtra(EXTRA_SPORTID, -1);
            String searchString = intent.getStringExtra(EXTRA_SEARCHQUERY);
            // Ensure that we have a sportID defined
            if (sportID == -1) {
                throw new RuntimeException("Search requires a sport id");
            }
            // Ensure that we have a search string defined
            if (searchString == null) {
                throw new RuntimeException("Search requires search query");
            }
            // Global search always runs across all levels; no level extra is read.
            responseStatus = getWebProcessor().getSearchResults(sportID, WebProcessor.SEARCH_LEVEL_ALL, searchString);
        } else if (intentAction.equals(ACTION_COMPSEARCH)) {
            int assocID = intent.getIntExtra(EXTRA_ASSOCID, -1);
            String searchString = intent.getStringExtra(EXTRA_SEARCHQUERY);
            // Ensure that we have a association ID defined
            if (assocID == -1) {
                throw new RuntimeException("Competition search requires a association id");
            }
            // Ensure that we have a search string defined
            if (searchString == null) {
                throw new RuntimeException("Competition search requires search query");
            }
            responseStatus = getWebProcessor().getCompetitionForAssociation(assocID, searchString);
        } else if (intentAction.equals(ACTION_GET_TEAM_LIST)) {
            // Check to see if the intent has a valid competition ID for the team search
            int competitionId = intent.getIntExtra(EXTRA_COMPID, -1);
            if (competitionId == -1) {
                throw new RuntimeException("Ladder retrieval requires a competition id");
            }
            responseStatus = getWebProcessor().getTeamsForCompetition(competitionId);
        } else if (intentAction.equals(ACTION_GET_COMP_LADDER)) {
            // Check to see if the intent has a valid competition ID for ladder search
            int competitionId = intent.getIntExtra(EXTRA_COMPID, -1);
            if (competitionId == -1) {
                throw new RuntimeException("Fixtures retrieval requires a competition id");
            }
            responseStatus = getWebProcessor().getCompetitionLadder(competitionId);
        } else if (intentAction.equals(ACTION_GET_COMP_FIXTURES)) {
            // Check to see if the intent has a valid competition ID for competition fixtures search
            int competitionId = intent.getIntExtra(EXTRA_COMPID, -1);
            if (competitionId == -1) {
                throw new RuntimeException("Fixtures retrieval requires a competition id");
            }
            // A competition-wide request asks for all rounds and replaces the stored fixtures.
            responseStatus = getWebProcessor().getCompetitionFixtures(competitionId, -1, true);
        } else if (intentAction.equals(ACTION_GET_TEAM_FIXTURES)) {

            // Get the arrays that store the teams and their attached competitions
            int[] competitionIds = intent.getIntArrayExtra(EXTRA_COMPID_ARRAY);
            if (competitionIds == null) {
                throw new RuntimeException("Fixtures retrieval requires a team id array");
            }
            int[] teamIds = intent.getIntArrayExtra(EXTRA_TEAMID_ARRAY);
            if (teamIds == null) {
                throw new RuntimeException("Fixtures retrieval requires a competition id array");
            }

            // Ensure that the arrays are the same size
            if (competitionIds.length != teamIds.length) {
                throw new IllegalStateException("Array length mismatch");
            }

            // An empty pair of arrays requests nothing, and this empty status is the reply.
            responseStatus = new WebServiceResponseStatus();

            Exception anyExceptions = null;
            // Each pair runs without replacing existing fixtures; a failure does not stop the
            // later pairs.
            for (int i = 0; i < teamIds.length; i++) {
                // Now call web service to get the fixture for each competition the team is in
                responseStatus = getWebProcessor().getCompetitionFixtures(competitionIds[i], teamIds[i], false);
                if (!responseStatus.wasSuccessful()) {
                    anyExceptions = responseStatus.getException();
                }
            }
            // Send the last exception back to the calling activity
            responseStatus.setException(anyExceptions);
        } else {
            throw new RuntimeException("Unrecognised action request");
        }
        // Broadcast the response back to the caller.
        broadcastResponse(requestID, responseStatus);
    }

    /**
     * When a service finishes operation, use this call the broadcast the event the called class
     * can receive and process the returned data.
     *
     * @param requestID the request we are responding to
     */
    private void broadcastResponse(String requestID, WebServiceResponseStatus status) {
        Intent responseIntent = new Intent();
        responseIntent.setAction(RESULT_BROADCAST);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers match the reply to their request with requestid, which is null when the caller
        // set no EXTRA_REQUESTID.
        responseIntent.putExtra("requestid", requestID);
        responseIntent.putExtra("status", status);
        // Sent with the app's signature permission, which the receivers also ask of their senders.
        sendBroadcast(responseIntent, Manifest.permission.ACCESS_DATA);
    }
}
