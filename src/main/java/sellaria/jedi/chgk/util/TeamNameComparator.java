/*
 * Orders teams by their display label: the name in quotes, plus the city in parentheses when it is
 * non-empty.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.Team;

import java.util.Comparator;

/**
 * Компаратор для сравнения <code>Team</code> по названию
 * 
 */
public class TeamNameComparator implements Comparator<Team>{

	@Override
	public int compare(Team firstTeam, Team secondTeam) {
		String team1 = "\"" + firstTeam.getName() + "\"";
		if(!firstTeam.getCity().equalsIgnoreCase(""))
			team1=team1.concat(" (").concat(firstTeam.getCity()).concat(")");
		String team2 = "\"" + secondTeam.getName() + "\"";
		if(!secondTeam.getCity().equalsIgnoreCase(""))
			team2=team2.concat(" (").concat(secondTeam.getCity()).concat(")");
		// String.compareTo compares UTF-16 code units, so the order is case-sensitive.
		return team1.compareTo(team2);
	}

}
