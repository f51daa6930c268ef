/*
 * Lets the user move a game set's teams between an unassigned list and the groups, then on OK
 * writes each team's group and rebuilds the per-group question ratings. Until OK the dialog edits
 * only its own lists, teamsModel for unassigned teams and one list per group in groupModels, so
 * cancel leaves the teams unchanged. The list widgets are refilled from these models after every
 * change, so a widget row index is also an index into its model. The handlers read the combo's
 * selection to find the current group's model.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.organizer.swt.ImageFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SetGroupDialog extends AbstractGameSetDialog {
    private GameSet gameSet;
    /**
     * Teams with group 0, which are not yet in any group; the add and delete handlers enable OK
     * only when this list is empty.
     */
    private List<Team> teamsModel = new ArrayList<Team>();
    /**
     * One list per group, in the order of gameSet.getGroups(); getCentralPanel fills them from the
     * teams.
     */
    private List<List<Team>> groupModels;

    private org.eclipse.swt.widgets.List groupList;
    private org.eclipse.swt.widgets.List teamsList;
    private  Combo groups;

    private Button addButton;
    private Button deleteButton;

    // Public constructor ------------------------
    public SetGroupDialog(GameSet gameSet) {
        super("Разделить по группам");
        this.gameSet = gameSet;

        // Initializing group models
        groupModels = new ArrayList<List<Team>>();
        // Sized here so getCentralPanel can index by a team's group number minus one.
        for (int i = 0; i < gameSet.getGroups().size(); i++) {
            groupModels.add(new ArrayList<Team>());
        }
    }

    // Private instance methods ------------------
    private Composite getCentralPanel() {
        // Must run only once, since each call appends the teams to the models again.
        Composite centralPanel = new Composite(shell, SWT.NO_FOCUS | SWT.BORDER);
        for (Team team : gameSet.getTeams())    {
            if (team.getGroup() == 0)    {
                teamsModel.add(team);
            }   else    {
                // A team in group 2 goes to groupModels.get(1), so group numbers are treated as
                // 1-based positions in the group list.
                groupModels.get(team.getGroup()-1).add(team);
            }
        }
        // Three columns, left to right: the unassigned list, the arrow buttons and the current
        // group's list.
        GridLayout layout = new GridLayout(3, false);
        centralPanel.setLayout(layout);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.heightHint = 400;
        gridData.widthHint = 200;
        teamsList = new org.eclipse.swt.widgets.List(centralPanel, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
        teamsList.setLayoutData(gridData);
        getCentralButtonPanel(centralPanel);
        groupList = new org.eclipse.swt.widgets.List(centralPanel, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
        groupList.setLayoutData(gridData);
        setModel(teamsList, teamsModel);
        // Shows the first group to match the combo's initial index 0; this needs at least one
        // group to exist.
        setModel(groupList, groupModels.get(0));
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
        addButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_FORWARD));
        addButton.setToolTipText("Добавить команды в группу");
        addButton.addSelectionListener(this);
        deleteButton = new Button(buttonPanel, SWT.PUSH);
        deleteButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_BACK));
        deleteButton.setToolTipText("Удалить команды из группы");
        deleteButton.addSelectionListener(this);
        return buttonPanel;
    }

    private Composite getTopPanel() {
        Composite mainPanel = new Composite(shell, SWT.NO_FOCUS);
        mainPanel.setLayout(new RowLayout(SWT.HORIZONTAL));
        Label groupLabel = new Label(mainPanel, SWT.NO_FOCUS);
        groupLabel.setText("Группа:  ");
        groups = new Combo(mainPanel, SWT.BORDER | SWT.READ_ONLY);
        for (Group group : gameSet.getGroups()) {
            groups.add(group.getName());
        }
        groups.select(0);
        groups.addSelectionListener(this);
        return mainPanel;
    }

    // Public instance methods -------------------
    public void actionPerformed(SelectionEvent e)    {
        if (e.getSource().equals(addButton))    {
            addTeamsToGroup();
            // OK becomes enabled only once every team is in a group; with even one team still
            // unassigned it stays disabled.
            okButton.setEnabled(teamsModel.isEmpty());
        }   else if (e.getSource().equals(deleteButton))    {
            deleteTeamsFromGroup();
            okButton.setEnabled(teamsModel.isEmpty());
        }   else if (e.getSource().equals(groups))    {
            setModel(groupList, groupModels.get(groups.getSelectionIndex()));
        }   else if (e.getSource().equals(okButton))    {
            // Each question's group ratings are reset to the current group count before being
            // counted again.
            for (Question question : gameSet.getQuestions()) {
                question.initGroupRating(gameSet.getGroups().size());
            }
            for (int i = 0; i < groupModels.size(); i++) {
                // The team's group is written from the group's own number, while the rating slot
                // below uses the list position plus one.
                int gNumber = gameSet.getGroups().get(i).getNumber();
                for (Team team : groupModels.get(i)) {
                    team.setGroup(gNumber);
                    for (Question question : gameSet.getQuestions()) {
                        // A group's rating rises by one for each of its teams whose own question
                        // list lacks the question.
                        if (!team.getQuestions().contains(question)) {
                            question.incRating(i + 1);
                        }
                    }
                }
            }
            // Marks the game set as modified before closing; cancel closes without changing any
            // team.
            GameSetManager.getInstance().setDataChanged(true);
            shell.dispose();
        }   else if (e.getSource().equals(cancelButton))   {
            shell.dispose();
        }
    }

    // Private instance methods ------------------
    private void deleteTeamsFromGroup() {
        // Teams are looked up by index first and then removed as objects, because removing by
        // index one at a time shifts later rows; with rows 1 and 3 chosen, removing row 1 first
        // would move the old row 3 to row 2.
        int[] selectionIdxs = groupList.getSelectionIndices();
        List<Team> selection = new ArrayList<Team>();
        for (int i = 0; i < selectionIdxs.length; i++)  {
            selection.add(groupModels.get(groups.getSelectionIndex()).get(selectionIdxs[i]));
        }
        // Removed teams go to the end of the unassigned list, not back to their old place.
        teamsModel.addAll(selection);
        groupModels.get(groups.getSelectionIndex()).removeAll(selection);
        setModel(groupList, groupModels.get(groups.getSelectionIndex()));
        setModel(teamsList, teamsModel);
    }

    /**
     * Mirrors deleteTeamsFromGroup, moving the selected unassigned teams into the group chosen in
     * the combo; with an empty selection nothing moves, but both lists are refilled.
     */
    private void addTeamsToGroup() {
        int[] selectionIdxs = teamsList.getSelectionIndices();
        List<Team> selection = new ArrayList<Team>();
        for (int i = 0; i < selectionIdxs.length; i++)  {
            selection.add(teamsModel.get(selectionIdxs[i]));
        }
        groupModels.get(groups.getSelectionIndex()).addAll(selection);
        teamsModel.removeAll(selection);
        setModel(groupList, groupModels.get(groups.getSelectionIndex()));
        setModel(teamsList, teamsModel);
    }

    /**
     * Rebuilds the widget from scratch using each team's toString, so row i always shows
     * listModel.get(i).
     */
    private void setModel(org.eclipse.swt.widgets.List list, List<Team> listModel)   {
        list.removeAll();
        for (Team team : listModel) {
            list.add(team.toString());
        }
        list.redraw();
    }

    @Override
    public Object open() {
        // Create the dialog window
        Shell parent = getParent();
        shell = new Shell(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        // A vertical row layout with fill, so the panels stack and share the widest panel's width.
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.fill = true;
        shell.setLayout(layout);

        // Panels are created in this order, which is also their top-to-bottom order on screen.
        getTopPanel();
        getCentralPanel();
        getButtonPanel();

        shell.pack();
        centerOnScreen();

        // Set up the event loop.
        shell.open();

        // Blocks in a nested event loop until OK or cancel disposes the shell; it always returns
        // null.
        Display display = parent.getDisplay();
        while (!shell.isDisposed ()) {
            if (!display.readAndDispatch ()) {
                display.sleep ();
            }
        }

        return null;
    }

    public void widgetDefaultSelected(SelectionEvent e)    {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e)    {
        actionPerformed(e);
    }
}
