/*
 * A table that copies its own row selection to a linked table, so two tables side by side keep the
 * same row selected.
 */
package sellaria.jedi.organizer.components;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

public class PairedTable extends JTable {
    private static final long serialVersionUID = -391729851491658731L;
    private JTable linkedTable;

    public PairedTable(TableModel dm) {
        super(dm);
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        checkSelection();
    }

    private void checkSelection() {
        if(linkedTable != null) {
            int linkedSelectedIndex = linkedTable.getSelectedRow();
            int selectedIndex = getSelectedRow();
            // Copying happens only when the rows differ and this row exists in the linked table;
            // if the linked table mirrors back, the equal indices end the exchange.
            if(linkedSelectedIndex != selectedIndex &&
                    selectedIndex > -1 && selectedIndex < linkedTable.getRowCount()) {
                linkedTable.setRowSelectionInterval(
                        selectedIndex,selectedIndex);
            }
        }
    }

    public void setLinkedTable(JTable linkedTable) {
        this.linkedTable = linkedTable;
    }
}
