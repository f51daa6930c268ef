/*
 * Singleton controller for the tournament-set ("Турнир") menu and toolbar inside the Organizer
 * window. It builds the menu and toolbar items, tags each with a command string through setData,
 * and sends every selection through actionPerformed to a dialog or a file export. Save, export and
 * result commands act on the tab currently selected in the Organizer's tab folder, reached through
 * getSelectedView and getTournamentSet, so a tab must be selected before they run. setOrganizer
 * must be called before any method that touches the organizer, shell or working directory. Saving
 * writes XML through DocumentManager, updates the view's file name, the window title and the tab
 * tooltip, and clears the unsaved marker that setDataChanged keeps in the tab title.
 */
package sellaria.jedi.chgk.swt;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.swt.gui.TournamentSetDialog;
import sellaria.jedi.chgk.swt.gui.TournamentSetEditView;
import sellaria.jedi.chgk.swt.gui.TournamentSetResultDialog;
import sellaria.jedi.organizer.swt.ImageFactory;
import sellaria.jedi.organizer.swt.Organizer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Класс-контроллер для работы с набором туров.
 *
 */
public final class TournamentSetManager implements SelectionListener {

	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static TournamentSetManager instance = null;

	private static final Logger log = JediLogger.getLogger(TournamentSetManager.class);

	/**
	 * Supplies the shell, the tab folder and the working directory; it stays null until
	 * setOrganizer is called, and most methods dereference it.
	 */
	private Organizer organizer;

	/**
	 * Built once by initMenu, and toolBar once by getToolBar; while either is null, enableControls
	 * skips it.
	 */
	private Menu tMenu = null;
	private ToolBar toolBar = null;

	/**
	 * Конструктор
	 **/
	private TournamentSetManager() {
	}

	/**
	 * @return the instance
	 */
	public static TournamentSetManager getInstance() {
		if (instance == null) {
			instance = new TournamentSetManager();
		}
		return instance;
	}
	
	/**
	 * Включение/выключение управляющих элементов
	 * 
	 * @param enabled
	 */
	public void enableControls(boolean enabled) {

		// Indexes follow the order in which initMenu adds items: index 0 is "New", which stays
		// enabled, and 1–6 are Save, Save as, show result, the two HTML exports and CSV. Inserting
		// an item in initMenu shifts all of these.
		if (tMenu != null) {
			tMenu.getItem(1).setEnabled(enabled); // Сохранить							
			tMenu.getItem(2).setEnabled(enabled); // Сохранить как
			tMenu.getItem(3).setEnabled(enabled); // Вывод результата в оформлении
			tMenu.getItem(4).setEnabled(enabled); // Сохранить в HTML (полный)
			tMenu.getItem(5).setEnabled(enabled); // Сохранить в HTML (сокр.)
			tMenu.getItem(6).setEnabled(enabled); // Экспорт в CSV	
		}

		// Item 0, new tournament, stays enabled; 1 and 2 are save and show result, in the order
		// getToolBar adds them.
		if (toolBar != null) {
			toolBar.getItem(1).setEnabled(enabled);
			toolBar.getItem(2).setEnabled(enabled);
		}
	}

	/**
	 * Инициализация служебного меню "Турнир".
	 */
	public void initMenu() {
		// The null check makes repeated calls harmless, because the menu is built only once per
		// manager.
		if (tMenu == null) {
			// Menu bar
			Menu menuBar = getParent().getMenuBar();

			// Tournament menu
			tMenu = new Menu(menuBar);
			// Inserted at index 3 of the shell's menu bar, after the first three top-level menus;
			// SWT rejects the index if the bar holds fewer than three items.
			MenuItem menuItem = new MenuItem(menuBar, SWT.CASCADE, 3);
			menuItem.setText("Т&урнир");
			menuItem.setMenu(tMenu);


			// Новый турнир
			MenuItem newItem = new MenuItem(tMenu, SWT.PUSH);
			newItem.setText("&Новый\tCtrl+Shift+N");
			// actionPerformed reads this command string back to choose the action.
			newItem.setData(Constants.COMMAND_NEW);
			// The modifier masks and the character occupy separate bits, so adding them forms the
			// same key code as OR-ing them.
			newItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'N');					
			newItem.addSelectionListener(this);

			// Сохранить
			MenuItem saveItem = new MenuItem(tMenu, SWT.PUSH);
			saveItem.setText("&Сохранить\tCtrl+Shift+S");
			saveItem.setData(Constants.COMMAND_SAVE);
			saveItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'S');
			saveItem.addSelectionListener(this);

