/*
 * Shows a tournament's result table in an internal frame on the organizer desktop and handles that
 * frame's commands: save as XML, export as HTML or CSV, start a new table, show results. It is a
 * single shared instance, and showTournamentFrame must run before the models or exports are used,
 * since it sets tournamentSet, clears both cached table models and recomputes goalsTable. The
 * fixed model (number, team, result, percentage) and the result model (one cell per tour) share
 * row order: sorting the fixed model copies its indexes into the result model. Clicking a
 * non-sorting header toggles the selected teams' tour status, recomputes totals and adds '*' to
 * the frame title.
 */
package sellaria.jedi.chgk;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.gui.TournamentSetDialog;
import sellaria.jedi.chgk.gui.TournamentSetEditView;
import sellaria.jedi.chgk.gui.TournamentSetResultDialog;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.io.FlexibleFileFilter;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.chgk.util.ChgkUtils;
import sellaria.jedi.organizer.ImageFactory;
import sellaria.jedi.organizer.components.ButtonHeaderRenderer;
import sellaria.jedi.organizer.components.SortButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;

public final class TournamentSetManager implements ActionListener, IMMHelper
{
	/**
	 * Created by the first getInstance call and then reused, so every caller shares the same
	 * tables, file and change flag.
	 */
	private static TournamentSetManager instance = null;
	
	/**
	 * Set only by showTournamentFrame; the table models, exports and result dialog all read it, so
	 * it is null until that method has run.
	 */
	private TournamentSet tournamentSet;

    /** модель для таблицы результатов */
    private TournamentSetTableModel resultTableModel = null;

    /** модель для колонок с мест и имен команд */
    private TournamentSetTableModel fixedTableModel = null;

    /**
     * Replaced on every showTournamentFrame call; its title carries the " -- [path]" suffix and
     * the '*' marker that saveTable and HeaderListener rewrite.
     */
    protected JInternalFrame currentFrame = null;

    /**
     * Content pane of currentFrame; HeaderListener reads the fixed table's selected rows from it.
     */
    private TournamentSetEditView view = null;

    /**
     * Menu bar and toolbar are built once, on first request, and reused for every later frame.
     */
    private JMenuBar menuBar = null;
    private JToolBar toolBar = null;

    /**
     * набор результатов для микроматчей
     * ключ - строка формата <номер команды 1>:<номер команды 2>
     */
    private Map<String, String> goalsTable = new HashMap<String, String>();

    /** флаг - были ли изменение, которые не были сохранены */
    private boolean isDataChanged = false;

    /** последний открытый файл */
    private File lastOpenedFile = null;

	private TournamentSetManager()
	{
	}
	
	/**
	 * No lock guards the null check, so the first call must come from a single thread.
	 */
	public static TournamentSetManager getInstance()
	{
		if (instance == null)
			instance = new TournamentSetManager();
		return instance;
	}

    /**
     * Each item's action command is matched in actionPerformed, and each accelerator is Ctrl plus
     * the item's own mnemonic letter: N, S, A, P, F, H, C.
     */
    public JMenuBar getMenuBar()
    {
        if (menuBar == null)
        {
            menuBar = new JMenuBar();

            JMenu menu = new JMenu("Таблица");
            menu.setMnemonic(KeyEvent.VK_T);

            JMenuItem newItem = new JMenuItem("Новая");
            newItem.setMnemonic(KeyEvent.VK_N);
            newItem.setActionCommand(Constants.COMMAND_NEW);
            newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                    InputEvent.CTRL_DOWN_MASK));
            newItem.addActionListener(this);

