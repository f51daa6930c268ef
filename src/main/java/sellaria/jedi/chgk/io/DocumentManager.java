/*
 * Reads and writes game data for a question-by-question scoring program: game sets (groups, teams
 * and the questions each team answered) and tournament sets (teams with per-game results). Import
 * methods parse a stream into model objects, close the stream on their normal path, and derive
 * question ratings from which teams answered. The XML imports log parser errors and return null.
 * Export methods either build a JDOM tree (XML or an HTML table) or write lines through a buffered
 * writer (CSV, text), then close the caller's stream themselves. Every member is static and the
 * logger is the only shared state; tournament exports sort teams with TournamentTeamComparator and
 * take per-pair cell text from an IMMHelper.
 */
package sellaria.jedi.chgk.io;

import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.IMMHelper;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.chgk.util.TournamentTeamComparator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Класс для работы с XML файлами
 */
public class DocumentManager {
    /**
     * Used only to report JDOM and date-parsing failures at SEVERE level before an import returns
     * null.
     */
    private static final Logger log = JediLogger.getLogger(DocumentManager.class);

    /**
     * Метод импорта данных игры из XML представления
     *
     * @param inputStream
     * @return данные игры или null при ошибке
     * @throws java.io.IOException
     */
    public static GameSet importData(InputStream inputStream) throws IOException {
        // Filled in step by step and returned only if the whole document is read without a caught
        // exception.
        GameSet gameSet = new GameSet();
        try {
            SAXBuilder saxb = new SAXBuilder();
            // These two features stop the parser from resolving external entities that the
            // document refers to.
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxb.build(inputStream);
            Element rootElement = doc.getRootElement();
            // Any other root element yields null rather than partial data; the finally block still
            // closes the stream on this path.
            if (!rootElement.getName().equals("gameset")) {
                return null;
            }
            gameSet.setTitle(rootElement.getAttributeValue("title"));
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            // Dates use day.month.year, for example "05.03.2011". A text that does not match this
            // pattern throws ParseException, which the catch below turns into null.
            Date date = format.parse(rootElement.getAttributeValue("date"));
            gameSet.setDate(date);
            // NumberFormatException is not one of the caught exceptions, so a non-numeric count
            // propagates to the caller after the finally block closes the stream.
            int questionsNumber = Integer.parseInt(rootElement.getAttributeValue("questionsNumber"));
            gameSet.setQuestionsNumber(questionsNumber);
            List<Group> groups = new ArrayList<>();
            List<Team> teams = new ArrayList<>();
            List<Question> questions = new ArrayList<>(questionsNumber);
            Element groupsElement = rootElement.getChild("groups");
            // Groups are kept in document order. The exports later find a team's group at list
            // index group number minus one, so group number 1 should come first.
            List<Element> groupList = groupsElement.getChildren("group");
            for (Element element : groupList) {
                int number = Integer.parseInt(element.getAttributeValue("number"));
                Group group = new Group(number, element.getAttributeValue("name"));
                groups.add(group);
            }
            gameSet.setGroups(groups);
            Element teamsElement = rootElement.getChild("teams");
            List<Element> teamList = teamsElement.getChildren("team");
            // Questions must exist before teams are read, because the team loop resolves numbers
            // through gameSet.getQuestion. Each question receives the team count plus one (20
            // teams give 21), and decRating is then called once for each team that lists it.
            for (int i = 0; i < questionsNumber; i++) {
                questions.add(new Question(i + 1, teamList.size() + 1));
            }
            gameSet.setQuestions(questions);
            for (Element element : teamList) {
                int number = Integer.parseInt(element.getAttributeValue("number"));
                String name = element.getAttributeValue("name");
                String city = element.getAttributeValue("city");
                String captain = element.getAttributeValue("captain");
                int groupNumber = Integer.parseInt(element.getAttributeValue("group"));
                Team team = new Team(number, name, city, captain, groupNumber);
                Element questionsNumbers = element.getChild("questionNumbers");
                // The text is a comma-separated list such as "1, 4, 12"; each token is trimmed
                // before parsing. An empty element yields no tokens, so the team answered nothing.
                String questionData = questionsNumbers.getTextTrim();
                StringTokenizer stringTokenizer = new StringTokenizer(questionData, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    int questionNumber = Integer.parseInt(stringTokenizer.nextToken().trim());
                    Question question = gameSet.getQuestion(questionNumber);
                    team.getQuestions().add(question);
                    // A number repeated in one team's list calls decRating again for the same
                    // question.
                    question.decRating();
                }
                teams.add(team);
            }
            gameSet.setTeams(teams);
            // Per-group ratings are built only when the document defines groups. They are rebuilt
            // on every import because exportData never writes them.
            if (!groups.isEmpty()) {
                for (Question question : gameSet.getQuestions()) {
                    // For each question: reset its group counters to the group count, then call
                    // incRating(group) once for every grouped team that did not answer it.
                    // Example: with 3 groups, a team in group 2 missing question 5 adds one to
                    // group 2 on question 5.
                    question.initGroupRating(groups.size());
                    for (Team team : gameSet.getTeams()) {
                        // contains works because teams hold the same Question objects that
                        // gameSet.getQuestion returned. Teams in group 0 count as ungrouped and
                        // are skipped.
                        if (!team.getQuestions().contains(question) && team.getGroup() > 0) {
                            question.incRating(team.getGroup());
                        }
                    }
                }
            }
            return gameSet;
        } catch (JDOMException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        } catch (IOException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        } catch (ParseException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Метод экспорта данных игры  XML представление
     *
     * @param gameSet
     * @throws java.io.IOException
     */
    public static void exportData(GameSet gameSet, FileOutputStream outStream) throws IOException {
        // Null arguments make this a silent no-op, and the stream is left open in that case.
        if (gameSet == null || outStream == null) {
            return;
        }
        Document gameSetDocument = new Document();
        Element root = new Element("gameset");
        root.setAttribute("title", gameSet.getTitle());
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        // Uses the same pattern as importData so an exported date reads back unchanged.
        root.setAttribute("date", format.format(gameSet.getDate()));
        // Numbers become attribute text through string concatenation; importData parses them back
        // with Integer.parseInt.
        root.setAttribute("questionsNumber", "" + gameSet.getQuestionsNumber());
        Element groups = new Element("groups");
        for (Group group : gameSet.getGroups()) {
            Element child = new Element("group");
            child.setAttribute("number", "" + group.getNumber());
            child.setAttribute("name", group.getName());
            groups.addContent(child);
        }
        root.addContent(groups);
        Element teams = new Element("teams");
        for (Team team : gameSet.getTeams()) {
            Element child = new Element("team");
            child.setAttribute("number", "" + team.getNumber());
            child.setAttribute("name", team.getName());
            child.setAttribute("city", team.getCity());
            child.setAttribute("captain", team.getCaptain());
            child.setAttribute("group", "" + team.getGroup());
            // Question numbers are joined with ", ", for example "1, 4, 12"; importData trims each
            // token, so the list round-trips. A team with no answers gets an empty element.
            Element questions = new Element("questionNumbers");
            Iterator<Question> iterator = team.getQuestions().iterator();
            if (iterator.hasNext()) {
                String text = "" + iterator.next().getNumber();
                while (iterator.hasNext()) {
                    Question q = iterator.next();
                    text = text + ", " + q.getNumber();
                }
                questions.setText(text);
            }
            child.addContent(questions);
            teams.addContent(child);
        }
        root.addContent(teams);
        gameSetDocument.addContent(root);
        gameSetDocument.setRootElement(root);
        Format myformat = Format.getPrettyFormat();
        // The pretty format declares UTF-8 in the XML header, encodes the output in UTF-8, and
        // indents with four spaces.
        myformat.setEncoding("UTF-8");
        myformat.setIndent("    ");
        XMLOutputter outputter = new XMLOutputter(myformat);
        outputter.output(gameSetDocument, outStream);
        // The caller's stream is closed here, so it cannot be reused after export.
        outStream.close();
    }

    /**
     * Метод импорта данных о турнире игры из XML/текстового представления
     *
     * @param inputStream, asText
     * @return данные турнира или null при ошибке
     * @throws java.io.IOException
     */
    public static TournamentSet importTournament(InputStream inputStream, boolean asText) throws IOException {
        // Both branches fill the same tournament set and team list. toursCount matters only on the
        // text branch, because the XML branch reads the count from an attribute.
        TournamentSet tournamentSet = new TournamentSet();
        List<TournamentTeam> teams = new ArrayList<>();
        int toursCount = 0;
        if (!asText) {
            try {
                SAXBuilder saxb = new SAXBuilder();
                saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = saxb.build(inputStream);
                Element rootElement = doc.getRootElement();
                if (!rootElement.getName().equals("tournamentset")) {
                    return null;
                }
                tournamentSet.setTitle(rootElement.getAttributeValue("title"));
                // These four attributes are optional; when one is absent the TournamentSet keeps
                // its own default. Boolean.parseBoolean gives false for any text other than "true"
                // in any letter case.
                String attr = rootElement.getAttributeValue("twoLeagues");
                if (attr != null) tournamentSet.setTwoLeagues(Boolean.parseBoolean(attr));
                attr = rootElement.getAttributeValue("compositeAddValue");
                if (attr != null) tournamentSet.setCompositeAddValue(Boolean.parseBoolean(attr));
                attr = rootElement.getAttributeValue("finalResult");
                if (attr != null) tournamentSet.setFinalResult(Boolean.parseBoolean(attr));
                attr = rootElement.getAttributeValue("finalGoals");
                if (attr != null) tournamentSet.setFinalGoals(Integer.parseInt(attr));
                // Unlike the flags, toursCount is required; a missing or non-numeric value throws
                // out of the method after the stream is closed.
                String toursCountStr = rootElement.getAttributeValue("toursCount");
                tournamentSet.setToursCount(Integer.parseInt(toursCountStr));
                Element columnsElement = rootElement.getChild("columnsNames");
                // Column names are comma-separated and trimmed, in the same form exportTournament
                // writes.
                String columnsStr = columnsElement.getTextTrim();
                StringTokenizer stringTokenizer = new StringTokenizer(columnsStr, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    tournamentSet.getColumnsNames().add(stringTokenizer.nextToken().trim());
                }
                Element teamsElement = rootElement.getChild("teams");
                List<Element> teamList = teamsElement.getChildren("team");
                for (Element element : teamList) {
                    int number = Integer.parseInt(element.getAttributeValue("number"));
                    String name = element.getAttributeValue("name");
                    String city = element.getAttributeValue("city");
                    String captain = element.getAttributeValue("captain");
                    TournamentTeam team = new TournamentTeam(number, name, city, captain);
                    Element resultsElement = element.getChild("gamesResults");
                    String resultsStr = resultsElement.getTextTrim();
                    // Game results stay as raw strings; this method does not parse them.
                    stringTokenizer = new StringTokenizer(resultsStr, ",");
                    while (stringTokenizer.hasMoreTokens()) {
                        team.getGamesResults().add(stringTokenizer.nextToken().trim());
                    }
                    teams.add(team);
                }
            } catch (JDOMException e) {
                log.log(Level.SEVERE, e.getMessage(), e);
                return null;
            } finally {
                inputStream.close();
            }
        } else {
            // The reader uses the platform default charset. The first line must exist, because
            // readLine returning null would fail at trim.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            tournamentSet.setTitle("");
            String inputString = reader.readLine();
            // The first line holds the column names separated by spaces.
            StringTokenizer stringTokenizer = new StringTokenizer(inputString.trim(), " ");
            while (stringTokenizer.hasMoreTokens()) {
                tournamentSet.getColumnsNames().add(stringTokenizer.nextToken().trim());
            }
            while ((inputString = reader.readLine()) != null) {
                // Blank lines and lines that start with a space are skipped, not treated as teams.
                if (!inputString.isEmpty() && !inputString.startsWith(" ")) {
                    // The last '.' ends the team name. For "Alpha... 3 1/2 0" the last dot is at
                    // index 7: the name is "Alpha..." and becomes "Alpha" once trailing dots are
                    // stripped. The results start at index 9, skipping the single character after
                    // the dot. The results part therefore must not itself contain a dot.
                    int nameEnd = inputString.lastIndexOf('.');
                    // A team line without any dot makes the whole import return null after the
                    // stream is closed.
                    if (nameEnd == -1) {
                        inputStream.close();
                        return null;
                    }
                    String name = inputString.substring(0, nameEnd + 1);
                    while (name.endsWith(".")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    String results = inputString.substring(nameEnd + 2);
                    // Teams are numbered 1, 2, 3… in the order they appear; the city is fixed and
                    // the captain is empty because the text format carries neither.
                    TournamentTeam team = new TournamentTeam(teams.size() + 1, name, "Минск", "");
                    stringTokenizer = new StringTokenizer(results, " ");
                    // Overwritten for every team, so the stored tour count is the token count of
                    // the last team line (3 in the example above).
                    toursCount = stringTokenizer.countTokens();
                    while (stringTokenizer.hasMoreTokens()) {
                        String token = stringTokenizer.nextToken();
                        // Only the part before '/' is kept, so "1/2" is stored as "1"; tokens
                        // without a slash are kept as they are.
                        int slash = token.indexOf('/');
                        if (slash != -1) {
                            token = token.substring(0, slash);
                            team.getGamesResults().add(token);
                        } else {
                            team.getGamesResults().add(token);
                        }
                    }
                    teams.add(team);
                }
            }
            tournamentSet.setToursCount(toursCount);
            inputStream.close();
        }
        // Reached by both branches; on the text branch the stream has already been closed above.
        tournamentSet.setTeams(teams);
        return tournamentSet;
    }

    /**
     * Метод экспорта данных о турнире игры  XML представление
     *
     * @param tournamentSet , outStream
     * @throws java.io.IOException
     */
    public static void exportTournament(TournamentSet tournamentSet, FileOutputStream outStream) throws IOException {
        // Null arguments return silently and leave the stream open.
        if (tournamentSet == null || outStream == null) {
            return;
        }
        Document tournamentSetDocument = new Document();
        Element root = new Element("tournamentset");
        root.setAttribute("title", tournamentSet.getTitle());
        // All four flags and the tour count are always written, so importTournament restores them
        // on read-back.
        root.setAttribute("toursCount", "" + tournamentSet.getToursCount());
        root.setAttribute("twoLeagues", "" + tournamentSet.isTwoLeagues());
        root.setAttribute("compositeAddValue", "" + tournamentSet.isCompositeAddValue());
        root.setAttribute("finalResult", "" + tournamentSet.isFinalResult());
        root.setAttribute("finalGoals", "" + tournamentSet.getFinalGoals());
        Element columns = new Element("columnsNames");
        // Column names are joined with ", ", which importTournament splits on commas and trims.
        Iterator<String> iterator = tournamentSet.getColumnsNames().iterator();
        if (iterator.hasNext()) {
            String text = "" + iterator.next();
            while (iterator.hasNext()) {
                text = text + ", " + iterator.next();
            }
            columns.setText(text);
        }
        root.addContent(columns);
        Element teams = new Element("teams");
        for (TournamentTeam team : tournamentSet.getTeams()) {
            Element child = new Element("team");
            child.setAttribute("number", "" + team.getNumber());
            child.setAttribute("name", team.getName());
            child.setAttribute("city", team.getCity());
            child.setAttribute("captain", team.getCaptain());
            Element results = new Element("gamesResults");
            Iterator<String> iteratorResults = team.getGamesResults().iterator();
            if (iteratorResults.hasNext()) {
                String resultsText = "" + iteratorResults.next();
                while (iteratorResults.hasNext()) {
                    resultsText = resultsText + ", " + iteratorResults.next();
                }
                results.setText(resultsText);
            }
            child.addContent(results);
            teams.addContent(child);
        }
        root.addContent(teams);
        tournamentSetDocument.addContent(root);
        tournamentSetDocument.setRootElement(root);
        Format myformat = Format.getPrettyFormat();
        // Unlike exportData, tournament XML is written and declared in Windows-1251.
        myformat.setEncoding("Windows-1251");
        myformat.setIndent("    ");
        XMLOutputter outputter = new XMLOutputter(myformat);
        outputter.output(tournamentSetDocument, outStream);
        outStream.close();
    }

    /**
     * Метод экспорта таблицы турнира в формате HTML
     *
     * @param tournamentSet, outStream, full, goalProvider
     */
    public static void exportTournamentHTML(TournamentSet tournamentSet, FileOutputStream outStream,
                                            boolean full, IMMHelper goalProvider) throws IOException {
        if (tournamentSet == null || outStream == null) {
            return;
        }
        // The percent format multiplies by 100 and always shows two decimals, so 0.4567 prints as
        // 45.67% (the separator and sign placement follow the default locale).
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        // The teams are copied into an array and the array is sorted, so the tournament's own team
        // list keeps its order.
        TournamentTeam[] teamArray = new TournamentTeam[tournamentSet.getTeams().size()];
        teamArray = tournamentSet.getTeams().toArray(teamArray);
        Arrays.sort(teamArray, new TournamentTeamComparator());

        Document tournamentSetDocument = new Document();
        // Writes only a table element with CSS class names, not a full HTML page; the JDOM XML
        // outputter serializes it.
        Element root = new Element("table");
        root.setAttribute("class", "border");
        root.setAttribute("cellpadding", "1");
        root.setAttribute("cellspacing", "2");
        Element tbody = new Element("tbody");
        Element tr = new Element("tr");
        Element td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Место");
        tr.addContent(td);
        td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Команда");
        tr.addContent(td);
        td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Победы");
        tr.addContent(td);
        td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Ничьи");
        tr.addContent(td);
        td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Поражения");
        tr.addContent(td);
        td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Очки");
        tr.addContent(td);
        td = new Element("td");
        td.setAttribute("class", "head");
        td.setText("Доп. показатель (% от max)");
        tr.addContent(td);
        // In full mode one extra header column is added per place, making an n×n cross table next
        // to the summary columns.
        if (full) {
            for (int i = 0; i < teamArray.length; i++) {
                td = new Element("td");
                td.setAttribute("class", "head");
                td.setText(Integer.toString(i + 1));
                tr.addContent(td);
            }
        }
        tbody.addContent(tr);
        // Row i shows the team in place i + 1 of the sorted order.
        for (int i = 0; i < teamArray.length; i++) {
            TournamentTeam team = teamArray[i];
            tr = new Element("tr");
            td = new Element("td");
            td.setAttribute("class", "place");
            td.setText(Integer.toString(i + 1));
            tr.addContent(td);
            td = new Element("td");
            td.setAttribute("class", "team");
            td.setText(team.getName());
            tr.addContent(td);
            td = new Element("td");
            td.setAttribute("class", "head");
            td.setText("" + team.getWins());
            tr.addContent(td);
            td = new Element("td");
            td.setAttribute("class", "head");
            td.setText("" + team.getDraws());
            tr.addContent(td);
            td = new Element("td");
            td.setAttribute("class", "head");
            td.setText("" + team.getLosses());
            tr.addContent(td);
            td = new Element("td");
            td.setAttribute("class", "head");
            td.setText("" + team.getResult());
            tr.addContent(td);
            td = new Element("td");
            td.setAttribute("class", "head");
            td.setText("" + format.format(team.getPercentage()));
            tr.addContent(td);
            if (full) {
                for (int j = 0; j < teamArray.length; j++) {
                    Element cell = new Element("td");
                    // The diagonal cell, a team against itself, is filled with "***" and the
                    // "empty" class.
                    if (j == i) {
                        cell.setAttribute("class", "empty");
                        cell.setText("***");
                    } else {
                        // In full mode goalProvider must be non-null, and each string it returns
                        // must contain ';'. The text before the first ';' becomes the cell text
                        // and the rest becomes the CSS class, so "2:1;win" shows "2:1" with class
                        // "win".
                        String goalString = goalProvider.getGoals(team, teamArray[j]);
                        int index = goalString.indexOf(";");
                        String gStyle = goalString.substring(index + 1);
                        goalString = goalString.substring(0, index);
                        cell.setAttribute("class", gStyle);
                        cell.setText(goalString);
                    }
                    tr.addContent(cell);
                }
            }
            tbody.addContent(tr);
        }
        root.addContent(tbody);
        tournamentSetDocument.addContent(root);
        tournamentSetDocument.setRootElement(root);
        Format myformat = Format.getPrettyFormat();
        myformat.setEncoding("Windows-1251");
        myformat.setIndent("    ");
        XMLOutputter outputter = new XMLOutputter(myformat);
        outputter.output(tournamentSetDocument, outStream);
        outStream.close();
    }

    /**
     * Метод экспорта таблицы турнира в формате CSV
     *
     * @param tournamentSet, outStream, goalProvider
     */
    public static void exportTournamentCSV(TournamentSet tournamentSet, FileOutputStream outStream,
                                           IMMHelper goalProvider) throws IOException {
        if (tournamentSet == null || outStream == null) {
            return;
        }
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        TournamentTeam[] teamArray = new TournamentTeam[tournamentSet.getTeams().size()];
        teamArray = tournamentSet.getTeams().toArray(teamArray);
        // Sorted the same way as the HTML table, so places match between the two exports.
        Arrays.sort(teamArray, new TournamentTeamComparator());
        // Fields are separated by "; "; the header and rows use it throughout.
        String sep = "; ";
        // Text is encoded in Windows-1251 regardless of platform.
        BufferedWriter printWriter = new BufferedWriter(new OutputStreamWriter(outStream, "Windows-1251"));
        String outString = "Место; Команда; Капитан; Победы; Ничьи; Поражения; Результат; Доп. показатель";
        printWriter.write(outString);
        // The header gets one extra column per place for the cross table.
        for (int i = 0; i < teamArray.length; i++) {
            printWriter.write(sep + Integer.toString(i + 1));
        }
        printWriter.newLine();
        for (int i = 0; i < teamArray.length; i++) {
            TournamentTeam team = teamArray[i];
            // The team column uses team.toString(), while the HTML export uses getName.
            outString = Integer.toString(i + 1) + sep +
                    team.toString() + sep + team.getCaptain() + sep +
                    team.getWins() + sep + team.getDraws() + sep + team.getLosses() + sep +
                    team.getResult() + sep + format.format(team.getPercentage());
            printWriter.write(outString);
            for (int j = 0; j < teamArray.length; j++) {
                if (j == i) {
                    printWriter.write(sep + "***");
                } else {
                    // Only the text part before ';' is written; the style part used by the HTML
                    // export is dropped. The returned string must contain ';'.
                    String goalString = goalProvider.getGoals(team, teamArray[j]);
                    int index = goalString.indexOf(";");
                    goalString = goalString.substring(0, index);
                    printWriter.write(sep + goalString);
                }
            }
            printWriter.newLine();
        }
        // Flushing the buffered writer pushes its data through the encoder into the stream before
        // the raw stream is closed; the writer itself is never closed.
        printWriter.flush();
        outStream.close();
    }

    /**
     * Метод импорта данных команд из XML представления
     *
     * @param inputStream
     * @return список команд
     * @throws java.io.IOException
     */
    public static List<Team> importTeams(InputStream inputStream) throws IOException {
        // Reads only the team header data from either kind of saved file: number, name, city and
        // captain. Groups, answered questions and game results are ignored.
        SAXBuilder saxb = new SAXBuilder();
        saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Document doc = saxb.build(inputStream);
            Element rootElement = doc.getRootElement();
            // Both game-set and tournament-set roots are accepted because both store teams under
            // teams/team with the same four attributes.
            if (!(rootElement.getName().equals("gameset")) &&
                    !(rootElement.getName().equals("tournamentset"))) {
                return null;
            }
            List<Team> teams = new ArrayList<>();
            Element teamsElement = rootElement.getChild("teams");
            List<Element> teamList = teamsElement.getChildren("team");
            for (Element element : teamList) {
                int number = Integer.parseInt(element.getAttributeValue("number"));
                String name = element.getAttributeValue("name");
                String city = element.getAttributeValue("city");
                String captain = element.getAttributeValue("captain");
                teams.add(new Team(number, name, city, captain));
            }
            return teams;
        } catch (JDOMException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Метод импорта данных об игре из CSV представления
     *
     * @param inputStream
     * @return GameSet
     * @throws java.io.IOException
     */
    public static GameSet importCSV(InputStream inputStream) throws IOException {
        // Only a title, questions and teams are set here; groups and per-group ratings are not
        // built.
        GameSet gameSet = new GameSet();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        gameSet.setTitle("");
        // The first line is the delimiter character followed by the question count, so ";36" gives
        // delimiter ";" and 36 questions. It must be non-empty.
        String firstLine = reader.readLine().trim();
        String delim = firstLine.substring(0, 1);
        String questionNumbersStr = firstLine.substring(1).trim();
        int questionsNumber = Integer.parseInt(questionNumbersStr);
        gameSet.setQuestionsNumber(questionsNumber);
        for (int i = 0; i < questionsNumber; i++) {
            // Each question gets 1 as its second argument; incRating is then called once for every
            // team that left the question's cell empty.
            Question question = new Question(i + 1, 1);
            gameSet.getQuestions().add(question);
        }
        String inputString;
        while ((inputString = reader.readLine()) != null) {
            if (!inputString.isEmpty() && !inputString.startsWith(" ")) {
                // Pattern.quote makes delimiters such as "|" or "." match literally. The limit -1
                // keeps trailing empty fields, so unanswered questions at the end of a row still
                // count.
                String[] tokens = inputString.split(Pattern.quote(delim), -1);
                String number = tokens[0].trim();
                // The second field has the form "Name - City" and is split at its last '-', so it
                // must contain one. "Alpha - Minsk" gives name "Alpha" and city "Minsk" after
                // trimming.
                String nameCityString = tokens[1];
                String name = nameCityString.substring(0, nameCityString.lastIndexOf('-'));
                String city = nameCityString.substring(nameCityString.lastIndexOf('-') + 1);
                Team team = new Team(Integer.parseInt(number), name.trim(), city.trim(), "");
                // Field index iQst + 1 holds question iQst: field 2 is question 1, field 3 is
                // question 2, and so on.
                int iQst = 1; // question number
                while (iQst + 1 < tokens.length) {
                    String token = tokens[iQst + 1].trim();
                    Question question = gameSet.getQuestion(iQst);
                    // Any non-empty cell, whatever its text, counts as an answer. For the row
                    // "3;Alpha - Minsk;+;;x", questions 1 and 3 are answered and question 2 gets
                    // incRating.
                    if (token.length() != 0) {
                        team.getQuestions().add(question);
                    } else {
                        question.incRating();
                    }
                    iQst++;
                }
                gameSet.getTeams().add(team);
            }
        }
        // Reached only when reading succeeds; an exception above leaves the stream open.
        inputStream.close();
        return gameSet;
    }

    /**
     * Метод экспорта данных игры в CSV представлении
     *
     * @param gameSet    , outStream
     * @throws java.io.IOException
     */
    public static void exportCSV(GameSet gameSet, FileOutputStream outStream) throws IOException {
        if (gameSet == null || outStream == null) {
            return;
        }
        // Values are separated by ", ".
        String sep = ", ";
        BufferedWriter printWriter = new BufferedWriter(new OutputStreamWriter(outStream, "Windows-1251"));
        String outString = "№ п/п,Название команды, Город, Капитан, Группа, Результат";
        printWriter.write(outString);
        for (Question question : gameSet.getQuestions()) {
            printWriter.write(sep + question.getNumber());
        }
        printWriter.newLine();
        for (Team team : gameSet.getTeams()) {
            // A team's group name is found at list index group number minus one (group 1 is index
            // 0). Group 0 or an empty group list gives an empty cell.
            String groupName = gameSet.getGroups().isEmpty() || team.getGroup() == 0 ? "" :
                                        gameSet.getGroups().get(team.getGroup() - 1).getName();
            // The result column shows score and rating as "score / rating".
            outString = team.getNumber() + sep +
                                team.getName() + sep + team.getCity() + sep +
                                team.getCaptain() + sep + groupName + sep +
                                team.getScore() + " / " + team.getRating();
            printWriter.write(outString);
            for (Question question : gameSet.getQuestions()) {
                // One "+" or "-" column per question, in question order, matching the header.
                String sign = team.getQuestions().contains(question) ? "+" : "-";
                printWriter.write(sep + sign);
            }
            printWriter.newLine();
        }
        // The last line leaves the five descriptive columns empty and lists each question's rating
        // under its column. No newline follows it.
        printWriter.write(",,,,,");
        for (Question question : gameSet.getQuestions()) {
            printWriter.write(sep + question.getRating());
        }
        printWriter.flush();
        outStream.close();
    }

    /**
     * Метод экспорта таблицы игры в TXT представлении
     *
     * @param gameSet    , outStream
     * @throws java.io.IOException
     */
    public static void exportTableTxt(GameSet gameSet, FileOutputStream outStream) throws IOException {
        // Fixed column widths for the text table. Names are padded with dots to 25 characters and
        // cities are padded or cut to 12.
        int CITY_POSITION = 25;
        int CITY_LENGTH = 12;
        if (gameSet == null || outStream == null) {
            return;
        }
        BufferedWriter printWriter = new BufferedWriter(new OutputStreamWriter(outStream, "Windows-1251"));
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        printWriter.write("Повопросный результат игры: " + gameSet.getTitle());
        printWriter.newLine();
        printWriter.write("Дата: " + format.format(gameSet.getDate()));
        printWriter.newLine();
        // The header is indented by 62 spaces (25 + 12 + 25). Row prefix: "(NNN ) - " is 9, name
        // and dots 25, " (" + city + ") " 16, " - " 3, score 3, "/" 1 and rating 5, which totals
        // 62. Question columns therefore line up when the team number, score and rating fit those
        // widths and the name is at most 25 characters.
        for (int i = 0; i < CITY_POSITION + CITY_LENGTH + 25; i++) { // empty part
            printWriter.write(" ");
        }
        for (Question question : gameSet.getQuestions()) {
            // Each question number is right-aligned in three characters, so 7 prints as "  7" and
            // 12 as " 12", matching the three-character "  +" row cells.
            String sign = (question.getNumber() < 10) ? "  " : " ";
            printWriter.write(sign + question.getNumber());
        }
        printWriter.newLine();
        for (Team team : gameSet.getTeams()) {
            printWriter.write("(");
            printWriter.write(String.valueOf(team.getNumber()));
            // The team number is padded to three characters inside the brackets: 7 gives "(7   ) -
            // ", 42 gives "(42  ) - ", and 123 gives "(123 ) - ".
            if (team.getNumber() < 10) {
                printWriter.write("  ");
            } else if (team.getNumber() < 100) {
                printWriter.write(" ");
            }
            printWriter.write(" ) - " + team.getName());
            // Dots fill the name up to 25 characters; a longer name gets no dots and pushes later
            // columns right.
            for (int i = team.getName().length(); i < CITY_POSITION; i++) {
                printWriter.write('.');
            }
            String cityString = team.getCity();
            if (cityString.length() <= CITY_LENGTH) {
                for (int i = cityString.length(); i < CITY_LENGTH; i++) {
                    cityString = cityString.concat(" ");
                }
            } else {
                cityString = cityString.substring(0, CITY_LENGTH);
            }
            printWriter.write(" (" + cityString + ") ");
            printWriter.write(" - ");
            // The score is right-aligned in three characters and the rating is left-aligned in
            // five after the slash; a score of 5 with rating 120 prints as "  5/120  ".
            for (int i = 0; i < (3 - String.valueOf(team.getScore()).length()); i++) {
                printWriter.write(' ');
            }
            printWriter.write(team.getScore() + "/" + team.getRating());
            for (int i = String.valueOf(team.getRating()).length(); i < 5; i++) {
                printWriter.write(' ');
            }
            for (Question question : gameSet.getQuestions()) {
                String sign = team.getQuestions().contains(question) ? "  +" : "  -";
                printWriter.write(sign);
            }
            printWriter.newLine();
        }
        printWriter.flush();
        outStream.close();
    }


    /**
     * Метод экспорта таблицы игры в HTML представлении
     *
     * @param gameSet    , outStream
     */
    public static void exportTableHTML(GameSet gameSet, FileOutputStream outStream) throws IOException {
        if (gameSet == null || outStream == null) {
            return;
        }
        // Builds a table element with a caption, a header row, one row per team and a footer row
        // of question ratings.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Document gameSetDocument = new Document();
        Element root = new Element("table");
        root.setAttribute("class", "border");
        root.setAttribute("cellpadding", "1");
        root.setAttribute("cellspacing", "2");
        Element caption = new Element("caption");
        caption.setText("Повопросный результат игры: " + gameSet.getTitle() + ". Дата: " + format.format(gameSet.getDate()));
        root.addContent(caption);
        Element theader = new Element("thead");

        // The header row has six descriptive columns followed by one column per question.
        Element tr = new Element("tr"); // 1 header row
        Element td = new Element("td");
        td.setText("№ п/п");
        td.setAttribute("class", "head");
        tr.addContent(td);

        td = new Element("th");
        td.setText("Название команды");
        td.setAttribute("class", "head");
        tr.addContent(td);

        td = new Element("th");
        td.setText("Город");
        td.setAttribute("class", "head");
        tr.addContent(td);

        td = new Element("th");
        td.setText("Капитан");
        td.setAttribute("class", "head");
        tr.addContent(td);

        td = new Element("th");
        td.setText("Группа");
        td.setAttribute("class", "head");
        tr.addContent(td);

        td = new Element("th");
        td.setText("Результат");
        td.setAttribute("class", "head");
        tr.addContent(td);

        for (Question question : gameSet.getQuestions()) {
            td = new Element("th");
            td.setText(String.valueOf(question.getNumber()));
            td.setAttribute("class", "head");
            tr.addContent(td);
        }
        theader.addContent(tr);
        root.addContent(theader);
        Element tbody = new Element("tbody");
        for (Team team : gameSet.getTeams()) {
            tr = new Element("tr");
            td = new Element("td");
            td.setText(String.valueOf(team.getNumber()));
            td.setAttribute("class", "place");
            tr.addContent(td);

            td = new Element("td");
            td.setText(team.getName());
            td.setAttribute("class", "team");
            tr.addContent(td);

            td = new Element("td");
            td.setText(team.getCity());
            td.setAttribute("class", "team");
            tr.addContent(td);

            td = new Element("td");
            td.setText(team.getCaptain());
            td.setAttribute("class", "team");
            tr.addContent(td);

            // Same group lookup as exportCSV: group number minus one indexes the group list, and
            // group 0 gives an empty name.
            String groupName = gameSet.getGroups().isEmpty() || team.getGroup() == 0 ? "" :
                    gameSet.getGroups().get(team.getGroup() - 1).getName();
            td = new Element("td");
            td.setText(groupName);
            td.setAttribute("class", "team");
            tr.addContent(td);

            td = new Element("td");
            td.setText(String.valueOf(team.getScore()).concat("/").concat(String.valueOf(team.getRating())));
            td.setAttribute("class", "team");
            tr.addContent(td);

            for (Question question : gameSet.getQuestions()) {
                String sign = team.getQuestions().contains(question) ? "+" : "-";
                td = new Element("td");
                td.setText(sign);
                td.setAttribute("class", "team");
                tr.addContent(td);
            }
            tbody.addContent(tr);
        }
        root.addContent(tbody);
        Element tfooter = new Element("tfoot");
        tr = new Element("tr");
        td = new Element("td");
        td.setText("Рейтинг вопроса:");
        td.setAttribute("class", "head");
        // The label spans the six descriptive columns, so each rating cell sits under its
        // question's column.
        td.setAttribute("colspan", "6");
        tr.addContent(td);
        for (Question question : gameSet.getQuestions()) {
            td = new Element("td");
            td.setText(String.valueOf(question.getRating()));
            td.setAttribute("class", "head");
            tr.addContent(td);
        }
        tfooter.addContent(tr);
        root.addContent(tfooter);

        gameSetDocument.addContent(root);
        gameSetDocument.setRootElement(root);
        Format myformat = Format.getPrettyFormat();
        // Written and declared as Windows-1251 with four-space indent, like the other HTML export.
        myformat.setEncoding("Windows-1251");
        myformat.setIndent("    ");
        XMLOutputter outputter = new XMLOutputter(myformat);
        outputter.output(gameSetDocument, outStream);
        outStream.close();
    }
}
