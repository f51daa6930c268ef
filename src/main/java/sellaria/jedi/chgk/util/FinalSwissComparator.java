package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.SwissTeam;

import java.util.Comparator;

/**
 * Компаратор результатов для определения победителя швейцарской системы.
 * При равенстве очков сравнивается счёт команд.
 */
public class FinalSwissComparator implements Comparator<SwissTeam> {

	/**
	 * Descending by Swiss points, then by score; equal in both gives 0.
	 */
	@Override
	public int compare(SwissTeam t1, SwissTeam t2) {
		if(t1.getSwissResult() < t2.getSwissResult())
			return 1;
		else if(t1.getSwissResult() > t2.getSwissResult())
			return -1;
		else {
			if(t1.getScore() < t2.getScore())
				return 1;
			else if(t1.getScore() > t2.getScore())
				return -1;
			return 0;
		}	}

}
