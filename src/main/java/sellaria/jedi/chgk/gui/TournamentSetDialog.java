/*
 * A Swing dialog that builds a tournament table by merging the results of separate game files into
 * one running list of tournament teams. A saved tournament can be loaded first into the right-hand
 * list. A game file is then loaded into per-group lists on the left, and the add, append and join
 * buttons move each team from the selected group into the tournament, appending its score as a
 * string. When the selected group's list becomes empty, completeUpdate closes the tour by adding a
 * column name and padding teams that got no result. The shared fields groupModels,
 * tournamentModel, columns and fileName carry this state between the handlers, and OK packs it
 * into a TournamentSet for TournamentSetManager.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.TournamentSetManager;
import sellaria.jedi.chgk.io.ChgkFormatManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.io.FlexibleFileFilter;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.chgk.util.ChgkUtils;
import sellaria.jedi.chgk.util.TeamNameComparator;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Dialog for building a tournament table from the results of separate games.
 */
public class TournamentSetDialog extends AbstractGameSetDialog implements ItemListener {
    private static final long serialVersionUID = 1L;

    private JButton addButton;
    private JButton appendButton;
    private JButton joinButton;

    private JButton openButton;
    private JButton openGsButton;
    private JComboBox groups;
    private JList groupList;
    private JList tournamentList;
    private JCheckBox twoLeaguesCheckBox;
    private JCheckBox compositeAddValueCheckBox;
    private JRadioButton intermediateResultButton;
    private JRadioButton finalResultButton;
    private JTextField title;

    /**
     * Single-entry combo model used when the game file has no groups, so that combo index 0 maps
     * to groupModels[0].
     */
    DefaultComboBoxModel noGroups = new DefaultComboBoxModel(new String[]{"Все команды"});

    /**
     * One list model per group, addressed by the combo's selected index, so combo item i must
     * always match groupModels[i]. It starts with one empty model so that setControlsState during
     * init finds index 0 empty and disables the move buttons.
     */
    private DefaultListModel[] groupModels = new DefaultListModel[]{new DefaultListModel()};
    /**
     * Tournament teams shown in the right-hand list; each entry holds one result string per tour
     * column.
     */
    private DefaultListModel tournamentModel = new DefaultListModel();

    /**
     * Stays null until a saved tournament is loaded; the OK handler creates a fresh one if it is
     * still null.
     */
    private TournamentSet tournamentSet = null;
    private GameSet gameSet = null;
    /**
     * Name of the last chosen game file, used to derive the new column title: "tour3.cgk" has its
     * extension cut and is upper-cased to "TOUR3". Only names ending in .cgk, .w3w or .xml produce
     * a gameSet, so these names contain a dot.
     */
    private String fileName = null;
    /**
     * Tour column titles in order; its size is the number of tours already in the table, which
     * appendTeams uses to pad newly added teams.
     */
    private List<String> columns = new ArrayList<String>();

    private JSpinner goals;

    /**
     * init builds all controls first so that pack can size the dialog before it is fixed in size
     * and centred.
     */
    public TournamentSetDialog() {
        super("Подсчет чемпионата");
        init();
        pack();
        setResizable(false);
        centerOnScreen();
    }

    private void init() {
        getContentPane().setLayout(new BorderLayout(10, 10));
        getContentPane().add(getTopPanel(), BorderLayout.NORTH);
        getContentPane().add(getCentralPanel(), BorderLayout.CENTER);
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
        // Runs last because it reads the groups combo and the move buttons, which the panel
        // builders create.
        setControlsState();
    }

    /**
     * Left: teams of the selected group still waiting to be placed. Right: tournament teams.
     * Between them: the move buttons.
     */
    private JPanel getCentralPanel() {
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(new BorderLayout(10, 10));
        centralPanel.setBorder(new EtchedBorder());
        // Starts on the empty first model; loadGameSet and itemStateChanged later swap in the
        // model of the chosen group.
        groupList = new JList(groupModels[0]);
        tournamentList = new JList(tournamentModel);
        groupList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        tournamentList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

        JScrollPane groupScrollPane = new JScrollPane(groupList);
        JScrollPane teamsScrollPane = new JScrollPane(tournamentList);
        groupScrollPane.setPreferredSize(new Dimension(250, 500));
        teamsScrollPane.setPreferredSize(new Dimension(250, 500));

        centralPanel.add(teamsScrollPane, BorderLayout.EAST);
        centralPanel.add(getCentralButtonPanel(), BorderLayout.CENTER);
        centralPanel.add(groupScrollPane, BorderLayout.WEST);
        return centralPanel;
    }

