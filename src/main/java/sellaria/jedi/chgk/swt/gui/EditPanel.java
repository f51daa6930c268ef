/*
 * Tab folder for entering which teams took which questions. The first tab's NumberPicker shows
 * every team for the question chosen in the question combo, and the second tab's picker shows
 * every question for the team chosen in the team combo. A StackLayout navigator in the folder's
 * top-right corner swaps the two selector panels to match the active tab. Values are read and
 * written through the view's getValue and modify, with a team as the member and the question
 * number as a string property. Button, combo and tab events go through actionPerformed, and picker
 * clicks go through numberPickerChanged.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.util.NumberPickerEvent;
import sellaria.jedi.chgk.util.NumberPickerListener;
import sellaria.jedi.organizer.swt.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

// Panel that holds navigation controls for question/team selection
public class EditPanel extends CTabFolder implements SelectionListener, NumberPickerListener {

    private GameSetEditView view;
    private Composite teamSelectorPanel;
    private Composite questionNavPanel;
    private Combo questionNumber;
    private Combo teams;
    private Label ratingLabel;
    private Button nextButton;
    private Button prevButton;
    private Button plusButton;
    private Button minusButton;
    private Button invertButton;
    private NumberPicker teamPicker;
    private NumberPicker questionPicker;
    private Composite navigator;
    private StackLayout navigatorLayout;

    public EditPanel(GameSetEditView view) {
        // The edit view is both the parent widget and the source of the game set and its values.
        super(view, SWT.TOP | SWT.BORDER);
        this.view = view;
        setSimple(false);
        setBorderVisible(true);
        init();
    }

    /**
     * Order matters: the tab controls create both pickers, which initTeamPicker then reads through
     * the teamPicker field directly. The pickers are then loaded with question 1 and the first
     * team. The folder's own listener is added last, so tab switches reach actionPerformed with
     * the folder as source.
     */
    private void init() {
        CTabItem tabItem = new CTabItem(this, SWT.NONE);
        tabItem.setText("Ввод по номерам команд");
        tabItem.setControl(getTeamPicker());
        tabItem = new CTabItem(this, SWT.NONE);
        tabItem.setText("Все вопросы для одной команды");
        tabItem.setControl(getQuestionPicker());
        setSelection(0);
        setTopRight(getNavigator());
        pack();
        initTeamPicker(1);
        initQuestionPicker(0);
        addSelectionListener(this);
    }

    protected Combo getQuestionNumber() {
        return questionNumber;
    }

    protected Combo getTeams() {
        return teams;
    }

    /**
     * Built once; the StackLayout shows one child at a time, and the question panel starts on top
     * to match tab 0 being selected.
     */
    private Composite getNavigator() {
        if (navigator == null) {
            navigator = new Composite(this, SWT.NO_FOCUS);
            navigatorLayout = new StackLayout();
            navigator.setLayout(navigatorLayout);
            getQuestionPanel(navigator);
            getTeamSelectorPanel(navigator);
            navigatorLayout.topControl = questionNavPanel;
            navigator.pack();
        }
        return navigator;
    }

    private NumberPicker getTeamPicker() {
        if (teamPicker == null) {
            teamPicker = new NumberPicker(view.getGameSet().getTeams(), this, "Номера команд: ");
        }
        return teamPicker;
    }

    private NumberPicker getQuestionPicker() {
        if (questionPicker == null) {
            questionPicker = new NumberPicker(view.getGameSet().getQuestions(), this, "Номера вопросов: ");
        }
        return questionPicker;
    }

    /**
     * Combo items follow the team list order, so the combo's selection index is used directly as
     * an index into getTeams().
     */
    private Composite getTeamSelectorPanel(Composite parent) {
        if (teamSelectorPanel == null) {
            teamSelectorPanel = new Composite(parent, SWT.NO_FOCUS);
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 4;
            teamSelectorPanel.setLayout(layout);
            Label teamLabel = new Label(teamSelectorPanel, SWT.NO_FOCUS);
            teamLabel.setText("Команда: ");
            teams = new Combo(teamSelectorPanel, SWT.READ_ONLY);
            for (Team team : view.getGameSet().getTeams()) {
                teams.add(team.toString());
            }
            teams.select(0);
            teams.addSelectionListener(this);
            teamSelectorPanel.pack();
        }
        return teamSelectorPanel;
    }

    /**
     * Eight grid columns hold, in order, the label, the question combo, the previous, next,
     * all-taken, none-taken and invert buttons, and the rating label. The combo lists question
     * numbers as text, which questionSelected and refresh parse back to int.
     */
    private Composite getQuestionPanel(Composite parent) {
        if (questionNavPanel == null) {
            questionNavPanel = new Composite(parent, SWT.NO_FOCUS);
            GridLayout layout = new GridLayout(8, false);
            layout.marginHeight = 4;
            layout.marginRight = 15;
            questionNavPanel.setLayout(layout);
            Label qNumberLabel = new Label(questionNavPanel, SWT.NO_FOCUS);
            qNumberLabel.setText("Номер вопроса: ");
            questionNumber = new Combo(questionNavPanel, SWT.READ_ONLY);
            for (Question question : view.getGameSet().getQuestions()) {
                questionNumber.add(String.valueOf(question.getNumber()));  
            }
            questionNumber.select(0);
            questionNumber.addSelectionListener(this);
            prevButton = new Button(questionNavPanel, SWT.PUSH);
            prevButton.setImage(ImageFactory.getImage(getDisplay(), Constants.IMAGE_PREV));
            prevButton.setToolTipText("Предыдущий вопрос");
            prevButton.addSelectionListener(this);
            nextButton = new Button(questionNavPanel, SWT.PUSH);
            nextButton.setImage(ImageFactory.getImage(getDisplay(), Constants.IMAGE_NEXT));
            nextButton.setToolTipText("Следующий вопрос");
            nextButton.addSelectionListener(this);
            plusButton = new Button(questionNavPanel, SWT.PUSH);
            plusButton.setImage(ImageFactory.getImage(getDisplay(), Constants.IMAGE_SELECT_ALL));
            plusButton.setToolTipText("Вопрос взят всеми");
            plusButton.addSelectionListener(this);
            minusButton = new Button(questionNavPanel, SWT.PUSH);
            minusButton.setImage(ImageFactory.getImage(getDisplay(), Constants.IMAGE_CLEAR_ALL));
            minusButton.setToolTipText("Вопрос не взят никем");
            minusButton.addSelectionListener(this);
            invertButton = new Button(questionNavPanel, SWT.PUSH);
            invertButton.setImage(ImageFactory.getImage(getDisplay(), Constants.IMAGE_INVERT));
            invertButton.setToolTipText("Инвертировать взятые/невзятые");
            invertButton.addSelectionListener(this);
            ratingLabel = new Label(questionNavPanel, SWT.NO_FOCUS);
            // The first rating shown is the stored rating of question number 1; later updates come
            // from initTeamPicker's count instead.
            ratingLabel.setText("Рейтинг: " + view.getGameSet().getQuestion(1).getRating());
            questionNavPanel.pack();
        }
        return questionNavPanel;
    }

    /**
     * Picker label i is set from team i's value for question qNumber. The return value follows the
     * same rule as the dialog recalculation, team count plus one minus one per taken: with 4 teams
     * and 1 taken it returns 4.
     */
    private int initTeamPicker(int qNumber) {
        int listSize = view.getGameSet().getTeams().size();
        int rating = listSize + 1;
        int i = 0;
        Boolean selected;
        for(Team team : view.getGameSet().getTeams()) {
            selected =  (Boolean)view.getValue(team, Integer.toString(qNumber));
            teamPicker.getLabel(i++).setSelected(selected);
            if (selected) { rating--; }
        }
        return rating;
    }

    /**
     * Label i is loaded from property i + 1, so label positions are treated as question numbers
     * counted from 1.
     */
    private void initQuestionPicker(int tIndex) {
        int listSize = view.getGameSet().getQuestions().size();
        Boolean selected;
        Team team;
        team = view.getGameSet().getTeams().get(tIndex);
        for(int i = 0; i < listSize; i++) {
            selected =  (Boolean)view.getValue(team, Integer.toString(i + 1));
            getQuestionPicker().getLabel(i).setSelected(selected);
        }
    }

    /**
     * The column is the zero-based combo index; adding one turns it into the question number used
     * as the property, and every team then gets the same value.
     */
    private void setColumnTo(int column, boolean b) {
        Boolean bValue = new Boolean(b);
        String property = Integer.toString(column + 1);
        for(Team team : view.getGameSet().getTeams()) {
            view.modify(team, property, bValue); 
        }
    }

    /**
     * Each team's current value for the question is read and its negation written back.
     */
    private void invertColumn(int column) {
        String property = Integer.toString(column + 1);
        Boolean value;
        for(Team team : view.getGameSet().getTeams()) {
            value =  (Boolean)view.getValue(team, property);
            view.modify(team, property, !value); 
        }
    }

    /**
     * Parses the question combo text, reloads the team picker for that question and shows the
     * count-based rating. The panel is packed again because the label text can change width.
     */
    protected void questionSelected() throws NumberFormatException {
        int qNumber;
        qNumber = Integer.parseInt(questionNumber.getText());
        int rating = initTeamPicker(qNumber);
        ratingLabel.setText("Рейтинг: " + rating);
        questionNavPanel.pack();
    }
    
    /**
     * Same as questionSelected, plus it reloads the question picker for the team currently chosen
     * in the team combo.
     */
    protected void refresh() {
        int qNumber;
        qNumber = Integer.parseInt(questionNumber.getText());
        int rating = initTeamPicker(qNumber);
        ratingLabel.setText("Рейтинг: " + rating);
        initQuestionPicker(teams.getSelectionIndex());
        questionNavPanel.pack();
    }
    
    /**
     * Index 0 shows the question navigator and index 1 the team selector; any other index leaves
     * the top control unchanged and only lays the navigator out again.
     */
    protected void switchNavigator(int idx) {
        if (idx == 0) {
            navigatorLayout.topControl = questionNavPanel;
            getNavigator().pack();
        } else if (idx == 1) {
            navigatorLayout.topControl = teamSelectorPanel;
            getNavigator().pack();
        }
        getNavigator().layout();
    }

    private void actionPerformed(SelectionEvent e) {
        if (e.getSource().equals(nextButton)) {
            int index = questionNumber.getSelectionIndex();
            // Moves forward only while the current index is below the last question index, so next
            // on the last question does nothing; prev likewise stops at index 0.
            if (index < (view.getGameSet().getQuestionsNumber() - 1)) {
                questionNumber.select(index + 1);
                questionSelected();
            }
        } else if (e.getSource().equals(prevButton)) {
            int index = questionNumber.getSelectionIndex();
            if (index > 0) {
                questionNumber.select(index - 1);      
                questionSelected();
            }
        } else if (e.getSource().equals(plusButton)) {
            // The bulk buttons act on the question currently selected in the combo and write
            // through the view for every team.
            int index = questionNumber.getSelectionIndex();  
            setColumnTo(index, true);
        } else if (e.getSource().equals(minusButton)) {
            int index = questionNumber.getSelectionIndex();
            setColumnTo(index, false);
        } else if (e.getSource().equals(invertButton)) {
            int index = questionNumber.getSelectionIndex();
            invertColumn(index);
        } else if (e.getSource().equals(questionNumber)) {
            questionSelected();
        } else if (e.getSource().equals(teams)) {
            // Reloads the question picker for the chosen team and asks the view to select the same
            // index.
            int index = teams.getSelectionIndex();
            initQuestionPicker(index);
            view.select(index);
        } else if (e.getSource().equals(this)) {
            int tabIndex = getSelectionIndex();
            switchNavigator(tabIndex);
        }
        redraw();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    @Override
    public void numberPickerChanged(NumberPickerEvent e) {
        NumberPicker nPicker = e.getSource();
        // Team picker changed, so property = question number, and member = team.
        if (nPicker.equals(getTeamPicker())) {
            // The property is the question combo text, and each changed index points into the team
            // list.
            String property = questionNumber.getText();
            for (Integer idx : e.getChangedIndexes()) {
                Team team = view.getGameSet().getTeams().get(idx);
                // The value written is the inverse of the label's current selected state, so a
                // label still showing selected when the event fires is written as false.
                boolean isSelected = !nPicker.getLabel(idx).isSelected();
                view.modify(team, property, isSelected);
            }
        // Question picker changed, so member = selected team, and property = question number.
        } else if (nPicker.equals(getQuestionPicker())) {
            Team team = view.getGameSet().getTeams().get(teams.getSelectionIndex());
            for (Integer idx : e.getChangedIndexes()) {
                // Here the property is the question number stored on the label, not the label's
                // position.
                int number = nPicker.getLabel(idx).getNumber();
                boolean isSelected = !nPicker.getLabel(idx).isSelected();
                view.modify(team, String.valueOf(number), isSelected);
            }
        }
    }
    
}
