/*
 * Lets the user move teams between an unassigned list and per-group lists, showing one group at a
 * time as chosen in a combo box. The list models act as working state: teamsModel holds unassigned
 * teams and groupModels[i] holds the teams of group number i + 1. After each move, OK is enabled
 * only when no team is left unassigned. OK writes the group numbers into the teams, recomputes
 * each question's per-group rating and marks the data as changed.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * This is a 'Split teams into groups' dialog class
 */
public class SetGroupDialog extends AbstractGameSetDialog implements ItemListener {

    private static final long serialVersionUID = 1L;

    private JButton addButton;

    private JButton deleteButton;

    /**
     * One model per group, sized from the game set's group count in init; the index is the group
     * number minus one.
     */
    private DefaultListModel[] groupModels;

    /**
     * Teams whose group is 0, meaning not yet assigned to any group.
     */
    private DefaultListModel teamsModel = new DefaultListModel();

    private JList groupList;

    private JList teamsList;

    private GameSet gameSet;

    private JComboBox groups;

    public SetGroupDialog(GameSet gameSet) throws HeadlessException {
        super("Разделить по группам");
        this.gameSet = gameSet;
        init();
        pack();
        setResizable(false);
        centerOnScreen();
    }

    private void init() {
        // The models must exist before getCentralPanel runs, because that method distributes the
        // teams into them.
        groupModels = new DefaultListModel[gameSet.getGroups().size()];
        for (int i = 0; i < groupModels.length; i++) {
            groupModels[i] = new DefaultListModel();
        }
        getContentPane().setLayout(new BorderLayout(10, 10));
        getContentPane().add(getTopPanel(), BorderLayout.NORTH);
        getContentPane().add(getCentralPanel(), BorderLayout.CENTER);
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Get a central component
     * 
     * @return JPanel
     */
    private JPanel getCentralPanel() {
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(new BorderLayout(10, 10));
        centralPanel.setBorder(new EtchedBorder());
        for (Team team : gameSet.getTeams()) {
            // Group 0 goes to the unassigned list and group n goes to groupModels[n - 1]. For
            // example, a team in group 2 lands in groupModels[1].
            if (team.getGroup() == 0)
                teamsModel.addElement(team);
            else
                groupModels[team.getGroup() - 1].addElement(team);
        }
        teamsList = new JList(teamsModel);
        // Group 1's model is shown first, matching the combo box's initially selected first item;
        // this assumes at least one group.
        groupList = new JList(groupModels[0]);
        JScrollPane groupScrollPane = new JScrollPane(groupList);
        JScrollPane teamsScrollPane = new JScrollPane(teamsList);
        groupScrollPane.setPreferredSize(new Dimension(200, 500));
        teamsScrollPane.setPreferredSize(new Dimension(200, 500));
        centralPanel.add(teamsScrollPane, BorderLayout.WEST);
        centralPanel.add(getCentralButtonPanel(), BorderLayout.CENTER);
        centralPanel.add(groupScrollPane, BorderLayout.EAST);
        return centralPanel;
    }

    private JPanel getCentralButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // Both buttons share column 1 and sit at rows 3 and 5, which stacks add above delete with
        // a gap between them.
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
        addButton.setToolTipText("Добавить команды в группу");
        addButton.addActionListener(this);

        buttonPanel.add(addButton, constraints);
        constraints.gridy = 5;

        deleteButton = new JButton();
        deleteButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
        deleteButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
        deleteButton.setIcon(ImageFactory.getImage(Constants.IMAGE_BACK));
        deleteButton.setToolTipText("Удалить команды из группы");
        deleteButton.addActionListener(this);

        buttonPanel.add(deleteButton, constraints);
        return buttonPanel;
    }

    /**
     * Get a top panel
     * 
     * @return JPanel
     */
    private JPanel getTopPanel() {

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        JLabel groupLabel = new JLabel("Группа:  ", SwingConstants.RIGHT);
        mainPanel.add(groupLabel, BorderLayout.CENTER);

        // groups combo box
        DefaultComboBoxModel cBoxModel = new DefaultComboBoxModel();
        for (Group group : gameSet.getGroups()) {
            cBoxModel.addElement(group);
        }
        groups = new JComboBox(cBoxModel);
        // The listener is attached after the model is filled, so filling it fires no selection
        // event.
        groups.addItemListener(this);
        mainPanel.add(groups, BorderLayout.EAST);

        return mainPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // okButton and cancelButton come from the superclass. OK is enabled only once every team
        // has been placed into some group.
        if (e.getSource().equals(addButton)) {
            addTeamsToGroup();
            okButton.setEnabled(teamsModel.isEmpty());
        }
        if (e.getSource().equals(deleteButton)) {
            deleteTeamsFromGroup();
            okButton.setEnabled(teamsModel.isEmpty());
        } else if (e.getSource().equals(okButton)) {
            for (Question question : gameSet.getQuestions()) {
                // Per-group ratings are reset for the current group count before the counts below
                // are added up again.
                question.initGroupRating(gameSet.getGroups().size());
            }
            for (int i = 0; i < groupModels.length; i++) {
                Enumeration<?> groupList = groupModels[i].elements();
                while (groupList.hasMoreElements()) {
                    Team team = (Team) groupList.nextElement();
                    // Group numbers are 1-based, so model index i is stored as i + 1.
                    team.setGroup(i + 1);

                    // Raise the group rating of each question missing from the team's questions
                    for (Question question : gameSet.getQuestions()) {
                        if (!team.getQuestions().contains(question)) {
                            // For example, if 3 of the 5 teams in group 2 lack a question, that
                            // question's rating for group 2 is raised three times.
                            question.incRating(i + 1);
                        }
                    }
                }
            }
            // Flags the game set as modified for the manager; the dialog then closes.
            GameSetManager.getInstance().setDataChanged(true);
            dispose();
        } else if (e.getSource().equals(cancelButton)) {
            dispose();
        }
    }

    private void deleteTeamsFromGroup() {
        // Selected teams go back to the unassigned list and are removed from the group currently
        // chosen in the combo box, which is the model groupList is showing.
        Object[] selectedTeams = groupList.getSelectedValues();
        for (int i = 0; i < selectedTeams.length; i++) {
            teamsModel.addElement(selectedTeams[i]);
            groupModels[groups.getSelectedIndex()].removeElement(selectedTeams[i]);
        }
    }

    private void addTeamsToGroup() {
        // Selected unassigned teams are added to the group currently chosen in the combo box.
        Object[] selectedTeams = teamsList.getSelectedValues();
        for (int i = 0; i < selectedTeams.length; i++) {
            groupModels[groups.getSelectedIndex()].addElement(selectedTeams[i]);
            teamsModel.removeElement(selectedTeams[i]);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource().equals(groups)) {
            // Swaps the displayed model so the right-hand list always shows the group chosen in
            // the combo box.
            groupList.setModel(groupModels[groups.getSelectedIndex()]);
        }
    }
}
