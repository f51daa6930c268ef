/*
 * Checks the micro-match rules of ChgkUtils.calculateMicroMathes on small hand-built tournaments,
 * where every pair of teams plays a match decided tour by tour. Each test builds a TournamentSet
 * through tournament() and runs the calculation. It then reads back each team's wins, draws,
 * losses and points, the score strings put into the goals map under "i:j" keys, and the
 * percentage. Some tests switch a flag on the same set and run the calculation a second time.
 */
package sellaria.jedi.chgk.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;

/** Правила подсчета микроматчей чемпионата */
public class MicroMatchesTest {

	/**
	 * Filled by calculateMicroMathes with "goals:goals;outcome" strings keyed by two team numbers;
	 * JUnit 4 makes a new instance per test method, so each test starts empty, but a second call
	 * within one test writes into the same map.
	 */
	private final Map<String, String> goals = new HashMap<String, String>();

	/**
	 * The first row's length sets the tours count and the column names Т1, Т2..., so at least one
	 * row is needed and every row should be that long; row i becomes team number i+1 named К(i+1),
	 * holding that row's strings as results.
	 */
	private static TournamentSet tournament(boolean twoLeagues, String[]... results) {
		TournamentSet set = new TournamentSet();
		set.setTwoLeagues(twoLeagues);
		for (int i = 0; i < results[0].length; i++) set.getColumnsNames().add("Т" + (i + 1));
		set.setToursCount(results[0].length);
		for (int i = 0; i < results.length; i++) {
			TournamentTeam team = new TournamentTeam(i + 1, "К" + (i + 1), "", "");
			team.getGamesResults().addAll(Arrays.asList(results[i]));
			set.getTeams().add(team);
		}
		return set;
	}

	/**
	 * In the expected values a win counts 2 points and a draw 1, so 2/1/0 gives 5 and 1/2/0 gives
	 * 4.
	 */
	private static String record(TournamentTeam team) {
		return team.getWins() + "/" + team.getDraws() + "/" + team.getLosses() + "=" + team.getResult();
	}

	@Test
	public void ordinaryToursWithMissedAndDuty() {
		// Team 1 against 2 goes 10>9 then 8<9, so 1:1; a score beats "XXX", so 1 beats 3 by 2:0;
		// "***" against a score gives a goal to neither side (2 vs 4 ends 0:0 after 9=9) but beats
		// "XXX" (3 vs 4 ends 0:2).
		TournamentSet set = tournament(false,
				new String[] {"10", "8"}, new String[] {"9", "9"}, new String[] {"XXX", "7"}, new String[] {"***", "9"});
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals("1/1/1=3", record(set.getTeams().get(0)));
		assertEquals("1/2/0=4", record(set.getTeams().get(1)));
		assertEquals("0/0/3=0", record(set.getTeams().get(2)));
		assertEquals("2/1/0=5", record(set.getTeams().get(3)));
		assertEquals("1:1;deuce", goals.get("1:2"));
		assertEquals("2:0;win", goals.get("1:3"));
		assertEquals("0:2;lose", goals.get("3:4"));
		assertEquals("0:0;deuce", goals.get("2:4"));
		// Each tour's score is taken over that tour's best score and averaged over the tours where
		// the team has a number: team 1 gets (10/10 + 8/9)/2, team 4 only 9/9 and team 3 only 7/9.
		assertEquals((1 + 8.0 / 9) / 2, set.getTeams().get(0).getPercentage(), 1e-9);
		assertEquals(1.0, set.getTeams().get(3).getPercentage(), 1e-9);
		assertEquals(7.0 / 9, set.getTeams().get(2).getPercentage(), 1e-9);
	}

