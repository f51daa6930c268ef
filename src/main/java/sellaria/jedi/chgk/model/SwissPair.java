/*
 * Pairs two Swiss teams: building a pair records each team as the other's past opponent and resets
 * both teams' frame result to zero.
 */
package sellaria.jedi.chgk.model;

public class SwissPair {
	
	private SwissTeam firstTeam, secondTeam;
	
	public SwissPair(SwissTeam t1, SwissTeam t2) {
		firstTeam = t1;
		secondTeam = t2;
		firstTeam.addToPlayed(secondTeam);
		secondTeam.addToPlayed(firstTeam);
		firstTeam.setFrameResult(0);
		secondTeam.setFrameResult(0);
	}

	public SwissTeam getFirstTeam() {
		return firstTeam;
	}

	public SwissTeam getSecondTeam() {
		return secondTeam;
	}
	
}