			// Сохранить как
			MenuItem saveAsItem = new MenuItem(tMenu, SWT.PUSH);
			saveAsItem.setText("Сохранить &как...\tCtrl+Shift+A");
			saveAsItem.setData(Constants.COMMAND_SAVE_AS);
			saveAsItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'A');
			saveAsItem.addSelectionListener(this);

			// Вывод результата в оформлении
			MenuItem showResItem = new MenuItem(tMenu, SWT.PUSH);
			showResItem.setText("Вывести результат\tCtrl+Shift+P");
			showResItem.setData(Constants.COMMAND_SHOW_RESULT);
			showResItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'P');
			showResItem.addSelectionListener(this);
			
			// Сохранить в HTML (полный)
			MenuItem saveAsHtmlFullItem = new MenuItem(tMenu, SWT.PUSH);
			// The two HTML items and the CSV item get no accelerator.
			saveAsHtmlFullItem.setText("Сохранить как HTML (полный)");
			saveAsHtmlFullItem.setData(Constants.COMMAND_SAVE_HTML_FULL);
			saveAsHtmlFullItem.addSelectionListener(this);

			// Сохранить в HTML (сокр.)
			MenuItem saveAsHtmlItem = new MenuItem(tMenu, SWT.PUSH);
			saveAsHtmlItem.setText("Сохранить как HTML (сокр.)");
			saveAsHtmlItem.setData(Constants.COMMAND_SAVE_HTML);
			saveAsHtmlItem.addSelectionListener(this);

			// Сохранить в .CSV
			MenuItem saveAsCsvItem = new MenuItem(tMenu, SWT.PUSH);
			saveAsCsvItem.setText("Сохранить как CSV");
			saveAsCsvItem.setData(Constants.COMMAND_EXPORT);
			saveAsCsvItem.addSelectionListener(this);
		}
	}

	/**
	 * Задаем Toolbar.
	 * 
	 * @param parent
	 * 
	 * @return toolBar
	 */
	public ToolBar getToolBar(Composite parent) {

		if (toolBar == null) {
			// The toolbar is created on the first call's parent; later calls ignore their argument
			// and return the same toolbar.
			toolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.RIGHT);
			ToolItem newButton = new ToolItem(toolBar, SWT.PUSH);
			newButton.setToolTipText("Новый турнир");
			newButton.setImage(ImageFactory.getImage(toolBar.getDisplay(), Constants.IMAGE_T_NEW));
			newButton.setData(Constants.COMMAND_NEW);
			newButton.addSelectionListener(this);

			newButton = new ToolItem(toolBar, SWT.PUSH);
			newButton.setToolTipText("Сохранить турнир");
			Image icon = ImageFactory.getImage(toolBar.getDisplay(), Constants.IMAGE_SAVE);
			newButton.setImage(icon);
			// The enabled icon is also set as the disabled image, so the disabled save and result
			// buttons show the same picture.
			newButton.setDisabledImage(icon);
			newButton.setData(Constants.COMMAND_SAVE);
			newButton.addSelectionListener(this);

			newButton = new ToolItem(toolBar, SWT.PUSH);
			newButton.setToolTipText("Вывод результата");
			icon = ImageFactory.getImage(toolBar.getDisplay(), Constants.IMAGE_RESULT);
			newButton.setImage(icon);
			newButton.setDisabledImage(icon);
			newButton.setData(Constants.COMMAND_SHOW_RESULT);
			newButton.addSelectionListener(this);
		}
		return toolBar;
	}


	/**
	 * Выполняемые действия.
	 * 
	 * @param e
	 */
	public void actionPerformed(SelectionEvent e) {

		String command;
		// Menu items and tool items both carry their command as widget data; any other widget gets
		// "unknown", which matches no branch, so nothing happens.
		if ((e.widget) instanceof MenuItem) {
			command = (String)((MenuItem)e.widget).getData();
		}
		else if ((e.widget) instanceof ToolItem) {
			command = (String)((ToolItem)e.widget).getData();
		}
		else { // На всякий случай
			command = "unknown";
		}

		// Новый набор туров
		if (command.equalsIgnoreCase(Constants.COMMAND_NEW)) {

			// Opens the dialog without using the selected tab, so this command works even when no
			// tab is open.
			TournamentSetDialog dialog = new TournamentSetDialog();
			dialog.open();

		} // Сохранить набор туров
		else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE))  {

			// With false, the view's stored file name is reused; saveTable asks for a name only
			// when none is set.
			saveTable(false);

		} // Сохранить как...
		else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_AS))  {

			saveTable(true);			
		} // Экспорт в HTML (полный)
		else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_HTML_FULL))  {

			getHTMLResult(true);			
		} // Экспорт в HTML (сокращенный)
		else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_HTML)) {
			getHTMLResult(false);
		} // Экспорт в CSV
		else if (command.equalsIgnoreCase(Constants.COMMAND_EXPORT))  {
			exportToCSV();
		} // Вывод результата в оформлении
		else if (command.equalsIgnoreCase(Constants.COMMAND_SHOW_RESULT))  {			
			// Needs a selected tab, because getTournamentSet goes through getSelectedView.
			TournamentSetResultDialog dialog = new TournamentSetResultDialog(getTournamentSet().getModel());
			dialog.open();	
		}			
	}   
	
	/**
	 * Экспорт результатов в CSV.
	 */
	private void exportToCSV() {

		// The dialog starts in the shared working directory, which is then moved to the folder the
		// user picked.
		FileDialog fileDialog = new FileDialog(getParent(), SWT.SAVE);
		String[] filterExt = { Constants.FILTER_CSV};
		String [] filterNames = {Constants.FNAME_CSV};
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(getWorkingDirectoryPath());
		String fileName = fileDialog.open();
		// A null name means the dialog was cancelled, so nothing is written.
		if (fileName != null) {

			setWorkingDirectoryPath(fileDialog.getFilterPath());

			try {

				// For example, "results" becomes "results.csv" and "results.CSV" is kept, but
				// "results.Csv" becomes "results.Csv.csv".
				if (!fileName.endsWith(".csv") && !fileName.endsWith(".CSV")) {
					fileName = fileName.concat(".csv");
				}
				FileOutputStream stream = new FileOutputStream(fileName);
				// Passes both the selected tab's model and its controller to the exporter.
				DocumentManager.exportTournamentCSV(getTournamentSet().getModel(),stream, getTournamentSet());

			}
			catch (FileNotFoundException fileException) {					
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			}
			catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}

	/**
	 * Сохранение набора туров.
	 * 
	 * @param saveAsNew
	 * Сохранить как...
	 */
	public void saveTable(boolean saveAsNew) {
		// When saveAsNew is false and the view already has a file name, no dialog is shown and
		// that file is overwritten in place.
		String fileName = getSelectedView().getFileName();
		if (saveAsNew || fileName == null) {
			FileDialog fileDialog = new FileDialog(getParent(), SWT.SAVE);
			String[] filterExt = { Constants.FILTER_XML};
			String [] filterNames = {Constants.FNAME_XML};
			fileDialog.setFilterExtensions(filterExt);
			fileDialog.setFilterNames(filterNames);
			fileDialog.setFilterPath(getWorkingDirectoryPath());
			fileName = fileDialog.open();
			// On cancel, fileName stays null, so the write block below is skipped and the working
			// directory is left unchanged.
			if (fileName != null) {
				setWorkingDirectoryPath(fileDialog.getFilterPath());
			}			
		} 		

		if (fileName != null) {				
			try {				
				if (!fileName.endsWith(".xml")
						&& !fileName.endsWith(".XML")) {
					fileName = fileName.concat(".xml");
				}
				// The false flag truncates an existing file. Try-with-resources closes the stream
				// before the view and title are updated.
				try (FileOutputStream stream = new FileOutputStream(fileName, false)) {
					DocumentManager.exportTournament(getTournamentSet().getModel(), stream);
				}
				
				// Reached only after the export succeeded. On an IOException, the old file name,
				// title and changed flag are kept.
				getSelectedView().setFileName(fileName);
				
				getParent().setText(Constants.TITLE.concat(" - ").concat(fileName));
				organizer.getTabFolder().getSelection().setToolTipText(fileName);
				// Removes the unsaved marker from the tab title through setDataChanged.
				setDataChanged(false);
			}
			catch (FileNotFoundException fileException) {					
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			}
			catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}	
	}	

	/**
	 * Получение результата турнира в HTML.
	 * 
	 * @param isFullTable true - полный, false - сокращенный.
	 */
	private void getHTMLResult(boolean isFullTable) {
		
		FileDialog fileDialog = new FileDialog(getParent(), SWT.SAVE);
		// A single filter entry matches both .html and .htm, with the patterns separated by ';'.
		String[] filterExt = { "*.html;*.htm" };
		String[] filterNames = { Constants.FNAME_HTML };
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(getWorkingDirectoryPath());
		String fileName = fileDialog.open();
		if (fileName != null) {

			setWorkingDirectoryPath(fileDialog.getFilterPath());
			
			try {

				// Only ".html" and ".HTML" count as extensions here, so "a.htm" becomes
				// "a.htm.html".
				if (!fileName.endsWith(".html") && !fileName.endsWith(".HTML")) {
					fileName = fileName.concat(".html");
				}
				FileOutputStream stream = new FileOutputStream(fileName);
				DocumentManager.exportTournamentHTML(getTournamentSet().getModel(), stream, isFullTable, getTournamentSet());
			}
			
			catch (FileNotFoundException fileException) {					
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			}
			catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}			
		}		
	}

	/**
	 * @return Вкладка с информацией о текущем туре
	 */	
	public TournamentSetEditView getSelectedView() {

		// Returns null when no tab is selected. The cast requires every tab's control to be a
		// TournamentSetEditView; any other control type throws ClassCastException.
		CTabItem selectedTab = organizer.getTabFolder().getSelection();
		return selectedTab == null ? null : (TournamentSetEditView) selectedTab.getControl();

	}

	/**
	 * @return Контроллер модификации тура
	 */
	public TournamentSetController getTournamentSet() {
		// getSelectedView returns null when no tab is selected, so a tab must be selected before
		// calling this.
		return getSelectedView().getTournamentSet();
	}		

	/**
	 * Отображение окна работы с туром/ми. 
	 * 
	 * @param tournamentSetModel
	 * @param tournamentFile
	 * @param isDataChanged
	 */
	public void showTournamentFrame(TournamentSet tournamentSetModel, String tournamentFile, boolean isDataChanged) {

		CTabFolder tabFolder = organizer.getTabFolder();

		// Сначала создаем контроллер, в нем
		// будет пересчет инфы по турниру в целом.
		TournamentSetController tsController = new TournamentSetController(tournamentSetModel);
		tsController.calculateMicroMathes();

		// SWT.CLOSE gives the tab its own close button.
		CTabItem tabItem = new CTabItem(tabFolder, SWT.CLOSE);	
		String frameTitle = tournamentSetModel.getTitle();
		tabItem.setText(frameTitle);
		// tournamentFile may be null for a set that has not been saved; the tooltip is then null
		// and the window title keeps its current text.
		tabItem.setToolTipText(tournamentFile);

		// view
		TournamentSetEditView view = new TournamentSetEditView(tabFolder, tsController);
		view.setFileName(tournamentFile);
		view.setDataChanged(isDataChanged);

		tabItem.setControl(view);
		tabFolder.setSelection(tabItem);

		if (tournamentFile != null) {
			getParent().setText(Constants.TITLE.concat(" - ").concat(tournamentFile));
		}

		// The marker is added only after the view's changed flag is set, so the title matches the
		// state that setDataChanged compares against.
		if (isDataChanged) {
			tabItem.setText(tabItem.getText().concat(Constants.ASTERIX));			
		}
		organizer.enableControls(this);
	}

	/**
	 * При изменении инфы по турниру(турам)
	 * в названии вкладки появляется "*"
	 * @param isDataChanged
	 */
	public void setDataChanged(boolean isDataChanged) {
		// Acting only on a real change adds the marker once and removes it once. For example, true
		// turns "Cup" into "Cup*", false turns it back into "Cup", and a second false leaves "Cup"
		// alone instead of cutting it to "Cu".
		if (getSelectedView().isDataChanged() != isDataChanged) {
			getSelectedView().setDataChanged(isDataChanged);
			String title = organizer.getTabFolder().getSelection().getText();
			if (isDataChanged) {
				organizer.getTabFolder().getSelection().setText(title.concat(Constants.ASTERIX));
			}
			else {
				// Drops exactly one character, which equals the marker only while
				// Constants.ASTERIX is one character long.
				organizer.getTabFolder().getSelection().setText(title.substring(0, title.length()-1));
			}
		}
	}

	/**
	 * @return the dataChanged
	 */
	public boolean isDataChanged() {
		// Returns false when no tab is selected, whereas setDataChanged needs a selected tab.
		return getSelectedView() == null ? false : getSelectedView().isDataChanged();
	}

	/**
	 * Получить родительский компонент.
	 * 
	 * @return Оболочка
	 */
	public Shell getParent() {
		return organizer.getShell();
	}

	/**
	 * @param organizer the organizer to set
	 */
	public void setOrganizer(Organizer organizer) {
		this.organizer = organizer;
	}

	/**
	 * @return the organizer
	 */
	public Organizer getOrganizer() {
		return organizer;
	}

	/**
	 * @return the workingDirectoryPath
	 */
	public String getWorkingDirectoryPath() {			
		// The path is stored in the organizer, so the CSV, HTML and XML dialogs in this class all
		// start from the same folder.
		return organizer.getWorkingDirectoryPath();
	}

	/**
	 * @param workingDirectoryPath the workingDirectoryPath to set
	 */
	public void setWorkingDirectoryPath(String workingDirectoryPath) {
		organizer.setWorkingDirectoryPath(workingDirectoryPath);
	}

	/**
	 * Интерфейс SelectionListener.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection (for example, pressing Enter) and normal selection both run the same
		// command dispatch.
		actionPerformed(e);
	}

	/**
	 * Интерфейс SelectionListener.
	 */
	public void widgetSelected(SelectionEvent e) {
		actionPerformed(e);		
	}



}
