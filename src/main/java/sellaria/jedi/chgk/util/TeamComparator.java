/*
 * Wraps Team's natural ordering as a Comparator, so its order is whatever Team.compareTo defines.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.Team;

import java.util.Comparator;

/**
 * Компаратор для <code>Team</code>
 * 
 */
public class TeamComparator implements Comparator<Team>{
	
	@Override
	public int compare(Team firstTeam, Team secondTeam) {
		return firstTeam.compareTo(secondTeam);
	}

}
