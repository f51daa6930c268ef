package sellaria.jedi.chgk;

import sellaria.jedi.chgk.model.TournamentTeam;

/**
 * Interface IMMHelper
 * 
 *
 */
public interface IMMHelper {	
	/**
	 * Return result string for the given pair of teams
	 *
	 * @param TournamentTeam team1
	 * @param TournamentTeam team2
	 */
	public String getGoals (TournamentTeam team1, TournamentTeam team2);
}
