/*
 * Tests how DocumentManager reads and writes game tables: the .w3w format through exportData and
 * importData, CSV import, and the CSV, text and HTML exports. sampleGame builds a small game with
 * groups and matching ratings, and other test classes use it as a fixture. export writes a game in
 * a chosen kind to a temporary file and returns its text.
 */
package sellaria.jedi.chgk.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;

public class DocumentManagerTest {

	/** Игра: 3 вопроса, команды 1 и 2 в группе "А", команда 3 в группе "Б" */
	public static GameSet sampleGame() {
		GameSet gameSet = new GameSet();
		gameSet.setTitle("Тест");
		gameSet.setQuestionsNumber(3);
		gameSet.getGroups().addAll(Arrays.asList(new Group(1, "А"), new Group(2, "Б")));
		gameSet.getTeams().add(new Team(1, "Первые", "Минск", "Иванов", 1));
		gameSet.getTeams().add(new Team(2, "Вторые", "Брест", "Петров", 1));
		gameSet.getTeams().add(new Team(3, "Третьи", "", "", 2));
		// Row t lists the questions that team t + 1 took: team 1 took 1 and 2, team 2 took 2, and
		// team 3 took 2 and 3.
		int[][] answers = {{1, 2}, {2}, {2, 3}};
		for (int q = 1; q <= 3; q++) {
			// Each question starts at 4, the team count plus one, and gets group ratings for two
			// groups.
			Question question = new Question(q, 4);
			question.initGroupRating(2);
			gameSet.getQuestions().add(question);
		}
		for (int t = 0; t < 3; t++) {
			Team team = gameSet.getTeams().get(t);
			for (int q : answers[t]) {
				team.getQuestions().add(gameSet.getQuestion(q));
				// Each answer lowers the rating by one, so question 1 ends at 3, question 2 at 1
				// and question 3 at 3.
				gameSet.getQuestion(q).decRating();
			}
		}
		for (Question question : gameSet.getQuestions()) {
			for (Team team : gameSet.getTeams()) {
				// Each team that missed a question raises that question's rating in the team's
				// group. For question 1 these are team 2 in group 1 and team 3 in group 2, which
				// importData later reports as 2 for both.
				if (!team.getQuestions().contains(question)) question.incRating(team.getGroup());
			}
		}
		return gameSet;
	}

	@Test
	public void savedTableLoadsWithTeamsAnswersGroupsAndRatings() throws Exception {
		File file = File.createTempFile("jedi", ".w3w");
		file.deleteOnExit();
		// The game makes a round trip through a temporary file; the checks below cover answers,
		// groups and both kinds of rating.
		DocumentManager.exportData(sampleGame(), new FileOutputStream(file));
		GameSet loaded = DocumentManager.importData(new FileInputStream(file));

		assertEquals("Тест", loaded.getTitle());
		assertEquals(3, loaded.getQuestionsNumber());
		assertEquals("Б", loaded.getGroups().get(1).getName());
		Team second = loaded.getTeams().get(1);
		assertEquals("Вторые", second.getName());
		assertEquals("Брест", second.getCity());
		assertEquals("Петров", second.getCaptain());
		assertEquals(1, second.getGroup());
		assertEquals(Arrays.asList(loaded.getQuestion(2)), second.getQuestions());
		// A rating is 1 plus the number of teams that missed: question 2, taken by all, is 1, and
		// question 1, missed by two teams, is 3.
		assertEquals(1, loaded.getQuestion(2).getRating());
		assertEquals(3, loaded.getQuestion(1).getRating());
		assertEquals(2, loaded.getQuestion(1).getGroupRating(1));
		assertEquals(2, loaded.getQuestion(1).getGroupRating(2));
		assertEquals(1, loaded.getQuestion(2).getGroupRating(2));
	}

