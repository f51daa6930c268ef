/*
 * Drives one Swing desktop that edits one results table at a time: teams are rows, questions are
 * columns, and each cell says whether the team took the question. Every menu item and toolbar
 * button carries an action command that goes to actionPerformed, which opens a dialog or runs a
 * load, save, import, export, print or merge routine. Each routine that replaces the current
 * GameSet calls initModel to rebuild the Boolean grid, then showFrame to open a fresh internal
 * frame, and afterwards fixes the frame title and the changed flag. tableChanged feeds grid edits
 * back into the teams' question lists and the question ratings.
 */
package sellaria.jedi.chgk;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.gui.AboutDialog;
import sellaria.jedi.chgk.gui.EditListDialog;
import sellaria.jedi.chgk.gui.FileOrderDialog;
import sellaria.jedi.chgk.gui.GameSetDialog;
import sellaria.jedi.chgk.gui.GameSetEditView;
import sellaria.jedi.chgk.gui.InitGroupDialog;
import sellaria.jedi.chgk.gui.ResultDialog;
import sellaria.jedi.chgk.gui.SetGroupDialog;
import sellaria.jedi.chgk.gui.TournamentSetDialog;
import sellaria.jedi.chgk.io.ChgkFormatManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.io.FlexibleFileFilter;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.timer.IChgkTimer;
import sellaria.jedi.chgk.timer.TimerButton;
import sellaria.jedi.chgk.timer.ToolbarTimer;
import sellaria.jedi.chgk.util.NumberComparator;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.beans.PropertyVetoException;
import java.io.File;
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

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Singleton from getInstance. It is the action listener for every menu and toolbar entry and also
 * the listener of the table model it builds. Its shared state is the current set, that set's
 * model, its frame, the last file and the changed flag.
 */
public final class GameSetManager implements ActionListener, TableModelListener {
	private static final Logger log = JediLogger.getLogger(GameSetManager.class); 
	
	/**
	 * Created lazily by getDesktop; every frame that showFrame opens is added here.
	 */
	private JDesktopPane desktop = null;

	/**
	 * The one frame that shows the current set. showFrame disposes it before opening another, and
	 * setDataChanged and saveTable rewrite its title, so those two need it to be non-null.
	 */
	protected JInternalFrame currentFrame = null;
	/**
	 * Attached to every frame that showFrame opens; those frames use DO_NOTHING_ON_CLOSE, so
	 * closing is left to internal frame listeners such as this one.
	 */
	protected FrameListener organizerFrameListener = null;
	private static GameSetManager instance = null;

	private GameSet gameSet = null;
	/**
	 * Built by initModel for the current set, with this manager registered as its listener.
	 */
	private GameSetTableModel gameSetTableModel = null;
	
	/**
	 * Start folder for every file chooser, updated to the chooser's folder after each approved
	 * choice; while it is null, JFileChooser opens the user's default directory.
	 */
	private String workingDirectoryPath = null;
	
	private JMenuBar menuBar = null;
	private JToolBar toolBar = null;
	
	private JFrame parent = null;
	
	/**
	 * File that a plain Save writes to without asking. Loading and a successful save set it. New
	 * tables, imports and merges clear it to null, so the next Save opens a chooser.
	 */
	private File lastOpenedFile = null;
	
	/**
	 * Mirrors the change marker at the end of the frame title; showFrame resets it to false
	 * directly, because the title it creates has no marker.
	 */
	private boolean isDataChanged = false;
	
	private GameSetManager() {
		super();
		// One listener instance is made here and reused for every frame.
		organizerFrameListener = new FrameListener();
	}
	
	static public GameSetManager getInstance(){
		if (instance == null){
			instance = new GameSetManager();
		}
		return instance;
	}
	
	public GameSet getGameSet() {
		return gameSet;
	}

	/**
	 * creates and inits the desktop
	 * @return the desktop pane
	 */
	public Container getDesktop() {
		if (desktop == null) {
			desktop = new JDesktopPane();
			desktop.setLayout(new BorderLayout());
			//supports smooth internal frame drags
			desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		}
		return desktop;
	}

	
	/**
	 * Builds the menu bar once and caches it, with four menus in this order: table, teams, timer,
	 * help. getToolBar relies on the timer menu being at index 2 and its settings item at index 0,
	 * so reordering menus or items here breaks the timer wiring.
	 */
	public JMenuBar getMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			
			JMenu menu = new JMenu("Таблица");
			menu.setMnemonic(KeyEvent.VK_T);
			
			JMenuItem menuItem = new JMenuItem("Новая");
			menuItem.setMnemonic(KeyEvent.VK_N);
			menuItem.setActionCommand(Constants.COMMAND_NEW);
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
			menuItem.addActionListener(getGameSetActionListener());
			
			JMenuItem menuItemLoad = new JMenuItem("Загрузить");
			menuItemLoad.setMnemonic(KeyEvent.VK_L);
			menuItemLoad.setActionCommand(Constants.COMMAND_LOAD);
			menuItemLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
			menuItemLoad.addActionListener(getGameSetActionListener());
			
			JMenuItem menuItemSave = new JMenuItem("Сохранить"); 
			menuItemSave.setMnemonic(KeyEvent.VK_S);
			menuItemSave.setActionCommand(Constants.COMMAND_SAVE);
			menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
			menuItemSave.addActionListener(getGameSetActionListener());

