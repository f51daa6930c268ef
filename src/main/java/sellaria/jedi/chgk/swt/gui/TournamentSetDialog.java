/*
 * Builds or extends a tournament standings table by merging one tour's results into it, in a modal
 * SWT dialog. The user may load an existing table through loadTournamentSet and a tour file of
 * groups and teams through loadGameSet, which splits the tour's teams into one pending list per
 * group in groupModels. The add, append and join actions move teams of the selected group into
 * tournamentModel, each with its tour score as a new result. When a group's pending list empties,
 * completeUpdate closes the tour by adding a column name and padding the unmatched teams with
 * TOUR_MISSED. On OK the widget values and the table go into a TournamentSet that is handed to
 * TournamentSetManager; every widget event passes through actionPerformed.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.io.ChgkFormatManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.chgk.swt.TournamentSetManager;
import sellaria.jedi.chgk.util.ChgkUtils;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Relies on the inherited shell, okButton, cancelButton, log, getButtonPanel and centerOnScreen,
 * and registers itself as the selection listener of each interactive control.
 */
public class TournamentSetDialog extends AbstractGameSetDialog {
	
	// ui элементы для операций с данными турнира
	private Button addButton;
	private Button appendButton;
	/**
	 * Created disabled; actionPerformed enables it only while both lists have a selection.
	 */
	private Button joinButton;
	private Button openButton;
	private Button openGsButton;
	/**
	 * Item i of this combo corresponds to groupModels index i, and its selection decides which
	 * group add, append, join and setControlsState work on.
	 */
	private Combo groups;
	private List groupList;
	/**
	 * Redrawn from tournamentModel in model order, so joinTeamsResult can use its selection index
	 * directly as an index into tournamentModel.
	 */
	private List tournamentList;
	private Button twoLeaguesCheckBox;
	private Button compositeAddValueCheckBox;
	private Button intermediateResultButton;
	private Button finalResultButton;
	private Text title;
	
	/**
	 * The single combo item used at startup and when the tour file has no groups; it pairs with
	 * one group model that holds every team.
	 */
	String [] noGroups = {"Все команды"};
	
	// список моделей для каждой группы
	private java.util.List<java.util.List<Team>> groupModels = new ArrayList<java.util.List<Team>>();
	// модель турнира
	private java.util.List<TournamentTeam> tournamentModel = new ArrayList<TournamentTeam>();
	
	// ссылка на модель с данными турнира
	private TournamentSet tournamentSet = null;
	// ссылка на модель с группами и командами
	private GameSet gameSet = null;

	// название столбца (имя файла импортированного набора групп и команд)
	private String columnName = null;
	// список названий столбцов
	private java.util.List<String> columns = new ArrayList<String>();
	/**
	 * Starts at 2 within 1..10 (see getTopPanel); its value is stored as the final goals on OK.
	 */
	private Spinner goals;
	
	// true - в таблице были изменения
	private boolean isDataChanged = false;
	
	// имя файла с таблицей турнира, задается
	// при загрузке таблицы
	private String tournamentFile = null;
	
	/**
	 * Only passes the dialog title to the superclass; no widgets exist until open runs.
	 */
	public TournamentSetDialog() {
		super("Подсчет чемпионата");
	};
	
	// центральная панель
	private Composite getCentralPanel() {
		// A three-column grid, filled in creation order: group list, button column, tournament
		// list.
		Composite centralPanel = new Group(shell, SWT.NO_FOCUS);
		centralPanel.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.heightHint = 400;
		gridData.widthHint = 250;
		groupList = new List(centralPanel, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL );
		groupList.setLayoutData(gridData);
		groupList.addSelectionListener(this);
		
		getCentralButtonPanel(centralPanel);

		// Reuses groupList's GridData, so both lists get the same fill behaviour and 250x400 size
		// hints.
		tournamentList = new List(centralPanel, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL );
		tournamentList.setLayoutData(gridData);
		tournamentList.addSelectionListener(this);

		
		return centralPanel;
	}
	
