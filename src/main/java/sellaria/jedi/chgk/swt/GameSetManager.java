/*
 * Runs the spreadsheet-style results editor of a quiz game. It builds the editor's menu bar and
 * tool bar, receives every selection from them, and turns each one into a file, print or dialog
 * action on the game set shown in the selected tab. Menu items and tool items carry a command
 * string as their data, and both selection callbacks pass the event to actionPerformed, which
 * dispatches on that string. State is shared through the Organizer: its shell parents the dialogs,
 * its tab folder holds one GameSetEditView per open table, and its working directory is read
 * before each file dialog and written after it. setOrganizer must therefore be called before any
 * menu, dialog or file action is used. Loading, importing and joining all end in showFrame, which
 * opens a new tab; saving writes the selected view's set and clears its changed marker.
 */
package sellaria.jedi.chgk.swt;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.io.ChgkFormatManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.swt.gui.AboutDialog;
import sellaria.jedi.chgk.swt.gui.EditListDialog;
import sellaria.jedi.chgk.swt.gui.FileOrderDialog;
import sellaria.jedi.chgk.swt.gui.GameSetDialog;
import sellaria.jedi.chgk.swt.gui.GameSetEditView;
import sellaria.jedi.chgk.swt.gui.InitGroupDialog;
import sellaria.jedi.chgk.swt.gui.ResultDialog;
import sellaria.jedi.chgk.swt.gui.SetGroupDialog;
import sellaria.jedi.chgk.swt.print.TablePrinter;
import sellaria.jedi.chgk.timer.IChgkTimer;
import sellaria.jedi.chgk.util.NumberComparator;
import sellaria.jedi.organizer.swt.ImageFactory;
import sellaria.jedi.organizer.swt.Organizer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

//Класс регулирует изменение набора данных, таблицы, команды
public final class GameSetManager implements SelectionListener {

	/**
	 * Shared logger; each caught I/O or print error is logged at warning level before a message
	 * box is shown.
	 */
	private static final Logger log = JediLogger.getLogger(GameSetManager.class);
	
	/**
	 * Platform path separator, used by both join methods to join the working directory and a
	 * selected file name into a full path.
	 */
	public static final String SEP = System.getProperty("file.separator");
	
	/**
	 * Single shared manager, created lazily by the first getInstance call and kept from then on.
	 */
	private static GameSetManager instance = null;
	
	/**
	 * Both bars are built once on first request and cached here; enableControls and printTable
	 * reach their items by position, so those positions depend on the build order.
	 */
	private Menu menuBar = null;
	private ToolBar toolBar = null;
	/**
	 * Supplies the shell, tab folder and working directory; it stays null until setOrganizer is
	 * called, and every method that uses them depends on that call.
	 */
	private Organizer organizer = null;
	
	/**
	 * Formats a game set's date for tab titles as day.month.year, with a two-digit day and month.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
					
	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private GameSetManager() {}
	
	public static GameSetManager getInstance() {
		if (instance == null) {
			instance = new GameSetManager();
		}
		return instance;
	}
	
	/**
	 * Returns the editor of the selected tab, or null when no tab is selected; the cast relies on
	 * every tab control being a GameSetEditView, as showFrame and createTable set it.
	 */
	public GameSetEditView getSelectedView() {
		CTabItem selectedTab = this.getTabFolder().getSelection(); 
		return (selectedTab == null) ? null : (GameSetEditView)selectedTab.getControl();
	}
	
	/**
	 * Game set of the selected editor; it dereferences the view directly, so it is meant for
	 * moments when a tab is selected.
	 */
	private GameSet getGameSet() {
		GameSetEditView seView = this.getSelectedView();
		return seView.getGameSet();
	}
	
