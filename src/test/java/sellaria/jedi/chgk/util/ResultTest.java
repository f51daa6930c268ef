/*
 * Checks the text tables built by TextUtils and the Swiss pairing from ChgkUtils. Places are read
 * back from the rendered text with line(), either on the sample game from DocumentManagerTest or
 * on a small game built in the test. The sample game is changed in place, so later checks within
 * the same test see the altered answers and ratings.
 */
package sellaria.jedi.chgk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import sellaria.jedi.chgk.io.DocumentManagerTest;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.SwissTeam;
import sellaria.jedi.chgk.model.Team;

/** Результат игры: общий, по группам и по швейцарской системе */
public class ResultTest {

	/**
	 * Returns the number on the first line containing name, parsed from the second character up to
	 * the first space, so a table line must open with one character followed by the place; it
	 * returns -1 when no line matches.
	 */
	private static int line(String text, String name) {
		for (String line : text.split("\n")) {
			if (line.contains(name)) return Integer.parseInt(line.substring(1, line.indexOf(' ')));
		}
		return -1;
	}

	@Test
	public void rankingByScoreThenRatingThenMaxRating() {
		GameSet gameSet = DocumentManagerTest.sampleGame();
		// With both flags true the text is expected to list player names and the full padded city;
		// with both false it gives the two-letter city and no players.
		String result = TextUtils.getGameSetResult(gameSet, true, true);
		// Первые и Третьи: по 2 ответа, рейтинг 4, наибольший 3 - порядок таблицы
		assertEquals(1, line(result, "Первые"));
		assertEquals(2, line(result, "Третьи"));
		assertEquals(3, line(result, "Вторые"));
		assertTrue(result, result.contains("Петров"));
		assertTrue(result, result.contains("(Брест       )"));
		String shortResult = TextUtils.getGameSetResult(gameSet, false, false);
		assertTrue(shortResult, shortResult.contains("(Бр)") && !shortResult.contains("Петров"));

		// при равном рейтинге выше команда с более трудным взятым вопросом
		gameSet.getTeams().get(2).getQuestions().set(0, new Question(9, 1));
		gameSet.getQuestion(1).setRating(2);
		gameSet.getQuestion(2).setRating(2);
		assertEquals(1, line(TextUtils.getGameSetResult(gameSet, false, false), "Третьи"));
	}

	@Test
	public void groupResultUsesGroupRatings() {
		GameSet gameSet = DocumentManagerTest.sampleGame();
		// Ranking by group ratings puts Первые 1st and Вторые 2nd in group 1 and leaves Третьи
		// out, and group 3 is expected to give null.
		String group = TextUtils.getGameSetGroupResult(gameSet, 1, false, false);
		assertEquals(1, line(group, "Первые"));
		assertEquals(2, line(group, "Вторые"));
		assertEquals(-1, line(group, "Третьи"));
		assertEquals(null, TextUtils.getGameSetGroupResult(gameSet, 3, false, false));
	}

	@Test
	public void swissPairsNeighboursAndScoresFrames() throws Exception {
		GameSet gameSet = new GameSet();
		// Ten questions of rating 1; team t takes the first answers[t] of them plus question
		// number 6+t, so each team has one unique question among 6 to 9, the single second-round
		// answer that the round comment counts.
		for (int q = 1; q <= 10; q++) gameSet.getQuestions().add(new Question(q, 1));
		int[] answers = {5, 4, 1, 0};
		for (int t = 0; t < 4; t++) {
			Team team = new Team(t + 1, "К" + (t + 1), "", "");
			for (int q = 0; q < answers[t]; q++) team.getQuestions().add(gameSet.getQuestions().get(q));
			team.getQuestions().add(gameSet.getQuestions().get(5 + t));
			gameSet.getTeams().add(team);
		}
		List<SwissTeam> swiss = new ArrayList<SwissTeam>();
		ChgkUtils.calculateSwiss(gameSet, swiss);
		// раунд 1: 1-2 (5:4), 3-4 (1:0); раунд 2: победители 1-3, проигравшие 2-4, по одному ответу - ничьи
		assertEquals(3, swiss.get(0).getSwissResult());
		assertEquals(3, swiss.get(2).getSwissResult());
		assertEquals(1, swiss.get(1).getSwissResult());
		assertEquals(1, swiss.get(3).getSwissResult());
		assertTrue(swiss.get(0).isAlreadyPlayed(swiss.get(2)));
		String text = TextUtils.getSwissResult(gameSet, swiss, false, false);
		assertTrue(text, text.indexOf("К1") < text.indexOf("К3"));
	}
}