			JMenuItem menuItemSaveAs = new JMenuItem("Сохранить как..."); 
			menuItemSaveAs.setActionCommand(Constants.COMMAND_SAVE_AS);
			menuItemSaveAs.addActionListener(getGameSetActionListener());

			JMenuItem menuItemResult = new JMenuItem("Вывести результат");
			menuItemResult.setMnemonic(KeyEvent.VK_R);
			menuItemResult.setActionCommand(Constants.COMMAND_SHOW_RESULT);
			menuItemResult.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
			menuItemResult.addActionListener(getGameSetActionListener());

			JMenuItem menuItemPrint = new JMenuItem("Печать таблицы");
			menuItemPrint.setMnemonic(KeyEvent.VK_P);
			menuItemPrint.setActionCommand(Constants.COMMAND_PRINT);
			menuItemPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
			menuItemPrint.addActionListener(getGameSetActionListener());

			JMenuItem menuItemImport = new JMenuItem("Импорт...");
			menuItemImport.setMnemonic(KeyEvent.VK_I);
			menuItemImport.setActionCommand(Constants.COMMAND_IMPORT);
			menuItemImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
			menuItemImport.addActionListener(getGameSetActionListener());

			JMenuItem menuItemExport = new JMenuItem("Экспорт...");
			menuItemExport.setMnemonic(KeyEvent.VK_O);
			menuItemExport.setActionCommand(Constants.COMMAND_EXPORT);
			menuItemExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
			menuItemExport.addActionListener(getGameSetActionListener());

