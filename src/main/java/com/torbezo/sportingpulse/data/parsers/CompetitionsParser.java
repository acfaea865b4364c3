/*
 * Turns a competitions XML response into one ContentValues row for each
 * Response/Data/Competitions/Competition element, and tags every row with the association ID given
 * to the constructor. parse builds an android.sax element tree and then streams the string through
 * it. The Competition start listener opens a fresh row, the ID and Name text listeners fill it,
 * and the end listener appends it. The list is therefore null until parse is first called.
 */
package com.torbezo.sportingpulse.data.parsers;

import android.content.ContentValues;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompetitionsParser {

	private ContentValues mContentValues;
	private List<ContentValues> mCompContentValuesList;
	private int mAssocID;

	public CompetitionsParser(int assocID) {
		mAssocID = assocID;
	}

	public void parse(String xmlString) throws SAXException {
		// A new list on every call means a reused parser returns only the competitions from the
		// last string it parsed.
		mCompContentValuesList = new ArrayList<ContentValues>();
		RootElement rootElement = new RootElement("Response");
		Element dataElement = rootElement.getChild("Data");
		Element compsElement = dataElement.getChild("Competitions");
		Element compElement = compsElement.getChild("Competition");

		Element idElement = compElement.getChild("ID");
		Element nameElement = compElement.getChild("Name");

		// This runs before the ID and Name children are read, so their listeners always write into
		// the row of the enclosing Competition. A Competition with no ID or Name child gives a row
		// without that key.
		compElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mContentValues = new ContentValues();
				mContentValues.put(
						"fk_assoc_id",
						mAssocID);
			}
		});

		compElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mCompContentValuesList.add(mContentValues);
			}
		});

		idElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {

			}

			@Override
			public void end(String string) {
				mContentValues.put("_id", string);
			}
		});

		nameElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {

			}

			@Override
			public void end(String string) {
				mContentValues.put("name", string);
			}
		});

		Xml.parse(xmlString, rootElement.getContentHandler());
	}

	public List<ContentValues> getCompContentValuesList() {
		return mCompContentValuesList;
	}

}
