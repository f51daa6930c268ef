/*
 * Collects a title, a question count and a list of teams, and on OK turns them into a new game set
 * that GameSetManager opens as a table. init stacks the title, date and count fields, a
 * TeamDialogPanel and the inherited OK and cancel buttons. The team panel is built once and
 * reused, so the teams entered there are the ones read back in actionPerformed. With no teams
 * entered, OK just closes the dialog.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

public class GameSetDialog extends AbstractGameSetDialog {
	
	private static final long serialVersionUID = 1L;
	private JTextField title;
	private JSpinner questions;
	private TeamDialogPanel teamPanel;
	/**
	 * Fresh game set that OK fills in and passes to createTable; the team panel is built over this
	 * same object.
	 */
	private GameSet gameSet = new GameSet();

	public GameSetDialog(GameSet gameSet)
	throws HeadlessException {
		super("Новая таблица");
		init();
		
		pack();
		setResizable(false);
		centerOnScreen();
	}
	
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getMainPanel(), BorderLayout.NORTH);
		getContentPane().add(getTeamPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private TeamDialogPanel getTeamPanel() {
		if (teamPanel == null) {
			teamPanel = new TeamDialogPanel(gameSet);
		}
		return teamPanel;
	}

	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();
		
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(new EtchedBorder());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		JLabel titleLabel = new JLabel("Название: ");
		mainPanel.add(titleLabel, constraints);
		
		constraints.gridx++;
		// The title field fills the rest of row 0 and takes the spare width, while its label keeps
		// its natural size.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1;
		title = new JTextField(gameSet.getTitle());
		mainPanel.add(title, constraints);
		
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		JLabel dateLabel = new JLabel("Дата: ");
		mainPanel.add(dateLabel, constraints);
		
		constraints.gridx++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		// Shows today's date as day.month.year, read-only; the field is not read back on OK.
		JTextField date = new JTextField(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		date.setEditable(false);
		mainPanel.add(date, constraints);
		
		constraints.gridx++;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		JLabel questionsLabel = new JLabel("Количество вопросов: ");
		mainPanel.add(questionsLabel, constraints);
		
		constraints.gridx = 4;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0;
		// A count of 0 is allowed and yields a game set with no questions.
		questions = new JSpinner(new SpinnerNumberModel(36, 0, Integer.MAX_VALUE, 1));
		mainPanel.add(questions, constraints);

		return mainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okButton)) {
			// An empty team list skips creation entirely, so OK then acts like cancel.
			if (!getTeamPanel().getListModel().isEmpty()) {
				try {
					gameSet.setQuestionsNumber(((SpinnerNumberModel)questions.getModel()).getNumber().intValue());
				} catch (NumberFormatException exception) {
					exception.printStackTrace();
					GameSetManager.getInstance().createTable(null, true);
					dispose();
					return;
				}
				gameSet.setTitle(title.getText());
				// Teams are appended in the order shown in the team panel's list.
				for (Enumeration<?> teamsList = getTeamPanel().getListModel().elements(); teamsList.hasMoreElements(); ) {
					gameSet.getTeams().add((Team)teamsList.nextElement());
				}
				// Each question gets a 1-based number and a starting rating of team count plus
				// one; e.g. 5 teams and 36 questions give questions 1 to 36, each rated 6.
				for (int i=0;i<gameSet.getQuestionsNumber();i++) {
					int rating = gameSet.getTeams().size()+1;
					Question question = new Question(i+1,rating);
					gameSet.getQuestions().add(question);
				}
				GameSetManager.getInstance().createTable(gameSet, true);
			}
			dispose();
		} else if (e.getSource().equals(cancelButton)) {
			dispose();
		}
	}

}
