/*
 * Lets the user pick teams from a loaded file and hand them to a TeamDialogPanel. A toolbar button
 * opens a file chooser and parses the chosen file into teams. Those teams join a pool that is kept
 * sorted by name and shown in the left list. The arrow buttons move selected teams between that
 * pool and the right list. On OK, the right list's teams go to teamPanel.addList in the order they
 * were moved and the dialog closes; Cancel closes it without passing anything on.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.io.ChgkFormatManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.io.FlexibleFileFilter;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.util.TeamNameComparator;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class ImportTeamListDialog extends AbstractGameSetDialog {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Teams that are available but not yet chosen. The left list's model is only ever rebuilt from
	 * this list, by updateExistedListModel, so this list decides what the left side shows.
	 */
	private List<Team> sortedTeamList = new ArrayList<Team>();
	private JList existedList, newList;
	/**
	 * newListModel holds the chosen teams in the order they were added and is never sorted; it
	 * alone decides what OK imports.
	 */
	private DefaultListModel existedListModel = new DefaultListModel(), newListModel = new DefaultListModel();
	private JButton addButton, deleteButton;
	private TeamDialogPanel teamPanel;

	/**
	 * The whole layout is built before pack, so the preferred sizes set in the helpers determine
	 * the window size.
	 */
	public ImportTeamListDialog(TeamDialogPanel teamPanel) throws HeadlessException {
		super("Импортировать список команд");
		this.teamPanel = teamPanel;
		init();
		pack();
		setResizable(false);
		this.centerOnScreen();
	}

	private void init() {
		getContentPane().setLayout(new BorderLayout(10, 10));
		getContentPane().add(getToolBar(), BorderLayout.NORTH);
		getContentPane().add(getCentralPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JToolBar getToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton newButton = new JButton();
		newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_OPEN));
		newButton.setToolTipText("Загрузить список");
		// actionPerformed recognises this button by its action command, not by its source.
		newButton.setActionCommand(Constants.COMMAND_LOAD);
		newButton.addActionListener(this);
		toolBar.add(newButton);
		
		return toolBar;
	}

	private JPanel getCentralPanel() {
		JPanel centralPanel = new JPanel();

		centralPanel.setLayout(new BorderLayout(10, 10));
		centralPanel.setBorder(new EtchedBorder());
		existedList = new JList(existedListModel);
		newList = new JList(newListModel);
		JScrollPane existedListScrollPane = new JScrollPane(existedList);
		JScrollPane newListScrollPane = new JScrollPane(newList);
		existedListScrollPane.setPreferredSize(new Dimension(200, 400));
		newListScrollPane.setPreferredSize(new Dimension(200, 400));

		// The pool sits on the left (WEST) and the chosen list on the right (EAST), with the
		// forward and back arrow buttons between them.
		centralPanel.add(newListScrollPane, BorderLayout.EAST);
		centralPanel.add(getCentralButtonPanel(), BorderLayout.CENTER);
		centralPanel.add(existedListScrollPane, BorderLayout.WEST);

		return centralPanel;
	}

	private JPanel getCentralButtonPanel() {
		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0.5;
		constraints.insets = new Insets(5, 5, 5, 5);
		addButton = new JButton();
		addButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		addButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		addButton.setIcon(ImageFactory.getImage(Constants.IMAGE_FORWARD));
		addButton.setToolTipText("Добавить команды к новому списку");
		addButton.addActionListener(this);
		buttonPanel.add(addButton, constraints);
		constraints.gridy = 5;
		deleteButton = new JButton();
		deleteButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		deleteButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		deleteButton.setIcon(ImageFactory.getImage(Constants.IMAGE_BACK));
		deleteButton.setToolTipText("Удалить команды из списка");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton, constraints);

		return buttonPanel;
	}

	/**
	 * Dispatches on the load command first and otherwise on the event source. The arrow buttons
	 * set no action command, so they are told apart by identity, like OK and Cancel.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equalsIgnoreCase(Constants.COMMAND_LOAD)) {
			loadTable();
		}
		else if (e.getSource().equals(addButton)) {
			addTeamsToList();
		}
		else if (e.getSource().equals(deleteButton)) {
			deleteTeamsFromList();
		}
		else if (e.getSource().equals(okButton)) {
			// Copies the chosen teams out of the model in list order, so the panel receives a
			// plain List of Team rather than the Swing model.
			List<Team> importList = new ArrayList<Team>();
			Enumeration<?> addedTeams = newListModel.elements();
	    	while (addedTeams.hasMoreElements()) {
	    		importList.add((Team)addedTeams.nextElement());
	    	}
			this.teamPanel.addList(importList);
			this.dispose();
		}
		else if (e.getSource().equals(cancelButton)) {
			this.dispose();
		}
	}
	
	/**
	 * Moves every selected team from the chosen list back into the pool, then re-sorts the pool so
	 * returned teams land in name order rather than at the end. With nothing selected the loop
	 * does nothing and the pool is only redrawn.
	 */
	private void deleteTeamsFromList() {
	    Object[] selectedTeams = newList.getSelectedValues();
	    for ( int i = 0; i < selectedTeams.length; i++ ) {
	    	sortedTeamList.add((Team)selectedTeams[i]);
	    	newListModel.removeElement(selectedTeams[i]);
	    }
	    updateExistedListModel();
	}

	/**
	 * Mirror of deleteTeamsFromList: selected teams are appended to the chosen list in selection
	 * order and removed from the pool by equals, then the pool is redrawn.
	 */
	private void addTeamsToList() {
	    Object[] selectedTeams = existedList.getSelectedValues();
	    for ( int i = 0; i < selectedTeams.length; i++ ) {
	    	newListModel.addElement(selectedTeams[i]);
	    	sortedTeamList.remove(selectedTeams[i]);
	    }
	    updateExistedListModel();
	}

	/**
	 * Reads one file and adds its teams to the pool. Teams already in the pool or the chosen list
	 * are kept, so loading the same file twice lists its teams again.
	 */
	private void loadTable() {
		JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
		List<Team> teamList = null;
        
		fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
        fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CGK));
        fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.W3W));
        
        fileChooser.setMultiSelectionEnabled(false);
        int returnVal = fileChooser.showOpenDialog(this.getParent());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            String fileName = file.getName();
            try {
            	FileInputStream stream = new FileInputStream(file);
        		// The parser is chosen by a case-sensitive suffix: ".cgk" goes to
        		// ChgkFormatManager, and ".w3w" or ".xml" goes to DocumentManager. Any other name,
        		// such as "teams.XML", leaves teamList null and shows the open-error message.
        		if (fileName.endsWith(".cgk")) {
        			teamList = ChgkFormatManager.importTeams(stream);
        		}
        		else
        		if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
        			teamList = DocumentManager.importTeams(stream);
        		}
        		// A null result from either parser is handled the same way as an unknown
        		// extension.
        		if (teamList != null) {
        			sortedTeamList.addAll(teamList);
	        		updateExistedListModel();
        		}
        		else {
        			JOptionPane.showMessageDialog(this.getParentFrame(), "Ошибка открытия файла...");
        		}
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(this.getParentFrame(), "Файл не найден...");
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this.getParentFrame(), "Ошибка открытия файла...");
			}
        }
	}

	/**
	 * Rebuilds the left list from scratch after every change: it sorts with TeamNameComparator,
	 * clears the model and re-adds each team, so the display matches sortedTeamList in name order.
	 * Clearing the model also drops any selection in the left list.
	 */
	private void updateExistedListModel() {
		Collections.sort(sortedTeamList, new TeamNameComparator());
		existedListModel.clear();
		for (Team team : sortedTeamList)
    		existedListModel.addElement(team);
	}

}
