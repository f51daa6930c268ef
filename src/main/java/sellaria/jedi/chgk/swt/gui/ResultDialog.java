/*
 * Shows a game set's results as read-only monospaced text, with one tab for the overall standings
 * and one per group. The user can print or save the selected tab's text, add a 'Swiss system' tab,
 * and switch the city and captain detail. The panels list follows the tab order, so a tab's
 * selection index is also its panel index; print, save and refreshResults all rely on that. Menu
 * and tool items carry a command string in their data, and every selection goes through
 * actionPerformed, which branches on it. open must run first, since it builds the shell, the tab
 * folder and the panels the handlers use.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.SwissTeam;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.chgk.swt.print.ResultPrinter;
import sellaria.jedi.chgk.util.ChgkUtils;
import sellaria.jedi.chgk.util.TextUtils;
import sellaria.jedi.organizer.swt.ImageFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ResultDialog extends AbstractGameSetDialog {
    private static final Logger                 log = JediLogger.getLogger(ResultDialog.class);

    // Instance variables ------------------------
    private Menu                                menuBar = null;

    /**
     * Created in open; tab 0 is the overall result, then the group tabs, then at most one Swiss
     * tab appended at the end.
     */
    private CTabFolder                          tabbedPane;
    private GameSet                             gameSet;
    /**
     * Overall result panel, built lazily by getAllTeamPanel; it is panels.get(0) because open
     * creates it before any group tab.
     */
    private Text                                teamPanel;
    /**
     * Text panes in tab order: index 0 is overall, 1 to groupsTabsCount are groups, and one more
     * is added at the end after a successful Swiss calculation.
     */
    private List<Text>                          panels = new ArrayList<Text>();

    /**
     * These defaults match the menu's initial state: the captain item is checked and the city is
     * shown in short form.
     */
    private boolean                             showCaptain    = true;
    private boolean                             showCityFull   = false;
    /**
     * The same list is passed to ChgkUtils.calculateSwiss and to every getSwissResult call, so the
     * Swiss tab is re-rendered with new view options without recalculating.
     */
    private List<SwissTeam>                     swissResult = new ArrayList<SwissTeam>();
    /**
     * Number of group panes actually created; with three groups that all produce text it is 3, so
     * panels 1..3 are groups and a panel at index 4 is the Swiss one.
     */
    private int                                 groupsTabsCount;

    // Public constructor ------------------------
    public ResultDialog(GameSet gameSet) {
        super("Результат игры: " + gameSet.getTitle());
        this.gameSet = gameSet;
    }

    // Private instance methods ------------------
    private Menu getMenuBar() {
        // Built once and cached; the radio and check states set here are the only visible record
        // of the view options, so they must stay in step with showCityFull and showCaptain.
        if (menuBar == null) {
            menuBar = new Menu(shell, SWT.BAR);

            MenuItem menuItem = new MenuItem(menuBar, SWT.CASCADE);
            menuItem.setText("&Результат");
            Menu tMenu = new Menu(menuItem);
            menuItem.setMenu(tMenu);

            MenuItem item = new MenuItem(tMenu, SWT.PUSH);
            item.setText("&Сохранить результат");
            // actionPerformed compares this data string, ignoring case, to pick the action; the
            // text is only the label.
            item.setData(Constants.COMMAND_SAVE);
            item.addSelectionListener(this);

            item = new MenuItem(tMenu, SWT.PUSH);
            item.setText("&Печатать результат");
            item.setData(Constants.COMMAND_PRINT);
            item.addSelectionListener(this);

            menuItem = new MenuItem(menuBar, SWT.CASCADE);
            menuItem.setText("&Вид");
            tMenu = new Menu(menuItem);
            menuItem.setMenu(tMenu);

            MenuItem  cityItem = new MenuItem(tMenu, SWT.CASCADE);
            cityItem.setText("&Информация о городе");
            Menu cityMenu = new Menu(cityItem);
            cityItem.setMenu(cityMenu);

            // Both radio items sit in the same city submenu, so selecting one clears the other.
            item = new MenuItem(cityMenu, SWT.RADIO);
            item.setText("&Сокращенный вид");
            item.setData(Constants.COMMAND_CITY_SHORT);
            item.setSelection(true);
            item.addSelectionListener(this);

            item = new MenuItem(cityMenu, SWT.RADIO);
            item.setText("&Развернутый вид");
            item.setData(Constants.COMMAND_CITY_FULL);
            item.addSelectionListener(this);

            item = new MenuItem(tMenu, SWT.SEPARATOR);

            // A check item; actionPerformed reads its selection state directly to set showCaptain.
            item = new MenuItem(tMenu, SWT.CHECK);
            item.setData(Constants.COMMAND_CAPTAIN);
            item.setText("Информация о &капитане");
            item.setSelection(true);
            item.addSelectionListener(this);
        }
        return menuBar;
    }

    private ToolBar getToolBar() {
        // A new bar is created on each call, so open calls this once; the shell's grid layout
        // places it above the tab folder.
        ToolBar toolBar = new ToolBar(shell, SWT.HORIZONTAL | SWT.RIGHT);

        ToolItem newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setToolTipText("Сохранить результат");
        newButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_SAVE));
        newButton.setData(Constants.COMMAND_SAVE);
        newButton.addSelectionListener(this);

        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setToolTipText("Печатать результат");
        newButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_PRINT));
        newButton.setData(Constants.COMMAND_PRINT);
        newButton.addSelectionListener(this);

        // actionPerformed disables this button after the Swiss tab is added, so the toolbar cannot
        // add a second one.
        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setToolTipText("Результат игры по 'швейцарской системе'");
        newButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_SWISS));
        newButton.setData(Constants.COMMAND_SWISS);
        newButton.addSelectionListener(this);

        return toolBar;
    }

    private void setGroupsTabs () {
        // Group i in the list is requested from TextUtils as group number i+1, the same numbering
        // that refreshResults uses.
        for (int i = 0; i < gameSet.getGroups().size(); i++) {
            Text groupPane = new Text(tabbedPane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            // Each pane gets its own font, and the dispose listener frees it with the widget,
            // because SWT fonts made by the program must be disposed explicitly.
            groupPane.setFont(new Font(shell.getDisplay(), "Courier New", 10, SWT.NORMAL));
            groupPane.addDisposeListener(event -> groupPane.getFont().dispose());
            String groupResult = TextUtils.getGameSetGroupResult(gameSet, i+1, showCaptain, showCityFull);
            // Stops at the first group with no result text, so later groups get no tab and
            // groupsTabsCount counts only the groups before it.
            if (groupResult == null) {
                break;
            }
            groupPane.setText(groupResult);
            groupPane.setEditable(false);
            panels.add(groupPane);

            // Filling tabbed pane
            String text = gameSet.getGroups().get(i).getName();
            CTabItem tabItem = new CTabItem(tabbedPane, SWT.NONE);
            tabItem.setText(text);
            tabItem.setToolTipText(text);
            tabItem.setControl(groupPane);
        }
        // Subtracts one for the overall panel, which open always adds before this method runs.
        groupsTabsCount = panels.size() - 1;
    }

    private Text getAllTeamPanel() {
        if (teamPanel == null) {
            // Parented to the tab folder, so tabbedPane must exist before the first call.
            teamPanel = new Text(tabbedPane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            teamPanel.setFont(new Font(shell.getDisplay(), "Courier New", 10, SWT.NORMAL));
            teamPanel.addDisposeListener(event -> teamPanel.getFont().dispose());
            teamPanel.setText(TextUtils.getGameSetResult(gameSet, showCaptain, showCityFull));
            teamPanel.setEditable(false);
            panels.add(teamPanel);
        }
        return teamPanel;
    }

    /**
     * Regenerates every pane's text from the current view options by panel index: 0 is overall,
     * 1..groupsTabsCount are groups, and the last panel is Swiss only when one exists beyond the
     * groups.
     */
    private void refreshResults() {
        panels.get(0).setText(TextUtils.getGameSetResult(gameSet, showCaptain, showCityFull));
        for (int i = 1; i <= groupsTabsCount; i++) {
            panels.get(i).setText(TextUtils.getGameSetGroupResult(gameSet, i, showCaptain, showCityFull));
        }
        // With 3 group panes, panels.size() is 4 without a Swiss tab, and 4-1 is not above 3; with
        // the Swiss tab it is 5, and 5-1 is above 3.
        if (panels.size()-1 > groupsTabsCount) {
            panels.get(panels.size()-1).setText(TextUtils.getSwissResult(gameSet, swissResult, showCaptain, showCityFull));
        }
    }

    public void actionPerformed(SelectionEvent e) {
        String command;
        if (e.widget instanceof MenuItem)   {
            command = (String) ((MenuItem) e.widget).getData();
        }   else if (e.widget instanceof ToolItem)    {
            command = (String) ((ToolItem) e.widget).getData();
        }   else    {
            // Widgets other than menu and tool items get a value that matches no branch, so
            // nothing happens.
            command = "unknown";
        }
        if (command.equalsIgnoreCase(Constants.COMMAND_PRINT))  {
            // The selected tab index is used directly as an index into panels, relying on tabs and
            // panels being in the same order.
            int panelIndex = tabbedPane.getSelectionIndex();
            try {
                ResultPrinter rp = new ResultPrinter();
                rp.printText(panels.get(panelIndex).getText(), gameSet.getTitle(), shell);
            }   catch (Exception prEx) {
                MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
                mBox.setMessage("Ошибка печати");
                mBox.open();
                log.warning("Ошибка печати");
            }
        }   else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE)) {
            int panelIndex = tabbedPane.getSelectionIndex();
            FileDialog fileDialog = new FileDialog(getParent(), SWT.SAVE);
            String [] filterExt = { Constants.FILTER_TXT };
            String [] filterNames = { Constants.FNAME_TXT };
            fileDialog.setFilterExtensions(filterExt);
            fileDialog.setFilterNames(filterNames);
            // The file dialog opens in the application's working directory; open returns null on
            // cancel, which skips the write.
            fileDialog.setFilterPath(GameSetManager.getInstance().getWorkingDirectoryPath());
            String fileName = fileDialog.open();
            if (fileName != null)   {
                try {
                    // For example, "result" becomes "result.txt", while a name that already ends
                    // in ".txt" or ".TXT" is kept as is.
                    if (!fileName.endsWith(".txt") && !fileName.endsWith(".TXT"))  {
                        fileName = fileName.concat(".txt");
                    }
                    // FileWriter overwrites any existing file and writes with the default charset.
                    FileWriter out = new FileWriter(fileName);
                    out.append(panels.get(panelIndex).getText());
                    out.flush();
                    out.close();
                }   catch  (IOException ioEx)   {
                    MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
                    mBox.setMessage("Ошибка открытия файла");
                    mBox.open();
                    log.warning("Ошибка открытия файла - " + fileName);
                }
            }
        }   else if (command.equalsIgnoreCase(Constants.COMMAND_SWISS)) {
            try {
                // If the Swiss calculation throws, the catch shows that teams could not be paired
                // and no pane or tab is added.
                ChgkUtils.calculateSwiss(gameSet, swissResult);
                Text textPane = new Text(tabbedPane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
                textPane.setFont(new Font(shell.getDisplay(), "Courier New", 10, SWT.NORMAL));
                textPane.addDisposeListener(event -> textPane.getFont().dispose());
                textPane.setText(TextUtils.getSwissResult(gameSet, swissResult, showCaptain, showCityFull));
                textPane.setEditable(false);
                panels.add(textPane);

                // Filling tabbed pane
                int index = tabbedPane.getItemCount();
                // Inserted at the current item count, after the last tab, so the new tab's index
                // equals the new pane's index in panels.
                CTabItem tabItem = new CTabItem(tabbedPane, SWT.NONE, index);
                tabItem.setText("Результат по 'швейцарской системе'");
                tabItem.setToolTipText("Результат по 'швейцарской системе'");
                tabItem.setControl(textPane);
                tabbedPane.setSelection(index);

                // Only the toolbar issues this command; disabling its button keeps panels to at
                // most one Swiss pane, which is what refreshResults expects.
                if (e.getSource() instanceof ToolItem)    {
                    ToolItem swissButton = (ToolItem) e.getSource();
                    swissButton.setEnabled(false);
                }

            }   catch (Exception ex) {
                MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
                mBox.setMessage("Невозможно составить пары команд...");
                mBox.open();
            }
        }   else if (command.equalsIgnoreCase(Constants.COMMAND_CITY_FULL) || command.equalsIgnoreCase(Constants.COMMAND_CITY_SHORT)) {
            // Set from whichever of the two radio items fired, not from that item's selection
            // state.
            showCityFull = command.equalsIgnoreCase(Constants.COMMAND_CITY_FULL);
            refreshResults();
        }   else if (command.equalsIgnoreCase(Constants.COMMAND_CAPTAIN)) {
            // The cast holds because only the captain menu item carries this command.
            showCaptain = ((MenuItem)e.widget).getSelection();
            refreshResults();
        }
    }

    @Override
    public Object open() {
        // Create the dialog window
        Shell parent = getParent();
        // Application-modal, so the parent window takes no input until this shell is disposed.
        shell = new Shell(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        GridLayout layout = new GridLayout();
        shell.setLayout(layout);

        // Adding menu bar and tool bar
        shell.setMenuBar(getMenuBar());
        // The toolbar stretches across the width but keeps its own height; the tab folder below
        // takes the remaining space and starts at about 700 by 500 pixels.
        GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
        getToolBar().setLayoutData(layoutData);

        // Adding tabbed pane
        tabbedPane = new CTabFolder(shell, SWT.TOP | SWT.BORDER);
        tabbedPane.setSimple(false);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        layoutData.heightHint = 500;
        layoutData.widthHint = 700;
        tabbedPane.setLayoutData(layoutData);

        CTabItem tabItem = new CTabItem(tabbedPane, SWT.NONE);
        tabItem.setText("Общий результат");
        tabItem.setToolTipText("Все команды");
        // Created before setGroupsTabs so the overall panel becomes panels.get(0) and tab 0.
        tabItem.setControl(getAllTeamPanel());
        tabbedPane.setSelection(tabItem);

        setGroupsTabs();

        shell.pack();
        centerOnScreen();

        // Set up the event loop.
        shell.open();

        Display display = parent.getDisplay();
        // Runs a nested event loop, so open does not return until the dialog is closed; it always
        // returns null.
        while (!shell.isDisposed ()) {
            if (!display.readAndDispatch ()) {
                display.sleep ();
            }
        }

        return null;
    }

    /**
     * Both selection callbacks share one handler, so a default selection acts the same as a plain
     * selection.
     */
    public void widgetDefaultSelected(SelectionEvent e)    {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e)    {
        actionPerformed(e);
    }
}