	//получаем меню табличного редактора
	public Menu getMenuBar() {
		//если еще не созданы менюхи, то создаем
		if (this.menuBar == null) {
			//получаеи родительский shell таб-фолдера
			this.menuBar = new Menu(this.getParent(), SWT.BAR);
			//создаем табличное меню
			MenuItem menuItem, newItem, loadItem, saveItem, saveAsItem, 
			showResItem, importItem, exportItem, printItem, printPreviewItem, printFitItem, joinItem, appendItem;		
			
			// Reused in turn for each top-level drop-down below.
			Menu tMenu;
			
			// The order in which items are added to the Таблица menu fixes their indices: 0 new, 1
			// load, 2 save, 3 save as, 4 result, 5 separator, 6 print, 7 preview, 8 fit, 9
			// separator, 10 import, 11 export, 12 separator, 13 join, 14 append. enableControls
			// and printTable use these numbers, so inserting an item means updating them.
			menuItem = new MenuItem(this.menuBar, SWT.CASCADE);
			menuItem.setText("&Таблица");
			tMenu = new Menu(this.menuBar);
			menuItem.setMenu(tMenu);
			
			newItem = new MenuItem(tMenu, SWT.PUSH);
			newItem.setText("&Новая\tCtrl+N");
			// The data string is the command that actionPerformed matches; the accelerator only
			// fires the same selection.
			newItem.setData(Constants.COMMAND_NEW);
			newItem.setAccelerator(SWT.MOD1+'N');
			newItem.addSelectionListener(this.getGameSetActionListener());

			loadItem = new MenuItem(tMenu, SWT.PUSH);
			loadItem.setText("&Загрузить\tCtrl+O");
			loadItem.setData(Constants.COMMAND_LOAD);
			loadItem.setAccelerator(SWT.MOD1|'O');
			loadItem.addSelectionListener(this.getGameSetActionListener());

			saveItem = new MenuItem(tMenu, SWT.PUSH);
			saveItem.setText("&Сохранить\tCtrl+S");
			saveItem.setData(Constants.COMMAND_SAVE);
			saveItem.setAccelerator(SWT.MOD1|'S');
			saveItem.addSelectionListener(this.getGameSetActionListener());
					
			saveAsItem = new MenuItem(tMenu, SWT.PUSH);
			saveAsItem.setText("Со&хранить как...");
			saveAsItem.setData(Constants.COMMAND_SAVE_AS);
			saveAsItem.addSelectionListener(this.getGameSetActionListener());
						
			showResItem = new MenuItem(tMenu, SWT.PUSH);
			showResItem.setText("&Вывести результат\tCtrl+R");
			showResItem.setData(Constants.COMMAND_SHOW_RESULT);
			showResItem.setAccelerator(SWT.MOD1+'R');
			showResItem.addSelectionListener(this.getGameSetActionListener());
			
			new MenuItem(tMenu, SWT.SEPARATOR);
			
			printItem = new MenuItem(tMenu, SWT.PUSH);
			printItem.setText("&Печать таблицы\tCtrl+P");
			printItem.setData(Constants.COMMAND_PRINT);
			printItem.setAccelerator(SWT.MOD1|'P');
			printItem.addSelectionListener(this.getGameSetActionListener());
			
			// The check items carry no command and no listener; printTable reads their state at
			// indices 7 and 8 when printing, and both start checked.
			printPreviewItem = new MenuItem(tMenu, SWT.CHECK);
			printPreviewItem.setText("Предварительный просмотр");
			printPreviewItem.setSelection(true);
			
			printFitItem = new MenuItem(tMenu, SWT.CHECK);
			printFitItem.setText("Печатать по ширине листа");
			printFitItem.setSelection(true);

			new MenuItem(tMenu, SWT.SEPARATOR);
			
			importItem = new MenuItem(tMenu, SWT.PUSH);
			importItem.setText("&Импорт...\tCtrl+I");
			importItem.setData(Constants.COMMAND_IMPORT);
			importItem.setAccelerator(SWT.MOD1|'I');
			importItem.addSelectionListener(this.getGameSetActionListener());
			
			exportItem = new MenuItem(tMenu, SWT.PUSH);
			exportItem.setText("&Экспорт...\tCtrl+E");
			exportItem.setData(Constants.COMMAND_EXPORT);
			exportItem.setAccelerator(SWT.CTRL|'E');
			exportItem.addSelectionListener(this.getGameSetActionListener());
			
			new MenuItem(tMenu, SWT.SEPARATOR);
			
			joinItem = new MenuItem(tMenu, SWT.PUSH);
			joinItem.setText("&Объединить площадки\tCtrl+J");
			joinItem.setData(Constants.COMMAND_JOIN);
			joinItem.setAccelerator(SWT.CTRL|'J');
			joinItem.addSelectionListener(this.getGameSetActionListener());
			
			appendItem = new MenuItem(tMenu, SWT.PUSH);
			appendItem.setText("Объединить &туры\tCtrl+A");
			appendItem.setData(Constants.COMMAND_APPEND);
			appendItem.setAccelerator(SWT.CTRL|'A');
			appendItem.addSelectionListener(this.getGameSetActionListener());
			
			// Команды is top-level item 1, which enableControls switches together with the
			// table-dependent items.
			menuItem = new MenuItem(this.menuBar, SWT.CASCADE);
			menuItem.setText("&Команды");
			tMenu = new Menu(this.menuBar);
			menuItem.setMenu(tMenu);
			//по умолчанию команды недоступны
			menuItem.setEnabled(false);
		
			MenuItem teamItem, initGroupsItem, setGroupItem;
			
			teamItem = new MenuItem(tMenu, SWT.PUSH);
			teamItem.setText("Р&едактитровать список\tCtrl+L");
			teamItem.setData(Constants.COMMAND_TEAM_EDIT);
			teamItem.setAccelerator(SWT.CTRL|'L');
			teamItem.addSelectionListener(this.getGameSetActionListener());
			
			initGroupsItem = new MenuItem(tMenu, SWT.PUSH);
			initGroupsItem.setText("&Установить группы\tCtrl+G");
			initGroupsItem.setData(Constants.GROUPS_INIT);
			initGroupsItem.setAccelerator(SWT.CTRL|'G');
			initGroupsItem.addSelectionListener(this.getGameSetActionListener());
			
			setGroupItem = new MenuItem(tMenu, SWT.PUSH);
			setGroupItem.setText("&Разделить по группам\tCtrl+D");
			setGroupItem.setData(Constants.GROUPS_SET);
			setGroupItem.setAccelerator(SWT.CTRL|'D');
			setGroupItem.addSelectionListener(this.getGameSetActionListener());
			
			menuItem = new MenuItem(this.menuBar, SWT.CASCADE);
			menuItem.setText("Т&аймер");
			tMenu = new Menu(this.menuBar);
			menuItem.setMenu(tMenu);
			
			MenuItem timerSettingsItem = new MenuItem(tMenu, SWT.PUSH);
			timerSettingsItem.setText("Настройки");
			timerSettingsItem.setData(IChgkTimer.SHOW_TIMER_DIALOG);
			
			menuItem = new MenuItem(this.menuBar, SWT.CASCADE);
			menuItem.setText("&Помощь");
			tMenu = new Menu(this.menuBar);
			menuItem.setMenu(tMenu);
			
			// About has no accelerator; actionPerformed opens AboutDialog for it.
			MenuItem aboutItem = new MenuItem(tMenu, SWT.PUSH);
			aboutItem.setText("О программе...");
			aboutItem.setData(Constants.ABOUT);
			aboutItem.addSelectionListener(this.getGameSetActionListener());
		}
		return this.menuBar; //возвращаем сконструированное меню
	}
	
