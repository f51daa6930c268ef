/*
 * Displays a game set's results as read-only monospaced text in tabs: one overall tab, one tab per
 * group, and a Swiss-system tab added on request from the toolbar. The `panels` list holds the
 * text panes in the same order as the tabs, so the selected tab index also selects the pane to
 * print or save. The captain and city view options live in fields, and a change to either makes
 * refreshResults re-render every pane through TextUtils. The overall pane must be registered
 * first, since the group count and the Swiss-pane check are both derived from positions in
 * `panels`.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.io.FlexibleFileFilter;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.SwissTeam;
import sellaria.jedi.chgk.util.ChgkUtils;
import sellaria.jedi.chgk.util.TextUtils;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

/**
 * This is a 'Result' dialog class
 */
public class ResultDialog extends AbstractGameSetDialog implements ItemListener {

    private static final Logger log = JediLogger.getLogger(ResultDialog.class);

    private static final long serialVersionUID = 1L;

    private JScrollPane teamPanel;

    private JMenuBar menuBar = null;

    private JTabbedPane tabbedPane;

    private GameSet gameSet;

    /**
     * Parallel to the tab order: index 0 is the overall result, 1..groupsTabsCount are the groups,
     * and any further entry is the Swiss result.
     */
    private List<JTextPane> panels = new ArrayList<JTextPane>();

    private boolean showCaptain = true;

    private boolean showCityFull = false;

    /**
     * Filled by ChgkUtils.calculateSwiss when the Swiss tab is created, and reused by
     * refreshResults so a view change does not recalculate the pairing.
     */
    private List<SwissTeam> swissResult = new ArrayList<SwissTeam>();

    /**
     * Number of group panes, derived from `panels` after the overall pane is added; refreshResults
     * uses it to tell group panes from the Swiss pane.
     */
    private int groupsTabsCount;

    /**
     * Standard constructor
     * 
     * @param gameSet - Game Set data
     * @throws HeadlessException
     */
    public ResultDialog(GameSet gameSet) throws HeadlessException {
        super("Результат игры: " + gameSet.getTitle());
        this.gameSet = gameSet;
        // Components are built before pack() so the window is sized from their preferred sizes
        // (900x600 text panes).
        init();
        pack();
        setResizable(false);
        centerOnScreen();
    }

