/*
 * Parses a sport list response into one ContentValues row per Response/Data/Sports/Sport element,
 * with an Integer _id and a string name. A row is opened when a Sport element starts, filled by
 * the ID and Name text listeners, and appended when the element closes. Call parse before
 * getSportContentValuesList.
 */
package com.torbezo.sportingpulse.data.parsers;

import android.content.ContentValues;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SportListParser {

    private List<ContentValues> mContentValuesList;
    private ContentValues mContentValues;

    public SportListParser() {}

    public void parse(String xml) throws SAXException {
        mContentValuesList = new ArrayList<>();

        RootElement root = new RootElement("Response");
        Element sports = root.getChild("Data").getChild("Sports");

        Element sport = sports.getChild("Sport");
        Element sportId = sport.getChild("ID");
        Element name = sport.getChild("Name");

        sport.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mContentValues = new ContentValues();
            }
        });

        sportId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String value) {
                // Integer.valueOf throws NumberFormatException on ID text that is not a plain
                // decimal integer, including text with surrounding whitespace. That exception
                // escapes parse unchecked.
                mContentValues.put("_id", Integer.valueOf(value));
            }
        });

        name.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String value) {
                mContentValues.put("name", value);
            }
        });

        sport.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // A Sport element with no ID or Name still adds a row; the missing key is simply
                // absent from it.
                mContentValuesList.add(mContentValues);
            }
        });

        Xml.parse(xml, root.getContentHandler());
    }

    /**
     * Returns null before the first parse, and a new list after each call.
     */
    public List<ContentValues> getSportContentValuesList() {
        return mContentValuesList;
    }
}
