/*
 * Shows a tournament table in a JFace table viewer, with one column for names, one for results and
 * one per tour. The same TournamentSetController serves as the viewer's content provider, label
 * provider and input. The columns are built once at construction from the controller's model, so
 * the tour count must be known before the view is created. Header clicks come back through the
 * SelectionListener methods: the two fixed headers set the controller's byName flag, and a tour
 * header calls switchDuty on the selected rows and marks the shared manager as changed. The file
 * name and the changed flag are only held here for callers.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.swt.TournamentSetController;
import sellaria.jedi.chgk.swt.TournamentSetManager;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TournamentSetEditView extends Composite implements SelectionListener {

    /**
     * Singleton manager; a tour header click sets the manager's changed flag, not this view's own
     * isDataChanged field.
     */
    private TournamentSetManager manager = TournamentSetManager.getInstance();

    private TournamentSetController tournamentSet = null;

    private TableViewer tv;

    private boolean isDataChanged;

    private String fileName;

    /**
     * Создание формы просмотра - редактирования таблицы раздатки
     *
     * @param parent - основная форма
     * @param tournamentSet - собственно объект таблицы турнира
     */
    public TournamentSetEditView(Composite parent, TournamentSetController tournamentSet) {
        super(parent, SWT.NO_FOCUS);
        this.tournamentSet = tournamentSet;
        init();
    }

    /**
     * Инициализация формы вывода таблицы
     */
    private void init() {
        this.setLayout(new FillLayout());
        tv = new TableViewer(this, SWT.MULTI|SWT.FULL_SELECTION);
        tv.setContentProvider(tournamentSet);
        tv.setLabelProvider(tournamentSet);
        Table tableContainer = tv.getTable();
        tableContainer.setHeaderVisible(true);
        tableContainer.setLinesVisible(true);

        // Two fixed columns plus one per tour. For 5 tours the array has 7 entries: index 0 is the
        // name, 1 is the result and 2 to 6 are the tours.
        String[] columnProperties = new String[tournamentSet.getModel().getToursCount() + 2];
        TableColumn column = new TableColumn(tableContainer, SWT.LEFT);
        columnProperties[0] = Constants.TITLE_NAME;
        column.setText(columnProperties[0]);
        column.addSelectionListener(this);
        column = new TableColumn(tableContainer, SWT.RIGHT);
        columnProperties[1] = Constants.TITLE_RES;
        column.setText(columnProperties[1]);
        column.addSelectionListener(this);

        for(int i = 0; i < tournamentSet.getModel().getToursCount(); i++) {
            column = new TableColumn(tableContainer, SWT.CENTER);
            columnProperties[i+2] = tournamentSet.getModel().getColumnsNames().get(i);
            column.setText(columnProperties[i+2]);
            // The zero-based tour index is stored on the column so columnSelected can pass it to
            // switchDuty; the two fixed columns carry no data.
            column.setData(i);
            column.addSelectionListener(this);
        }
        tv.setColumnProperties(columnProperties);

        tv.setInput(tournamentSet);
        tv.refresh();
        // Packing runs after the input is set and refreshed, so column widths fit the loaded rows
        // and not only the header text.
        for(int i=0; i<tableContainer.getColumnCount(); i++) tableContainer.getColumn(i).pack();

    }

    public TournamentSetController getTournamentSet() {
        return tournamentSet;
    }

    public Table getTable() {
        return tv.getTable();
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

    /**
     * The fixed columns are recognised by their header text, and that check comes before the
     * Integer cast, which only tour columns, carrying data, can satisfy.
     */
    private void columnSelected(SelectionEvent e) {
        if(e.getSource() instanceof TableColumn) {
            TableColumn column = (TableColumn)e.getSource();
            if(column.getText().equals(Constants.TITLE_NAME)) {
                tournamentSet.setByName(true);
            } else if(column.getText().equals(Constants.TITLE_RES)) {
                tournamentSet.setByName(false);
            } else {
                int index = (Integer)column.getData();
                // With no rows selected, a tour header click changes nothing and leaves the
                // manager flag untouched, though the table is still refreshed.
                if(getTable().getSelectionIndices().length > 0) {
                    tournamentSet.switchDuty(getTable().getSelection(), index);
                    manager.setDataChanged(true);
                }
            }
            // Refreshes after every header click so the viewer re-reads rows and labels from the
            // controller.
            tv.refresh();
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        columnSelected(e);
    }

    public void widgetSelected(SelectionEvent e) {
        columnSelected(e);
    }
}