	@Test
	public void twoLeaguesByStatus() {
		// Б только, А только, Б и А, пропуск, дежурство
		TournamentSet set = tournament(true, new String[] {"6", "XXX"}, new String[] {"XXX", "8"},
				new String[] {"7", "5"}, new String[] {"XXX", "XXX"}, new String[] {"***", "XXX"});
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals("0:1;lose", goals.get("1:2"));
		assertEquals("0:1;lose", goals.get("1:3"));
		assertEquals("1:0;win", goals.get("1:4"));
		assertEquals("0:0;deuce", goals.get("1:5"));
		assertEquals("1:0;win", goals.get("2:3"));
		assertEquals("0:1;lose", goals.get("4:5"));
		assertEquals("1/1/2=3", record(set.getTeams().get(0)));
		assertEquals("3/1/0=7", record(set.getTeams().get(1)));
		assertEquals("2/1/1=5", record(set.getTeams().get(2)));
		assertEquals("1/3/0=5", record(set.getTeams().get(4)));
		// The tour maxima are 7 and 8, so team 1 gets 6/7 from its only scored tour and team 3
		// gets (7/7 + 5/8)/2.
		assertEquals(6.0 / 7, set.getTeams().get(0).getPercentage(), 1e-9);
		assertEquals((1 + 5.0 / 8) / 2, set.getTeams().get(2).getPercentage(), 1e-9);

		// With the composite flag the same set is counted again and the expected values are over
		// 15, the sum of the maxima 7+8: team 1 has 6 and team 3 has 7+5=12.
		set.setCompositeAddValue(true);
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals(6.0 / 15, set.getTeams().get(0).getPercentage(), 1e-9);
		assertEquals(1.0, set.getTeams().get(1).getPercentage(), 1e-9);
		assertEquals(12.0 / 15, set.getTeams().get(2).getPercentage(), 1e-9);
	}

	@Test
	public void twoLeaguesWithOddToursTakeEachTourOverItsMaximum() {
		// Three tours with two leagues: the percentage still averages each tour against its own
		// maximum, here 8, 7 and 9.
		TournamentSet set = tournament(true, new String[] {"8", "4", "6"}, new String[] {"5", "7", "9"},
				new String[] {"3", "6", "7"});
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals((1 + 4.0 / 7 + 6.0 / 9) / 3, set.getTeams().get(0).getPercentage(), 1e-9);
		assertEquals((3.0 / 8 + 6.0 / 7 + 7.0 / 9) / 3, set.getTeams().get(2).getPercentage(), 1e-9);

		// доппоказатель по туру: только целые пары туров
		set.setCompositeAddValue(true);
		// Only the first pair of tours counts, so the divisor is 8+7=15, with team 1 at 8+4=12 and
		// team 3 at 3+6=9.
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals(12.0 / 15, set.getTeams().get(0).getPercentage(), 1e-9);
		assertEquals(9.0 / 15, set.getTeams().get(2).getPercentage(), 1e-9);
	}

	@Test
	public void finalTourCountsItsGoals() {
		// An ordinary tour win gives one goal and the last tour gives finalGoals, 3: 1 vs 2 goes
		// 5<6 then 6>4 for 3:1, and 1 vs 3 draws 5=5 and then takes 3 for the miss, so team 1
		// scores 3+3=6 in all.
		TournamentSet set = tournament(false, new String[] {"5", "6"}, new String[] {"6", "4"}, new String[] {"5", "XXX"});
		set.setFinalResult(true);
		set.setFinalGoals(3);
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals("3:1;win", goals.get("1:2"));
		assertEquals("3:0;win", goals.get("1:3"));
		assertEquals("4:0;win", goals.get("2:3"));
		assertEquals(6, set.getTeams().get(0).getGF());

		// две лиги: за последнюю пару туров против пропустившей - второй гол
		set = tournament(true, new String[] {"5", "6"}, new String[] {"XXX", "XXX"});
		set.setFinalResult(true);
		ChgkUtils.calculateMicroMathes(set, goals);
		assertEquals("2:0;win", goals.get("1:2"));
	}
}