			// Sends COMMAND_JOIN, which joinTables() handles by stacking the teams of files that
			// have equal question counts.
			JMenuItem menuItemJoinHorizontal = new JMenuItem("Объединить площадки");
			menuItemJoinHorizontal.setMnemonic(KeyEvent.VK_J);
			menuItemJoinHorizontal.setToolTipText("Объединение результатов разных площадок (вертикальное)");
			menuItemJoinHorizontal.setActionCommand(Constants.COMMAND_JOIN);
			menuItemJoinHorizontal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));
			menuItemJoinHorizontal.addActionListener(getGameSetActionListener());

			// Sends COMMAND_APPEND, which leads to showJoinTablesDialog and its file-order dialog.
			JMenuItem menuItemAppend = new JMenuItem("Объединить туры");
			menuItemAppend.setMnemonic(KeyEvent.VK_A);
			menuItemAppend.setToolTipText("Объединение результатов разных туров (горизонтальное)");
			menuItemAppend.setActionCommand(Constants.COMMAND_APPEND);
			menuItemAppend.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
			menuItemAppend.addActionListener(getGameSetActionListener());

			// Sends COMMAND_CHAMP; actionPerformed opens TournamentSetDialog directly, whether or
			// not a table is loaded.
			JMenuItem menuItemChampionship = new JMenuItem("Подсчет чемпионата");
			menuItemChampionship.setMnemonic(KeyEvent.VK_H);
			menuItemChampionship.setToolTipText("Подсчет результатов чемпионата по системе микроматчей");
			menuItemChampionship.setActionCommand(Constants.COMMAND_CHAMP);
			menuItemChampionship.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
			menuItemChampionship.addActionListener(getGameSetActionListener());
	
			menu.add(menuItem);
			menu.add(menuItemLoad);
			menu.add(menuItemSave);
			menu.add(menuItemSaveAs);
			menu.add(menuItemResult);
			menu.add(menuItemPrint);
			menu.addSeparator();
			menu.add(menuItemImport);
			menu.add(menuItemExport);
			menu.addSeparator();
			menu.add(menuItemJoinHorizontal);
			menu.add(menuItemAppend);
			menu.addSeparator();
			menu.add(menuItemChampionship);

			menuBar.add(menu);
			
			menu = new JMenu("Команды");
			menu.setMnemonic(KeyEvent.VK_K);

			menuItem = new JMenuItem("Редактитровать список");
			menuItem.setMnemonic(KeyEvent.VK_E);
			menuItem.setActionCommand(Constants.COMMAND_TEAM_EDIT);
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
			menuItem.addActionListener(getGameSetActionListener());

			menu.add(menuItem);

			menuItem = new JMenuItem("Установить группы");
			menuItem.setMnemonic(KeyEvent.VK_G);
			menuItem.setActionCommand(Constants.GROUPS_INIT);
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
			menuItem.addActionListener(getGameSetActionListener());

			menu.add(menuItem);

			menuItem = new JMenuItem("Разделить по группам");
			menuItem.setMnemonic(KeyEvent.VK_D);
			menuItem.setActionCommand(Constants.GROUPS_SET);
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
			menuItem.addActionListener(getGameSetActionListener());
			
			menu.add(menuItem);

			menuBar.add(menu);
			
			menu = new JMenu("Таймер");
			
			// the timer itself listens to this item (see getToolBar)
			menuItem = new JMenuItem("Настройки");
			// Only the action command is set here. getToolBar adds the timer it creates as this
			// item's listener, so the item does nothing until getToolBar has run.
			menuItem.setActionCommand(IChgkTimer.SHOW_TIMER_DIALOG);
			
			menu.add(menuItem);
			
			menuBar.add(menu);
			
			menu = new JMenu("Помощь");
			
			menuItem = new JMenuItem("О программе...");
			menuItem.setActionCommand(Constants.ABOUT);
			menuItem.addActionListener(getGameSetActionListener());
			
			menu.add(menuItem);
			
			menuBar.add(menu);
		}
		return menuBar;
	}

	/**
	 * Builds the toolbar once. The buttons reuse the menu items' action commands, so each one
	 * behaves like its menu counterpart through actionPerformed. getMenuBar must have run first,
	 * because the timer is hooked to menuBar.getMenu(2).getItem(0) and menuBar is otherwise null.
	 */
	public JToolBar getToolBar() {
		if (toolBar == null) {
			
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			
			JButton button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_NEW));
			button.setToolTipText("Новая таблица");
			button.setActionCommand(Constants.COMMAND_NEW);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);

			button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_OPEN));
			button.setToolTipText("Загрузить таблицу");
			button.setActionCommand(Constants.COMMAND_LOAD);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);

			button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_SAVE));
			button.setToolTipText("Сохранить таблицу");
			button.setActionCommand(Constants.COMMAND_SAVE);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);

			button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_PRINT));
			button.setToolTipText("Печать таблицы");
			button.setActionCommand(Constants.COMMAND_PRINT);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);
			toolBar.addSeparator();
			
			button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_IMPORT));
			button.setToolTipText("Импорт...");
			button.setActionCommand(Constants.COMMAND_IMPORT);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);

			button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_EXPORT));
			button.setToolTipText("Экспорт...");
			button.setActionCommand(Constants.COMMAND_EXPORT);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);
			toolBar.addSeparator();

			button = new JButton();
			button.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
			button.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
			button.setIcon(ImageFactory.getImage(Constants.IMAGE_RESULT));
			button.setToolTipText("Вывод результата");
			button.setActionCommand(Constants.COMMAND_SHOW_RESULT);
			button.addActionListener(getGameSetActionListener());
			toolBar.add(button);
			
			toolBar.addSeparator();
			
			// The system property timerStyle picks the widget. The value "button", in any letter
			// case, gives a TimerButton; any other value, or no property at all, gives a
			// ToolbarTimer.
			String timerStyle = System.getProperty("timerStyle");

			if (timerStyle != null && timerStyle.equalsIgnoreCase("button")) {
				TimerButton timer = new TimerButton();
				menuBar.getMenu(2).getItem(0).addActionListener(timer);
				
				toolBar.add(timer);
				
			} else {
				ToolbarTimer timer = new ToolbarTimer(); 
				menuBar.getMenu(2).getItem(0).addActionListener(timer);
				
				toolBar.add(timer);
			}
		}
		return (toolBar);
	}


	/**
	 * Returns this manager, so every menu item and button is handled by actionPerformed.
	 */
	private ActionListener getGameSetActionListener() {
		return this;
	}

	/**
	 * Matches commands case-insensitively, in the order shown; an unknown command does nothing.
	 * Save and Save As share saveTable and differ only in whether a file chooser is forced.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equalsIgnoreCase(Constants.COMMAND_NEW)) {
			openGameSetDialog();
		} else if (command.equalsIgnoreCase(Constants.COMMAND_LOAD)) {
			loadTable();
		} else if (command.equalsIgnoreCase(Constants.COMMAND_IMPORT)) {
			importTable();
        } else if (command.equalsIgnoreCase(Constants.COMMAND_EXPORT)) {
        	exportTable();
        } else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE)) {
        	saveTable(false);
        } else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_AS)) {
        	saveTable(true);
        } else if (command.equalsIgnoreCase(Constants.COMMAND_SHOW_RESULT)) {
        	openResultDialog();
        } else if (command.equalsIgnoreCase(Constants.GROUPS_INIT)) { 
        	openInitGroupDialog();
        } else if (command.equalsIgnoreCase(Constants.GROUPS_SET)) {
        	openSetGroupDialog();
        } else if (command.equalsIgnoreCase(Constants.COMMAND_TEAM_EDIT)) {
        	openEditListDialog();
        } else if (command.equalsIgnoreCase(Constants.COMMAND_JOIN)) {
        	joinTables();
        } else if (command.equalsIgnoreCase(Constants.COMMAND_CHAMP)) {
        	TournamentSetDialog dialog = new TournamentSetDialog();
        	dialog.setVisible(true);
        } else if (command.equalsIgnoreCase(Constants.COMMAND_PRINT)) {
        	printTable();
        } else if (command.equalsIgnoreCase(Constants.COMMAND_APPEND)) {
        	showJoinTablesDialog();
        } else if (command.equalsIgnoreCase(Constants.ABOUT)) {
        	new AboutDialog().setVisible(true);
        }
	}
	

	/**
	 * Does nothing when no set is loaded. The dialog receives the result of copyModel rather than
	 * the set itself, unlike the other table dialogs here.
	 */
	private void openEditListDialog() {
		if (gameSet != null) {
			EditListDialog dialog = new EditListDialog(this.getGameSet().copyModel());
	        dialog.setVisible(true);
		}
	}

	private void openSetGroupDialog() {
		if (gameSet != null) {
			// Splitting teams by group needs groups set up first through the group-initialising
			// item; with an empty group list it shows a message and stops.
			if (gameSet.getGroups().size() == 0) {
	        	JOptionPane.showMessageDialog(this.getDesktop(), "Группы не установлены");
	        	return;
	        }
			
			SetGroupDialog dialog = new SetGroupDialog(gameSet);
	        dialog.setVisible(true);
		}
	}

	private void openInitGroupDialog() {
		if (gameSet != null) {
			InitGroupDialog dialog = new InitGroupDialog(gameSet);
	        dialog.setVisible(true);
		}
	}

	/**
	 * Like the other table dialogs, silently does nothing when no set is loaded.
	 */
	private void openResultDialog() {
		if (gameSet != null) {
			ResultDialog dialog = new ResultDialog(gameSet);
	        dialog.setVisible(true);
		}
	}

	/**
	 * Unlike the other dialogs, this one also opens when no set is loaded, and then passes it a
	 * null set.
	 */
	private void openGameSetDialog() {
		GameSetDialog dialog = new GameSetDialog(gameSet);
        dialog.setVisible(true);
	}

	public JFrame getParent() {
		return (this.parent);
	}
	
	public void setParent(JFrame parent) {
		this.parent = parent;
	}
	
	/**
	 * Installs a set that comes from outside this class; a null set is ignored. Any old set is
	 * first emptied by resetGameSet. For a new table the remembered file is dropped, so the title
	 * gets no path and Save will ask for one; otherwise the previous file path is appended to the
	 * title again. showFrame leaves the flag false, so the final setDataChanged(true) always adds
	 * the change marker.
	 */
	public void createTable(GameSet gameSet, boolean isNewTable) {
		if (gameSet == null) {
			return;
		}
		// resetGameSet empties the object being replaced, so it has to run before the field is
		// pointed at the new set.
		if (this.gameSet != null)resetGameSet();
		this.gameSet = gameSet;
		initModel();
		if (isNewTable) this.lastOpenedFile = null;
		showFrame();
		if (lastOpenedFile != null) {
			currentFrame.setTitle(currentFrame.getTitle().concat(" -- [").concat(lastOpenedFile.toString()).concat("]"));
		}
		setDataChanged(true);
	}


	/**
	 * Replaces the displayed frame: it disposes the old one, then opens a new internal frame
	 * titled "<title> -- dd.MM.yyyy" from the set's date, with a new GameSetEditView as content,
	 * and makes it current. The changed flag is reset directly rather than through setDataChanged,
	 * because the new title has no marker to strip. A vetoed selection is only logged; the frame
	 * stays open.
	 */
	private void showFrame() {
		if (currentFrame != null) {
			currentFrame.dispose();
		}
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		String frameTitle = getGameSet().getTitle().concat(" -- ").concat(dateFormat.format(getGameSet().getDate()));

		JInternalFrame frame = new JInternalFrame(frameTitle, true, true);
        // The close button does nothing by itself; any closing is up to internal frame listeners
        // such as organizerFrameListener.
        frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        frame.setName("GameSetView");
        frame.setContentPane(new GameSetEditView());
        frame.pack();
        frame.setVisible(true);
        frame.addInternalFrameListener(this.organizerFrameListener);
        
        getDesktop().add(frame);
        currentFrame = frame;
        isDataChanged = false;
        
	    try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			log.severe(e.getMessage());
		}
	}

	
	/**
	 * Opens a saved table through DocumentManager.importData, offering only the XML and W3W
	 * filters. On success the model and frame are rebuilt, " -- [path]" is appended to the title,
	 * and the file is remembered for Save; the changed flag stays false from showFrame. A null
	 * result or an I/O error shows a message and leaves the current table as it was.
	 */
	private void loadTable() {
    	//Create a file chooser
        final JFileChooser fc = new JFileChooser(getWorkingDirectoryPath());
       
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.W3W));
        fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
        
        fc.setMultiSelectionEnabled(false);

        int returnVal = fc.showOpenDialog(getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The chooser's folder becomes the start folder of the next chooser.
            setWorkingDirectoryPath(fc.getCurrentDirectory().getPath());
            File file = fc.getSelectedFile();
            
            try {
				FileInputStream fis = new FileInputStream(file);
				GameSet loaded = DocumentManager.importData(fis);
				
				if (loaded != null) {
				gameSet = loaded;
				initModel();
				showFrame();
					currentFrame.setTitle(currentFrame.getTitle().concat(" -- [").concat(file.toString()).concat("]"));
					lastOpenedFile = file;
				} else {
					JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
				}

			} catch (FileNotFoundException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Файл не найден...");
			} catch (IOException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
			}
        }
        
		
	}
	
	
	/**
	 * Writes the current set in W3W form through DocumentManager.exportData. Save As, or a set
	 * with no remembered file, asks for a path; a plain Save reuses lastOpenedFile. If the chooser
	 * is cancelled, file stays null and nothing is written.
	 */
	public void saveTable(boolean isSaveAs){
		File file = null;
		if (isSaveAs || lastOpenedFile == null) {
	    	//Create a file chooser
	        final JFileChooser fc = new JFileChooser(getWorkingDirectoryPath());

	        // Add a custom file filter and disable the default
	        // (Accept All) file filter.
	        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.W3W));
	        fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());

	        fc.setMultiSelectionEnabled(false);

	        int returnVal = fc.showSaveDialog(getParent());
	        if (returnVal == JFileChooser.APPROVE_OPTION) {
	            setWorkingDirectoryPath(fc.getCurrentDirectory().getPath());
	            file = fc.getSelectedFile();
	        }
		} else file = lastOpenedFile;
        
        if (file != null) {
            try {
            	// Only the exact endings ".w3w" and ".W3W" count. Any other name gets ".w3w" added
            	// to its canonical path, so "cup" becomes "<dir>/cup.w3w" and "cup.xml" becomes
            	// "<dir>/cup.xml.w3w".
            	if (!file.getName().endsWith(".w3w") && !file.getName().endsWith(".W3W")) {
            		file = new File(file.getCanonicalPath().concat(".w3w"));
            	}
				// The false argument means overwrite, not append; try-with-resources closes the
				// stream even when exportData throws.
				try (FileOutputStream fos = new FileOutputStream(file, false)) {
					DocumentManager.exportData(this.getGameSet(), fos);
				}
				// The marker goes before the title is rebuilt. setDataChanged(false) strips the
				// last character, then the old " -- [path]" suffix is cut and the new one
				// appended. Example: "... -- [a.w3w]" plus the marker first loses the marker, then
				// becomes "... -- [b.w3w]". Doing the steps the other way round would strip the
				// closing bracket instead of the marker.
				setDataChanged(false);
				String title = currentFrame.getTitle();
				int index = title.indexOf(" -- [");
				
				title = index == -1?title: title.substring(0, index);
				
				currentFrame.setTitle(title.concat(" -- [").concat(file.toString()).concat("]"));
				lastOpenedFile = file;
			} catch (FileNotFoundException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Файл не найден...");
			} catch (IOException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
			} catch (Exception e) {
				log.warning(e.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Ошибка. Таблица не сохранена...\n Попробуйте воспользоваться функцией 'Экспорт'");
			}
        }
	}
	
	

	/**
	 * Reads a CSV file through DocumentManager.importCSV, or a CGK file through
	 * ChgkFormatManager.importData, into the current set. The imported table is marked changed and
	 * has no remembered file. As a result, Save asks for a path and writes W3W instead of
	 * overwriting the source.
	 */
	private void importTable() {
    	//Create a file chooser
        final JFileChooser fc = new JFileChooser(getWorkingDirectoryPath());

        // Add a custom file filter and disable the default
        // (Accept All) file filter.
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CSV));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CGK));
        fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());

        fc.setMultiSelectionEnabled(false);
        

        int returnVal = fc.showOpenDialog(getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            setWorkingDirectoryPath(fc.getCurrentDirectory().getPath());
            File file = fc.getSelectedFile();
            
            try {
				FileInputStream fis = new FileInputStream(file);

				String fileName = file.getName();
				
				// The cast works because the all-files filter was removed, so the chooser offers
				// only FlexibleFileFilter entries; when no filter is set, the type falls back to
				// CGK.
				FlexibleFileFilter ff = (FlexibleFileFilter) fc.getFileFilter();
				
				// either the file extension or the selected filter decides the format, CSV first
				FlexibleFileFilter.FilterType ffType = ff == null?FlexibleFileFilter.FilterType.CGK: ff.getType();

				// The CSV test runs first. "x.csv" is read as CSV under either filter, and "x.cgk"
				// picked while the CSV filter is selected is also read as CSV.
				if (fileName.endsWith(".csv") || ffType.equals(FlexibleFileFilter.FilterType.CSV)) {
					// The result goes straight into the field and replaces the current set.
					gameSet = DocumentManager.importCSV(fis);
				} else if (fileName.endsWith(".cgk") || ffType.equals(FlexibleFileFilter.FilterType.CGK)) {
					gameSet = ChgkFormatManager.importData(fis);
				}

				if (gameSet != null) {
					initModel();
					showFrame();
					lastOpenedFile = null;

					currentFrame.setTitle(currentFrame.getTitle().concat(" -- [").concat(file.toString()).concat("]"));
					setDataChanged(true);
				} else {
					JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
				}
				

			} catch (FileNotFoundException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Файл не найден...");
			} catch (IOException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
			}
        }
	}

	/**
	 * Writes the current set in the format of the chosen filter: HTML, TXT, CSV or CGK. Each
	 * branch adds its extension when the name lacks it in lower or upper case, so "res" under the
	 * HTML filter becomes "<dir>/res.html". The filter has a single type, so only one branch runs.
	 * Neither the remembered file nor the changed flag is touched, so an export does not count as
	 * a save.
	 */
	private void exportTable() {
    	//Create a file chooser
        final JFileChooser fc = new JFileChooser(getWorkingDirectoryPath());

        // Add a custom file filter and disable the default
        // (Accept All) file filter.
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.HTML));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.TXT));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CSV));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CGK));
        fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());

        fc.setMultiSelectionEnabled(false);

        int returnVal = fc.showSaveDialog(getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            setWorkingDirectoryPath(fc.getCurrentDirectory().getPath());
            File file = fc.getSelectedFile();
            // The cast works because only FlexibleFileFilter entries remain once the all-files
            // filter is removed.
            FlexibleFileFilter ff = (FlexibleFileFilter) fc.getFileFilter();
            
            try {
            	if (ff.getType()==FlexibleFileFilter.FilterType.CGK) {
                	if (!file.getName().endsWith(".cgk") && !file.getName().endsWith(".CGK")) {
	            		file = new File(file.getCanonicalPath().concat(".cgk"));
	            	}
					FileOutputStream fos = new FileOutputStream(file);
					ChgkFormatManager.exportData(this.getGameSet(), fos);
            	}
            	if (ff.getType()==FlexibleFileFilter.FilterType.CSV) {
            		if (!file.getName().endsWith(".csv") && !file.getName().endsWith(".CSV")) {
	            		file = new File(file.getCanonicalPath().concat(".csv"));
	            	}
					FileOutputStream fos = new FileOutputStream(file);
					DocumentManager.exportCSV(this.getGameSet(), fos);
            	}
            	if (ff.getType()==FlexibleFileFilter.FilterType.TXT) {
            		if (!file.getName().endsWith(".txt") && !file.getName().endsWith(".TXT")) {
	            		file = new File(file.getCanonicalPath().concat(".txt"));
	            	}
					FileOutputStream fos = new FileOutputStream(file);
					DocumentManager.exportTableTxt(this.getGameSet(), fos);
            	}
            	if (ff.getType()==FlexibleFileFilter.FilterType.HTML) {
            		if (!file.getName().endsWith(".html") && !file.getName().endsWith(".HTML")) {
	            		file = new File(file.getCanonicalPath().concat(".html"));
	            	}
					FileOutputStream fos = new FileOutputStream(file);
					DocumentManager.exportTableHTML(this.getGameSet(), fos);
            	}
			} catch (FileNotFoundException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Файл не найден...");
			} catch (IOException e1) {
				log.warning(e1.getMessage());
				JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
			}
        }
	}
	
	/**
	 * Needs both a set and a frame. It builds an off-screen JTable whose first two columns are
	 * copied from the view's fixed table, followed by one column per question from its result
	 * table, and prints that table. Example: 36 questions give 38 columns, and result cell (r, j)
	 * lands in column j+2. The row count comes from the fixed table, which is also used to index
	 * the result table.
	 */
	private void printTable() {
		if (gameSet == null || currentFrame == null) {
			return;
		}
		// The content pane is the GameSetEditView that showFrame installed.
		GameSetEditView view = (GameSetEditView) this.currentFrame.getContentPane();

		int columnCount = gameSet.getQuestionsNumber();
		int rowsCount = view.getFixedTable().getRowCount();
		
		JTable printTable = new JTable(rowsCount, columnCount+2);
		
		printTable.getColumnModel().getColumn(0).setHeaderValue(view.getFixedTable().getColumnName(0));
		printTable.getColumnModel().getColumn(1).setHeaderValue(view.getFixedTable().getColumnName(1));
		for (int i=0; i< columnCount; i++) {
			printTable.getColumnModel().getColumn(i+2).setHeaderValue(view.getResultTable().getColumnName(i));
		}

		for (int i=0; i< rowsCount; i++) {
			Object aValue = view.getFixedTable().getValueAt(i, 0);
			printTable.setValueAt(aValue, i, 0);
			aValue = view.getFixedTable().getValueAt(i, 1);
			printTable.setValueAt(aValue, i, 1);
			
			for (int j=0; j< columnCount; j++) {
				aValue = view.getResultTable().getValueAt(i, j);
				printTable.setValueAt(aValue, i, j+2);
			}
		}
		
		try {
			// таблица не показана на экране: без размера JTable печатает пустой лист
			printTable.setSize(printTable.getPreferredSize());
			printTable.getTableHeader().setSize(printTable.getTableHeader().getPreferredSize());
			// print() shows the print dialog and fits the table to the page width; a
			// PrinterException is logged and reported.
			printTable.print();
		} catch (PrinterException e) {
			log.warning(e.getMessage());
			JOptionPane.showMessageDialog(getDesktop(), "Ошибка печати...");
		}
	}

	/**
	 * Merges several tables that share one question set, putting the teams of each later file
	 * below those of the first. Files are read by lowercase extension: ".w3w" or ".xml" through
	 * DocumentManager, ".cgk" through ChgkFormatManager; any other ending gives null. The merge is
	 * built in a local variable and installed only at the end, so an error or a mismatch leaves
	 * the displayed table unchanged. The all-files filter stays available in this chooser.
	 */
	private void joinTables() {
		//Create a file chooser
        final JFileChooser fc = new JFileChooser(getWorkingDirectoryPath());
       
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CGK));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.W3W));
        
        fc.setMultiSelectionEnabled(true);

        int returnVal = fc.showOpenDialog(getParent());
        
        try {
        	
            GameSet gameSet = null;

            if (returnVal == JFileChooser.APPROVE_OPTION) {
				setWorkingDirectoryPath(fc.getCurrentDirectory().getPath());
				

				File[] files = fc.getSelectedFiles(); 
				
				// The first selected file is the base that the others are merged into.
				String fileName = files[0].getName();
				FileInputStream fis = new FileInputStream(files[0]);
				if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
					gameSet = DocumentManager.importData(fis);
				} else if (fileName.endsWith(".cgk")) {
					gameSet = ChgkFormatManager.importData(fis);
				}
	
				
				if (gameSet == null) {
					JOptionPane.showMessageDialog(getDesktop(), "Ошибка объединения таблиц");
					return;
				}
				
				if (files.length > 1) {
					for (int i=1; i<files.length; i++) {
						fileName = files[i].getName();
						fis = new FileInputStream(files[i]);
		
						GameSet tempGameSet = null;
						if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
							tempGameSet = DocumentManager.importData(fis);
						} else if (fileName.endsWith(".cgk")) {
							tempGameSet = ChgkFormatManager.importData(fis);
						}
		
		
						// Every later file must parse and must have the same question count as the
						// base; otherwise the merge stops with a message.
						if (tempGameSet == null || tempGameSet.getQuestionsNumber() != gameSet.getQuestionsNumber()) {
		                	JOptionPane.showMessageDialog(getDesktop(), "Таблицы не могут быть объединены.");
		    				return;
						}
						
						// привязываем ответы команд к вопросам объединённой таблицы по номерам вопросов
						for(Team team: tempGameSet.getTeams()) {
							// Each team's questions are swapped for the base set's Question
							// objects with the same numbers. The merged lists and the contains
							// checks below then all refer to one shared set of questions.
							List<Question> qList = new ArrayList<Question>();
							for(Question question: team.getQuestions()) {
								qList.add(gameSet.getQuestion(question.getNumber()));
							}
							team.setQuestions(qList);
							
							// сдвигаем номера команд
							team.setNumber(team.getNumber()+gameSet.getTeams().size());
						}
						
						// The renumbering above uses the team count from before this file is
						// added, so numbers keep growing. With 20 base teams, team 3 of the second
						// file becomes 23; if that file had 15 teams, team 3 of the third file
						// becomes 38.
						gameSet.getTeams().addAll(tempGameSet.getTeams());
					}

					// пересчитываем рейтинг вопросов для объединённой таблицы 
					for (Team team: gameSet.getTeams()) team.setGroup(0);
					// Every team goes back to group 0 and the group list is emptied, so the merged
					// table starts with no groups.
					gameSet.getGroups().clear();
					
					for (Question question: gameSet.getQuestions()) {
						// A question's rating is the team count plus one, minus one for each team
						// that took it: with 35 teams and 12 takers it is 36 - 12 = 24. This runs
						// only when more than one file was chosen; a single file keeps its stored
						// ratings and groups.
						int rating = gameSet.getTeams().size()+1;
						question.setRating(rating);

						for (Team team: gameSet.getTeams()) {
							if (team.getQuestions().contains(question)) {
								question.decRating();
							}
						}
					}

					

				}
				
				// Only here does the merged set replace the current one; no file is remembered, so
				// Save will ask for a path.
				this.gameSet = gameSet;
				initModel();
				this.lastOpenedFile = null;
				
				showFrame();
				this.setDataChanged(true);
			}

		} catch (FileNotFoundException e1) {
			JOptionPane.showMessageDialog(getDesktop(), "Файл не найден...");
			log.warning(e1.getMessage());
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
			log.warning(e1.getMessage());
		}
	}

	/**
	 * Lets the user pick several files and hands them to FileOrderDialog; an empty selection does
	 * nothing.
	 */
	private void showJoinTablesDialog() {
		//Create a file chooser
        final JFileChooser fc = new JFileChooser(getWorkingDirectoryPath());
       
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CGK));
        fc.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.W3W));
        
        fc.setMultiSelectionEnabled(true);

        int returnVal = fc.showOpenDialog(getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
			setWorkingDirectoryPath(fc.getCurrentDirectory().getPath());
			
			File[] files = fc.getSelectedFiles();

			if (files.length == 0) return;

			FileOrderDialog dialog = new FileOrderDialog(files);
	        dialog.setVisible(true);
		}
	}

	/**
	 * Chains the tables of consecutive rounds. The questions of each later file are renumbered
	 * after those already present and appended, and teams are matched across files by their
	 * toString value. Files are used in array order, with the first as the base. A later file that
	 * does not parse is skipped without a message, while a failed first file stops the merge. The
	 * result replaces the current set and has no remembered file.
	 */
	public void joinTables(File[] files) {
        try {
        	
            GameSet gameSet = null;

			if (files.length == 0) return;
			
			String fileName = files[0].getName();
			FileInputStream fis = new FileInputStream(files[0]);
			if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
				gameSet = DocumentManager.importData(fis);
			} else if (fileName.endsWith(".cgk")) {
				gameSet = ChgkFormatManager.importData(fis);
			}

			
			if (gameSet == null) {
				JOptionPane.showMessageDialog(getDesktop(), "Ошибка объединения таблиц");
				return;
			}
			
			// Teams are keyed by toString, so two teams in one file with the same key collapse
			// into the later one.
			Map<String, Team> appendTeams = new HashMap<String, Team>();
			
			for (Team team: gameSet.getTeams()) {
				appendTeams.put(team.toString(), team);
			}

			if (files.length > 1) {
				for (int i=1; i<files.length; i++) {
					fileName = files[i].getName();
					fis = new FileInputStream(files[i]);
	
					GameSet tempGameSet = null;
					if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
						tempGameSet = DocumentManager.importData(fis);
					} else if (fileName.endsWith(".cgk")) {
						tempGameSet = ChgkFormatManager.importData(fis);
					}
	
	
					if (tempGameSet != null) {
						// сдвигаем номера вопросов
						int qNumber = gameSet.getQuestionsNumber();
						for(Question question: tempGameSet.getQuestions()) {
							question.setNumber(question.getNumber()+qNumber);
						}
						
						// присоединяем вопросы следующей таблицы к объединённой
						gameSet.getQuestions().addAll(tempGameSet.getQuestions());
						
						for(Team team: tempGameSet.getTeams()) {
							Team appendedTeam = appendTeams.get(team.toString());
							if (appendedTeam == null) {
								appendTeams.put(team.toString(), team);
							} else {
								// A known team gets the later file's questions appended to its
								// list. A team seen for the first time is added as it is, holding
								// only the questions it took in its own file.
								appendedTeam.getQuestions().addAll(team.getQuestions());
							}
						}
						// The count is raised only now, so every question of this file gets the
						// same offset.
						gameSet.setQuestionsNumber(qNumber + tempGameSet.getQuestionsNumber());
					}
					
				}
				
				// The team list is rebuilt from the map and sorted with NumberComparator, since
				// HashMap iteration order is not defined.
				gameSet.getTeams().clear();
				Collection<Team> mapValues = appendTeams.values();
				Team[] teamArray = new Team[mapValues.size()];
				teamArray = mapValues.toArray(teamArray);
				
				Arrays.sort(teamArray, new NumberComparator());
				
				gameSet.getTeams().addAll(Arrays.asList(teamArray));
				

				// пересчитываем рейтинг вопросов для объединённой таблицы 
				for (Team team: gameSet.getTeams()) team.setGroup(0);
				gameSet.getGroups().clear();
				
				for (Question question: gameSet.getQuestions()) {
					// Same rule as in joinTables(): the team count plus one, minus the takers. A
					// team that appears only in a later file counts as not having taken the
					// earlier questions.
					int rating = gameSet.getTeams().size()+1;
					question.setRating(rating);

					for (Team team: gameSet.getTeams()) {
						if (team.getQuestions().contains(question)) {
							question.decRating();
						}
					}
				}
				
			}
			
			// Also reached with a single file, which is then shown unchanged as a new, unsaved
			// table.
			this.lastOpenedFile = null;
			
			this.gameSet = gameSet;
			initModel();
			
			showFrame();
			this.setDataChanged(true);

		} catch (FileNotFoundException e1) {
			JOptionPane.showMessageDialog(getDesktop(), "Файл не найден...");
			log.warning(e1.getMessage());
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(getDesktop(), "Ошибка открытия файла...");
			log.warning(e1.getMessage());
		}
		
	}

	/**
	 * Empties the lists of the outgoing set, nulls its fields and then drops the reference; any
	 * other holder of that object sees it emptied.
	 */
	private void resetGameSet() {
		getGameSet().getQuestions().clear();
		getGameSet().getTeams().clear();
		getGameSet().getGroups().clear();
		getGameSet().setQuestions(null);
		getGameSet().setTeams(null);
		getGameSet().setGroups(null);

		getGameSet().setQuestionsNumber(0);
		getGameSet().setTitle(null);
		gameSet = null;
	}

	public String getWorkingDirectoryPath() {
		return workingDirectoryPath;
	}

	public void setWorkingDirectoryPath(String workingDirectoryPath) {
		this.workingDirectoryPath = workingDirectoryPath;
	}


	public boolean isDataChanged() {
		return isDataChanged;
	}


	/**
	 * Touches the title only when the value flips: true appends Constants.ASTERIX, and false
	 * removes the title's last character. A current frame must exist whenever the value flips.
	 * Repeated calls with the same value do nothing, so the marker is never doubled.
	 */
	public void setDataChanged(boolean isDataChanged) {
		if (this.isDataChanged != isDataChanged) {
			this.isDataChanged = isDataChanged;
			String title = currentFrame.getTitle();
			if (isDataChanged) {
				 currentFrame.setTitle(title.concat(Constants.ASTERIX));
			} else {
				currentFrame.setTitle(title.substring(0, title.length()-1));
			}
		}
		
	}

	/**
	 * Rebuilds the table model from the current set. Columns are named 1 to questionsNumber, and
	 * cell (i, j) is true when the i-th team's list contains the j-th question of the set. It must
	 * run before showFrame whenever the set changes, and it registers this manager so that cell
	 * edits reach tableChanged.
	 */
	public void initModel() {
		Integer[] columnNames = new Integer[getGameSet().getQuestionsNumber()];
		for (int i=1; i<=getGameSet().getQuestionsNumber(); i++) {
			columnNames[i-1] = new Integer(i);
		}
		
        Boolean[][] dataGrid = new Boolean[getGameSet().getTeams().size()][getGameSet().getQuestionsNumber()];
        int i=0;
        for(Team team: getGameSet().getTeams()) {
        	int j=0;
        	for(Question question: getGameSet().getQuestions()){
        		// Column j follows the iteration order of getQuestions, while tableChanged maps
        		// column c back to question number c+1; the two agree while the list is kept in
        		// number order. Example: a team that took questions 1 and 3 of 3 gets the row
        		// true, false, true.
        		dataGrid[i][j++] = new Boolean(team.getQuestions().contains(question));
        	}
            i++;
        }
        gameSetTableModel = new GameSetTableModel(dataGrid, columnNames);
        gameSetTableModel.addTableModelListener(this);
	}
	

	/**
	 * при изменении данных в таблице необходимо также 
	 * а) изменить список взятых командой вопросов 
	 * б) пересчитать рейтинг вопроса (в том числе в группе команды)
	 */
	public void tableChanged(TableModelEvent e) {
		// Only UPDATE events are handled, and only the first row and column of each event, which
		// covers a single cell edit. The new value is read back from the model.
		int type = e.getType();
		if (type == TableModelEvent.UPDATE) {
			int column = e.getColumn();
			int row = e.getFirstRow();
			Question question = this.getGameSet().getQuestion(column+1);
			
			Team team = this.getGameSet().getTeams().get(row);
			
			Boolean value = (Boolean) getGameSetTableModel().getValueAt(row, column);

			// Taking a question lowers its rating by one, and also its rating within the team's
			// group when the team has one (group > 0). The contains check stops a repeated true
			// from counting twice: a rating of 24 becomes 23 once and stays there.
			if (value) {
				if (!team.getQuestions().contains(question)) {
					question.decRating();
					team.getQuestions().add(question);

					if (team.getGroup()>0) question.decRating(team.getGroup());
				}
			} else {
				// remove returns false when the team did not have the question, so clearing a cell
				// that was already false changes no rating.
				if (team.getQuestions().remove(question)) {
					question.incRating();
					
					if (team.getGroup()>0) question.incRating(team.getGroup());
				}
			}
		}
	}


	public TableModel getGameSetTableModel() {
		return this.gameSetTableModel;
	}
	
}
