/*
 * Lets the user edit a game set's team list in a TeamDialogPanel. Confirming rebuilds the list
 * from the panel, recomputes every question's rating against it, stores it and has GameSetManager
 * rebuild the table. Cancelling just closes.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Диалог для редактирования списка команд
 */
public class EditListDialog extends AbstractGameSetDialog {

	private static final long serialVersionUID = 1L;
	
	private TeamDialogPanel teamPanel;
	
	private GameSet gameSet;
	
	public EditListDialog(GameSet gameSet) throws HeadlessException {
		super("Редактировать список");
		this.gameSet = gameSet;
		init();
		pack();
		setResizable(false);
		centerOnScreen();
	}
	
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getTeamPanel(), BorderLayout.NORTH);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private TeamDialogPanel getTeamPanel() {
		if (teamPanel == null) {
			teamPanel = new TeamDialogPanel(gameSet);
		}
		return teamPanel;
	}
	
	@SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {		
		if(e.getSource().equals(okButton)) {
			ArrayList<Team> teams = new ArrayList<Team>();
			Enumeration teamsList = getTeamPanel().getListModel().elements();
			
			while (teamsList.hasMoreElements()) {
				teams.add((Team) teamsList.nextElement());
			}
			
			for (Question question : gameSet.getQuestions()) {
				// Rating starts at team count plus one and drops by one for each team whose
				// questions include this one. With 5 teams and 2 takers it ends at 6 - 2 = 4, so
				// all takers give 1 and none gives 6.
				int rating = teams.size() + 1;
			    question.setRating(rating);
				// Group ratings are reset only when the game set has groups. A team that missed
				// the question adds to its group's rating only if its group number is above zero.
				if (!gameSet.getGroups().isEmpty()) question.initGroupRating(gameSet.getGroups().size());
			    for (Team team : teams) {
			    	if (team.getQuestions().contains(question))
			    		question.decRating();
			    	else if (team.getGroup() > 0)
			    		question.incRating(team.getGroup());
			    }
			}
			
			gameSet.setTeams(teams);
			
			GameSetManager.getInstance().createTable(gameSet, false);
			
			dispose();
			
		} else if(e.getSource().equals(cancelButton)) {
			dispose();
		}
	}
}
