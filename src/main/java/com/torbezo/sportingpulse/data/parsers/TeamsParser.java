/*
 * Parses the team list of one competition into team rows and team-to-competition link rows. The
 * competition id is fixed at construction and written into every link as fk_comp_id, so it is not
 * read from the XML. A Response/Data/Teams/Team element opens a row, its ID and Name fill _id and
 * name, and the row is appended when the element closes.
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

public class TeamsParser {

    private List<ContentValues> mTeamContentValuesList;
    private List<ContentValues> mTeamCompLinkContentValuesList;
    private ContentValues mContentValues;
    /**
     * Stored as an Integer in every link row this parser creates.
     */
    private int mCompId;

    public TeamsParser(int compId) {
        mCompId = compId;
    }

    public void parse(String xml) throws SAXException {
        mTeamContentValuesList = new ArrayList<>();
        mTeamCompLinkContentValuesList = new ArrayList<>();

        RootElement root = new RootElement("Response");
        Element teams = root.getChild("Data").getChild("Teams");

        Element team = teams.getChild("Team");
        Element teamId = team.getChild("ID");
        Element teamName = team.getChild("Name");

        team.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mContentValues = new ContentValues();
            }
        });

        team.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                mTeamContentValuesList.add(mContentValues);
            }
        });

        teamId.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                // The link is added the moment the ID text is read, apart from the team row. A
                // Team with no ID yields a team row but no link, and one with two ID elements
                // yields two links. Example: compId 5 and ID 42 give fk_comp_id 5 and fk_team_id
                // 42.
                mContentValues.put("_id", body);
                ContentValues values = new ContentValues();
                values.put("fk_comp_id", Integer.valueOf(mCompId));
                values.put("fk_team_id", body);
                mTeamCompLinkContentValuesList.add(values);
            }
        });

        teamName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                mContentValues.put("name", body);
            }
        });

        Xml.parse(xml, root.getContentHandler());
    }

    /**
     * Both lists are null until parse runs, and each call replaces them.
     */
    public List<ContentValues> getTeamContentValuesList() {
        return mTeamContentValuesList;
    }

    public List<ContentValues> getTeamCompLinkContentValuesList() {
        return mTeamCompLinkContentValuesList;
    }
}
