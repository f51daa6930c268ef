/*
 * Extends a team with Swiss-system state: a running Swiss score, the opponents already met, a
 * paired flag and a frame result. The constructor copies the base team's number, name, city and
 * captain. It shares the base team's question list rather than copying it.
 */
package sellaria.jedi.chgk.model;

import java.util.ArrayList;
import java.util.List;

public class SwissTeam extends Team {
	
	public static final int WIN_POINTS = 2;
	public static final int DRAW_POINTS = 1;
	
	private int swissResult = 0;
	private List<SwissTeam> alreadyPlayed = new ArrayList<SwissTeam>();
	private boolean isPaired = false;
	private int frameResult = 0;

	public SwissTeam(Team team) {
	    super(team.getNumber(), team.getName(), team.getCity(), team.getCaptain());
		setQuestions(team.getQuestions());
	}

	public int getSwissResult() {
		return swissResult;
	}
	
	public void setSwissResult(int result) {
		swissResult = result;
	}
	
	public void addToPlayed(SwissTeam sTeam) {
	    // An opponent already in the list is not added again, so repeated pairings leave one entry
	    // each.
	    if(!(alreadyPlayed.contains(sTeam))) {
	       alreadyPlayed.add(sTeam);
	    }
	}
	
	public boolean isAlreadyPlayed(SwissTeam sTeam) {
	   return alreadyPlayed.contains(sTeam);
	}

	public boolean isPaired() {
		return isPaired;
	}
	
	public void setPaired(boolean setting) {
		isPaired = setting;
	}
	
	public int getFrameResult() {
		return frameResult;
	}
	
	public void setFrameResult(int result) {
		frameResult = result;
	}
	
	public void incFrameResult() {
		frameResult++;
	}
	
	/**
	 * Orders by Swiss result descending, then by team number ascending. For example, results 4 and
	 * 2 put the 4 first. Equal results with numbers 3 and 7 put team 3 first.
	 */
	public int compareTo(SwissTeam secondTeam) {
		
		if (this.getSwissResult() < secondTeam.getSwissResult())
			return 1;

		if (this.getSwissResult() > secondTeam.getSwissResult())
			return -1;

        if (this.getNumber() > secondTeam.getNumber())
        	return 1;

		if (this.getNumber() < secondTeam.getNumber())
			return -1;

		return 0;
	}

}