    private void init() {
        tabbedPane = new JTabbedPane();
        // The overall pane has to be created and added to `panels` before setGroupsTabs runs,
        // because setGroupsTabs computes the group count as panels.size() - 1.
        tabbedPane.insertTab("Общий результат", null, getAllTeamPanel(), "Все команды", 0);
        setGroupsTabs();
        tabbedPane.setSelectedIndex(0);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getToolBar(), BorderLayout.PAGE_START);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        setJMenuBar(getMenuBar());
    }

    /**
     * Get a menu bar
     * 
     * @return JMenuBar
     */
    private JMenuBar getMenuBar() {
        // The menu bar is built once and cached; later calls return the same instance.
        if (menuBar == null) {
            menuBar = new JMenuBar();

            JMenu menu = new JMenu("Результат");
            JMenuItem item = new JMenuItem("Сохранить результат");
            item.setMnemonic(KeyEvent.VK_S);
            item.addActionListener(this);
            item.setActionCommand(Constants.COMMAND_SAVE);
            menu.add(item);

            item = new JMenuItem("Печатать результат");
            item.setMnemonic(KeyEvent.VK_P);
            item.addActionListener(this);
            item.setActionCommand(Constants.COMMAND_PRINT);
            menu.add(item);
            menuBar.add(menu);

            // View menu
            menu = new JMenu("Вид");
            menu.setMnemonic(KeyEvent.VK_V);

            // Show city information menu
            JMenu cityMenu = new JMenu("Информация о городе");
            ButtonGroup group = new ButtonGroup();
            JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem("Сокращенный вид");
            // Short view is preselected to match the initial showCityFull = false.
            rbMenuItem.setSelected(true);
            group.add(rbMenuItem);
            rbMenuItem.addActionListener(this);
            rbMenuItem.setActionCommand(Constants.COMMAND_CITY_SHORT);
            cityMenu.add(rbMenuItem);

            rbMenuItem = new JRadioButtonMenuItem("Развернутый вид");
            group.add(rbMenuItem);
            rbMenuItem.addActionListener(this);
            rbMenuItem.setActionCommand(Constants.COMMAND_CITY_FULL);
            cityMenu.add(rbMenuItem);
            menu.add(cityMenu);

            menu.addSeparator();

            // Show captain menu
            JCheckBoxMenuItem cbItem = new JCheckBoxMenuItem("Информация о капитане");
            cbItem.setMnemonic(KeyEvent.VK_K);
            // Starts checked to match the initial showCaptain = true; its changes arrive through
            // itemStateChanged, not actionPerformed, since it has no action listener.
            cbItem.setSelected(true);
            cbItem.addItemListener(this);
            menu.add(cbItem);

            menuBar.add(menu);
        }
        return menuBar;
    }

    /**
     * Generate the tool bar
     * 
     * @return JToolBar
     */
    private JToolBar getToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        // save result button
        JButton newButton = new JButton();
        // Both setSize and setPreferredSize are given, so the layout keeps the square button size.
        newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
        newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_SAVE));
        newButton.setToolTipText("Сохранить результат");
        newButton.setActionCommand(Constants.COMMAND_SAVE);
        newButton.addActionListener(this);
        toolBar.add(newButton);

        // print result button
        newButton = new JButton();
        newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
        newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_PRINT));
        newButton.setToolTipText("Печатать результат");
        newButton.setActionCommand(Constants.COMMAND_PRINT);
        newButton.addActionListener(this);
        toolBar.add(newButton);

        // swiss cup result button
        newButton = new JButton();
        newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
        newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_SWISS));
        newButton.setToolTipText("Результат игры по 'швейцарской системе'");
        // The Swiss command is wired only to this toolbar button, which actionPerformed disables
        // after a successful calculation, so at most one Swiss pane is ever added.
        newButton.setActionCommand(Constants.COMMAND_SWISS);
        newButton.addActionListener(this);
        toolBar.add(newButton);

        return toolBar;
    }

    private void setGroupsTabs() {
        // Group numbers passed to TextUtils are 1-based while the loop index is 0-based. For
        // example, with three groups the panes go to tab indexes 1, 2 and 3.
        for (int i = 0; i < gameSet.getGroups().size(); i++) {
            JTextPane groupPane = new JTextPane();
            groupPane.setPreferredSize(new Dimension(900, 600));
            groupPane.setFont(new Font("Monospaced", Font.PLAIN, 16));
            JScrollPane scrollPane = new JScrollPane(groupPane);

            String groupResult = TextUtils.getGameSetGroupResult(gameSet, i + 1, showCaptain, showCityFull);
            // A null result stops the loop, so that group and every later group get no tab. The
            // scroll pane made for that group is dropped.
            if (groupResult == null)
                break;
            groupPane.setText(groupResult);
            groupPane.setEditable(false);
            panels.add(groupPane);

            String text = gameSet.getGroups().get(i).getName();
            tabbedPane.insertTab(text, null, scrollPane, text, i + 1);
        }
        // For example, with the overall pane plus 3 group panes, panels.size() is 4 and the count
        // is 3.
        groupsTabsCount = panels.size() - 1;
    }

    private JScrollPane getAllTeamPanel() {
        // The pane is created only on the first call; later calls return the cached scroll pane
        // and add nothing more to `panels`.
        if (teamPanel == null) {
            JTextPane textPane = new JTextPane();
            textPane.setPreferredSize(new Dimension(900, 600));
            textPane.setFont(new Font("Monospaced", Font.PLAIN, 16));
            teamPanel = new JScrollPane(textPane);
            textPane.setText(TextUtils.getGameSetResult(gameSet, showCaptain, showCityFull));
            textPane.setEditable(false);
            panels.add(textPane);
        }
        return teamPanel;
    }

    private void refreshResults() {
        panels.get(0).setText(TextUtils.getGameSetResult(gameSet, showCaptain, showCityFull));
        // Pane i is re-rendered as group number i, which matches the order setGroupsTabs used.
        for (int i = 1; i <= groupsTabsCount; i++)
            panels.get(i).setText(TextUtils.getGameSetGroupResult(gameSet, i, showCaptain, showCityFull));
        // A pane past the last group can only be the Swiss pane, so it is refreshed from the
        // stored swissResult without recalculating.
        if (panels.size() - 1 > groupsTabsCount) {
            panels.get(panels.size() - 1).setText(
                    TextUtils.getSwissResult(gameSet, swissResult, showCaptain, showCityFull));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equalsIgnoreCase(Constants.COMMAND_PRINT)) {
            // The tab index is used directly as an index into `panels`, relying on the parallel
            // order.
            int panelIndex = tabbedPane.getSelectedIndex();
            try {
                // The text is copied into a separate pane so that it can print at font size 11
                // while the displayed pane stays at 16.
                JTextPane printPane = new JTextPane();
                printPane.setText(panels.get(panelIndex).getText());
                printPane.setFont(new Font("Monospaced", Font.PLAIN, 11));
                printPane.print();
            } catch (PrinterException prEx) {
                JOptionPane.showMessageDialog(this, "Ошибка печати");
                log.warning("Ошибка печати");
            }
        } else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE)) {
            int panelIndex = tabbedPane.getSelectedIndex();
            JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
            fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.TXT));
            // With the accept-all filter removed, only the text-file filter is offered.
            fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
            fileChooser.setMultiSelectionEnabled(false);

            int returnVal = fileChooser.showSaveDialog(getParent());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    File file = fileChooser.getSelectedFile();
                    // If the name does not end in ".txt" or ".TXT", ".txt" is appended to the
                    // canonical path. For example, "result" becomes "result.txt" and "a.Txt"
                    // becomes "a.Txt.txt".
                    if (!file.getName().endsWith(".txt") && !file.getName().endsWith(".TXT"))
                        file = new File(file.getCanonicalPath().concat(".txt"));
                    // Try-with-resources closes the writer even if the write fails; an IOException
                    // from opening, writing or resolving the path is reported by the catch below.
                    try (FileWriter out = new FileWriter(file)) {
                        panels.get(panelIndex).write(out);
                    }
                } catch (IOException ioEx) {
                    JOptionPane.showMessageDialog(this, "Ошибка открытия файла...");
                    log.warning("Ошибка открытия файла - " + fileChooser.getSelectedFile().getName());
                }
            }
        } else if (command.equalsIgnoreCase(Constants.COMMAND_SWISS)) {
            try {
                // Any exception from the calculation or rendering shows the pairing error, and no
                // tab is added.
                ChgkUtils.calculateSwiss(gameSet, swissResult);
                JTextPane textPane = new JTextPane();
                textPane.setPreferredSize(new Dimension(900, 600));
                textPane.setFont(new Font("Monospaced", Font.PLAIN, 16));
                textPane.setText(TextUtils.getSwissResult(gameSet, swissResult, showCaptain, showCityFull));
                textPane.setEditable(false);
                panels.add(textPane);
                // The tab count is taken before insertion, so the Swiss tab is appended at the
                // end, matching its position as the last entry in `panels`.
                int index = tabbedPane.getTabCount();
                tabbedPane.insertTab("Результат по 'швейцарской системе'", null, new JScrollPane(textPane),
                        "Результат по 'швейцарской системе'", index);
                tabbedPane.setSelectedIndex(index);
                if (e.getSource() instanceof JButton) {
                    JButton swissButton = (JButton) e.getSource();
                    swissButton.setEnabled(false);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Невозможно составить пары команд...");
            }
        } else if (e.getSource() instanceof JRadioButtonMenuItem) {
            // Both radio items reach this branch, and full city info is on only when the full-view
            // command fired.
            showCityFull = command.equalsIgnoreCase(Constants.COMMAND_CITY_FULL);
            refreshResults();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            // A deselect turns captain info off and a select turns it on; every pane is then
            // re-rendered.
            showCaptain = e.getStateChange() == ItemEvent.SELECTED;
            refreshResults();
        }
    }
}
