/*
 * Runs WebProcessor over real HTTP on the loopback address, against one of two servers. The first
 * is a recorder started by record(), which keeps the raw request body in mRequest and answers with
 * an empty Data element. The second is the service started through AppHost, whose answers are
 * stored through the content resolver and counted with count(). setUp stops that service before
 * each test, so each test chooses what is listening, and tearDown stops the recorder so its port
 * is free again.
 */
package com.torbezo.sportingpulse.data.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.torbezo.sportingpulse.AppHost;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * WebProcessor's requests, its failed requests, and the downloads it chains.
 */
@RunWith(RobolectricTestRunner.class)
public class WebProcessorTest {

    private Application mApp;
    private HttpServer mRecorder;
    private String mRequest;

    @Before
    public void setUp() {
        AppHost.stopWebService();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (mRecorder != null) {
            mRecorder.stop(0);
        }
    }

    @Test
    public void aRequestCarriesTheVersionActionSignatureAndData() throws Exception {
        record();
        WebProcessor processor = new WebProcessor(mApp);
        // The recorder binds the same port that this expected URL names, so requests reach it only
        // while the two agree.
        assertEquals("http://127.0.0.1:18765/", processor.getUrl());

        assertTrue(processor.getSearchResults(2, WebProcessor.SEARCH_LEVEL_TEAM, "met").wasSuccessful());
        // The regex fixes the envelope order (Version, Action, then Data opening with Signature)
        // but accepts the three data elements in any order; the backreference makes each closing
        // tag match its opening one.
        assertTrue(mRequest, mRequest.matches(".*<Request><Version>1</Version><Action>CompAssocTeamList</Action>"
                + "<Data><Signature>sportingpulse-android</Signature>(<(SportID|SearchString|Level)>[^<]*</\\2>){3}</Data></Request>"));
        // The values are checked separately: SEARCH_LEVEL_TEAM is expected to be sent as Level 2.
        assertTrue(mRequest.contains("<SportID>2</SportID>") && mRequest.contains("<SearchString>met</SearchString>") && mRequest.contains("<Level>2</Level>"));

        // With SEARCH_LEVEL_ALL no Level element is expected at all; mRequest now holds this
        // second request's body.
        processor.getSearchResults(2, WebProcessor.SEARCH_LEVEL_ALL, "met");
        assertFalse(mRequest.contains("<Level>"));
    }

    @Test
    public void aFailedRequestIsReportedInTheStatus() throws Exception {
        // Nothing is listening yet, so the connection fails, and the status is expected to carry
        // the ConnectException rather than the call throwing it.
        WebServiceResponseStatus down = new WebProcessor(mApp).getSportList();
        assertFalse(down.wasSuccessful());
        assertTrue(down.getException() instanceof ConnectException);

        AppHost.startWebService();
        // Competition 999 is expected to get an error answer, which the status should report as an
        // IOException, with no ladder rows stored.
        WebServiceResponseStatus unknown = new WebProcessor(mApp).getCompetitionLadder(999);
        assertFalse(unknown.wasSuccessful());
        assertTrue(unknown.getException() instanceof IOException);
        assertEquals(0, count(SportingPulseContentContract.COMPETITION_LADDER_URI));
    }

    @Test
    public void aTeamsFixturesFetchTheCompetitionsTeamsWhenMoreTeamsPlayThanAreStored() throws Exception {
        AppHost.startWebService();
        WebProcessor processor = new WebProcessor(mApp);
        // The search stores two team-competition links, the starting count for the checks below.
        processor.getSearchResults(1, WebProcessor.SEARCH_LEVEL_TEAM, "Riverside");
        assertEquals(2, count(SportingPulseContentContract.TEAM_COMP_LINK_URI));

        // One team's fixtures are expected to name more teams than the links hold, so the
        // processor also fetches the competition's teams: the links grow from 2 to 5 and 4
        // fixtures are stored.
        assertTrue(processor.getCompetitionFixtures(111, 1001, false).wasSuccessful());
        assertEquals(4, count(SportingPulseContentContract.COMPETITION_FIXTURES_URI));
        assertEquals(5, count(SportingPulseContentContract.TEAM_COMP_LINK_URI));

        // With team id -1 and the flag true, the whole competition's fixtures are expected,
        // bringing the stored fixtures to 8.
        assertTrue(processor.getCompetitionFixtures(111, -1, true).wasSuccessful());
        assertEquals(8, count(SportingPulseContentContract.COMPETITION_FIXTURES_URI));
    }

    private void record() throws IOException {
        // A backlog of 0 lets HttpServer use the system default.
        mRecorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        mRecorder.createContext("/", exchange -> {
            // Keeps only the latest request's body; each new request overwrites it.
            mRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "<Response><Data></Data></Response>".getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 answer, so the client reads exactly that
            // body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        mRecorder.start();
    }

    private int count(android.net.Uri uri) {
        // A null projection, selection and sort order select every row; the cursor is closed once
        // it has been counted.
        Cursor cursor = mApp.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