	//создает tool bar для табличного редактора
	public ToolBar getToolBar(Composite parent) {
		// The parent only matters on the first call; later calls return the cached bar whatever
		// parent they are given.
		if (this.toolBar == null) {
			this.toolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.RIGHT); 
			ToolItem newButton;
			Image icon;
			
			// Tool item indices follow creation order: 0 new, 1 load, 2 save, 3 print, 4
			// separator, 5 import, 6 export, 7 separator, 8 result; enableControls relies on them.
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Новая таблица");
			newButton.setImage(ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_NEW));
			newButton.setData(Constants.COMMAND_NEW);
			newButton.addSelectionListener(this);
			
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Загрузить таблицу");
			newButton.setImage(ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_OPEN));
			newButton.setData(Constants.COMMAND_LOAD);
			newButton.addSelectionListener(this);
			
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Сохранить таблицу");
			// Items that enableControls can disable also get the same icon as their disabled
			// image, so they keep this picture while disabled.
			icon = ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_SAVE);
			newButton.setImage(icon);
			newButton.setDisabledImage(icon);
			newButton.setData(Constants.COMMAND_SAVE);
			newButton.addSelectionListener(this);
					
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Печать таблицы");
			icon = ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_PRINT);
			newButton.setImage(icon);
			newButton.setDisabledImage(icon);
			newButton.setData(Constants.COMMAND_PRINT);
			newButton.addSelectionListener(this);
			
			// Separators count as items, which is why export is index 6 and result index 8.
			newButton = new ToolItem(this.toolBar, SWT.SEPARATOR);
			
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Импорт...");
			newButton.setImage(ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_IMPORT));
			newButton.setData(Constants.COMMAND_IMPORT);
			newButton.addSelectionListener(this);
			
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Экспорт...");
			icon = ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_EXPORT);
			newButton.setImage(icon);
			newButton.setDisabledImage(icon);
			newButton.setData(Constants.COMMAND_EXPORT);
			newButton.addSelectionListener(this);
			
			newButton = new ToolItem(this.toolBar, SWT.SEPARATOR);
			
			newButton = new ToolItem(this.toolBar, SWT.PUSH);
			newButton.setToolTipText("Вывод результата");
			icon = ImageFactory.getImage(this.toolBar.getDisplay(), Constants.IMAGE_RESULT);
			newButton.setImage(icon);
			newButton.setDisabledImage(icon);
			newButton.setData(Constants.COMMAND_SHOW_RESULT);
			newButton.addSelectionListener(this);
		}
		return this.toolBar;
	}
	
	//метод устанавливает доступность/недоступность соответствующих пунктов меню
	public void enableControls(boolean enabled) {
		// Switches only the actions that need an open table; new, load, import, join and append
		// stay available. A bar that does not exist yet is skipped.
		if (menuBar != null) {
			//Таблица
			menuBar.getItem(0).getMenu().getItem(2).setEnabled(enabled); //сохранить
			menuBar.getItem(0).getMenu().getItem(3).setEnabled(enabled); //сохранить как
			menuBar.getItem(0).getMenu().getItem(4).setEnabled(enabled); //вывести результат
			menuBar.getItem(0).getMenu().getItem(6).setEnabled(enabled); //печать
			menuBar.getItem(0).getMenu().getItem(11).setEnabled(enabled); //экспорт
			//Команды
			menuBar.getItem(1).setEnabled(enabled);
		}
		if (toolBar != null) {
			// Indices match getToolBar: 2 save, 3 print, 6 export, 8 result.
			toolBar.getItem(2).setEnabled(enabled); //сохранить
			toolBar.getItem(3).setEnabled(enabled); //печать
			toolBar.getItem(6).setEnabled(enabled); //экспорт
			toolBar.getItem(8).setEnabled(enabled); //вывод результата
		}
	}
	
	/**
	 * Menu items and tool items end up with the same listener, this manager.
	 */
	private SelectionListener getGameSetActionListener() {
		return this;
	}
	
	/**
	 * The command string comes from the widget's data. A widget that is neither a menu item nor a
	 * tool item gets "unknown", which matches no branch, so nothing happens. Matching ignores
	 * case.
	 */
	public void actionPerformed(SelectionEvent e) {
		String command;
		if (e.widget instanceof MenuItem) {
			command = (String)((MenuItem)e.widget).getData();
		}
		else if (e.widget instanceof ToolItem) {
			command = (String)((ToolItem)e.widget).getData();
		}
		else {
			command = "unknown";
		}
		if (command.equalsIgnoreCase(Constants.COMMAND_NEW)) {
			this.openGameSetDialog();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_LOAD)) {
			this.loadTable();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_IMPORT)) {
			this.importTable();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_EXPORT)) {
			this.exportTable();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE)) {
			this.saveTable(false);
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_AS)) {
			this.saveTable(true);
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_SHOW_RESULT)) {
			this.openResultDialog();
		}
		else if (command.equalsIgnoreCase(Constants.GROUPS_INIT)) {
			this.openInitGroupDialog();
		}
		else if (command.equalsIgnoreCase(Constants.GROUPS_SET)) {
			this.openSetGroupDialog();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_TEAM_EDIT)) {
			this.openEditListDialog();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_JOIN)) {
			this.joinTables();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_PRINT)) {
			this.printTable();
		}
		else if (command.equalsIgnoreCase(Constants.COMMAND_APPEND)) {
			// Append (Объединить туры) goes through the file-ordering dialog, whereas join
			// (Объединить площадки) loads the chosen files directly.
			this.showJoinTablesDialog();
		}
		else if (command.equalsIgnoreCase(Constants.ABOUT)) {
			(new AboutDialog()).open();
		}
	}
		
	//метод открывает диалог с поименным списка
	private void openEditListDialog() {
		// The dialog receives the result of copyModel rather than the live set.
		if (this.getGameSet() != null) {
			EditListDialog dialog = new EditListDialog(this.getGameSet().copyModel());
			//диалог выполняет только отображение (все изменения надо вносить после соответствующей команды)
			dialog.open();
		}
	}
	
	//метод разделения команд по группам
	private void openSetGroupDialog() {
		// Splitting needs groups set up first through InitGroupDialog; with none, the user gets a
		// warning and no dialog opens.
		if (this.getGameSet() != null) {
			if (this.getGameSet().getGroups().size() == 0) {
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_WARNING | SWT.OK);
				mBox.setMessage("Группы не установлены");
				mBox.open();
				return;	
			}
			// Unlike the list dialog, this dialog and the init-group and result dialogs receive
			// the live game set.
			SetGroupDialog dialog = new SetGroupDialog(this.getGameSet());
			dialog.open();
		}
	}
	
	//метод устанавливает группы
	private void openInitGroupDialog() {
		if (this.getGameSet() != null) {
			InitGroupDialog dialog = new InitGroupDialog(this.getGameSet());
			dialog.open();
		}
	}
		
	//метод отображает диалог с итоговым результатом
	private void openResultDialog() {
		if (this.getGameSet() != null) {
			ResultDialog dialog = new ResultDialog(this.getGameSet());
			dialog.open();
		}
	}
	
	//метод открывает диалог новой таблицы
	private void openGameSetDialog() {
		// The dialog is built without the manager or the shell; how it creates a table is up to
		// it.
		GameSetDialog dialog = new GameSetDialog();
		dialog.open();
	}
	
	/**
	 * Shell of the organizer, used as the parent of every message box and file dialog here.
	 */
	public Shell getParent() {
		return this.organizer.getShell();
	}
	
	public void setOrganizer(Organizer organizer) {
		this.organizer = organizer;
	}
	
	public Organizer getOrganizer() {
		return this.organizer;
	}
	
	/**
	 * Holds one tab per open table; getSelectedView and setDataChanged both work on its current
	 * selection.
	 */
	private CTabFolder getTabFolder() {
		return this.organizer.getTabFolder();
	}
	
	//метод добавляет новое окно с таблицей
	public void createTable(GameSet newGameSet, boolean isNewTable) {
		// A null set changes nothing, not even the changed marker.
		if (newGameSet == null) return;
		//если нужно создать новую таблицу
		if (isNewTable) {
			// A new table opens in its own tab without a file name, so the first save will ask for
			// one.
			this.showFrame(newGameSet, null);
		}
		//если нужно просто поменять плоащдку (модель)
		else {
			// The file name is read before the view is replaced, so the new view keeps saving to
			// the same file.
			String fileName = this.getSelectedView().getFileName(); //получаем имя файла, чтобы его не потерять
			GameSetEditView oldView = this.getSelectedView();
			// The new view is set as the tab's control before the old one is disposed, so the tab
			// never holds a disposed control.
			this.getTabFolder().getSelection().setControl(new GameSetEditView(newGameSet, fileName, this.getTabFolder()));
			oldView.dispose();
			// Rebuilds the title as title -- date, which drops any changed marker; setDataChanged
			// below appends it again only if the new view's own flag is not already true.
			String frameTitle = newGameSet.getTitle()
								.concat(" -- ")
								.concat(this.dateFormat.format(newGameSet.getDate()));
			this.getTabFolder().getSelection().setText(frameTitle);
		}
		// Marks the selected tab, which is the new tab in the first branch and the replaced one in
		// the second.
		this.setDataChanged(true);
	}
	
	//метод отображает новое окно с таблицей результатов
	private void showFrame(GameSet gameSet, String fileName) {
		//создаем новый таб
		CTabItem tabItem = new CTabItem(this.getTabFolder(), SWT.CLOSE);
		// Title format is the set title, then " -- ", then the date from dateFormat.
		String frameTitle = gameSet.getTitle()
			.concat(" -- ")
			.concat(this.dateFormat.format(gameSet.getDate()));
		tabItem.setText(frameTitle);
		// A null file name, as for imported or joined tables, leaves the tab with no tooltip.
		tabItem.setToolTipText(fileName);
		
		//создаем канву
		tabItem.setControl(new GameSetEditView(gameSet, fileName, this.getTabFolder()));
		// Selecting the new tab first makes it the target of later setDataChanged calls, such as
		// those after importTable and joinTables.
		this.getTabFolder().setSelection(tabItem);
		// The shell title changes only for tables tied to a file.
		if (fileName != null) this.getOrganizer().getShell().setText(Constants.TITLE.concat(" - ").concat(fileName));
		// Hands this manager to the organizer so it can enable controls now that a table is open.
		this.getOrganizer().enableControls(this);
	}
	
	private void loadTable() {
		// Native formats only: w3w and xml, both read by DocumentManager.importData.
		FileDialog fileDialog = new FileDialog(this.getParent(), SWT.OPEN);
		String filterExt[] = {Constants.FILTER_W3W, Constants.FILTER_XML};
		String filterNames[] = {Constants.FNAME_W3W, Constants.FNAME_XML};
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		// Starts in the stored working directory; after a file is chosen, the dialog's directory
		// is stored back so the next dialog opens there.
		fileDialog.setFilterPath(this.getWorkingDirectoryPath());
		String fileName = fileDialog.open();
		if (fileName != null) {
			this.setWorkingDirectoryPath(fileDialog.getFilterPath());
			//если диалог не сброшен пользователем
			try {
				FileInputStream stream = new FileInputStream(fileName);
				GameSet gameSet = DocumentManager.importData(stream);
				// A null result from the reader opens no tab and shows no message.
				if (gameSet != null) this.showFrame(gameSet, fileName);
			}
			catch (FileNotFoundException fileException) {
				// Errors are logged and shown to the user, and no tab is opened.
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}
	
	/**
	 * метод сохранения таблицы в формат W3W
	 * @param saveAsNew -- если true, то вызываем диалог, иначе сохраняем в присоединенный файл
	 */
	public void saveTable(boolean saveAsNew) {
		// Works on the selected view, so a tab must be selected.
		String fileName = this.getSelectedView().getFileName();
		// The dialog is shown for Save As, and also for a plain Save of a table that has no file
		// yet, such as a new, imported or joined one.
		if (saveAsNew || fileName == null) {
			FileDialog fileDialog = new FileDialog(this.getParent(), SWT.SAVE);
			String filterExt[] = {Constants.FILTER_W3W};
			String filterNames[] = {Constants.FNAME_W3W};
			fileDialog.setFilterExtensions(filterExt);
			fileDialog.setFilterNames(filterNames);
			fileDialog.setFilterPath(this.getWorkingDirectoryPath());
			fileName = fileDialog.open();
			if (fileName != null) this.setWorkingDirectoryPath(fileDialog.getFilterPath());
		}
		if (fileName != null) {
			try {
				// Adds the extension when it is missing: "game" becomes "game.w3w", "game.W3W"
				// stays as it is, and "game.txt" becomes "game.txt.w3w".
				if (!fileName.endsWith(".w3w") && !fileName.endsWith(".W3W")) fileName = fileName.concat(".w3w");
				// Try-with-resources closes the stream after writing, and false truncates any
				// existing file.
				try (FileOutputStream stream = new FileOutputStream(fileName, false)) {
					DocumentManager.exportData(this.getGameSet(), stream);
				}
				// These three steps run only after a successful write, so a failed save keeps the
				// old file name, title and changed marker.
				this.getSelectedView().setFileName(fileName);
				this.getOrganizer().getShell().setText(Constants.TITLE.concat(" - ").concat(fileName));
				this.setDataChanged(false);
			}
			catch (FileNotFoundException fileException) {
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}

	//метод загружает таблицу
	private void importTable() {
		FileDialog fileDialog = new FileDialog(this.getParent(), SWT.OPEN);
		// Foreign formats: cgk through ChgkFormatManager and csv through
		// DocumentManager.importCSV.
		String filterExt[] = {Constants.FILTER_CGK, Constants.FILTER_CSV};
		String filterNames[] = {Constants.FNAME_CGK, Constants.FNAME_CSV};
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(this.getWorkingDirectoryPath());

		String fileName = fileDialog.open();
		if (fileName != null) {
			this.setWorkingDirectoryPath(fileDialog.getFilterPath());
			//если диалог не сброшен пользователем
			try {
				FileInputStream stream = new FileInputStream(fileName);
				// The filter chosen in the dialog, looked up by index in the same array that was
				// given to it.
				String fileFilter = filterExt[fileDialog.getFilterIndex()];
				GameSet gameSet = null;
				// CSV is chosen when the name ends with ".csv" or the CSV filter is selected;
				// otherwise the filter is the CGK one, so one reader always runs and gameSet is
				// null only if that reader returns null.
				if (fileName.endsWith(".csv") || fileFilter.equals(Constants.FILTER_CSV)) {
					gameSet = DocumentManager.importCSV(stream);
				}
				else if (fileName.endsWith(".cgk") || fileFilter.equals(Constants.FILTER_CGK)) {
					gameSet = ChgkFormatManager.importData(stream);
				}
				if (gameSet != null) {
					// Imported tables have no file name and are marked changed, so Save asks for a
					// w3w path.
					this.showFrame(gameSet, null);
					this.setDataChanged(true);
				}
				else {
					MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
					mBox.setMessage("Ошибка открытия файла...");
					mBox.open();
				}
			}
			catch (FileNotFoundException fileException) {
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}
	}
	
	//метод сохраняет таблицу в выбраном формате
	private void exportTable() {
		FileDialog fileDialog = new FileDialog(this.getParent(), SWT.SAVE);
		// The output format is chosen by the selected filter, not by the typed extension; the HTML
		// filter string is written inline here and compared the same way below.
		String filterExt[] = {Constants.FILTER_CGK, Constants.FILTER_CSV, Constants.FILTER_TXT, "*.html;*.htm"};
		String filterNames[] = {Constants.FNAME_CGK, Constants.FNAME_CSV, Constants.FNAME_TXT, Constants.FNAME_HTML};
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(this.getWorkingDirectoryPath());

		String fileName = fileDialog.open();
		if (fileName != null) {
			this.setWorkingDirectoryPath(fileDialog.getFilterPath());
			String fileFilter = filterExt[fileDialog.getFilterIndex()];
			try {
				FileOutputStream stream;
				if (fileFilter.equals(Constants.FILTER_CGK)) {
					// For each format a missing extension is appended; for example, "res" with the
					// text filter becomes "res.txt".
					if (!fileName.endsWith(".cgk") && !fileName.endsWith(".CGK")) fileName = fileName.concat(".cgk");
					stream = new FileOutputStream(fileName);
					ChgkFormatManager.exportData(this.getGameSet(), stream);
				}
				else if (fileFilter.equals(Constants.FILTER_CSV)) {
					if (!fileName.endsWith(".csv") && !fileName.endsWith(".CSV")) fileName = fileName.concat(".csv");
					stream = new FileOutputStream(fileName);
					DocumentManager.exportCSV(this.getGameSet(), stream);
				}
				else if (fileFilter.equals(Constants.FILTER_TXT)) {
					if (!fileName.endsWith(".txt") && !fileName.endsWith(".TXT")) fileName = fileName.concat(".txt");
					stream = new FileOutputStream(fileName);				
					DocumentManager.exportTableTxt(this.getGameSet(), stream);
				}
				else if (fileFilter.equals("*.html;*.htm")) {
					// Only ".html" and ".HTML" count as present, so "res.htm" becomes
					// "res.htm.html".
					if (!fileName.endsWith(".html") && !fileName.endsWith(".HTML")) fileName = fileName.concat(".html");
					stream = new FileOutputStream(fileName);
					DocumentManager.exportTableHTML(this.getGameSet(), stream);
				}
			}
			catch (FileNotFoundException fileException) {
				log.warning(fileException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Файл не найден...");
				mBox.open();
			} catch (IOException ioException) {
				log.warning(ioException.getMessage());
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка открытия файла...");
				mBox.open();
			}
		}		
	}
	
	//метод печати таблицы
	private void printTable() {
		// Prints the selected view's table under its game set's title.
		GameSetEditView view = this.getSelectedView();
		try {
			TablePrinter tp = new TablePrinter();
			// Reads the two check items of the Таблица menu by position: 7 is preview, 8 is fit to
			// page width.
			boolean showPreview = menuBar.getItem(0).getMenu().getItem(7).getSelection();
			boolean fitWidth = menuBar.getItem(0).getMenu().getItem(8).getSelection();
			tp.printTable(view.getTable(), showPreview, fitWidth, view.getGameSet().getTitle(), this.getParent());
		}
		catch (IllegalArgumentException e) {
			// Only IllegalArgumentException from the printer is reported here.
			log.warning(e.getMessage());
			MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
			mBox.setMessage("Ошибка печати...");
			mBox.open();
		}
	}
	
	//метод объединения таблиц
	private void joinTables() {
		// Joins several sites that played the same questions into one table: each file adds its
		// teams, and ratings are then recomputed over all of them.
		FileDialog fileDialog = new FileDialog(this.getParent(), SWT.OPEN | SWT.MULTI);
		// One filter covers all three readable formats; the reader is then picked from each name's
		// extension.
		String filterExt[] = {"*.w3w;*.cgk;*.xml"};
		String filterNames[] = {Constants.FNAME_ALL};
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(this.getWorkingDirectoryPath());

		String fileName;
		GameSet joinedGameSet = null;
		
		try {
			fileName = fileDialog.open();
			if (fileName != null) {
				this.setWorkingDirectoryPath(fileDialog.getFilterPath());
				// open() отдает последний выбранный файл, первым берем первый в списке
				fileName = String.valueOf(this.getWorkingDirectoryPath()).concat(SEP).concat(fileDialog.getFileNames()[0]);
				FileInputStream stream = new FileInputStream(fileName);			
				// Any other extension leaves the set null, which is reported as a join error.
				if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
					joinedGameSet = DocumentManager.importData(stream);
				}
				else if (fileName.endsWith(".cgk")) {
					joinedGameSet = ChgkFormatManager.importData(stream);
				}
				if (joinedGameSet == null) {
					MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
					mBox.setMessage("Ошибка объединения таблиц");
					mBox.open();
					return;
				}			
				//таблицы должны совпадать по числу вопросов
				String[] files = fileDialog.getFileNames();
				// With a single file, the set is shown as read, without recomputation.
				if (files.length > 1) {
					for (int i = 1; i < files.length; i++) {
						fileName = String.valueOf(this.getWorkingDirectoryPath()).concat(SEP).concat(files[i]);
						stream = new FileInputStream(fileName);
						GameSet tempGameSet = null;
						if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
							tempGameSet = DocumentManager.importData(stream);
						}
						else if (fileName.endsWith(".cgk")) {
							tempGameSet = ChgkFormatManager.importData(stream);
						}
						// Each further file must have the same number of questions as the first;
						// the first file that fails to read or differs aborts the whole join, and
						// no tab is opened.
						if ((tempGameSet == null) || tempGameSet.getQuestionsNumber() != joinedGameSet.getQuestionsNumber()) {
							MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
							mBox.setMessage("Таблицы не могут быть объединены.");
							mBox.open();
							return;
						}
						// Each team's questions are replaced by the first set's Question objects
						// with the same number, so the contains check in the rating loop compares
						// instances from one set.
						for (Team team:tempGameSet.getTeams()) {
							List<Question> qList = new ArrayList<Question>();
							for (Question question:team.getQuestions()) {
								qList.add(joinedGameSet.getQuestion(question.getNumber()));
							}
							team.setQuestions(qList);
							// Team numbers are shifted past the teams already joined: with 10
							// teams joined, team 3 of this file becomes 13. The offset grows as
							// each file is added.
							team.setNumber(team.getNumber() + joinedGameSet.getTeams().size());
						}
						//добавили
						joinedGameSet.getTeams().addAll(tempGameSet.getTeams());
					}
					//теперь все решаем заново
					for (Team team:joinedGameSet.getTeams()) team.setGroup(0);
					joinedGameSet.getGroups().clear();
					// Each question's rating starts at team count plus one, and decRating is
					// called once per team whose list contains the question; with 20 teams and 5
					// holding it, 21 is set and decRating runs five times.
					for (Question question:joinedGameSet.getQuestions()) {
						int rating = joinedGameSet.getTeams().size() + 1;
						question.setRating(rating);
						for (Team team:joinedGameSet.getTeams()) {
							if (team.getQuestions().contains(question)) question.decRating();						
						}
					}
				}
				// The result opens as a new unsaved tab marked changed.
				this.showFrame(joinedGameSet, null);
				this.setDataChanged(true);
			}
		}
		catch (FileNotFoundException fileException) {
			log.warning(fileException.getMessage());
			MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
			mBox.setMessage("Файл не найден...");
			mBox.open();
		} catch (IOException ioException) {
			log.warning(ioException.getMessage());
			MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
			mBox.setMessage("Ошибка открытия файла...");
			mBox.open();
		}
	}
	
	//метод отображает диалог присоединения таблиц
	private void showJoinTablesDialog() {
		// Lets the user pick several tour files and order them before the tours are joined.
		FileDialog fileDialog = new FileDialog(this.getParent(), SWT.OPEN | SWT.MULTI);
		String filterExt[] = {"*.w3w;*.cgk;*.xml"};
		String filterNames[] = {Constants.FNAME_ALL};
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterPath(this.getWorkingDirectoryPath());

		String fileName = fileDialog.open();
		if (fileName != null) {
			this.setWorkingDirectoryPath(fileDialog.getFilterPath());			
			String[] files = fileDialog.getFileNames();
			// FileOrderDialog returns the names in the chosen order; a null or empty result makes
			// joinTables return at once.
			if (files.length != 0) {
				FileOrderDialog dialog = new FileOrderDialog(files);
				this.joinTables((String[])dialog.open());
			}
		}		
	}
	
	/**
	 * метод объединения произвольного количества таблиц в заданном порядке.
	 * методу передается массив с именами (в рабочей директории) в порядке их объединения
	 * @param files -- список
	 */
	public void joinTables(String[] files) {
		// Names are resolved against the working directory. The first file is the base; each
		// further file appends its questions after the base's and merges its teams by toString
		// key.
		try {
			GameSet joinedGameSet = null;
			
			if (files == null || files.length == 0) return; //если диалог отмены 
						
			String fileName = this.getWorkingDirectoryPath().concat(SEP).concat(files[0]);
			FileInputStream stream = new FileInputStream(fileName);			
			if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
				joinedGameSet = DocumentManager.importData(stream);
			}
			else if (fileName.endsWith(".cgk")) {
				joinedGameSet = ChgkFormatManager.importData(stream);
			}
			if (joinedGameSet == null) {
				MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
				mBox.setMessage("Ошибка объединения таблиц");
				mBox.open();
				return;
			}			
		
			//мапа, содержащая результаты
			Map<String, Team> appendTeams = new HashMap<String, Team>();
			
			for (Team team:joinedGameSet.getTeams()) {
				appendTeams.put(team.toString(), team);
			}
			
			if (files.length > 1) {
				for (int i = 1; i < files.length; i++) {
					fileName = this.getWorkingDirectoryPath().concat(SEP).concat(files[i]);
					// Unlike the first file, a later file that cannot be read as a set is skipped
					// without a message.
					stream = new FileInputStream(fileName);
					GameSet tempGameSet = null;
					if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
						tempGameSet = DocumentManager.importData(stream);
					}
					else if (fileName.endsWith(".cgk")) {
						tempGameSet = ChgkFormatManager.importData(stream);
					}
					//если удалось считать данные из потока
					if (tempGameSet != null) {
						// The offset is the question count joined so far: with 36 questions
						// already, question 1 of this file becomes 37.
						int qNumber = joinedGameSet.getQuestionsNumber();
						//перенумеровываем вопросы
						for (Question question:tempGameSet.getQuestions()) {
							question.setNumber(question.getNumber() + qNumber);
						}
						//присоединяем вопросы
						joinedGameSet.getQuestions().addAll(tempGameSet.getQuestions());
						//объединяем результаты
						for (Team team:tempGameSet.getTeams()) {
							// A team already seen gets this file's questions appended; a new team
							// enters the map with only this file's questions.
							Team appendedTeam = appendTeams.get(team.toString());
							if (appendedTeam == null) {
								appendTeams.put(team.toString(), team);
							}
							else {
								appendedTeam.getQuestions().addAll(team.getQuestions());
							}
						}
						//число вопросов теперь равно сумме
						joinedGameSet.setQuestionsNumber(qNumber + tempGameSet.getQuestionsNumber());
					}
				}
				//команды берем из мапы
				joinedGameSet.getTeams().clear();
				Collection<Team> mapValues = appendTeams.values();
				//упорядочиваем результирующий список согласно номеру команды
				Team[] teamArray = new Team[mapValues.size()];
				teamArray = mapValues.toArray(teamArray);
				Arrays.sort(teamArray, new NumberComparator());
				joinedGameSet.getTeams().addAll(Arrays.asList(teamArray));
				//теперь все решаем заново
				for (Team team:joinedGameSet.getTeams()) team.setGroup(0);
				joinedGameSet.getGroups().clear();
				// Same recomputation as in the other join: the rating starts at team count plus
				// one, and decRating is called once per team holding the question.
				for (Question question:joinedGameSet.getQuestions()) {
					int rating = joinedGameSet.getTeams().size() + 1;
					question.setRating(rating);
					for (Team team:joinedGameSet.getTeams()) {
						if (team.getQuestions().contains(question)) question.decRating();						
					}
				}
			}
			this.showFrame(joinedGameSet, null);
			this.setDataChanged(true);
		}
		catch (FileNotFoundException e) {
			// Errors abort the join without opening a tab.
			MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
			mBox.setMessage("Файл не найден...");
			mBox.open();
			log.warning(e.getMessage());
		} catch (IOException e) {
			MessageBox mBox = new MessageBox(this.getParent(), SWT.ICON_ERROR | SWT.OK);
			mBox.setMessage("Ошибка открытия файла...");
			mBox.open();
			log.warning(e.getMessage());			
		}
	}
	
	//получаем рабочую директорию (u files etc..)
	public String getWorkingDirectoryPath() {
		// The working directory lives in the organizer and is shared by every file dialog here.
		return this.organizer.getWorkingDirectoryPath();
	}
	
	public void setWorkingDirectoryPath(String workingDirectoryPath) {
		this.organizer.setWorkingDirectoryPath(workingDirectoryPath);
	}
		
	//делегирующий метод
	public boolean isDataChanged() {
		// Returns false when no tab is selected.
		return (this.getSelectedView() == null) ? false : this.getSelectedView().isDataChanged();
	}
	
	public void setDataChanged(boolean isDataChanged) {
		// Acts only when the flag actually differs, so repeated calls do not stack markers; a tab
		// must be selected.
		if(this.getSelectedView().isDataChanged() != isDataChanged) {
			this.getSelectedView().setDataChanged(isDataChanged);
			String title = this.getTabFolder().getSelection().getText();
			// true appends Constants.ASTERIX to the tab title; false strips exactly one trailing
			// character, so that marker must be one character long.
			if (isDataChanged) {
				this.getTabFolder().getSelection().setText(title.concat(Constants.ASTERIX));
			}
			else {
				this.getTabFolder().getSelection().setText(title.substring(0, title.length() - 1));
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection and normal selection are handled alike.
		this.actionPerformed(e);
	}

	public void widgetSelected(SelectionEvent e) {
		this.actionPerformed(e);
	}
}
