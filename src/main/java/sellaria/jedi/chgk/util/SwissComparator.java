/*
 * Wraps SwissTeam's natural ordering as a Comparator, used to sort teams before Swiss pairing.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.SwissTeam;

import java.util.Comparator;

/**
 * Компаратор для <code>SwissTeam</code>
 *
 */
public class SwissComparator implements Comparator<SwissTeam> {

	@Override
	public int compare(SwissTeam t1, SwissTeam t2) {
		return t1.compareTo(t2);
	}

}
