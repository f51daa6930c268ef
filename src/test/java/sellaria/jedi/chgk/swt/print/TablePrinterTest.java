/*
 * Checks the print preview of TablePrinter on a table too long for one page. The test fills a
 * four-column table with 100 rows and schedules a timer. The timer finds the preview shell by its
 * title, reads the page label, presses the next-page tool item and reads the label again.
 * printTable, which opens the preview, is called after the timer is set.
 */
package sellaria.jedi.chgk.swt.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.Test;

public class TablePrinterTest {

    @Test
    public void previewLaysOutTablePagesAndPagesThroughThem() {
        final Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Table table = new Table(shell, SWT.NONE);
        for (int i = 0; i < 4; i++) {
            // The first column is 200 pixels wide for team names, and the others are 30.
            new TableColumn(table, SWT.NONE).setWidth(i == 0 ? 200 : 30);
        }
        for (int i = 0; i < 100; i++) {
            new TableItem(table, SWT.NONE).setText(new String[] {"Команда " + i, "1", "+", ""});
        }
        final List<String> labels = new ArrayList<String>();
        display.timerExec(1000, new Runnable() {
            public void run() {
                for (Shell preview : display.getShells()) {
                    if (preview.getText().equals("Предварительный просмотр")) {
                        // Tool item 2 is the page label, and item 3 turns to the next page.
                        ToolBar toolBar = (ToolBar) preview.getChildren()[0];
                        labels.add(toolBar.getItem(2).getText());
                        toolBar.getItem(3).notifyListeners(SWT.Selection, null);
                        labels.add(toolBar.getItem(2).getText());
                        // Closing the preview lets the test continue past printTable.
                        preview.close();
                    }
                }
            }
        });
        new TablePrinter().printTable(table, true, false, "Кубок", shell);
        // 100 строк не помещаются на один лист
        assertTrue(labels.toString(), labels.get(0).matches("Страница 1 из [2-9]"));
        // The second label must be the same text with page 2, so the page total is unchanged by
        // paging.
        assertEquals(labels.get(0).replace("1 из", "2 из"), labels.get(1));
        shell.dispose();
    }
}
