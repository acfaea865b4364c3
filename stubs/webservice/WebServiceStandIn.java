/*
 * Stand-in for the remote XML web service that the app's WebProcessor talks to, which can't be had
 * here. It listens on 127.0.0.1:18765, where R.string.debug_url points, and computes every answer
 * from the data file beside it (data.txt): SportList, CompAssocTeamList, CompList, CompTeams,
 * CompFixture and CompLadder. An unknown action, or an id it does not hold, gets a 4xx status.
 *
 * Start it on its own with: java stubs/webservice/WebServiceStandIn.java [data file]
 * Tests and the start command start it in their own JVM with new WebServiceStandIn(path).start().
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn {

    public static final int PORT = 18765;
    public static final Path DATA = Path.of("stubs", "webservice", "data.txt");

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Records of the data file by kind (sport, assoc, comp, team, venue, match), in file order
    private final Map<String, List<String[]>> mRecords = new HashMap<>();
    private HttpServer mServer;

    public WebServiceStandIn(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                mRecords.computeIfAbsent(fields[0], kind -> new ArrayList<>()).add(fields);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new WebServiceStandIn(args.length > 0 ? Path.of(args[0]) : DATA).start();
        System.out.println("Web service stand-in listening on http://127.0.0.1:" + PORT + "/");
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            Map<String, String> data = new HashMap<>();
            for (Node n = request.getElementsByTagName("Data").item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    data.put(n.getNodeName(), n.getTextContent());
                }
            }
            String action = request.getElementsByTagName("Action").item(0).getTextContent();
            body = "<Response><Data>" + answer(action, data) + "</Data></Response>";
        } catch (NoSuchElementException e) {
            status = 404;
            body = "<Error>" + escape(e.getMessage()) + "</Error>";
        } catch (Exception e) {
            status = 400;
            body = "<Error>" + escape(String.valueOf(e.getMessage())) + "</Error>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String answer(String action, Map<String, String> data) {
        StringBuilder xml = new StringBuilder();
        switch (action) {
            case "SportList":
                xml.append("<Sports>");
                for (String[] sport : records("sport")) {
                    xml.append("<Sport>").append(element("ID", sport[1])).append(element("Name", sport[2])).append("</Sport>");
                }
                xml.append("</Sports>");
                break;
            case "CompAssocTeamList":
                globalSearch(xml, record("sport", data.get("SportID"))[1], data.get("SearchString"), data.get("Level"));
                break;
            case "CompList":
                String assocId = record("assoc", data.get("AssocID"))[1];
                xml.append("<Competitions>");
                for (String[] comp : records("comp")) {
                    if (comp[2].equals(assocId) && matches(comp[3], data.get("SearchString"))) {
                        xml.append("<Competition>").append(element("ID", comp[1])).append(element("Name", comp[3])).append("</Competition>");
                    }
                }
                xml.append("</Competitions>");
                break;
            case "CompTeams":
                xml.append("<Teams>");
                for (String[] team : teamsOf(record("comp", data.get("CompID"))[1])) {
                    xml.append("<Team>").append(element("ID", team[1])).append(element("Name", team[2])).append("</Team>");
                }
                xml.append("</Teams>");
                break;
            case "CompFixture":
                fixtures(xml, record("comp", data.get("CompID"))[1],
                        data.containsKey("TeamId") ? record("team", data.get("TeamId"))[1] : null);
                break;
            case "CompLadder":
                ladder(xml, record("comp", data.get("CompID")));
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
        return xml.toString();
    }

    /**
     * The sport's associations, competitions and teams whose name matches; Level 2, 4 or 5 limits
     * the answer to teams, competitions or associations.
     */
    private void globalSearch(StringBuilder xml, String sportId, String query, String level) {
        if (level == null || level.equals("5")) {
            xml.append("<Associations>");
            for (String[] assoc : records("assoc")) {
                if (assoc[2].equals(sportId) && matches(assoc[3], query)) {
                    xml.append("<Association>").append(element("ID", assoc[1])).append(element("AssocName", assoc[3])).append("</Association>");
                }
            }
            xml.append("</Associations>");
        }
        if (level == null || level.equals("4")) {
            xml.append("<Competitions>");
            for (String[] comp : records("comp")) {
                String[] assoc = record("assoc", comp[2]);
                if (assoc[2].equals(sportId) && matches(comp[3], query)) {
                    xml.append("<Competition>").append(element("ID", comp[1])).append(element("CompName", comp[3]))
                            .append(element("AssocID", assoc[1])).append(element("AssocName", assoc[3])).append("</Competition>");
                }
            }
            xml.append("</Competitions>");
        }
        if (level == null || level.equals("2")) {
            xml.append("<Teams>");
            for (String[] team : records("team")) {
                for (String compId : team[3].split(",")) {
                    String[] comp = record("comp", compId);
                    String[] assoc = record("assoc", comp[2]);
                    if (assoc[2].equals(sportId) && matches(team[2], query)) {
                        xml.append("<Team>").append(element("ID", team[1])).append(element("TeamName", team[2]))
                                .append(element("CompID", comp[1])).append(element("CompName", comp[3]))
                                .append(element("AssocID", assoc[1])).append(element("AssocName", assoc[3])).append("</Team>");
                    }
                }
            }
            xml.append("</Teams>");
        }
    }

    /**
     * The competition's matches, or only those of one team.
     */
    private void fixtures(StringBuilder xml, String compId, String teamId) {
        xml.append("<Matches>");
        for (String[] match : matchesOf(compId)) {
            if (teamId != null && !match[6].equals(teamId) && !match[7].equals(teamId)) {
                continue;
            }
            String[] venue = record("venue", match[10]);
            String date = LocalDate.now().plusDays(Integer.parseInt(match[4])).atTime(LocalTime.parse(match[5])).format(DATE_FORMAT);
            xml.append("<Match>").append(element("FixtureID", match[1]))
                    .append(element("HomeID", match[6])).append(element("AwayID", match[7]))
                    .append(element("HomeScore", match[8])).append(element("AwayScore", match[9]))
                    .append(element("HomeURLFull", "http://www.fixtures.example/teams/" + match[6]))
                    .append(element("AwayURLFull", "http://www.fixtures.example/teams/" + match[7]))
                    .append(element("DetailedResultsURL", "http://www.fixtures.example/matches/" + match[1]))
                    .append(element("Round", match[3])).append(element("Date", date))
                    .append(element("VenueName", venue[2])).append(element("VenueAddress1", venue[3]))
                    .append(element("VenueAddress2", venue[4])).append(element("VenueAddress3", venue[5]))
                    .append(element("VenueState", venue[6])).append(element("VenueCountry", venue[7]))
                    .append(element("VenueLat", venue[8])).append(element("VenueLong", venue[9]))
                    .append(element("VenueURLFull", venue[10])).append("</Match>");
        }
        xml.append("</Matches>");
    }

    /**
     * The ladder of the played matches, ordered by points (4 a win, 2 a draw) or by percentage
     * (100 x scored / conceded); the current round is that of the first match not played yet.
     */
    private void ladder(StringBuilder xml, String[] comp) {
        boolean isPoints = comp[4].equals("PTS");
        List<String[]> teams = teamsOf(comp[1]);
        // played, won, drawn, lost, scored, conceded of each team
        Map<String, int[]> results = new HashMap<>();
        for (String[] team : teams) {
            results.put(team[1], new int[6]);
        }
        List<String[]> matches = matchesOf(comp[1]);
        String currentRound = null;
        for (String[] match : matches) {
            if (match[8].isEmpty()) {
                if (currentRound == null) {
                    currentRound = match[3];
                }
                continue;
            }
            int home = Integer.parseInt(match[8]);
            int away = Integer.parseInt(match[9]);
            addResult(results.get(match[6]), home, away);
            addResult(results.get(match[7]), away, home);
        }
        if (currentRound == null) {
            currentRound = matches.get(matches.size() - 1)[3];
        }

        Map<String, Double> values = new HashMap<>();
        for (String[] team : teams) {
            int[] r = results.get(team[1]);
            values.put(team[1], isPoints ? 4.0 * r[1] + 2.0 * r[2] : (r[5] == 0 ? 0 : 100.0 * r[4] / r[5]));
        }
        teams.sort(Comparator.comparing((String[] team) -> values.get(team[1])).reversed());

        xml.append(element("LadderType", isPoints ? "PTS" : "PCT")).append(element("CurrentRound", currentRound)).append("<Teams>");
        for (int i = 0; i < teams.size(); i++) {
            int[] r = results.get(teams.get(i)[1]);
            double value = values.get(teams.get(i)[1]);
            xml.append("<Team>").append(element("Position", Integer.toString(i + 1))).append(element("TeamName", teams.get(i)[2]))
                    .append(element("Value", isPoints ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value)))
                    .append(element("Played", Integer.toString(r[0]))).append(element("Won", Integer.toString(r[1])))
                    .append(element("Drawn", Integer.toString(r[2]))).append(element("Lost", Integer.toString(r[3])))
                    .append("</Team>");
        }
        xml.append("</Teams>");
    }

    private static void addResult(int[] result, int scored, int conceded) {
        result[0]++;
        result[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        result[4] += scored;
        result[5] += conceded;
    }

    /**
     * The app's own rule: the name starts with the query, or a word of it does, or it follows "(".
     */
    private static boolean matches(String name, String query) {
        String n = name.toLowerCase(Locale.ROOT);
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        return n.startsWith(q) || n.contains(" " + q) || n.contains("(" + q);
    }

    private List<String[]> records(String kind) {
        return mRecords.getOrDefault(kind, List.of());
    }

    private String[] record(String kind, String id) {
        for (String[] record : records(kind)) {
            if (record[1].equals(id)) {
                return record;
            }
        }
        throw new NoSuchElementException("No " + kind + " with id " + id);
    }

    private List<String[]> teamsOf(String compId) {
        List<String[]> teams = new ArrayList<>();
        for (String[] team : records("team")) {
            if (Arrays.asList(team[3].split(",")).contains(compId)) {
                teams.add(team);
            }
        }
        return teams;
    }

    /**
     * The competition's matches in date order.
     */
    private List<String[]> matchesOf(String compId) {
        List<String[]> matches = new ArrayList<>();
        for (String[] match : records("match")) {
            if (match[2].equals(compId)) {
                matches.add(match);
            }
        }
        matches.sort(Comparator.comparing((String[] match) -> Integer.parseInt(match[4])).thenComparing(match -> match[5]));
        return matches;
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
