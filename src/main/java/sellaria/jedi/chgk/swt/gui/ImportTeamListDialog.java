/*
 * Modal dialog for building a new team list from teams loaded out of files. Loading a file appends
 * its teams to a pool (sortedTeamList), which is re-sorted by name and mirrored into the left
 * list. The arrow buttons move selected teams between that pool and the right-hand list
 * (newListModel). Each widget list is kept row-for-row in step with its model list, so a selection
 * index picks the matching Team. open blocks in an event loop until OK or Cancel disposes the
 * shell, then returns the right-hand list, or null after Cancel.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.io.ChgkFormatManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.util.TeamNameComparator;
import sellaria.jedi.organizer.swt.ImageFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ImportTeamListDialog extends AbstractGameSetDialog {
	
	/**
	 * Pool of loaded teams not yet moved to the new list; updateExistedListModel sorts it and
	 * copies it into existedListModel.
	 */
	private java.util.List<Team> sortedTeamList = new ArrayList<Team>();
	
	private org.eclipse.swt.widgets.List existedList;
	private org.eclipse.swt.widgets.List newList;
	
	/**
	 * Sorted snapshot shown by existedList; row i of the widget is element i here, which
	 * addTeamsToList relies on.
	 */
	private java.util.List<Team> existedListModel = new ArrayList<Team>();
	/**
	 * Teams chosen for import, in the order they were added; row i of newList is element i here.
	 * Cancel sets it to null so open reports no result.
	 */
	private java.util.List<Team> newListModel = new ArrayList<Team>();
	private Button addButton;
	private Button deleteButton;
	
	public ImportTeamListDialog(TeamDialogPanel teamPanel) {
		super("Импортировать список команд");
	}
	
	private ToolBar getToolBar() {
		ToolBar toolBar = new ToolBar(shell, SWT.NO_FOCUS);
		ToolItem newButton = new ToolItem(toolBar, SWT.PUSH);
		newButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_OPEN)); //$NON-NLS-1$
		newButton.setData(Constants.COMMAND_LOAD); //$NON-NLS-1$
		newButton.addSelectionListener(this);
		newButton.setToolTipText("Загрузить список");
		
		return toolBar;
	}
	
	private Composite getCentralPanel() {
		Composite centralPanel = new Composite(shell, SWT.NO_FOCUS | SWT.BORDER);
		GridLayout layout = new GridLayout(3, false);
		centralPanel.setLayout(layout);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = 400;
		gridData.widthHint = 200;
		existedList = new org.eclipse.swt.widgets.List(centralPanel, SWT.MULTI | SWT.V_SCROLL
				| SWT.BORDER);
		existedList.setLayoutData(gridData);
		
		getCentralButtonPanel(centralPanel);
		
		newList = new org.eclipse.swt.widgets.List(centralPanel, SWT.MULTI | SWT.V_SCROLL
				| SWT.BORDER);
		newList.setLayoutData(gridData);
		
		centralPanel.pack();
		
		return centralPanel;
	}
	
	private Composite getCentralButtonPanel(Composite parent) {
		Composite buttonPanel = new Composite(parent, SWT.NO_FOCUS);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = false;
		layout.justify = true;
		layout.center = true;
		buttonPanel.setLayout(layout);
		
		addButton = new Button(buttonPanel, SWT.PUSH);
		addButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_FORWARD)); //$NON-NLS-1$
		addButton.setToolTipText("Добавить команды к новому списку");
		addButton.addSelectionListener(this);
		
		deleteButton = new Button(buttonPanel, SWT.PUSH);
		deleteButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_BACK)); //$NON-NLS-1$
		deleteButton.setToolTipText("Удалить команды из списка");
		deleteButton.addSelectionListener(this);
		
		return buttonPanel;
	}
	
	/**
	 * Routes every selection event from the toolbar, arrow buttons and OK/Cancel. The load item is
	 * recognised by its data string, the buttons by identity; OK leaves newListModel as it is for
	 * open to return.
	 */
	public void actionPerformed(SelectionEvent e) {
		String command = (String) e.widget.getData();
		if (Constants.COMMAND_LOAD.equalsIgnoreCase(command)) {
			loadTable();
		} else if (e.getSource().equals(addButton)) {
			addTeamsToList();
		} else if (e.getSource().equals(deleteButton)) {
			deleteTeamsFromList();
		} else if (e.getSource().equals(okButton)) {
			shell.dispose();
		} else if (e.getSource().equals(cancelButton)) {
			newListModel = null;
			shell.dispose();
		}
	}
	
	/**
	 * Teams are collected by index before anything is removed, because removing first would shift
	 * the remaining indices; the widget rows are then removed with the same index array and the
	 * left list is rebuilt.
	 */
	private void deleteTeamsFromList() {
		int[] selectedIdxs = newList.getSelectionIndices();
		java.util.List<Team> selection = new ArrayList<Team>();
		for (int i = 0; i < selectedIdxs.length; i++) {
			selection.add(newListModel.get(selectedIdxs[i]));
		}
		sortedTeamList.addAll(selection);
		newListModel.removeAll(selection);
		newList.remove(selectedIdxs);
		updateExistedListModel();
	}
	
	/**
	 * existedListModel is not changed inside the loop (only sortedTeamList is), so every selected
	 * index still points at the right team until updateExistedListModel rebuilds the left side
	 * afterwards.
	 */
	private void addTeamsToList() {
		int[] selectedIdxs = existedList.getSelectionIndices();
		for (int i = 0; i < selectedIdxs.length; i++) {
			Team team = existedListModel.get(selectedIdxs[i]);
			newListModel.add(team);
			newList.add(team.toString());
			sortedTeamList.remove(team);
		}
		updateExistedListModel();
	}
	
	/**
	 * Rebuilds the left side from scratch after any change to the pool: sorts with
	 * TeamNameComparator, replaces the model contents and refills the widget so rows match model
	 * indices again.
	 */
	private void updateExistedListModel() {
		Collections.sort(sortedTeamList, new TeamNameComparator());
		existedListModel.clear();
		existedListModel.addAll(sortedTeamList);
		existedList.removeAll();
		for (Team team : existedListModel) {
			existedList.add(team.toString());
		}
	}
	
	/**
	 * The importer is chosen from the file extension, and the check is case-sensitive: a file
	 * named teams.CGK matches no branch, so teamList stays null and the error box is shown. Teams
	 * are appended without a duplicate check, so loading the same file twice lists its teams
	 * twice.
	 */
	private void loadTable() {
		FileDialog fileDialog = new FileDialog(getParent(), SWT.OPEN | SWT.MULTI);
		
		String[] filterExt = { "*.w3w;*.cgk;*.xml" };
		String[] filterNames = { Constants.FNAME_ALL };
		
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		
		String fileName = fileDialog.open(); // get file name
		
		java.util.List<Team> teamList = null;
		if (fileName != null) {
			try {
				FileInputStream stream = new FileInputStream(fileName);
				if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
					teamList = DocumentManager.importTeams(stream);
				} else if (fileName.endsWith(".cgk")) {
					teamList = ChgkFormatManager.importTeams(stream);
				}
				
				if (teamList != null) {
					sortedTeamList.addAll(teamList);
					updateExistedListModel();
				} else {
					MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
					mBox.setMessage("Ошибка открытия файла...");
					mBox.open();
				}
			} catch (FileNotFoundException e) {
				log.warning(e.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException e) {
				log.warning(e.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}
	
	/**
	 * Builds the window top to bottom in creation order (toolbar, the two lists with arrows, then
	 * the superclass's OK/Cancel panel) and runs the SWT event loop until actionPerformed disposes
	 * the shell.
	 */
	@Override
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(getText());
		
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		shell.setLayout(layout);
		
		getToolBar();
		getCentralPanel();
		getButtonPanel();
		
		shell.pack();
		
		centerOnScreen();
		
		shell.open();
		// Set up the event loop.
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				// If no more entries in event queue
				display.sleep();
			}
		}
		
		// Only Cancel sets this to null; any other close returns the list as it stands.
		return newListModel;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		actionPerformed(e);
	}
	
	public void widgetSelected(SelectionEvent e) {
		actionPerformed(e);
	}
	
}