	/**
	 * A vertical column of the add, join and append buttons, placed in the middle grid cell
	 * between the two lists.
	 */
	private Composite getCentralButtonPanel(Composite parent) {
		Composite buttonPanel = new Composite(parent, SWT.NO_FOCUS);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = false;
		layout.justify = true;
		layout.center = true;
		buttonPanel.setLayout(layout);
		
		addButton = new Button(buttonPanel, SWT.PUSH);
		addButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_ADD));
		addButton.setToolTipText("Добавить результаты тура для учтенных команд");
		addButton.addSelectionListener(this);
		
		joinButton = new Button(buttonPanel, SWT.PUSH);
		joinButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_JOIN));
		joinButton.setToolTipText("Объединить результаты выделенных команд");
		joinButton.setEnabled(false);
		joinButton.addSelectionListener(this);
		
		appendButton = new Button(buttonPanel, SWT.PUSH);
		appendButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_APPEND));
		appendButton.setToolTipText("Добавить неучтенные команды");
		appendButton.addSelectionListener(this);

		return buttonPanel;
	}
	
	// верхняя панель
	private Composite getTopPanel() {
		// Five columns, filled row by row: label, title (span 3), open button; two-leagues check
		// (span 2), two radios, open-tour button; composite check (span 2), goals label (span 2),
		// spinner; group label and combo.
		Composite topPanel = new Composite(shell, SWT.NO_FOCUS);
		GridLayout layout = new GridLayout(5, false);
		topPanel.setLayout(layout);
	
		Label titleLabel = new Label(topPanel, SWT.NO_FOCUS);
		titleLabel.setText("Турнир: ");
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		title = new Text(topPanel, SWT.BORDER|SWT.SINGLE);
		title.setLayoutData(gridData);
		
		openButton = new Button(topPanel, SWT.PUSH);
		openButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_OPEN_SMALL));
		openButton.setToolTipText("Загрузить таблицу чемпионата");
		openButton.addSelectionListener(this);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		twoLeaguesCheckBox = new Button(topPanel, SWT.CHECK);
		twoLeaguesCheckBox.setText("игры в двух лигах");
		twoLeaguesCheckBox.setSelection(true);
		twoLeaguesCheckBox.setLayoutData(gridData);
		twoLeaguesCheckBox.addSelectionListener(this);
		

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;

		// Both radios share topPanel as parent, so SWT keeps them mutually exclusive; intermediate
		// is the default.
		intermediateResultButton = new Button(topPanel, SWT.RADIO);
		intermediateResultButton.setText("Промежуточный результат");
		intermediateResultButton.setSelection(true);
		intermediateResultButton.setLayoutData(gridData);

		finalResultButton = new Button(topPanel, SWT.RADIO);
		finalResultButton.setText("Окончательный результат");
		// Shares the GridData object with the intermediate radio.
		finalResultButton.setLayoutData(gridData);
		
		openGsButton = new Button(topPanel, SWT.PUSH);
		openGsButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_OPEN_PLUS));
		openGsButton.setToolTipText("Загрузить таблицу тура для добавления");
		openGsButton.addSelectionListener(this);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		compositeAddValueCheckBox = new Button(topPanel, SWT.CHECK);
		compositeAddValueCheckBox.setText("Доппоказатель по туру");
		compositeAddValueCheckBox.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		Label goalsLabel = new Label(topPanel, SWT.NO_FOCUS);
		goalsLabel.setAlignment(SWT.RIGHT);
		goalsLabel.setText("Голов в финале (для финала из одного тура): ");
		goalsLabel.setLayoutData(gridData);
		
		goals = new Spinner(topPanel, SWT.BORDER);
		// Arguments are selection 2, minimum 1, maximum 10, no decimal digits, and increment and
		// page increment of 1.
		goals.setValues(2, 1, 10, 0, 1, 1);
		
		
		Label groupLabel = new Label(topPanel, SWT.NO_FOCUS);
		groupLabel.setAlignment(SWT.RIGHT);
		groupLabel.setText("Группа: ");
		// Read-only, with noGroups selected, so getSelectionIndex returns 0 before any tour file
		// is loaded.
		groups = new Combo(topPanel, SWT.READ_ONLY);
		groups.setItems(noGroups);
		groups.select(0);
		groups.addSelectionListener(this);
		
		return topPanel;
	}
	
	/**
	 * A .txt suffix selects text import and anything else XML import. On success tournamentModel
	 * is replaced by the set's teams, the option widgets are restored from the set, and
	 * tournamentFile is recorded for OK; a null import result shows an error box.
	 */
	private void loadTournamentSet() {
		
		FileDialog fileDialog = new FileDialog(getParent(), SWT.OPEN);
		String[] filterExt = { Constants.FILTER_XML, Constants.FILTER_TXT };
		String[] filterNames = { Constants.FNAME_XML, Constants.FNAME_TXT };
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(GameSetManager.getInstance().getWorkingDirectoryPath());
		String fileName = fileDialog.open();

		if (fileName != null) {
			// The working directory is saved before reading, so it changes even when the import
			// then fails.
			GameSetManager.getInstance().setWorkingDirectoryPath(fileDialog.getFilterPath());

			try {
				boolean asText = fileName.endsWith(".txt");
				FileInputStream stream = new FileInputStream(fileName);
				tournamentSet = DocumentManager.importTournament(stream, asText);
				if (tournamentSet != null) {
					tournamentModel.clear();
					for (TournamentTeam team : tournamentSet.getTeams()) {
						tournamentModel.add(team);
					}
					// From here new tour column names are appended to whichever list
					// getColumnsNames returned.
					columns = tournamentSet.getColumnsNames();
					// An empty title falls back to the chosen file name, e.g. "league.xml".
					if (tournamentSet.getTitle().isEmpty()) {
						tournamentSet.setTitle(fileDialog.getFileName());
					}
					title.setText(tournamentSet.getTitle());
					twoLeaguesCheckBox.setSelection(tournamentSet.isTwoLeagues());
					finalResultButton.setSelection(tournamentSet.isFinalResult());
					intermediateResultButton.setSelection(!tournamentSet.isFinalResult());
					goals.setSelection(tournamentSet.getFinalGoals());
					compositeAddValueCheckBox.setSelection(tournamentSet.isCompositeAddValue());
					// Mirrors the twoLeaguesCheckBox handler: the composite option is only
					// available for two-league tournaments.
					compositeAddValueCheckBox.setEnabled(tournamentSet.isTwoLeagues());
					tournamentFile = fileName;
					// Sorted by name before display so list indices keep matching tournamentModel
					// indices.
					Collections.sort(tournamentModel, new TeamNameComparator());
					setModel(tournamentList, tournamentModel);
					// OK is allowed right after loading a table, even when no tour has been
					// merged.
					okButton.setEnabled(true);
				} else {
					MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
					mBox.setMessage("Ошибка открытия файла...");
					mBox.open();
				}
			} catch (FileNotFoundException fileException) {
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}
	
	/* загрузка пакета (набор групп и команд)
	 * из файлов *.cgk, *.w3w, *.xml;
	 * команды раскладываются по моделям своих групп
	 * */
	private void loadGameSet() {
		FileDialog fileDialog = new FileDialog(getParent(), SWT.OPEN);
		// One filter entry covers all three extensions, separated by semicolons.
		String[] filterExt = { "*.w3w;*.cgk;*.xml" };
		String[] filterNames = { Constants.FNAME_ALL };
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(GameSetManager.getInstance().getWorkingDirectoryPath());
		String fileName = fileDialog.open();

		if (fileName != null) {
			GameSetManager.getInstance().setWorkingDirectoryPath(fileDialog.getFilterPath());
			
			try (FileInputStream stream = new FileInputStream(fileName)) {
				// Reset first, so a typed name with any other extension leaves gameSet null and
				// reaches the error message.
				gameSet = null;
				if (fileName.endsWith(".cgk")) {
					gameSet = ChgkFormatManager.importData(stream);
				} else if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
					gameSet = DocumentManager.importData(stream);
				}
					
				// The old groups are cleared before the null check, so after a failed load
				// groupModels is empty and setControlsState disables add, append and the combo.
				groupModels.clear();			
				groups.removeAll();
				
				if (gameSet != null) {
					
					// No groups in the file: a single "all teams" model receives every team.
					if (gameSet.getGroups().size()==0) {
						groups.setItems(noGroups);
						groupModels.add(new ArrayList<Team>());
						for (Team team : gameSet.getTeams()) {
							groupModels.get(0).add(team);
						}

					} else {
						for (sellaria.jedi.chgk.model.Group group : gameSet.getGroups()) {
							groups.add(group.getName());
							groupModels.add(new ArrayList<Team>());
						}
						for (Team team : gameSet.getTeams()) {
							// Group numbers are 1-based, e.g. a team of group 2 goes to
							// groupModels index 1; a number outside 1..group count throws
							// IndexOutOfBoundsException.
							groupModels.get(team.getGroup()-1).add(team);
						}
					} 

					groups.select(0);
					setModel(groupList, groupModels.get(0));
					
					// OK stays disabled while the first group still has teams pending from this
					// tour.
					okButton.setEnabled(groupModels.get(0).isEmpty());
					// Kept with its extension; the tour column title is derived from it when the
					// tour is closed.
					columnName = fileDialog.getFileName();
					setControlsState();	
					
				} else {
					setControlsState();
					MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
					mBox.setMessage("Ошибка открытия файла...");
					mBox.open();
				}
			} catch (FileNotFoundException fileException) {
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}
	
	/* Обновляет данные в листбоксе
	 * */
	private void setModel(List list, java.util.List<? extends Team> listModel) {
		// Rebuilds the list from team.toString() in model order, so list item i always shows model
		// element i.
		list.removeAll();
		for (Team team : listModel) {
			list.add(team.toString());
		}
		list.redraw();
	}
	
	/* фиксация изменений (добавление нового тура)
	 * Добавляет столбец тура, командам без результата
	 * в этом туре проставляет XXX, с обновленных снимает пометку.
	 * */
	private void completeUpdate() {
		// The column title is the file name without its last extension, upper-cased: "tour3.cgk"
		// becomes "TOUR3".
		columns.add(columnName.substring(0, columnName.lastIndexOf('.')).toUpperCase());

		// Teams flagged as updated already received this tour's score and get their flag cleared
		// for the next tour. The rest get TOUR_MISSED, so each result list grows by exactly one
		// and stays as long as columns.
		for (TournamentTeam tTeam:tournamentModel) {
			if (tTeam.isUpdated()) {
				tTeam.setUpdated(false);
			} else {
				tTeam.getGamesResults().add(ChgkUtils.TOUR_MISSED);
			}
		}
		
		// Passed to TournamentSetManager on OK to tell it the table differs from the loaded file.
		isDataChanged = true;
		okButton.setEnabled(true);
		setControlsState();		
	}
	
	
	/* добавление результатов
	 * Если таблица турнира пуста - переносит в нее все команды группы.
	 * Иначе добавляет результат тура найденным в таблице командам
	 * и убирает их из списка группы.
	 * */
	private void addResults() {
		// Works on the group currently selected in the combo.
		java.util.List<Team> listModel = groupModels.get(groups.getSelectionIndex());
		java.util.List<Team> deleteList = new ArrayList<Team>();
		// An empty table is the first tour. Every team of the group is copied in with its score as
		// the first result, the group empties, and the column is added directly, because no team
		// needs padding.
		if (tournamentModel.isEmpty()) {
			for (Team team:listModel) {
				// The number is size + 1 at creation time, so teams are numbered 1, 2, 3 in group
				// order.
				TournamentTeam tTeam = new TournamentTeam(tournamentModel.size() + 1,
						team.getName(), 
						team.getCity(), 
						team.getCaptain());
				tTeam.getGamesResults().add(Integer.toString(team.getScore()));
				tournamentModel.add(tTeam);
			}

			listModel.clear();
			columns.add(columnName.substring(0, columnName.lastIndexOf('.')).toUpperCase());
			okButton.setEnabled(true);
			setControlsState();
		} else {
			// Each group team gets its score on the first tournament team that equalTeam matches.
			// Matches are collected in deleteList and removed after the loop, because removing
			// inside the for-each would throw ConcurrentModificationException.
			for (Team team : listModel) {
				for (TournamentTeam tTeam : tournamentModel) {
					if (tTeam.equalTeam(team)) {
						tTeam.getGamesResults().add(Integer.toString(team.getScore()));
						deleteList.add(team);
						tTeam.setUpdated(true);
						break;
					}
				}
			}

			for (Team team : deleteList) {
				listModel.remove(team);
			}
			
			// The tour closes only when every team of the group was matched; unmatched teams stay
			// pending for append or join.
			if (listModel.isEmpty()) {
				completeUpdate();
			}
		}
		setModel(groupList, listModel);
		// Re-sorted after the changes so the display order and the model order stay identical.
		Collections.sort(tournamentModel, new TeamNameComparator());
		setModel(tournamentList, tournamentModel);
	}

	/* добавление неучтенных команд
	 * Команды группы, которых нет в таблице турнира, добавляются
	 * в нее с XXX за прошедшие туры и результатом текущего тура.
	 * */
	
	private void appendTeams() {
		java.util.List<Team> listModel = groupModels.get(groups.getSelectionIndex());
		java.util.List<Team> deleteList = new ArrayList<Team>();
		
		// With an empty table this behaves exactly like the first-tour branch of addResults.
		if (tournamentModel.isEmpty()) {
			for (Team team:listModel) {
				TournamentTeam tTeam = new TournamentTeam(tournamentModel.size() + 1,
						team.getName(), 
						team.getCity(), 
						team.getCaptain());
				tTeam.getGamesResults().add(Integer.toString(team.getScore()));
				tournamentModel.add(tTeam);
			}

			listModel.clear();
			columns.add(columnName.substring(0, columnName.lastIndexOf('.')).toUpperCase());
			okButton.setEnabled(true);
			setControlsState();
		} else {
			
			for (Team team : listModel) {
				// Created before the duplicate check; because tournamentModel grows as teams are
				// added, appended teams get consecutive numbers.
				TournamentTeam newTeam = new TournamentTeam(tournamentModel.size() + 1, 
						team.getName(), 
						team.getCity(), 
						team.getCaptain());
				for (TournamentTeam tTeam : tournamentModel) {
					// Here the updated flag only marks "already in the table"; such teams are
					// skipped and stay pending for add or join.
					if (tTeam.equalTeam(team)) {
						newTeam.setUpdated(true);
						break;
					}
				}
				if (!newTeam.isUpdated()) {

					// One TOUR_MISSED per existing column, then this tour's score. With three
					// earlier columns the results are three TOUR_MISSED and the score, four
					// entries, matching the column count after completeUpdate.
					for (int i=0;i<columns.size();i++) {
						newTeam.getGamesResults().add(ChgkUtils.TOUR_MISSED);
					}
				
					newTeam.getGamesResults().add(Integer.toString(team.getScore()));
					// Marked updated so that completeUpdate does not also append TOUR_MISSED for
					// this tour.
					newTeam.setUpdated(true);
					tournamentModel.add(newTeam);
					deleteList.add(team);
				}
			}
			
			for (Team team : deleteList) {
				listModel.remove(team);
			}
			
			if (listModel.isEmpty()) {
				completeUpdate();
			}
		}
		setModel(groupList, listModel);
		Collections.sort(tournamentModel, new TeamNameComparator());
		setModel(tournamentList, tournamentModel);
	}
	
	/* объединение выделенной команды группы с выделенной
	 * командой турнира под выбранным в диалоге именем
	 * */
	private void joinTeamsResult() {
		// Reached only through joinButton, which is enabled only while both lists have a
		// selection, so both indices below are valid model indices.
		java.util.List<Team> listModel = groupModels.get(groups.getSelectionIndex());
		
		Team team = listModel.get(groupList.getSelectionIndex());
		TournamentTeam tTeam = tournamentModel.get(tournamentList.getSelectionIndex());
		
		if ((team != null) && (tTeam != null)) {
			// A null name from the dialog leaves both teams unchanged.
			JoinedNameSelectionDialog dialog = new JoinedNameSelectionDialog(team, tTeam);
			String newName = (String)dialog.open();
			if (newName!=null) {
				// The tournament team takes the chosen name and this tour's score and is flagged
				// updated; the group team is no longer pending.
				tTeam.setName(newName);
				tTeam.getGamesResults().add(Integer.toString(team.getScore()));
				tTeam.setUpdated(true);
				listModel.remove(team);
			}
		}
		// Closes the tour if this was the last pending team of the group.
		if (listModel.isEmpty()) {
			completeUpdate();
		}
		
		setModel(groupList, listModel);
		Collections.sort(tournamentModel, new TeamNameComparator());
		setModel(tournamentList, tournamentModel);
	}

	/* обработка действий на контроле
	 * */
	public void actionPerformed(SelectionEvent e) {
		// Dispatches on the event source; every control in the dialog shares this single handler.
		if (e.getSource().equals(openGsButton)) {
			loadGameSet();
		} else  if (e.getSource().equals(openButton)) {
			loadTournamentSet();
		} else if (e.getSource().equals(addButton)){
			addResults();
		} else if (e.getSource().equals(appendButton)){
			appendTeams();
		} else if (e.getSource().equals(joinButton)) {
			joinTeamsResult();
		} else if (e.getSource().equals(twoLeaguesCheckBox)) {
			// Unchecking two leagues also clears the composite option and disables it.
			boolean isSelected = twoLeaguesCheckBox.getSelection();
			if (!isSelected) {
				compositeAddValueCheckBox.setSelection(false);
			}
			compositeAddValueCheckBox.setEnabled(isSelected);
		} else if (e.getSource().equals(groups)) {
			// Switching group shows that group's pending teams; OK is enabled only when none are
			// pending there.
			java.util.List<Team> selectedModel = groupModels.get(groups.getSelectionIndex());
			setModel(groupList, selectedModel);
			okButton.setEnabled(selectedModel.isEmpty());
		} else if (e.getSource().equals(okButton)) {
			// The tour count is the length of the first team's result list, which relies on
			// completeUpdate keeping all lengths equal; an empty table gives 0.
			int toursCount = tournamentModel.isEmpty() ? 0 : tournamentModel.get(0).getGamesResults().size();
			// A fresh set is used when no table file was loaded.
			if (tournamentSet == null) {
				tournamentSet = new TournamentSet();
			}
			tournamentSet.setTwoLeagues(twoLeaguesCheckBox.getSelection());
			tournamentSet.setTitle(title.getText());
			tournamentSet.setColumnsNames(columns);
			tournamentSet.setTeams(tournamentModel);
			tournamentSet.setToursCount(toursCount);
			tournamentSet.setFinalResult(finalResultButton.getSelection());
			tournamentSet.setFinalGoals(Integer.valueOf(goals.getSelection()));
			tournamentSet.setCompositeAddValue(compositeAddValueCheckBox.getSelection());
			// tournamentFile is null unless a table was loaded. The early return skips the
			// join-button update because the widgets are already disposed.
			TournamentSetManager.getInstance().showTournamentFrame(tournamentSet, tournamentFile, isDataChanged);
			shell.dispose();
			return;
		} else if (e.getSource().equals(cancelButton)) {
			shell.dispose();
			return;
		}
		// After any other event the join button follows the current selections of both lists.
		boolean isJoinPossible = (tournamentList.getSelectionIndex() != - 1) && (groupList.getSelectionIndex() != -1);
		joinButton.setEnabled(isJoinPossible);	
	}

	
	/* управление доступностью основных контролов:
	 * добавление результатов возможно, только если
	 * в выбранной группе остались команды
	 * */
	private void setControlsState() {
		// определяем список команд для набора результатов
		int index = (groups==null) ? 0 : groups.getSelectionIndex();
		// True only when the selected group still has pending teams; before a tour file is loaded
		// groupModels is empty, so the result is false.
		boolean state = groupModels.isEmpty() ? false : !groupModels.get(index).isEmpty();
		addButton.setEnabled(state);
		appendButton.setEnabled(state);
		// The combo is enabled and disabled together with the add and append buttons.
		groups.setEnabled(state);
	}
	
	@Override
	public Object open() {
	
		Shell parent = getParent();
		// A modal shell whose vertical RowLayout stacks the top panel, the central panel and the
		// button panel in creation order.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.justify = true;
		rowLayout.pack = true;
		rowLayout.fill = true;
		shell.setLayout(rowLayout);
		
		getTopPanel();
		getCentralPanel();
		getButtonPanel();

		// Called before showing the dialog so that add, append and the combo start disabled.
		setControlsState();
		shell.pack();
		centerOnScreen();
		shell.open();

		Display display = parent.getDisplay();

		// Blocks in a local event loop until OK or Cancel disposes the shell; the result reaches
		// TournamentSetManager, not the return value, which is always null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return null;
	}

	/**
	 * Both listener methods forward to actionPerformed, so a default selection (double-click or
	 * Enter) acts like a plain selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		actionPerformed(e);		
	}

	public void widgetSelected(SelectionEvent e) {
		actionPerformed(e);
	}
}
