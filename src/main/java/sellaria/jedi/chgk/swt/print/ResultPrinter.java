/*
 * Prints plain text once the user confirms a print dialog; a cancelled dialog prints nothing. The
 * text is set in 9-point Courier New so columns stay aligned, and a PrintFooter carries the title
 * and page numbers.
 */
package sellaria.jedi.chgk.swt.print;

import net.sf.paperclips.PagePrint;
import net.sf.paperclips.PaperClips;
import net.sf.paperclips.PrintJob;
import net.sf.paperclips.TextPrint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * Печать текста результата моноширинным шрифтом
 */
public class ResultPrinter {

    public void printText(String text, String title, Shell shell) {
        PrintDialog dialog = new PrintDialog(shell, SWT.NONE);
        PrinterData printerData = dialog.open();
        if (printerData != null) {
            TextPrint body = new TextPrint(text, new FontData("Courier New", 9, SWT.NORMAL));
            PagePrint page = new PagePrint(body, 18, new PrintFooter(title));
            PaperClips.print(new PrintJob(title, page).setMargins(24), printerData);
        }
    }
}
