/*
 * Collects the settings of a new game table (title, date, number of questions and teams) in a
 * modal dialog, and hands the filled GameSet to GameSetManager when OK is pressed. open lays out
 * the main fields, the team panel and the button panel in a vertical row layout, and blocks until
 * the shell is disposed, always returning null. The result leaves only through createTable. The
 * team panel is created lazily and receives the same gameSet instance whose teams are counted when
 * OK builds the questions.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.swt.GameSetManager;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class GameSetDialog extends AbstractGameSetDialog {

    private Text title;
    private Spinner questions;
    private TeamDialogPanel teamPanel;
    private DateTime date;

    /**
     * Created with the dialog and filled in place on OK, so each dialog instance builds at most
     * one table.
     */
    private GameSet gameSet = new GameSet();

    public GameSetDialog() {
        super("Новая таблица");
    }

    /**
     * First creation needs the shell to exist, which open ensures by calling this after building
     * the shell. Later calls from actionPerformed reuse the same panel.
     */
    private TeamDialogPanel getTeamPanel() {
        if (teamPanel == null) {
            teamPanel = new TeamDialogPanel(gameSet,shell);
        }
        return teamPanel;
    }

    private Composite getMainPanel() {
        Composite mainPanel = new Composite(shell, SWT.NO_FOCUS);
        // Four columns: the title label plus a text field spanning three, then date label, date
        // picker, question label and spinner on one row.
        GridLayout layout = new GridLayout(4, false);
        mainPanel.setLayout(layout);

        Label titleLabel = new Label(mainPanel, SWT.NO_FOCUS);
        titleLabel.setText("Название: ");

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 3;

        title = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
        title.setText(gameSet.getTitle());
        title.setLayoutData(gridData);


        Label dateLabel = new Label(mainPanel, SWT.NO_FOCUS);
        dateLabel.setText("Дата: ");

        date = new DateTime(mainPanel, SWT.DROP_DOWN | SWT.DATE | SWT.MEDIUM);

        Label questionsLabel = new Label(mainPanel, SWT.NO_FOCUS);
        questionsLabel.setText("Количество вопросов: ");

        questions = new Spinner(mainPanel, SWT.BORDER);
        // Arguments are selection, minimum, maximum, digits, increment and page increment: the
        // spinner starts at 36, goes up to the int range, and steps by 1 or by 12.
        questions.setValues(36, 0, Integer.MAX_VALUE, 0, 1, 12);

        return mainPanel;
    }

    public void actionPerformed(SelectionEvent e) {

        if (e.getSource().equals(okButton)) {
            // With no teams in the panel's list model, OK just closes the dialog without creating
            // a table.
            if(!getTeamPanel().getListModel().isEmpty()) {
                try {
                    gameSet.setQuestionsNumber(questions.getSelection());
                    // DateTime months are zero-based, as GregorianCalendar expects, so they pass
                    // through unchanged.
                    gameSet.setDate(new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay()).getTime());
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    // On this failure the manager is still called, with a null set, and the dialog
                    // closes without building questions.
                    GameSetManager.getInstance().createTable(null,true);
                    shell.dispose();
                    return;
                }

                gameSet.setTitle(title.getText());
                // Each question is numbered from 1 and gets a rating one above the team count. For
                // example, 3 teams and 36 questions give questions 1 to 36, each rated 4.
                for (int i = 0; i < gameSet.getQuestionsNumber(); i++) {
                    int rating = gameSet.getTeams().size() + 1;
                    Question question = new Question(i + 1, rating);
                    gameSet.getQuestions().add(question);
                }

                GameSetManager.getInstance().createTable(gameSet,true);
            }
            shell.dispose();
        } else if (e.getSource().equals(cancelButton)) {
            shell.dispose();
        }
    }

    @Override
    public Object open() {

        Shell parent = getParent();
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(getText());

        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.justify = true;
        rowLayout.pack = true;
        rowLayout.fill = true;
        shell.setLayout(rowLayout);

        // Creation order fixes the top-to-bottom order of the three panels in the row layout.
        getMainPanel();
        getTeamPanel();
        getButtonPanel();
        // pack the shell
        shell.pack();
        // center the shell on the screen
        centerOnScreen();
        // open the shell
        shell.open();

        Display display = parent.getDisplay();
        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();

        return null;
    }


    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }
}
