/*
 * Asks for the name under which two teams' results are joined, offering the TournamentTeam's and
 * the Team's current names in a combo box. Choosing an entry copies it into an editable text
 * field. OK renames only the TournamentTeam, using the field's text.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentTeam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JoinedNameSelectionDialog extends AbstractGameSetDialog implements ItemListener {

	private static final long serialVersionUID = 1L;

	private JTextField name;
	private JComboBox names;
	private Team team = null;
	private TournamentTeam tTeam = null;
	
	public JoinedNameSelectionDialog(Team team, TournamentTeam tteam) throws HeadlessException {

		super("Объединить результаты под названием...");
		this.team = team;
		this.tTeam = tteam;
		init();
		pack();
		setResizable(false);
		this.centerOnScreen();
	}
	
	private void init() {
		getContentPane().setLayout(new BorderLayout(10, 10));
		getContentPane().add(getMainPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private Component getMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		JLabel nameLabel = new JLabel( "Название: " );
        mainPanel.add(nameLabel, constraints);
        constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
        name = new JTextField();
        mainPanel.add(name, constraints);
        constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		// The TournamentTeam's name is listed first, so it is the combo's initial selection.
		String[] items = { tTeam.getName(), team.getName() };
		names = new JComboBox(items);
		names.addItemListener(this);
		mainPanel.add(names, constraints);
        
		return mainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okButton)) {
			// The field starts empty and is filled only when the combo's selection changes. So
			// pressing OK without typing or changing the selection keeps the current name, and
			// empty text never renames.
			if (! name.getText().isEmpty()) {
				tTeam.setName(name.getText());
			}
			this.dispose();
		}
		else if (e.getSource().equals(cancelButton)) {
			this.dispose();
		}
	}

	/**
	 * Swing reports both the deselected and the newly selected item. Each call reads
	 * getSelectedItem, so both calls set the field to the new choice.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
   		if (e.getSource().equals(names)) {
   			name.setText((String)names.getSelectedItem());
		}
	}

}
