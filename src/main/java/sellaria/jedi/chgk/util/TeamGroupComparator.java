/*
 * Sorts teams by descending score, breaking ties by group rating and then by maximum group rating;
 * equal on all three gives 0.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.Team;

import java.util.Comparator;

/**
 *  компаратор для сравнения <code>Team</code> в группе
 */
public class TeamGroupComparator implements Comparator<Team> {

	@Override
	public int compare(Team firstTeam, Team secondTeam) {
		// Returning 1 when the first value is lower is what puts higher values first.
		if(firstTeam.getScore() < secondTeam.getScore())
			return 1;
		else if(firstTeam.getScore() > secondTeam.getScore())
			return -1;
		else {
			if(firstTeam.getGroupRating() < secondTeam.getGroupRating())
				return 1;
			else if(firstTeam.getGroupRating() > secondTeam.getGroupRating())
				return -1;
			else {
				if(firstTeam.getMaxGroupRating() < secondTeam.getMaxGroupRating())
					return 1;
				if(firstTeam.getMaxGroupRating() > secondTeam.getMaxGroupRating())
					return -1;
				else	
					return 0;
			}
		}
	}
}
