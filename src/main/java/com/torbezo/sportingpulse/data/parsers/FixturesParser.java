/*
 * Converts a match-list XML response into one ContentValues row for each
 * Response/Data/Matches/Match element. It also collects the distinct home and away team IDs it
 * meets. The Match element listener opens a row, tagged with the competition ID from the
 * constructor, and closes it. The per-child text listeners, kept as instance fields, copy each
 * child's text under a fixed key in between. The listeners read the shared fields
 * mFixtureContentValues, mFixturesContentValuesList and mTeams at call time, and parse creates
 * those fields. The two getters are therefore only meaningful after parse has run.
 */
package com.torbezo.sportingpulse.data.parsers;

import android.content.ContentValues;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;
import android.util.Xml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FixturesParser {

	/**
	 * Date text must match year-month-day, a space, then 24-hour hours:minutes:seconds. It is read
	 * in the device's default time zone, so the same text can give different epoch values on
	 * devices set to different zones.
	 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Android ContentValues object, this is how we tell the database what values
	// to insert
	private ContentValues mFixtureContentValues;

	// This is our bulk results list to insert into the database
	private List<ContentValues> mFixturesContentValuesList;

	// Contains all the team IDs found in this comp
	private Hashtable<String, String> mTeams;

	/**
	 * Stored as fk_comp_id in every fixture row, so all rows from one parse point at the same
	 * competition.
	 */
	private int mCompId;

	public FixturesParser(int compId) {
		mCompId = compId;
	}

	/**
	 * Resets the row list and the team set on each call, so results never mix the fixtures of two
	 * responses.
	 */
	public void parse(String xmlString) throws SAXException {
		mFixturesContentValuesList = new ArrayList<ContentValues>();
		mTeams = new Hashtable<String, String>();

		RootElement rootElement = new RootElement("Response");
		Element dataElement = rootElement.getChild("Data");
		Element matchesElement = dataElement.getChild("Matches");
		// Only Match elements at exactly this path are handled. Elements anywhere else in the
		// document fire no listener and are ignored.
		Element matchElement = matchesElement.getChild("Match");

		// Start matchElement
		matchElement.setElementListener(matchElementListener);
		
		// Each child is matched only as a direct child of Match, and names are case-sensitive. A
		// child missing from a Match leaves its key out of that row, and a repeated child
		// overwrites the earlier value because ContentValues.put replaces by key.
		Element awayIDElement = matchElement.getChild("AwayID");
		awayIDElement.setTextElementListener(awayTeamIDTextListener);
		
		Element awayScoreElement = matchElement.getChild("AwayScore");
		awayScoreElement.setTextElementListener(awayScoreTextListener);

		Element awayURLFullElement = matchElement.getChild("AwayURLFull");
		awayURLFullElement.setTextElementListener(awayUrlTextListener);
		
		Element detailedResultsURLElement = matchElement.getChild("DetailedResultsURL");
		detailedResultsURLElement.setTextElementListener(detailedResultsUrlTextListener);
		
		Element fixtureIDElement = matchElement.getChild("FixtureID");
		fixtureIDElement.setTextElementListener(fixtureIdTextListener);
		
		Element homeIDElement = matchElement.getChild("HomeID");
		homeIDElement.setTextElementListener(homeTeamIdTextListener);
		
		Element homeScoreElement = matchElement.getChild("HomeScore");
		homeScoreElement.setTextElementListener(homeScoreTextListener);
		
		Element homeURLFullElement = matchElement.getChild("HomeURLFull");
		homeURLFullElement.setTextElementListener(homeUrlTextListener);
		
		Element roundElement = matchElement.getChild("Round");
		roundElement.setTextElementListener(roundTextListener);
		
		Element dateElement = matchElement.getChild("Date");
		dateElement.setTextElementListener(dateTextListener);
		
		Element venueNameElement = matchElement.getChild("VenueName");
		venueNameElement.setTextElementListener(venueNameTextListener);
		
		Element venueAddress1Element = matchElement.getChild("VenueAddress1");
		venueAddress1Element.setTextElementListener(venueAddr1TextListener);
		
		Element venueAddress2Element = matchElement.getChild("VenueAddress2"); 
		venueAddress2Element.setTextElementListener(venueAddr2TextListener);
		
		Element venueAddress3Element = matchElement.getChild("VenueAddress3");
		venueAddress3Element.setTextElementListener(venueAddr3TextListener);
		
		Element venueStateElement = matchElement.getChild("VenueState");
		venueStateElement.setTextElementListener(venueStateTextListener);
		
		Element venueCountryElement = matchElement.getChild("VenueCountry");
		venueCountryElement.setTextElementListener(venueCountryTextListener);
		
		Element venueLatElement = matchElement.getChild("VenueLat");
		venueLatElement.setTextElementListener(venueLatTextListener);
		
		Element venueLongElement = matchElement.getChild("VenueLong");
		venueLongElement.setTextElementListener(venueLonTextListener);
		
		Element venueURLFullElement = matchElement.getChild("VenueURLFull");
		venueURLFullElement.setTextElementListener(venueUrlTextListener);
		
		// An IllegalStateException thrown by the date listener is unchecked. It leaves this call
		// as is rather than as a SAXException, and the rows appended before the failing Match
		// remain in the list.
		Xml.parse(xmlString, rootElement.getContentHandler());
	}

	/**
	 * Null before the first parse. If parse threw part way, the list holds only the fixtures
	 * completed before the failure.
	 */
	public List<ContentValues> getFixturesContentValuesList() {
		return mFixturesContentValuesList;
	}

	/**
	 * Counts distinct team IDs over both home and away sides. It needs parse to have run first,
	 * because mTeams is created there.
	 */
	public int getTeamsCount() {
		return mTeams.size();
	}

	// Listener for each match element; one set of values per fixture
	private ElementListener matchElementListener = new ElementListener() {
		// A fresh row per Match keeps the values of one fixture from leaking into the next. The
		// competition key is written before any child listener fires.
		public void start(Attributes attributes) {
			mFixtureContentValues = new ContentValues();
			mFixtureContentValues.put("fk_comp_id", mCompId);
		}

		// Fires after all of this Match's children, so the appended row already holds every value
		// found for the fixture.
		public void end() {
			mFixturesContentValuesList.add(mFixtureContentValues);
		}
	};

	private TextElementListener awayTeamIDTextListener = new TextElementListener() {
		public void start(Attributes attributes) {

		}

		// The ID goes both into the row and into mTeams. For example, matches A v B and B v C give
		// mTeams the keys A, B and C, so getTeamsCount returns 3 even though B appears twice.
		public void end(String string) {
			mFixtureContentValues.put("fk_away_team_id", string);
			if (!mTeams.containsKey(string)) {
				mTeams.put(string, string);
			}
		}
	};

	private TextElementListener awayScoreTextListener = new TextElementListener() {
		public void start(Attributes attributes) {

		}

		public void end(String string) {
			mFixtureContentValues.put("away_score", string);
		}
	};

	private TextElementListener awayUrlTextListener = new TextElementListener() {
		public void start(Attributes attributes) {
			
		}

		public void end(String string) {
			mFixtureContentValues.put("away_url", string);
		}
	};

	private TextElementListener detailedResultsUrlTextListener = new TextElementListener() {
		public void start(Attributes attributes) {
			
		}

		public void end(String string) {
			mFixtureContentValues.put("details_url", string);
		}
	};
	
	private TextElementListener fixtureIdTextListener = new TextElementListener() {
		public void start(Attributes attributes) {
			
		}

		// The fixture's own ID becomes the row's _id key, while the team IDs above go under
		// foreign-key names.
		public void end(String string) {
			mFixtureContentValues.put("_id", string);
		}
	};
	
	private TextElementListener homeTeamIdTextListener = new TextElementListener() {
		public void start(Attributes attributes) {
			
		}

		public void end(String string) {
			// Shares mTeams with the away listener, so a team that only ever plays at home is
			// still counted.
			mFixtureContentValues.put("fk_home_team_id", string);
			if (!mTeams.containsKey(string)) {
				mTeams.put(string, string);
			}
		}
	};
	
	private TextElementListener homeScoreTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}

		public void end(String string) {
			mFixtureContentValues.put("home_score", string);
		}
	};

	private TextElementListener homeUrlTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}

		public void end(String string) {
			mFixtureContentValues.put("home_url", string);
		}
	};
	
	private TextElementListener roundTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("round", string);
		}
	};
	
	private TextElementListener dateTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		// The only value converted before storing. The text becomes milliseconds since the epoch,
		// via Date.getTime, under play_epoch.
		public void end(String string) {
			try {
				Date date = mDateFormat.parse(string);
				mFixtureContentValues.put("play_epoch", date.getTime());
			}
			catch (Exception e){
				// Any failure to parse the text, including a mismatch with the pattern, ends the
				// whole parse. Only this message is kept, not the original exception.
				throw new IllegalStateException("Fixture date in unexpected format");
			}
		}
	};
	
	private TextElementListener venueNameTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_name", string);
		}
	};
	
	private TextElementListener venueAddr1TextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_address_1", string);
		}
	};
	
	private TextElementListener venueAddr2TextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_address_2", string);
		}
	};
	
	private TextElementListener venueAddr3TextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_address_3", string);
		}
	};
	
	private TextElementListener venueStateTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_state", string);
		}
	};
	
	private TextElementListener venueCountryTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_country", string);
		}
	};
	
	private TextElementListener venueLatTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			// Latitude and longitude are stored as the raw text, not as numbers, unlike the date
			// above.
			mFixtureContentValues.put("venue_lat", string);
		}
	};
	
	private TextElementListener venueLonTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_lon", string);
		}
	};
	
	private TextElementListener venueUrlTextListener = new TextElementListener() {
		public void start(Attributes attributes) {}
		
		public void end(String string) {
			mFixtureContentValues.put("venue_url", string);
		}
	};

}
