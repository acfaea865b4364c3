/*
 * Turns a search response into row sets for associations, competitions, teams and
 * team-to-competition links, as ContentValues keyed by column names such as _id, name and the fk_
 * foreign keys. parse builds an android.sax element tree under Response/Data, the three init
 * methods attach listeners to it, and the SAX pass then fires those listeners in document order.
 * The listeners fill the current-row fields and append each row to its list when the record
 * element closes. Competition and Team records also emit an association row, and Team records a
 * competition row too, so those lists get one entry per record that names them, repeats included.
 * Call parse before the getters; each call starts new lists.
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

public class SearchResultsParser {

    /**
     * The row being filled for the current competition, and the list it is appended to when its
     * record element closes; associations and teams below follow the same pattern.
     */
    private List<ContentValues> mCompetitionsContentValuesList;
    private ContentValues mCompetitionsContentValues;

    private List<ContentValues> mAssociationContentValuesList;
    private ContentValues mAssociationContentValues;

    private List<ContentValues> mTeamContentValuesList;
    private ContentValues mTeamContentValues;
    /**
     * Link row for the current team, which setTeamCompLink rebuilds once both ids are known;
     * endTeamValues appends it to the list below.
     */
    private ContentValues mTeamCompLinkValues;
    private List<ContentValues> mTeamCompLinkValuesList;
    /**
     * Ids held until both halves of a team/competition link have been read. They are set back to
     * null as soon as the link is built.
     */
    private String mTeamId;
    private String mCompId;


    /**
     * Written into every association row as fk_sport_id.
     */
    private int mSportId;

    public SearchResultsParser(int sportId) {
        mSportId = sportId;
    }

    /**
     * New lists are created first, so the getters only show rows from the latest call. The
     * listeners must be bound before Xml.parse runs, and malformed XML surfaces as a SAXException.
     */
    public void parse(String xml) throws SAXException {
        mCompetitionsContentValuesList = new ArrayList<>();
        mAssociationContentValuesList = new ArrayList<>();
        mTeamContentValuesList = new ArrayList<>();
        mTeamCompLinkValuesList = new ArrayList<>();

        // Only elements on the Response/Data paths set up below reach a listener; any other
        // element in the document is passed over.
        RootElement root = new RootElement("Response");
        Element data = root.getChild("Data");

        initAssociationsParser(data);
        initCompetitionsParser(data);
        initTeamsParser(data);

        Xml.parse(xml, root.getContentHandler());
    }

    /**
     * Each Associations/Association element becomes one row. Its start opens a row carrying the
     * sport id, ID and AssocName fill _id and name, and its end appends the row.
     */
    private void initAssociationsParser(Element data) {
        Element associations = data.getChild("Associations");

        Element association = associations.getChild("Association");
        Element associationId = association.getChild("ID");
        Element associationName = association.getChild("AssocName");

        association.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                initAssociationValues();
            }
        });

        association.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                endAssociationValues();
            }
        });

        associationId.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setAssociationId(body);
            }
        });

        associationName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setAssociationName(body);
            }
        });
    }

    /**
     * A Competition record fills two rows at once: the competition and the association it belongs
     * to. AssocID goes to both the association's _id and the competition's fk_assoc_id, which is
     * what ties the two rows together.
     */
    private void initCompetitionsParser(Element data) {
        Element competitions = data.getChild("Competitions");

        Element competition = competitions.getChild("Competition");
        Element competitionId = competition.getChild("ID");
        Element competitionName = competition.getChild("CompName");
        Element assocID = competition.getChild("AssocID");
        Element assocName = competition.getChild("AssocName");

        competition.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                initAssociationValues();
                initCompetitionValues();
            }
        });

        competition.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                endAssociationValues();
                endCompetitionValues();
            }
        });

        competitionId.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setCompetitionId(body);
            }
        });

        competitionName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setCompetitionName(body);

            }
        });

        assocID.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setAssociationId(body);
                setCompetitionAssocId(body);
            }
        });

        assocName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setAssociationName(body);

            }
        });
    }

    /**
     * A Team record fills a team, a competition and an association row, plus a link row once both
     * its ID and CompID have been read. CompID is used as both the competition's _id and the
     * link's fk_comp_id. AssocID feeds both the association's _id and the competition's
     * fk_assoc_id.
     */
    private void initTeamsParser(Element data) {
        Element teams = data.getChild("Teams");

        Element team = teams.getChild("Team");
        Element teamId = team.getChild("ID");
        Element teamName = team.getChild("TeamName");
        Element competitionId = team.getChild("CompID");
        Element competitionName = team.getChild("CompName");
        Element assocId = team.getChild("AssocID");
        Element assocName = team.getChild("AssocName");

        // All three rows are opened together, so no team, competition or association row carries
        // over values from the previous record.
        team.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                initAssociationValues();
                initCompetitionValues();
                initTeamValues();
            }
        });

        // endTeamValues also appends the link row that was built while this team's children were
        // read.
        team.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                endAssociationValues();
                endCompetitionValues();
                endTeamValues();
            }
        });

        teamId.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setTeamId(body);
            }
        });

        teamName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setTeamName(body);

            }
        });

        competitionId.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setTeamCompId(body);
                setCompetitionId(body);
            }
        });

        competitionName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setCompetitionName(body);

            }
        });

        assocId.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setAssociationId(body);
                setCompetitionAssocId(body);
            }
        });

        assocName.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end(String body) {
                setAssociationName(body);

            }
        });
    }

    /**
     * A new row object is made at every record start, so each list entry is a distinct instance.
     * The sport id is stored as an Integer, while _id and name are added later as strings.
     */
    private void initAssociationValues() {
        mAssociationContentValues = new ContentValues();
        mAssociationContentValues.put("fk_sport_id", Integer.valueOf(mSportId));
    }

    private void setAssociationName(String body) {
        mAssociationContentValues.put("name", body);
    }

    private void setAssociationId(String body) {
        mAssociationContentValues.put("_id", body);
    }

    /**
     * The row goes into the list as it stands at the record's end; any child that did not appear
     * is simply absent from it.
     */
    private void endAssociationValues() {
        mAssociationContentValuesList.add(mAssociationContentValues);
    }

    private void initCompetitionValues() {
        mCompetitionsContentValues = new ContentValues();
    }

    private void setCompetitionName(String body) {
        mCompetitionsContentValues.put("name", body);
    }

    private void setCompetitionId(String body) {
        mCompetitionsContentValues.put("_id", body);
    }

    private void setCompetitionAssocId(String body) {
        mCompetitionsContentValues.put("fk_assoc_id", body);
    }

    private void endCompetitionValues() {
        mCompetitionsContentValuesList.add(mCompetitionsContentValues);
    }

    private void initTeamValues() {
        mTeamContentValues = new ContentValues();
    }

    private void setTeamName(String body) {
        mTeamContentValues.put("name", body);
    }

    // The team/competition link is built once both ids have been read, in either order
    private void setTeamId(String body) {
        // _id goes into the team row right away, but the id is also kept for the link until the
        // matching CompID turns up.
        mTeamContentValues.put("_id", body);
        mTeamId = body;
        // Clearing both ids once the link is built stops the next team from pairing with an id
        // left over from this one.
        if (mCompId != null) {
            setTeamCompLink(mTeamId, mCompId);
            mTeamId = null;
            mCompId = null;
        }
    }

    /**
     * Example: ID 12 is read first and waits in mTeamId. When CompID 7 arrives, this method builds
     * the link with fk_team_id 12 and fk_comp_id 7, then clears both ids.
     */
    private void setTeamCompId(String body) {
        mCompId = body;
        if (mTeamId != null) {
            setTeamCompLink(mTeamId, mCompId);
            mTeamId = null;
            mCompId = null;
        }
    }

    /**
     * Replaces the current link row rather than adding it to the list; the row is only added when
     * the Team element closes.
     */
    private void setTeamCompLink(String teamId, String compId) {
        mTeamCompLinkValues = new ContentValues();
        mTeamCompLinkValues.put("fk_comp_id", compId);
        mTeamCompLinkValues.put("fk_team_id", teamId);
    }

    private void endTeamValues() {
        mTeamContentValuesList.add(mTeamContentValues);
        mTeamCompLinkValuesList.add(mTeamCompLinkValues);
    }

    /**
     * Each getter returns null until parse has run, and afterwards returns the list built by the
     * latest call.
     */
    public List<ContentValues> getCompetitionsContentValuesList() {
        return mCompetitionsContentValuesList;
    }

    public List<ContentValues> getAssociationContentValuesList() {
        return mAssociationContentValuesList;
    }

    public List<ContentValues> getTeamContentValuesList() {
        return mTeamContentValuesList;
    }

    public List<ContentValues> getTeamCompLinkContentValuesList() {
        return mTeamCompLinkValuesList;
    }
}
