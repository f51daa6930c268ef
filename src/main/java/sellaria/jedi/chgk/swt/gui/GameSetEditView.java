/*
 * Shows one game set as an editable grid above a detail panel, in a vertical sash split 60/40. The
 * table viewer takes its rows and labels from a GameSetController wrapping the set. Its columns
 * are the team name, the result and one checkbox per question, headed by the question number.
 * Ticking a cell goes through modify to the controller, then refreshes the edit panel and the
 * viewer and flags GameSetManager as changed. Clicks on a question header or a team row are
 * forwarded to the EditPanel so it selects the same question or team.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.swt.GameSetController;
import sellaria.jedi.chgk.swt.GameSetManager;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class GameSetEditView extends SashForm implements SelectionListener, ICellModifier {

    private GameSetController gameSetController;

    private TableViewer tv;

    private EditPanel editPanel = null;

    /**
     * Local flag with its own accessors, separate from the flag set on GameSetManager in modify.
     */
    private boolean isDataChanged;

    private String fileName;

    public GameSetEditView(GameSet gameSet,String fileName, Composite parent) {
        super(parent, SWT.VERTICAL);
        gameSetController = new GameSetController(gameSet);
        this.fileName = fileName;
        init();
    }


    /**
     * Both children must exist before setWeights, whose array length has to match the sash's child
     * count. The table is created first so it sits on top.
     */
    private void init() {
        setLayout(new FillLayout());
        int [] weights = {60,40};
        getTablePanel(this);
        getEditPanel();
        setWeights(weights);
    }

    public Composite getTablePanel(Composite parent) {
        tv = new TableViewer(parent,SWT.SINGLE | SWT.FULL_SELECTION);
        tv.setContentProvider(gameSetController);
        tv.setLabelProvider(gameSetController);

        Table tableContainer = tv.getTable();
        tableContainer.setHeaderVisible(true);
        tableContainer.setLinesVisible(true);

        // Two leading columns plus one per question, so 36 questions give 38 editors and
        // properties. The count is fixed when the table is built.
        CellEditor[] editors = new CellEditor[getGameSet().getQuestionsNumber() + 2];
        String[] columnProperties = new String[editors.length];

        TableColumn column = new TableColumn(tableContainer, SWT.LEFT);
        columnProperties[0] = Constants.TITLE_NAME;
        column.setText(columnProperties[0]);

        editors[0] = new TextCellEditor(tableContainer);

        column = new TableColumn(tableContainer, SWT.RIGHT);
        editors[1] = new TextCellEditor(tableContainer);
        columnProperties[1] = Constants.TITLE_RES;
        column.setText(columnProperties[1]);

        for (int i = 0; i < getGameSet().getQuestionsNumber(); i++) {
            column = new TableColumn(tableContainer, SWT.CENTER);
            // Property and header are both the 1-based question number, which actionPerformed,
            // getValue and modify parse back into an int.
            columnProperties[i + 2] = Integer.toString(i + 1);
            editors[i + 2] = new CheckboxCellEditor(tableContainer,SWT.CHECK);
            column.setText(columnProperties[i + 2]);
            column.addSelectionListener(this);
        }
        tv.setColumnProperties(columnProperties);
        tv.setCellModifier(this);
        tv.setCellEditors(editors);

        // The controller is both the input and the content provider, so it decides which rows
        // appear.
        tv.setInput(gameSetController);
        tv.refresh();
        // Columns are packed after refresh so their widths fit the loaded cell text.
        for (int i = 0; i < tableContainer.getColumnCount(); i++) {
            tableContainer.getColumn(i).pack();
        }

        tableContainer.addSelectionListener(this);
        return tableContainer;
    }

    private EditPanel getEditPanel(){
        if(editPanel == null) {
            editPanel = new EditPanel(this);
        }
        return editPanel;
    }

    public GameSet getGameSet(){
        return gameSetController.getGameSet();
    }

    protected void select(int index){
        getTable().select(index);
        getTable().showSelection();
    }

    private void actionPerformed(SelectionEvent e) {
        if(e.getSource() instanceof TableColumn) {
            TableColumn column = (TableColumn) e.getSource();
            // A header text of "5" gives the zero-based index 4 in the edit panel's question
            // selector.
            int index = Integer.parseInt(column.getText()) - 1;
            // When the edit panel reports selection 1, it is set to 0 and its navigator switched
            // to 0 before the question is selected.
            if(getEditPanel().getSelectionIndex() == 1) {
                getEditPanel().setSelection(0);
                getEditPanel().switchNavigator(0);
            }
            getEditPanel().getQuestionNumber().select(index);
            getEditPanel().questionSelected();
        } else if (e.getSource() instanceof  Table){
            Table table = (Table) e.getSource();
            // The row index is used directly as the team index, so both lists must keep the same
            // team order.
            getEditPanel().getTeams().select(table.getSelectionIndex());
            getEditPanel().refresh();
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    @Override
    public boolean canModify(Object obj, String property) {
        // Only question columns, whose properties begin with a digit, are editable. The name and
        // result columns stay read-only despite having text editors.
        return property.matches("\\d.*");
    }

    @Override
    public Object getValue(Object element, String property) {
        Team team = (Team) element;
        if(Constants.TITLE_NAME.equals(property)) {
            return team.toString();
        } else if (Constants.TITLE_RES.equals(property)) {
            return team.getScore();
        } else if (property.matches("\\d.*")) {
            int qNumber = Integer.parseInt(property);
            // A cell is checked when the team's question list contains the set's question with
            // that number.
            return team.getQuestions().contains(getGameSet().getQuestion(qNumber));
        }
        return null;
    }

    @Override
    public void modify(Object element, String property, Object value) {
        // The viewer can pass the table Item here rather than the Team, so its data is unwrapped
        // first.
        if(element instanceof Item) {
            element =((Item) element).getData();
        }
        Team team = (Team) element;
        if(property.matches("\\d.*")) {
            int qNumber = Integer.parseInt(property);
            // CheckboxCellEditor delivers a Boolean, so the cast holds for question columns.
            boolean isChecked = (Boolean)value;
            gameSetController.tableChanged(team,qNumber,isChecked);
            getEditPanel().refresh();
            GameSetManager.getInstance().setDataChanged(true);
            tv.refresh();
        }
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setDataChanged(boolean isDataChanged) {
        this.isDataChanged = isDataChanged;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Table getTable() {
        return tv.getTable();
    }
}