            JMenuItem saveItem = new JMenuItem("Сохранить");
            saveItem.setMnemonic(KeyEvent.VK_S);
            saveItem.setActionCommand(Constants.COMMAND_SAVE);
            saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    InputEvent.CTRL_DOWN_MASK));
            saveItem.addActionListener(this);

            JMenuItem saveAsItem = new JMenuItem("Сохранить как...");
            saveAsItem.setMnemonic(KeyEvent.VK_A);
            saveAsItem.setActionCommand(Constants.COMMAND_SAVE_AS);
            saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                    InputEvent.CTRL_DOWN_MASK));
            saveAsItem.addActionListener(this);

            JMenuItem showResItem = new JMenuItem("Вывести результат");
            showResItem.setMnemonic(KeyEvent.VK_P);
            showResItem.setActionCommand(Constants.COMMAND_SHOW_RESULT);
            showResItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_DOWN_MASK));
            showResItem.addActionListener(this);
            
            JMenuItem saveAsHtmlFullItem = new JMenuItem("Сохранить как HTML (полный)");
            saveAsHtmlFullItem.setMnemonic(KeyEvent.VK_F);
            saveAsHtmlFullItem.setActionCommand(Constants.COMMAND_SAVE_HTML_FULL);
            saveAsHtmlFullItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                InputEvent.CTRL_DOWN_MASK));
            saveAsHtmlFullItem.addActionListener(this);

            JMenuItem saveAsHtmlItem = new JMenuItem("Сохранить как HTML (сокр.)");
            saveAsHtmlItem.setMnemonic(KeyEvent.VK_H);
            saveAsHtmlItem.setActionCommand(Constants.COMMAND_SAVE_HTML);
            saveAsHtmlItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
                InputEvent.CTRL_DOWN_MASK));
            saveAsHtmlItem.addActionListener(this);

            JMenuItem saveAsCsvItem = new JMenuItem("Сохранить как CSV");
            saveAsCsvItem.setMnemonic(KeyEvent.VK_C);
            // The CSV item sends COMMAND_EXPORT, which actionPerformed routes to exportToCSV.
            saveAsCsvItem.setActionCommand(Constants.COMMAND_EXPORT);
            saveAsCsvItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_DOWN_MASK));
            saveAsCsvItem.addActionListener(this);

            menu.add(newItem);
            menu.add(saveItem);
            menu.add(saveAsItem);
            menu.add(showResItem);
            menu.add(saveAsHtmlFullItem);
            menu.add(saveAsHtmlItem);
            menu.add(saveAsCsvItem);

            menuBar.add(menu);
        }
        return menuBar;
    }

    
    
    /**
     * Only three buttons end up on the bar: new, save and, after a separator, show result.
     */
    public JToolBar getToolBar()
    {
        if (toolBar == null)
        {
            toolBar = new JToolBar();
            JButton newButton, saveButton;

            // панель инструментов по умолчанию - не перетаскиваемая
            toolBar.setFloatable(false);

            newButton = new JButton();
            newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
            newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
            newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_NEW));
            newButton.setToolTipText("Новая таблица");
            newButton.setActionCommand(Constants.COMMAND_NEW);
            newButton.addActionListener(this);
            toolBar.add(newButton);

            newButton = new JButton();
            newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
            newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));

            newButton = new JButton();
            newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
            newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));

            saveButton = new JButton();
            saveButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
            saveButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
            saveButton.setIcon(ImageFactory.getImage(Constants.IMAGE_SAVE));
            saveButton.setToolTipText("Сохранить таблицу");
            saveButton.setActionCommand(Constants.COMMAND_SAVE);
            saveButton.addActionListener(this);
            toolBar.add(saveButton);

            toolBar.addSeparator();

            JButton showResultButton = new JButton();
            showResultButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
            showResultButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
            showResultButton.setIcon(ImageFactory.getImage(Constants.IMAGE_RESULT));
            showResultButton.setToolTipText("Вывод результата");
            showResultButton.setActionCommand(Constants.COMMAND_SHOW_RESULT);
            showResultButton.addActionListener(this);
            toolBar.add(showResultButton);
        }
        return toolBar;
    }

    /**
     * Commands are compared without regard to case; a command that matches no branch does nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if (command.equalsIgnoreCase(Constants.COMMAND_NEW))
        {
            // Forgetting the file before the dialog opens means a later plain Save asks for a file
            // instead of overwriting the previous table's file.
            this.setLastOpenedFile(null);
            TournamentSetDialog dialog = new TournamentSetDialog();
            dialog.setVisible(true);
        }
        else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE))
        {
            saveTable(false);
        }
        else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_AS))
        {
            saveTable(true);
        }
        else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_HTML_FULL))
        {
        	getHTMLResult(true);
        }
        else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE_HTML))
        {
        	getHTMLResult(false);
        }
        else if (command.equalsIgnoreCase(Constants.COMMAND_EXPORT))
        {
        	exportToCSV();
        }
        else if (command.equalsIgnoreCase(Constants.COMMAND_SHOW_RESULT))
        {
            // The dialog gets the current tournamentSet, so it shows whatever the last header
            // toggles left in it.
            TournamentSetResultDialog dialog = new TournamentSetResultDialog(tournamentSet);
            dialog.setVisible(true);
        }
    }

    /**
     * Unlike saveTable, this does not store the chosen directory as the working directory.
     */
    private void exportToCSV()
    {
        JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
        fileChooser.addChoosableFileFilter(
                new FlexibleFileFilter(FlexibleFileFilter.FilterType.CSV));
        // With the accept-all filter removed, the CSV filter is the only choice in the dialog.
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        fileChooser.setMultiSelectionEnabled(false);
        int returnVal = fileChooser.showSaveDialog(GameSetManager.getInstance().getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            try
            {
                // Only ".csv" or ".CSV" count as the extension; e.g. "results" becomes
                // "results.csv" and "data.Csv" becomes "data.Csv.csv".
                if (!file.getName().endsWith(".csv") && !file.getName().endsWith(".CSV"))
                    file = new File(file.getCanonicalPath().concat(".csv"));
                FileOutputStream stream = new FileOutputStream(file);
                // Passes this manager in as the IMMHelper argument along with the table.
                DocumentManager.exportTournamentCSV(this.tournamentSet, stream, this);
            }
            catch (FileNotFoundException ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(), "Файл не найден...");
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(), "Ошибка открытия файла...");
            }
        }
    }

    /**
     * A file is chosen when saveAsNew is true or no file is known; otherwise the data goes
     * straight to lastOpenedFile. If the chooser is cancelled, file stays null and nothing is
     * written. After a write, the title, the remembered file and the change flag are all updated.
     */
    public void saveTable(boolean saveAsNew)
    {
        File file = null;
        if (saveAsNew || lastOpenedFile == null)
        {
            JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
            fileChooser.addChoosableFileFilter(
                    new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
            fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
            fileChooser.setMultiSelectionEnabled(false);
            int returnVal = fileChooser.showSaveDialog(GameSetManager.getInstance().getParent());
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // The chooser's directory becomes the shared working directory that later file
                // dialogs open in.
                GameSetManager.getInstance().setWorkingDirectoryPath(fileChooser.getCurrentDirectory().getPath());
                file = fileChooser.getSelectedFile();
            }
        }
        else
            file = lastOpenedFile;
        if (file != null)
        {
            try
            {
                // Extension rule as in the CSV export: "table" becomes "table.xml", while "a.XML"
                // is kept as is.
                if (!file.getName().endsWith(".xml") && !file.getName().endsWith(".XML"))
                    file = new File(file.getCanonicalPath().concat(".xml"));
                
                // The stream is closed before the title is changed, so the title only shows a file
                // whose write has finished.
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    DocumentManager.exportTournament(getTournamentSet(), stream);
                }

                // Old title suffixes are stripped before the new path is added: "Таблица
                // чемпионата -- [a.xml]*" is cut at " -- [", which also drops the '*', and becomes
                // "Таблица чемпионата -- [b.xml]". A bare trailing '*' is removed in the else
                // branch.
                String title = this.currentFrame.getTitle();
                int index;
                if ((index = title.indexOf(" -- [")) != -1)
                    title = title.substring(0, index);
                else if (title.endsWith(Constants.ASTERIX))
                    title = title.substring(0, title.length() - 1);
                currentFrame.setTitle(title.concat(" -- [").concat(file.toString()).concat("]"));
                this.setLastOpenedFile(file);
                this.setDataChanged(false);
            }
            catch (FileNotFoundException ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(),
                                              "Файл не найден...");
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(),
                                              "Ошибка открытия файла...");
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(),
                                              "Ошибка...\n" + ex.getMessage());
            }
        }
    }

    /**
     * isFullTable picks the full or the shortened HTML layout, set by which menu item was used;
     * this manager is passed as the IMMHelper.
     */
    private void getHTMLResult(boolean isFullTable)
    {
        JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
        fileChooser.addChoosableFileFilter(
                new FlexibleFileFilter(FlexibleFileFilter.FilterType.HTML));
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        fileChooser.setMultiSelectionEnabled(false);
        int returnVal = fileChooser.showSaveDialog(GameSetManager.getInstance().getParent());

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            try
            {
                if (!file.getName().endsWith(".html") && !file.getName().endsWith(".HTML"))
                    file = new File(file.getCanonicalPath().concat(".html"));
                FileOutputStream stream = new FileOutputStream(file);
                DocumentManager.exportTournamentHTML(getTournamentSet(), stream, isFullTable, this);
            }
            catch (FileNotFoundException ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(),
                                              "Файл не найден...");
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(GameSetManager.getInstance().getDesktop(),
                                              "Ошибка открытия файла...");
            }
        }
    }

    public TournamentSet getTournamentSet()
    {
        return tournamentSet;
    }

    /**
     * метод создает внутреннее окно с таблицей для просмотра результата чемпионата
     */
    public void showTournamentFrame(TournamentSet tournamentSet)
    {
        JFrame organizer = GameSetManager.getInstance().getParent();
        Container desktop = GameSetManager.getInstance().getDesktop();

        // The models are cleared so that the getters rebuild them from the new set rather than
        // returning the previous table's rows.
        this.tournamentSet = tournamentSet;
        // сбрасываем модели - в случае создания нового окна в уже существующем
        fixedTableModel = null;
        resultTableModel = null;

        // Only one table frame exists at a time; the previous one is disposed before the new one
        // is built.
        if (currentFrame != null)
            currentFrame.dispose();

        // goalsTable is recomputed for the new set before the view and its models are created.
        ChgkUtils.calculateMicroMathes(tournamentSet, goalsTable);
        // The organizer's own toolbar and menu give way to this manager's, and validate re-lays
        // out the desktop with the new toolbar at the top.
        desktop.remove(GameSetManager.getInstance().getToolBar());
        organizer.setJMenuBar(getMenuBar());
        desktop.add(getToolBar(), BorderLayout.PAGE_START);
        desktop.validate();

        currentFrame =
                new JInternalFrame("Таблица чемпионата", false, true);
        // With DO_NOTHING_ON_CLOSE the close button does not dispose the frame by itself.
        currentFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        currentFrame.setName("TournamentSetView");
        view = new TournamentSetEditView();
        currentFrame.setContentPane(view);

        // если имеется данное о загруженном файле - выводим их в заголовке окна
        if (this.getLastOpenedFile() != null)
            currentFrame.setTitle(currentFrame.getTitle()
                    .concat(" -- [").concat(getLastOpenedFile().toString()).concat("]"));

        // если стоит флаг внесения изменений - добавляем в заголовок окна символ '*'
        if (this.isDataChanged())
            currentFrame.setTitle(currentFrame.getTitle().concat(Constants.ASTERIX));

        // The frame is packed before it is shown so it opens at the view's preferred size.
        currentFrame.pack();
        currentFrame.setVisible(true);
        currentFrame.addInternalFrameListener(GameSetManager.getInstance().organizerFrameListener);
        GameSetManager.getInstance().getDesktop().add(currentFrame);

        // The frame may refuse selection; a veto only prints a stack trace and the frame stays
        // open.
        try
        {
            currentFrame.setSelected(true);
        }
        catch (PropertyVetoException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * метод возвращает модель фиксированных колонок из таблицы результатов
     */
    public TournamentSetTableModel getFixedTableModel()
    {
        // Built once per tournament from the team list order. Column 1 holds the TournamentTeam
        // object itself, so comparisons and header clicks can cast it back. A team with percentage
        // 0.4567 shows "45.67%" in an English locale, since the percent format multiplies by 100
        // and keeps exactly two decimals.
        if (fixedTableModel == null)
        {
            Object columnNames[] = { Constants.TITLE_N, Constants.TITLE_NAME, "", "" };
            Object data[][];
            List<TournamentTeam> teams = tournamentSet.getTeams();

            data = new Object[teams.size()][4];

            for (int i = 0; i < teams.size(); i++)
            {
                TournamentTeam team = teams.get(i);
                // Row numbers start at 1.
                data[i][0] = i + 1;
                data[i][1] = team;
                data[i][2] = Integer.toString(team.getResult());
                NumberFormat format = NumberFormat.getPercentInstance();
                format.setMaximumFractionDigits(2);
                format.setMinimumFractionDigits(2);
                data[i][3] = format.format(team.getPercentage());
            }

            fixedTableModel = new TournamentSetTableModel(data, columnNames);
            // Column 0, the row number, is passed to excludeColumnFromSorting.
            fixedTableModel.excludeColumnFromSorting(0);
        }
        return fixedTableModel;
    }

    /**
     * метод возвращает модель таблицы результатов
     */

    public TournamentSetTableModel getResultModel()
    {
        // Rows follow the same team order as the fixed model, one column per tour. Cells are
        // filled left to right from each team's results, and a team with fewer results than tours
        // leaves its last cells null.
        if (resultTableModel == null)
        {
            Object columnNames[] = tournamentSet.getColumnsNames().toArray();
            Object data[][];
            List<TournamentTeam> teams = getTournamentSet().getTeams();

            data = new Object[teams.size()][tournamentSet.getToursCount()];

            int i = 0;
            for (TournamentTeam team : teams)
            {
                int j = 0;
                for (String result : team.getGamesResults())
                    data[i][j++] = result;
                i++;
            }

            resultTableModel = new TournamentSetTableModel(data, columnNames);
        }
        return resultTableModel;
    }

    /**
     * Метод возвращает результат для микроматча
     */
    public String getGoals(TournamentTeam t1, TournamentTeam t2)
    {
        // Returns null when no entry exists for the ordered pair, e.g. when calculateMicroMathes
        // stored none for it.
        return goalsTable.get(t1.getNumber() + ":" + t2.getNumber());
    }

    public HeaderListener getHeaderListener(JTableHeader header, ButtonHeaderRenderer renderer)
    {
        return new HeaderListener(header, renderer);
    }

    /**
     * What a press does depends on the renderer: a SortButtonRenderer sorts both tables, any other
     * renderer toggles the clicked tour for the selected rows.
     */
    class HeaderListener extends MouseAdapter
    {
        JTableHeader header;
        ButtonHeaderRenderer renderer;

        HeaderListener(JTableHeader header, ButtonHeaderRenderer renderer)
        {
            this.header = header;
            this.renderer = renderer;
        }

        public void mousePressed(MouseEvent e)
        {
            int col = header.columnAtPoint(e.getPoint());

            if (renderer instanceof SortButtonRenderer)
            {
                // The view column drives the renderer's pressed and selected look, while sorting
                // uses the model index.
                int sortCol = header.getTable().convertColumnIndexToModel(col);
                SortButtonRenderer sortRenderer = (SortButtonRenderer) renderer;
                sortRenderer.setPressedColumn(col);
                sortRenderer.setSelectedColumn(col);
                header.repaint();
                // A cell edit still in progress is stopped before rows are reordered.
                if (header.getTable().isEditing())
                    header.getTable().getCellEditor().stopCellEditing();
                // The sort is ascending when the renderer reports DOWN for this column.
                boolean isAscent = (SortButtonRenderer.DOWN == sortRenderer.getState(col));
                fixedTableModel.sortByColumn(sortCol, isAscent);
                // The result model takes the fixed model's new row order so that both tables stay
                // aligned row for row.
                resultTableModel.setIndexes(fixedTableModel.getIndexes());
            }
            else
            {
                renderer.setPressedColumn(col);
                header.repaint();

                int[] selectedRows = view.getFixedTable().getSelectedRows();
                if (selectedRows.length > 0)
                {
                    for (int i = 0; i < selectedRows.length; i++)
                    {
                        // Toggle: a TOUR_DUTY cell becomes TOUR_MISSED, and any other value
                        // becomes TOUR_DUTY. Removing and re-adding at col replaces the team's
                        // entry in place, so the model cell and the team's list stay in step.
                        String val = (String) resultTableModel.getValueAt(selectedRows[i], col);
                        TournamentTeam team = (TournamentTeam) fixedTableModel.getValueAt(selectedRows[i], 1);
                        team.getGamesResults().remove(col);
                        if (val.equalsIgnoreCase(ChgkUtils.TOUR_DUTY)) {
                        	resultTableModel.setValueAt(ChgkUtils.TOUR_MISSED, selectedRows[i], col);
                            team.getGamesResults().add(col, ChgkUtils.TOUR_MISSED);                        	
                        } else {
                        	resultTableModel.setValueAt(ChgkUtils.TOUR_DUTY, selectedRows[i], col);
                            team.getGamesResults().add(col, ChgkUtils.TOUR_DUTY);
                        }
                    }

                    // A toggle can change other teams' totals too, so micro-matches are recomputed
                    // and the result and percentage cells are refreshed on every row, not only the
                    // selected ones.
                    ChgkUtils.calculateMicroMathes(tournamentSet, goalsTable);

                    for (int i = 0; i < fixedTableModel.getRowCount(); i++)
                    {
                        TournamentTeam team = (TournamentTeam) fixedTableModel.getValueAt(i, 1);
                        fixedTableModel.setValueAt(Integer.toString(team.getResult()), i, 2);
                        NumberFormat format = NumberFormat.getPercentInstance();
                        format.setMaximumFractionDigits(2);
                        format.setMinimumFractionDigits(2);
                        fixedTableModel.setValueAt(format.format(team.getPercentage()), i, 3);
                    }

                    // The '*' is added only on the first unsaved change, so repeated toggles add
                    // just one asterisk.
                    if (!isDataChanged())
                    {
                        setDataChanged(true);
                        currentFrame.setTitle(currentFrame.getTitle().concat(Constants.ASTERIX));
                    }
                    // The fixed model is updated through setValueAt, but the result model is told
                    // all its data changed so the toggled cells repaint.
                    resultTableModel.fireTableDataChanged();
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // -1 clears the pressed look from every header column.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * метод возвращает флаг о внесении изменений
     */
    public boolean isDataChanged()
    {
        return isDataChanged;
    }

    /**
     * метод устанавливает флаг о внесении изменений в данные таблицы результатов
     */
    public void setDataChanged(boolean isDataChanged)
    {
        this.isDataChanged = isDataChanged;
    }

    /**
     * метод возвращает объект открытого файла, необходимо для сохранения результата
     */
    public File getLastOpenedFile()
    {
        return lastOpenedFile;
    }

    /**
     * метод устанавливает объект открытого файла
     */
    public void setLastOpenedFile(File file)
    {
        lastOpenedFile = file;
    }
}
