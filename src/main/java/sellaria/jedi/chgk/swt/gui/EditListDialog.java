/*
 * Modal dialog that shows a TeamDialogPanel for the game set with okButton and cancelButton. On
 * ok, actionPerformed recomputes every question's rating from which teams hold that question,
 * rebuilds the table through GameSetManager and closes the dialog; cancel only closes it. open()
 * follows the same build, pack, center and event-loop sequence as the other dialogs and returns
 * null.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.swt.GameSetManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class EditListDialog extends AbstractGameSetDialog {

    private TeamDialogPanel teamPanel;
    private GameSet gameSet;
    
    public EditListDialog(GameSet gameSet) {
        super("Редактировать список");
        this.gameSet = gameSet;
    }

    /**
     * The panel is created once and parented to the shell, so open() must create the shell before
     * calling this.
     */
    private TeamDialogPanel getTeamPanel() {
        if (teamPanel == null) {
            teamPanel = new TeamDialogPanel(gameSet, shell);
        }
        return teamPanel;
    }

    public void actionPerformed(SelectionEvent e) {
        if (e.getSource().equals(okButton)) {
            // Recalculate question ratings for the current team list
            for (Question question : gameSet.getQuestions()) {
                // The rating starts at team count plus one and drops by one for each team holding
                // the question: with 5 teams of which 3 took it, it ends at 3. Teams that missed
                // the question and have a group above 0 call incRating with their group; the group
                // rating is first initialised with the group count when any groups exist.
                int rating = gameSet.getTeams().size() + 1;
                question.setRating(rating);
                if (!gameSet.getGroups().isEmpty()) question.initGroupRating(gameSet.getGroups().size());
                for (Team team : gameSet.getTeams()) {
                    if (team.getQuestions().contains(question)) {
                        question.decRating();
                    } else if (team.getGroup() > 0) { 
                        question.incRating(team.getGroup());
                    }
                }                
            }
            // The table is rebuilt only after every rating is recomputed, so it shows the new
            // values.
            GameSetManager.getInstance().createTable(gameSet, false);
            shell.dispose();
        } else if (e.getSource().equals(cancelButton)) {
            shell.dispose();
        }
    }

    public Object open() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.justify = true;
        layout.pack = true;
        layout.fill = true;
        shell.setLayout(layout);
        getTeamPanel();
        getButtonPanel();
        shell.pack();
        centerOnScreen();
        shell.open();
        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return null;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }
}