    /**
     * The three move buttons share one constraints object, and only gridy changes (2, 4, 6), so
     * they stack in a single centred column.
     */
    private JPanel getCentralButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.weightx = 0.5;
        constraints.insets = new Insets(5, 5, 5, 5);
        addButton = new JButton();
        addButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        addButton.setPreferredSize(new Dimension(40, 40));
        addButton.setIcon(ImageFactory.getImage(Constants.IMAGE_ADD));
        addButton.setToolTipText("Добавить результаты тура для учтенных команд");
        addButton.addActionListener(this);
        buttonPanel.add(addButton, constraints);

        constraints.gridy = 4;
        joinButton = new JButton();
        joinButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        joinButton.setPreferredSize(new Dimension(40, 40));
        joinButton.setIcon(ImageFactory.getImage(Constants.IMAGE_JOIN));
        joinButton.setToolTipText("Объединить результаты выделенных команд");
        joinButton.addActionListener(this);
        buttonPanel.add(joinButton, constraints);

        constraints.gridy = 6;
        appendButton = new JButton();
        appendButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        appendButton.setPreferredSize(new Dimension(40, 40));
        appendButton.setIcon(ImageFactory.getImage(Constants.IMAGE_APPEND));
        appendButton.setToolTipText("Добавить неучтенные команды");
        appendButton.addActionListener(this);
        buttonPanel.add(appendButton, constraints);
        return buttonPanel;
    }

    private JPanel getTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel titleLabel = new JLabel("Турнир: ");
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 0.5;
        topPanel.add(titleLabel, constraints);

        title = new JTextField();
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        // A gridwidth of -1 is GridBagConstraints.RELATIVE, so the title field stretches up to the
        // cell before the open button.
        constraints.gridwidth = -1;
        topPanel.add(title, constraints);

        openButton = new JButton();
        openButton.setIcon(ImageFactory.getImage(Constants.IMAGE_OPEN_SMALL));
        openButton.setToolTipText("Загрузить таблицу чемпионата");
        openButton.addActionListener(this);
        constraints.gridx = 5;
        constraints.weightx = 0.5;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        topPanel.add(openButton, constraints);

        openGsButton = new JButton();
        openGsButton.setIcon(ImageFactory.getImage(Constants.IMAGE_OPEN_PLUS));
        openGsButton.setToolTipText("Загрузить таблицу тура для добавления");
        openGsButton.addActionListener(this);
        // gridwidth is still REMAINDER from the open button, so this button ends row 1 in the same
        // column.
        constraints.gridy = 1;
        constraints.gridx = 5;
        topPanel.add(openGsButton, constraints);

        // The radio buttons reuse row 1 from the button above, so they sit on the same line, left
        // of the tour-open button.
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        intermediateResultButton = new JRadioButton("Промежуточный результат", true);
        topPanel.add(intermediateResultButton, constraints);
        constraints.gridx = 2;
        finalResultButton = new JRadioButton("Окончательный результат");
        topPanel.add(finalResultButton, constraints);

        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        // Its action listener enables or disables the composite additional-value option to match
        // this box.
        twoLeaguesCheckBox = new JCheckBox("игры в двух лигах", true);
        twoLeaguesCheckBox.addActionListener(this);
        topPanel.add(twoLeaguesCheckBox, constraints);
        constraints.gridx = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        compositeAddValueCheckBox = new JCheckBox("доппоказатель по туру", false);
        topPanel.add(compositeAddValueCheckBox, constraints);

        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        JLabel groupLabel = new JLabel("Группа: ", SwingConstants.RIGHT);
        topPanel.add(groupLabel, constraints);
        constraints.gridx = 1;
        groups = new JComboBox();
        groups.setModel(noGroups);
        // The item listener swaps the left-hand list to the chosen group's model.
        groups.addItemListener(this);
        topPanel.add(groups, constraints);
        constraints.gridx = 2;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.EAST;
        JLabel goalsLabel = new JLabel("Голов в финале (для финала из одного тура): ", SwingConstants.RIGHT);
        topPanel.add(goalsLabel, constraints);
        constraints.gridx = 5;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        // Default of 2 goals, allowed range 1 to 10, step 1.
        SpinnerNumberModel model = new SpinnerNumberModel(2, 1, 10, 1);
        goals = new JSpinner(model);
        topPanel.add(goals, constraints);

        // Groups the two radio buttons so that only one of them can be selected at a time.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(intermediateResultButton);
        radioGroup.add(finalResultButton);
        return topPanel;
    }

    /**
     * Loads a saved tournament and replaces the right-hand list and all settings controls with its
     * contents.
     */
    private void loadTournamentSet() {
        JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
        fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
        fileChooser.setMultiSelectionEnabled(false);
        int returnVal = fileChooser.showOpenDialog(getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            GameSetManager.getInstance().setWorkingDirectoryPath(fileChooser.getCurrentDirectory().getPath());
            File file = fileChooser.getSelectedFile();
            try {
                // A name ending in .txt is imported as text, and anything else through the XML
                // path. The chooser keeps its default accept-all filter, so .txt files can be
                // picked.
                boolean asText = file.getName().endsWith(".txt");
                FileInputStream stream = new FileInputStream(file);
                // A null result means the import failed, which is reported to the user and leaves
                // the lists unchanged.
                tournamentSet = DocumentManager.importTournament(stream, asText);
                if (tournamentSet != null) {
                    tournamentModel.removeAllElements();
                    for (TournamentTeam team : tournamentSet.getTeams()) {
                        tournamentModel.addElement(team);
                    }
                    sortTournamentModel();
                    // Takes over the loaded column names, so that later tours are appended after
                    // the existing ones.
                    columns = tournamentSet.getColumnsNames();
                    // An empty title falls back to the file name, so the title field is never
                    // blank after a load.
                    if (tournamentSet.getTitle().isEmpty()) {
                        tournamentSet.setTitle(file.getName());
                    }
                    title.setText(tournamentSet.getTitle());
                    twoLeaguesCheckBox.setSelected(tournamentSet.isTwoLeagues());
                    finalResultButton.setSelected(tournamentSet.isFinalResult());
                    intermediateResultButton.setSelected(!tournamentSet.isFinalResult());
                    goals.setValue(tournamentSet.getFinalGoals());
                    compositeAddValueCheckBox.setSelected(tournamentSet.isCompositeAddValue());
                    // The composite option is only usable in two-league mode, the same rule the
                    // checkbox handler enforces.
                    compositeAddValueCheckBox.setEnabled(tournamentSet.isTwoLeagues());
                    TournamentSetManager.getInstance().setLastOpenedFile(file);
                    // A loaded table has no pending teams, so it can be confirmed straight away.
                    okButton.setEnabled(true);
                } else {
                    JOptionPane.showMessageDialog(getParentFrame(), "Ошибка открытия файла...");
                }
            } catch (FileNotFoundException e) {
                JOptionPane.showMessageDialog(getParentFrame(), "Файл не найден...");
            } catch (IOException e) {
                JOptionPane.showMessageDialog(getParentFrame(), "Ошибка открытия файла...");
            }
        }
    }

    /**
     * Loads one game's results and spreads its teams over per-group lists for merging into the
     * tournament.
     */
    private void loadGameSet() {
        JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
        fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.XML));
        fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.CGK));
        fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.W3W));
        fileChooser.setMultiSelectionEnabled(false);
        int returnVal = fileChooser.showOpenDialog(getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            GameSetManager.getInstance().setWorkingDirectoryPath(fileChooser.getCurrentDirectory().getPath());
            File file = fileChooser.getSelectedFile();
            fileName = file.getName();
            try (FileInputStream stream = new FileInputStream(file)) {
                gameSet = null;
                // The importer is chosen by extension, with .cgk going to ChgkFormatManager and
                // .w3w or .xml to DocumentManager. Any other ending leaves gameSet null and shows
                // the error message.
                if (fileName.endsWith(".cgk")) {
                    gameSet = ChgkFormatManager.importData(stream);
                } else if (fileName.endsWith(".w3w") || fileName.endsWith(".xml")) {
                    gameSet = DocumentManager.importData(stream);
                }

                if (gameSet != null) {
                    // With no groups, every team goes into one model, and the combo shows the
                    // single "all teams" entry.
                    if (gameSet.getGroups().size() == 0) {
                        groups.setModel(noGroups);
                        groupModels = new DefaultListModel[1];
                        groupModels[0] = new DefaultListModel();
                        for (Team team : gameSet.getTeams()) {
                            groupModels[0].addElement(team);
                        }
                    } else {
                        groupModels = new DefaultListModel[gameSet.getGroups().size()];
                        for (int i = 0; i < groupModels.length; i++) {
                            groupModels[i] = new DefaultListModel();
                        }
                        for (Team team : gameSet.getTeams()) {
                            // Group numbers are 1-based: a team in group 2 goes into
                            // groupModels[1]. The numbers must run from 1 up to the group count,
                            // or the array index is out of range.
                            groupModels[team.getGroup() - 1].addElement(team);
                        }
                        // Combo items follow the order of getGroups, which must line up with group
                        // numbers 1, 2, … for the index mapping to hold.
                        DefaultComboBoxModel cBoxModel = new DefaultComboBoxModel();
                        for (Group group : gameSet.getGroups()) {
                            cBoxModel.addElement(group);
                        }
                        groups.setModel(cBoxModel);
                    }
                    groupList.setModel(groupModels[0]);
                    // OK stays disabled while the first group still has teams waiting to be
                    // placed.
                    okButton.setEnabled(groupModels[0].isEmpty());
                    setControlsState();
                } else {
                    JOptionPane.showMessageDialog(getParentFrame(), "Ошибка открытия файла...");
                }
            } catch (FileNotFoundException e) {
                JOptionPane.showMessageDialog(getParentFrame(), "Файл не найден...");
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(getParentFrame(), "Ошибка открытия файла...");
            }
        }
    }

    /**
     * Complete process updating tournament
     */
    private void completeUpdate() {
        // Called once the selected group's list is empty. Teams flagged as updated got a score
        // this round and just have the flag cleared. Every other team receives TOUR_MISSED, so all
        // result lists grow by one alongside columns. Example: with 3 columns, a matched team's
        // 4th entry is its score, and an unmatched team's 4th entry is TOUR_MISSED.
        columns.add(fileName.substring(0, fileName.lastIndexOf('.')).toUpperCase());
        Enumeration<?> tournamentTeams = tournamentModel.elements();
        while (tournamentTeams.hasMoreElements()) {
            TournamentTeam tTeam = (TournamentTeam) tournamentTeams.nextElement();
            if (tTeam.isUpdated()) {
                tTeam.setUpdated(false);
            } else {
                tTeam.getGamesResults().add(ChgkUtils.TOUR_MISSED);
            }
        }
        TournamentSetManager.getInstance().setDataChanged(true);
        okButton.setEnabled(true);
        setControlsState();
    }

    /**
     * Add results for teams already present in the tournament
     */
    private void addResults() {
        // The left-hand list being processed is always the one selected in the combo.
        DefaultListModel listModel = groupModels[groups.getSelectedIndex()];
        Enumeration<?> teams = listModel.elements();
        List<Team> deleteList = new ArrayList<Team>();
        // tournament is empty
        if (tournamentModel.isEmpty()) {
            while (teams.hasMoreElements()) {
                Team team = (Team) teams.nextElement();
                // Teams are numbered in insertion order: 1, 2, 3…
                TournamentTeam tTeam = new TournamentTeam(tournamentModel.size() + 1, team.getName(), team.getCity(), team.getCaptain());
                tTeam.getGamesResults().add(Integer.toString(team.getScore()));
                tournamentModel.addElement(tTeam);
            }
            listModel.removeAllElements();
            // The first tour adds its column directly, without completeUpdate, because every team
            // was just created with exactly one result.
            columns.add(fileName.substring(0, fileName.lastIndexOf('.')).toUpperCase());
            okButton.setEnabled(true);
            setControlsState();
            return;
        }

        // tournament has data to update
        OUT:
        while (teams.hasMoreElements()) {
            Team team = (Team) teams.nextElement();
            Enumeration<?> tournamentTeams = tournamentModel.elements();
            while (tournamentTeams.hasMoreElements()) {
                TournamentTeam tTeam = (TournamentTeam) tournamentTeams.nextElement();
                if (tTeam.equalTeam(team)) {
                    tTeam.getGamesResults().add(Integer.toString(team.getScore()));
                    // Removal is deferred until after the loop so that the list's enumeration is
                    // not disturbed while it is being read.
                    deleteList.add(team);
                    tTeam.setUpdated(true);
                    continue OUT;
                }
            }
        }

        for (Team team : deleteList) {
            listModel.removeElement(team);
        }
        // The tour is closed only after every team of the group has been placed.
        if (listModel.isEmpty()) {
            completeUpdate();
        }
    }

    /**
     * For add teams which are absent from base and maybe present in added table
     */
    private void appendTeams() {
        // Mirrors addResults but handles the opposite case: game teams with no match in the
        // tournament.
        DefaultListModel listModel = groupModels[groups.getSelectedIndex()];
        Enumeration<?> teams = listModel.elements();
        List<Team> deleteList = new ArrayList<Team>();
        // tournament is empty
        if (tournamentModel.isEmpty()) {
            while (teams.hasMoreElements()) {
                Team team = (Team) teams.nextElement();
                TournamentTeam tTeam = new TournamentTeam(tournamentModel.size() + 1, team.getName(), team.getCity(), team.getCaptain());
                tTeam.getGamesResults().add(Integer.toString(team.getScore()));
                tournamentModel.addElement(tTeam);
            }
            listModel.removeAllElements();
            columns.add(fileName.substring(0, fileName.lastIndexOf('.')).toUpperCase());
            okButton.setEnabled(true);
            setControlsState();
            return;
        }

        // tournament has data to update
        while (teams.hasMoreElements()) {
            Team team = (Team) teams.nextElement();
            // The new team is numbered after the current model size. Its updated flag is used here
            // only as a marker for "already present".
            TournamentTeam newTeam = new TournamentTeam(tournamentModel.size() + 1, team.getName(), team.getCity(), team.getCaptain());
            Enumeration<?> tournamentTeams = tournamentModel.elements();
            while (tournamentTeams.hasMoreElements()) {
                TournamentTeam tTeam = (TournamentTeam) tournamentTeams.nextElement();
                if (tTeam.equalTeam(team)) {
                    newTeam.setUpdated(true);
                    break;
                }
            }

            // An absent team is padded with one TOUR_MISSED per existing column and then gets this
            // tour's score. With 3 columns its results become missed, missed, missed, score, which
            // matches the column completeUpdate is about to add.
            if (!newTeam.isUpdated()) {
                for (int i = 0; i < columns.size(); i++) {
                    newTeam.getGamesResults().add(ChgkUtils.TOUR_MISSED);
                }
                newTeam.getGamesResults().add(Integer.toString(team.getScore()));
                // Setting updated makes completeUpdate clear the flag instead of adding a second
                // result for this tour.
                newTeam.setUpdated(true);
                tournamentModel.addElement(newTeam);
                deleteList.add(team);
            }
        }

        for (Team team : deleteList) {
            listModel.removeElement(team);
        }
        if (listModel.isEmpty()) {
            completeUpdate();
        }
    }

    /**
     * Join results of two teams with equal or similar names
     */
    private void joinTeamsResult() {
        // Merges the selected game team into the selected tournament team when matching by name
        // failed, for example with slightly different spellings.
        DefaultListModel listModel = groupModels[groups.getSelectedIndex()];
        Team team = (Team) groupList.getSelectedValue();
        TournamentTeam tTeam = (TournamentTeam) tournamentList.getSelectedValue();
        if (team != null && tTeam != null) {
            // The name-selection dialog gets both teams before the score is appended to the
            // tournament team.
            JoinedNameSelectionDialog dialog = new JoinedNameSelectionDialog(team, tTeam);
            dialog.setVisible(true);
            tTeam.getGamesResults().add(Integer.toString(team.getScore()));
            tTeam.setUpdated(true);
            listModel.removeElement(team);
        }
        // This check runs even when one of the lists had no selection, so an empty group still
        // closes the tour.
        if (listModel.isEmpty()) {
            completeUpdate();
        }
    }

    /**
     * Dispatches on the event source. Every action that changes the tournament list is followed by
     * a re-sort by name.
     */
    @Override
    public void actionPerformed(ActionEvent action) {
        // loading files
        if (action.getSource().equals(openGsButton)) {
            loadGameSet();
        } else if (action.getSource().equals(openButton)) {
            loadTournamentSet();
        }
        // current tournament appending...
        else if (action.getSource().equals(addButton)) {
            addResults();
            sortTournamentModel();
        } else if (action.getSource().equals(appendButton)) {
            appendTeams();
            sortTournamentModel();
        } else if (action.getSource().equals(joinButton)) {
            joinTeamsResult();
            sortTournamentModel();
        }

        // General
        else if (action.getSource().equals(twoLeaguesCheckBox)) {
            // Unticking two leagues also clears the composite option, so it cannot stay selected
            // while disabled.
            if (twoLeaguesCheckBox.isSelected()) {
                compositeAddValueCheckBox.setEnabled(true);
            } else {
                compositeAddValueCheckBox.setEnabled(false);
                compositeAddValueCheckBox.setSelected(false);
            }
        } else if (action.getSource().equals(okButton)) {
            // OK copies the dialog state into the tournament set and hands it to the manager for
            // display.
            Enumeration<?> tournamentTeams = tournamentModel.elements();
            int toursCount = 0;
            if (tournamentSet == null) {
                tournamentSet = new TournamentSet();
            }
            tournamentSet.setTwoLeagues(twoLeaguesCheckBox.isSelected());
            tournamentSet.setTitle(title.getText());
            tournamentSet.setColumnsNames(columns);
            List<TournamentTeam> list = new ArrayList<TournamentTeam>();
            while (tournamentTeams.hasMoreElements()) {
                TournamentTeam team = (TournamentTeam) tournamentTeams.nextElement();
                list.add(team);
                // The tour count is read from the last team's result list. This relies on every
                // team having equal-length lists, which completeUpdate and appendTeams maintain.
                // An empty model gives 0.
                toursCount = team.getGamesResults().size();
            }
            tournamentSet.setTeams(list);
            tournamentSet.setToursCount(toursCount);
            tournamentSet.setFinalResult(finalResultButton.isSelected());
            // The cast holds because the spinner model was built with int values.
            tournamentSet.setFinalGoals((Integer) goals.getValue());
            tournamentSet.setCompositeAddValue(compositeAddValueCheckBox.isSelected());

            TournamentSetManager.getInstance().showTournamentFrame(tournamentSet);
            dispose();
        } else if (action.getSource().equals(cancelButton)) {
            // Cancel clears the manager's changed flag and last-opened file before closing.
            TournamentSetManager.getInstance().setDataChanged(false);
            TournamentSetManager.getInstance().setLastOpenedFile(null);
            dispose();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Switches the left-hand list to the selected group. OK is enabled only when that group
        // has no pending teams.
        if (e.getSource().equals(groups)) {
            DefaultListModel selectedModel = groupModels[groups.getSelectedIndex()];
            groupList.setModel(selectedModel);
            okButton.setEnabled(selectedModel.isEmpty());
        }
    }

    private void setControlsState() {
        // Falls back to index 0 when the combo does not exist yet.
        int index = groups == null ? 0 : groups.getSelectedIndex();
        // The move buttons and the group combo are enabled exactly when the selected group still
        // has teams waiting.
        boolean state = !groupModels[index].isEmpty();
        addButton.setEnabled(state);
        appendButton.setEnabled(state);
        joinButton.setEnabled(state);
        groups.setEnabled(state);
    }

    /**
     * Sort tournament teams by names
     */
    private void sortTournamentModel() {
        // Rebuilds the tournament list in TeamNameComparator order by copying it out, sorting the
        // copy and refilling the model. Team numbers are not changed.
        List<TournamentTeam> sortedTeamList = new ArrayList<TournamentTeam>();
        Enumeration<?> tournamentTeams = tournamentModel.elements();
        while (tournamentTeams.hasMoreElements()) {
            sortedTeamList.add((TournamentTeam) tournamentTeams.nextElement());
        }

        Collections.sort(sortedTeamList, new TeamNameComparator());

        tournamentModel.clear();
        for (TournamentTeam team : sortedTeamList) {
            tournamentModel.addElement(team);
        }
        sortedTeamList.clear();
        sortedTeamList = null;
    }
}
