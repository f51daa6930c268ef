/*
 * Orders tournament teams by delegating to TournamentTeam's own compareTo, for sorting the
 * standings table.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.TournamentTeam;

import java.util.Comparator;

public class TournamentTeamComparator implements Comparator<TournamentTeam> {

	@Override
	public int compare(TournamentTeam firstTeam, TournamentTeam secondTeam) {
		return firstTeam.compareTo(secondTeam);
	}

}
