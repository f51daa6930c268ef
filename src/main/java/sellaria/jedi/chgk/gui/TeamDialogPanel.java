/*
 * Builds a Swing panel for entering a game set's teams: a form with name, city and optional
 * captain fields sits above a reorderable list, whose DefaultListModel is filled once from the
 * GameSet. Every button and both check boxes feed actionPerformed, and Enter in a field feeds
 * keyReleased, which moves focus along the form or adds a team. The next team number is kept only
 * in the number label's text and is parsed back from it when adding or importing. Edit mode, set
 * by editTeamInfo and cleared by finishEditing, swaps which buttons are enabled through
 * setButtonsState.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TeamDialogPanel extends JPanel implements ActionListener, KeyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * True between editTeamInfo and finishEditing; setButtonsState and the Enter handling both
	 * read it, so a new team cannot be added while one is being edited.
	 */
	private boolean isEdit = false;
	/**
	 * Team picked for editing; applyChanges writes the fields into this object directly, so the
	 * list shows the change only after a repaint.
	 */
	private Team editedTeam = null;
	/**
	 * City typed before an edit began, saved only when the shared-city box is ticked, so
	 * finishEditing can put the shared city back instead of leaving the edited team's city in the
	 * field.
	 */
	private String cityBeforeEdit = null;
	private GameSet gameSet;
	private JTextField name, city, captain;
	private JLabel number;
	private JList teamList;
	/**
	 * Holds the Team objects shown in teamList; its order drives renumbering, and its last element
	 * decides the next number after deletes and edits.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	private JScrollPane scrollPane = null;
	private JButton addButton, deleteButton, editButton, okButton, cancelButton, importButton, upButton, downButton, numberButton;	
	private JCheckBox captainEnabled,oneCity;

	public TeamDialogPanel(GameSet gameSet) {
		this.gameSet = gameSet;
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(new EtchedBorder(), "Ввод команд"));

		add(getMainPanel(), BorderLayout.NORTH);
		add(getListPanel(), BorderLayout.CENTER);
	}

	/*
	 * List of teams panel initialization
	 */
	private JPanel getListPanel() {
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());

		listPanel.setPreferredSize(new Dimension(150, 250));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(5, 5, 5, 5);

		upButton = new JButton();
		upButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		upButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		upButton.setIcon(ImageFactory.getImage(Constants.IMAGE_UP));
		upButton.addActionListener(this);
		buttonPanel.add(upButton, constraints);

		constraints.gridy = 2;
		deleteButton = new JButton("Удалить");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton, constraints);

		constraints.gridy = 3;
		editButton = new JButton("Изменить");
		editButton.addActionListener(this);
		buttonPanel.add(editButton, constraints);

		constraints.gridy = 4;
		downButton = new JButton();
		downButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		downButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		downButton.setIcon(ImageFactory.getImage(Constants.IMAGE_DOWN));
		downButton.addActionListener(this);
		buttonPanel.add(downButton, constraints);

		scrollPane = new JScrollPane(getTeamList());
		listPanel.add(scrollPane, BorderLayout.CENTER);
		listPanel.add(buttonPanel, BorderLayout.EAST);

		return listPanel;
	}

	/*
	 * Set list of teams to JList
	 */
	private JList getTeamList() {
		// Lazy: the model is filled from the game set only on the first call, so later calls
		// return the same list without adding the teams twice.
		if (teamList == null) {
			for (Team team : gameSet.getTeams())
				listModel.addElement(team);

			teamList = new JList(listModel);
		}

		return teamList;
	}

	/*
	 * Initialize panel with input fields
	 */
	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		/*
		 * Team name's label and field
		 */
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		JLabel nameLabel = new JLabel("Название: ");
		mainPanel.add(nameLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		name = new JTextField();
		name.addKeyListener(this);
		mainPanel.add(name, constraints);

		constraints.gridx = 4;
		constraints.gridy = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		number = new JLabel();
		// The next number follows the last team's number, not the team count: teams numbered 1, 2,
		// 7 give 8, and an empty set gives 1.
		int cn = gameSet.getTeams().size() == 0 ? 1 : gameSet.getTeams().get(gameSet.getTeams()
				.size() - 1).getNumber() + 1;
		number.setText("Номер: " + cn);
		number.setFocusable(false);
		mainPanel.add(number, constraints);

		/*
		 * Team city's label and field
		 */
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		JLabel cityLabel = new JLabel("Город: ");
		mainPanel.add(cityLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		city = new JTextField();
		city.addActionListener(this);
		city.addKeyListener(this);
		mainPanel.add(city, constraints);

		constraints.gridx = 4;
		constraints.gridy = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		oneCity = new JCheckBox("Все команды из одного города", false);
		oneCity.addActionListener(this);
		// Disabled until the city field holds text; keyReleased and editTeamInfo re-enable it from
		// the city text.
		oneCity.setEnabled(false);
		oneCity.setFocusable(false);
		mainPanel.add(oneCity, constraints);

		/*
		 * Team captain's label and field
		 */
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		JLabel captainLabel = new JLabel("Капитан: ");
		mainPanel.add(captainLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		captain = new JTextField();
		captain.addKeyListener(this);
		mainPanel.add(captain, constraints);

		constraints.gridx = 4;
		constraints.gridy = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		captainEnabled = new JCheckBox("Указывать капитана", false);
		captainEnabled.addActionListener(this);
		captainEnabled.setFocusable(false);
		mainPanel.add(captainEnabled, constraints);
		// The captain field stays disabled until the box is ticked; actionPerformed copies the box
		// state onto the field each time it is toggled.
		captain.setEnabled(captainEnabled.isSelected());

		/*
		 * Buttons
		 */
		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		numberButton = new JButton("\u2116");
		numberButton.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 16));
		numberButton.setToolTipText("Изменить нумерацию команд");
		// Renumbering is offered only after a delete or a move may have left gaps or out-of-order
		// numbers; updateNumbers turns it off again.
		numberButton.setEnabled(false);
		numberButton.addActionListener(this);
		mainPanel.add(numberButton, constraints);

		constraints.gridx = 1;
		okButton = new JButton("Применить");
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		mainPanel.add(okButton, constraints);

		constraints.gridx = 2;
		cancelButton = new JButton("Отменить");
		cancelButton.setEnabled(false);
		cancelButton.addActionListener(this);
		mainPanel.add(cancelButton, constraints);

		constraints.gridx = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		addButton = new JButton("Добавить");
		addButton.addActionListener(this);
		mainPanel.add(addButton, constraints);

		constraints.gridx = 4;
		importButton = new JButton("Загрузить список");
		importButton.addActionListener(this);
		mainPanel.add(importButton, constraints);

		return mainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Each source is tested separately rather than with else-if, but the sources are distinct
		// components, so at most one branch runs per event.
		if (e.getSource().equals(addButton))
			addTeamToList();

		if (e.getSource().equals(deleteButton))
			deleteTeamsFromList();

		if (e.getSource().equals(editButton))
			editTeamInfo();

		if (e.getSource().equals(okButton))
			applyChanges();

		if (e.getSource().equals(cancelButton))
			finishEditing();

		if (e.getSource().equals(importButton)) {
			// The dialog is given this panel itself; addList is the protected method here that
			// appends a list of teams with continued numbering.
			ImportTeamListDialog dialog = new ImportTeamListDialog(this);
			dialog.setVisible(true);
		}

		if (e.getSource().equals(upButton))
			moveSelectionUp();

		if (e.getSource().equals(downButton))
			moveSelectionDown();

		if (e.getSource().equals(numberButton))
			updateNumbers();

		if (e.getSource().equals(oneCity))
			city.setEnabled(!oneCity.isSelected());

		if (e.getSource().equals(captainEnabled))
			captain.setEnabled(captainEnabled.isSelected());
	}

	private void applyChanges() {
		// With no team under edit, the typed values are dropped, just as with a cancel.
		if (editedTeam != null) {
			editedTeam.setName(name.getText());
			editedTeam.setCity(city.getText());
			editedTeam.setCaptain(captain.getText());
		}

		finishEditing();
	}

	private void finishEditing() {
		// The label goes back to the number after the last listed team, replacing the edited
		// team's own number shown during editing.
		Team lastTeam = (Team) listModel.get(listModel.getSize() - 1);
		number.setText("Номер: " + (lastTeam.getNumber() + 1));
		name.setText("");
		captain.setText("");
		// With a shared city the field keeps its text, restored to the pre-edit city if one was
		// saved; otherwise it is cleared and the box is disabled because the city is now empty.
		if (!oneCity.isSelected()) {
			city.setText("");
			oneCity.setEnabled(false);
		} else if (cityBeforeEdit != null) {
			city.setText(cityBeforeEdit);
		}
		// Forces a repaint, since the edited Team was changed in place and the model fired no
		// change event.
		teamList.update(teamList.getGraphics());
		name.requestFocus();
		isEdit = false;
		setButtonsState();
	}

	private void editTeamInfo() {
		int index = getTeamList().getSelectedIndex();

		if (index != -1) {
			editedTeam = (Team) listModel.get(index);
			number.setText("Номер: " + editedTeam.getNumber());
			name.setText(editedTeam.getName());
			// Saved before the field is overwritten with the team's own city.
			cityBeforeEdit = oneCity.isSelected() ? city.getText() : null;
			city.setText(editedTeam.getCity());
			captain.setText(editedTeam.getCaptain());
			isEdit = true;
			setButtonsState();
			// The box follows the city text just loaded, as in keyReleased.
			oneCity.setEnabled(!city.getText().equalsIgnoreCase(""));
		}

	}

	private void setButtonsState() {
		addButton.setEnabled(!isEdit);
		deleteButton.setEnabled(!isEdit);
		editButton.setEnabled(!isEdit);
		upButton.setEnabled(!isEdit);
		downButton.setEnabled(!isEdit);
		importButton.setEnabled(!isEdit);

		okButton.setEnabled(isEdit);
		cancelButton.setEnabled(isEdit);
	}

	private void deleteTeamsFromList() {
		// Every selected team is removed, not only the first one selected.
		Object[] teamsToDelete = getTeamList().getSelectedValues();

		for (int i = 0; i < teamsToDelete.length; i++)
			listModel.removeElement(teamsToDelete[i]);

		// An empty list starts numbering from 1 again
		if (listModel.getSize() == 0) {
			number.setText("Номер: " + 1);
		} else {
			// Otherwise numbering continues after the last remaining team: deleting team 5 from
			// teams 1 to 5 makes the next number 5 again.
			Team lastTeam = (Team) listModel.get(listModel.getSize() - 1);
			number.setText("Номер: " + (lastTeam.getNumber() + 1));
		}
		// A deletion may leave gaps, so renumbering becomes available.
		numberButton.setEnabled(true);
	}

	private void addTeamToList() {
		// Name and city are required: focus moves to the first empty one and nothing is added. The
		// captain may be empty.
		if (name.getText().equalsIgnoreCase("")) {
			name.requestFocus();
			return;
		}

		if (city.getText().equalsIgnoreCase("")) {
			city.requestFocus();
			return;
		}

		// Reads the number back from the label: for a label ending in " 8", the text from the last
		// space is " 8", trimmed and parsed to 8.
		int numberValue = Integer.parseInt(number.getText().substring(
				number.getText().lastIndexOf(" ")).trim());
		Team team = new Team(numberValue, name.getText(), city.getText(), captain.getText());

		listModel.addElement(team);
		// Scrolls so the bottom of the list fills the viewport, bringing the newest team into
		// view: a 400-pixel list in a 250-pixel viewport gives a rectangle starting at y = 150.
		int y = teamList.getHeight() - scrollPane.getViewport().getHeight();
		Rectangle viewRectangle = new Rectangle(0, y, scrollPane.getViewport().getWidth(),
				scrollPane.getViewport().getHeight());
		teamList.scrollRectToVisible(viewRectangle);

		number.setText("Номер: " + (numberValue + 1));
		name.setText("");
		captain.setText("");
		// With the shared-city box ticked, the city is kept for the next team.
		if (!oneCity.isSelected()) {
			city.setText("");
			oneCity.setEnabled(false);
		}
		name.requestFocus();
	}

	/**
	 * Appends teams from an outside list and overwrites each team's own number with consecutive
	 * numbers starting at the label's value: a label of 8 and three teams give 8, 9 and 10, and
	 * the label then shows 11.
	 */
	protected void addList(List<Team> newList) {

		// Continue numbering from the number shown in the label
		int numberValue = Integer.parseInt(number.getText()
				.substring(number.getText().lastIndexOf(" ")).trim());
		for (Team team : newList) { // for each Team
			team.setNumber(numberValue++); // set next unique number
			listModel.addElement(team); // add team to list
		}

		int y = teamList.getHeight() - scrollPane.getViewport().getHeight();
		Rectangle viewRectangle = new Rectangle(0, y, scrollPane.getViewport().getWidth(),
				scrollPane.getViewport().getHeight());
		teamList.scrollRectToVisible(viewRectangle);

		// After the loop's post-increments, numberValue already points one past the last imported
		// team.
		number.setText("Номер: " + numberValue);
		name.setText("");
		captain.setText("");
		if (!oneCity.isSelected()) {
			city.setText("");
			oneCity.setEnabled(false);
		}
		name.requestFocus();

	}

	/**
	 * Renumbers in list order from 1 and sets the label to one past the last team: five teams
	 * become 1 to 5 and the label shows 6, while an empty list leaves the label at 1.
	 */
	private void updateNumbers() {
		int i = 1;
		Enumeration<?> teamsList = getListModel().elements();
		while (teamsList.hasMoreElements()) {
			Team team = (Team) teamsList.nextElement();
			team.setNumber(i++);
		}
		number.setText("Номер: " + i);

		// The numbers changed inside the Team objects without a model event, so the list is
		// refreshed explicitly.
		getTeamList().updateUI();
		numberButton.setEnabled(false);
	}

	/**
	 * With nothing selected the index becomes -2, and with the first row selected it becomes -1;
	 * both return early. Otherwise, selecting row 3 removes that team and reinserts it at 2.
	 */
	private void moveSelectionUp() {

		// Get selection index minus 1
		int index = getTeamList().getSelectedIndex() - 1;

		// If previous index is below 0
		// don't do anything
		if (index < 0)
			return;

		// Save selection
		Object teamToMove = getTeamList().getSelectedValue();
		listModel.removeElement(teamToMove); // Remove selection
		listModel.add(/* moving at current index - 1 */index, teamToMove); // Adding

		// Enabling number renewal
		// and set current moved sel.
		numberButton.setEnabled(true);
		// Reselects the moved team and scrolls to it, so repeated clicks keep moving the same
		// team.
		getTeamList().setSelectedValue(teamToMove, true);

	}

	/**
	 * Selecting row 2 of five gives index 3: removing the team shifts the later rows up, so
	 * inserting at 3 places it just after its former lower neighbour. A selection on the last row
	 * gives an index equal to the size, and nothing moves.
	 */
	private void moveSelectionDown() {

		// Get selection index plus 1
		int index = getTeamList().getSelectedIndex() + 1;

		// If nothing is selected or next index is out of list bounds
		// don't do anything
		if (!(index == 0 || index >= listModel.size())) {
			// Save selection
			Object teamToMove = getTeamList().getSelectedValue();
			listModel.removeElement(teamToMove); // Remove selection
			listModel.add(/* moving at current index + 1 */index, teamToMove); // Adding

			// Enabling number renewal
			// and set current moved sel.
			numberButton.setEnabled(true);
			getTeamList().setSelectedValue(teamToMove, true);
		}

	}

	/**
	 * Returns the live model field itself, so changes made through it show in the list.
	 */
	protected DefaultListModel getListModel() {
		return listModel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {

		// Enter walks the form: from the name it goes to the city unless the city is shared, then
		// to the captain if captains are enabled, and otherwise it adds the team; in edit mode
		// that last step does nothing, so only Apply commits.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (e.getSource().equals(name)) {
				if (!oneCity.isSelected())
					city.requestFocus();
				else if (captainEnabled.isSelected())
					captain.requestFocus();
				else if (!isEdit) {
					addTeamToList();
				}

			} else if (e.getSource().equals(city)) {
				if (captainEnabled.isSelected())
					captain.requestFocus();
				else if (!isEdit) {
					addTeamToList();
				}

			} else if (e.getSource().equals(captain)) {
				if (!isEdit) {
					addTeamToList();
				}
			}
		}
		// Runs on every key release in any of the three fields, so the shared-city box follows
		// whether the city field has text.
		oneCity.setEnabled(!city.getText().equalsIgnoreCase(""));
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
