/*
 * Reads a ladder XML response into two results: one summary row with the point system, current
 * round and competition ID, and one row for each Response/Data/Teams/Team element. The Team start
 * and end listeners open and append a row, tagged with the constructor's competition ID. The child
 * text listeners copy Position, TeamName, Value, Played, Won, Drawn and Lost into that row.
 * LadderType and CurrentRound sit directly under Data, outside any Team, so they write only to the
 * separate summary row. Both getters are null until parse has run.
 */
package com.torbezo.sportingpulse.data.parsers;

import android.content.ContentValues;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Xml;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LadderParser {

	private int mCompId;

	// Android ContentValues object, this is how we tell the database what values to insert
	private ContentValues mContentValues;

	// This is our bulk results list to insert into the database
	private List<ContentValues> mLadderContentValuesList;
	/**
	 * One summary row per parse, kept apart from the per-team rows in mLadderContentValuesList.
	 */
	private ContentValues mLadderInfoContentValues;

	public LadderParser(int compId) {
		mCompId = compId;
	}

	/**
	 * Replaces both results on each call, so nothing from an earlier response carries over.
	 */
	public void parse(String xmlString) throws SAXException {
		mLadderContentValuesList = new ArrayList<ContentValues>();

		mLadderInfoContentValues = new ContentValues();

		RootElement rootElement = new RootElement("Response");
		Element dataElement = rootElement.getChild("Data");
		Element ladderTypeElement = dataElement.getChild("LadderType");
		Element currentRoundElement = dataElement.getChild("CurrentRound");

		Element teamsElement = dataElement.getChild("Teams");
		Element teamElement = teamsElement.getChild("Team");

		Element positionElement = teamElement.getChild("Position");
		Element teamNameElement = teamElement.getChild("TeamName");
		Element valueElement = teamElement.getChild("Value");
		Element playedElement = teamElement.getChild("Played");
		Element wonElement = teamElement.getChild("Won");
		Element drawnElement = teamElement.getChild("Drawn");
		Element lostElement = teamElement.getChild("Lost");

		ladderTypeElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				SportingPulseContentContract.LadderPointSystem pointSystem;
				// "PTS" maps to POINTS, empty text maps to NA, and any other text, for example
				// "PCT", maps to PERCENTAGES. An unknown ladder type is therefore silently treated
				// as percentages.
				if (string.equals("PTS")) {
					pointSystem = SportingPulseContentContract.LadderPointSystem.POINTS;
				}
				else if (string.equals("")){
					pointSystem = SportingPulseContentContract.LadderPointSystem.NA;
				}
				else {
					pointSystem = SportingPulseContentContract.LadderPointSystem.PERCENTAGES;
				}
				// The enum's ordinal is stored, so for example NA is saved as whatever position it
				// holds in LadderPointSystem. Reordering that enum's constants changes the meaning
				// of values already saved.
				mLadderInfoContentValues.put("point_type",
						pointSystem.ordinal());
				// The competition key of the summary row is only written here. A response without
				// a LadderType element gives a summary row with no fk_comp_id.
				mLadderInfoContentValues.put("fk_comp_id",
						mCompId);
			}
		});

		currentRoundElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mLadderInfoContentValues.put("current_round",
						string);
			}
		});

		teamElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A new row per Team means each team's values start empty. Any Team child that is
				// absent is missing from that row rather than carried over from the previous team.
				mContentValues = new ContentValues();
				mContentValues.put("fk_comp_id",
						mCompId);
			}
		});

		teamElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mLadderContentValuesList.add(mContentValues);
			}
		});

		positionElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mContentValues.put("ladder_position", string);
			}
		});

		teamNameElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mContentValues.put("team_name", string);
			}
		});

		valueElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				// The ladder's Value element is stored under points, whichever point system
				// LadderType chose. It is kept as raw text.
				mContentValues.put("points", string);
			}
		});

		playedElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mContentValues.put("played", string);
			}
		});

		wonElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mContentValues.put("wins", string);
			}
		});

		drawnElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mContentValues.put("drawn", string);
			}
		});

		lostElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end(String string) {
				mContentValues.put("losses", string);
			}
		});

		// A malformed document surfaces as SAXException from here. Team rows appended before the
		// error stay in the list.
		Xml.parse(xmlString, rootElement.getContentHandler());
	}

	public List<ContentValues> getLadderContentValuesList() {
		return mLadderContentValuesList;
	}

	public ContentValues getLadderInfoContentValues() {
		return mLadderInfoContentValues;
	}

}
