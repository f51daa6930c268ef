/*
 * Orders teams by delegating to the compareTo that Team inherits as an ObjectWithNumber.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.ObjectWithNumber;
import sellaria.jedi.chgk.model.Team;

import java.util.Comparator;

/**
 * компаратор для сравнения <code>Team</code> по входному номеру
 * 
 */
public class NumberComparator implements Comparator<Team> {

	@Override
	public int compare(Team firstTeam, Team secondTeam) {
		// Typing both locals as ObjectWithNumber makes the call bind to the compareTo overload
		// declared for that type.
		ObjectWithNumber firstOWN = firstTeam;
		ObjectWithNumber secondOWN = secondTeam;
		return firstOWN.compareTo(secondOWN);
	}


}