	@Test
	public void importsCsvWithAnswersAndRatings() throws Exception {
		// The first line gives the question count after an empty cell. Each team row holds the
		// number, then the name and city split at a dash with or without spaces, then one cell per
		// question in which + marks an answer.
		String csv = ";4\n1;Альфа - Минск;+; ;+; \n2;Бета-Брест; ; ;+;+\n";
		GameSet gameSet = DocumentManager.importCSV(new ByteArrayInputStream(csv.getBytes()));
		assertEquals(4, gameSet.getQuestionsNumber());
		Team beta = gameSet.getTeams().get(1);
		assertEquals("Бета", beta.getName());
		assertEquals("Брест", beta.getCity());
		assertEquals(Arrays.asList(gameSet.getQuestion(3), gameSet.getQuestion(4)), beta.getQuestions());
		// Neither team took question 2, giving 1 + 2 = 3; both took question 3, giving 1.
		assertEquals(3, gameSet.getQuestion(2).getRating());
		assertEquals(1, gameSet.getQuestion(3).getRating());

		// пустая ячейка между разделителями: вопрос не взят, следующие ответы на своих местах
		String gaps = ";4\n3;Гамма-Гомель;;+;;+\n";
		gameSet = DocumentManager.importCSV(new ByteArrayInputStream(gaps.getBytes()));
		assertEquals(Arrays.asList(gameSet.getQuestion(2), gameSet.getQuestion(4)), gameSet.getTeams().get(0).getQuestions());
		// The only team missed question 3, giving 1 + 1 = 2.
		assertEquals(2, gameSet.getQuestion(3).getRating());
	}

	/**
	 * Writes the game in the chosen kind (csv, txt or html) to a temporary file and decodes it as
	 * windows-1251, the charset the assertions read the exports in.
	 */
	private static String export(GameSet gameSet, String kind) throws Exception {
		File file = File.createTempFile("jedi", "." + kind);
		file.deleteOnExit();
		FileOutputStream stream = new FileOutputStream(file);
		if (kind.equals("csv")) DocumentManager.exportCSV(gameSet, stream);
		if (kind.equals("txt")) DocumentManager.exportTableTxt(gameSet, stream);
		if (kind.equals("html")) DocumentManager.exportTableHTML(gameSet, stream);
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("windows-1251"));
	}

	@Test
	public void exportsCsvTxtAndHtml() throws Exception {
		String csv = export(sampleGame(), "csv");
		// A CSV row holds number, name, city, captain and group name, then two figures and one -
		// or + per question. For this data the figures equal the score and the sum of the ratings
		// of the questions taken: 1 and 1 for team 2, and 2 and 3 + 1 = 4 for team 1 in the next
		// test.
		assertTrue(csv, csv.contains("2, Вторые, Брест, Петров, А, 1 / 1, -, +, -"));
		// The last line ends with the ratings of questions 1 to 3: 3, 1 and 3.
		assertTrue(csv, csv.endsWith(",,,,,, 3, 1, 3"));
		String txt = export(sampleGame(), "txt");
		assertTrue(txt, txt.contains("(3   ) - Третьи"));
		assertTrue(txt, txt.contains("1/1      -  +  -"));
		String html = export(sampleGame(), "html");
		assertTrue(html, html.contains("Повопросный результат игры: Тест"));
		assertTrue(html, html.contains("Вторые"));
		assertTrue(html, html.contains("<thead>") && html.contains("<tfoot>"));
	}

	@Test
	public void teamWithoutGroupSavesLoadsAndExportsWithEmptyGroupName() throws Exception {
		GameSet gameSet = sampleGame();
		// Group 0 takes the third team out of every group.
		gameSet.getTeams().get(2).setGroup(0);
		File file = File.createTempFile("jedi", ".w3w");
		file.deleteOnExit();
		DocumentManager.exportData(gameSet, new FileOutputStream(file));
		GameSet loaded = DocumentManager.importData(new FileInputStream(file));
		assertEquals(0, loaded.getTeams().get(2).getGroup());
		assertEquals(2, loaded.getQuestion(1).getGroupRating(1));
		// After the round trip, question 1 has rating 1 in group 2, not the 2 that sampleGame
		// counted while team 3 was in that group, so group ratings are recomputed from the saved
		// groups.
		assertEquals(1, loaded.getQuestion(1).getGroupRating(2));

		String csv = export(loaded, "csv");
		// A team without a group gets an empty group cell, just like its empty city and captain
		// cells.
		assertTrue(csv, csv.contains("3, Третьи, , , , 2 / 4, -, +, +"));
		assertTrue(csv, csv.contains("1, Первые, Минск, Иванов, А, 2 / 4"));
		String html = export(loaded, "html");
		assertTrue(html, html.contains("Третьи"));
	}

	@Test
	public void xmlOfAnotherKindOrBrokenLoadsAsNothing() throws Exception {
		// A document with another root and text that is not XML both give null rather than an
		// exception.
		assertNull(DocumentManager.importData(new ByteArrayInputStream("<tournamentset/>".getBytes())));
		assertNull(DocumentManager.importData(new ByteArrayInputStream("not xml".getBytes())));
	}
}
