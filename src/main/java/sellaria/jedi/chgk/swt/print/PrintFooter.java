/*
 * Builds a page footer as a two-column grid: the title on the left in a column that grows to fill
 * the width, and the page number right-aligned in the second column.
 */
package sellaria.jedi.chgk.swt.print;

import net.sf.paperclips.GridPrint;
import net.sf.paperclips.PageDecoration;
import net.sf.paperclips.PageNumber;
import net.sf.paperclips.PageNumberPrint;
import net.sf.paperclips.Print;
import net.sf.paperclips.TextPrint;

import org.eclipse.swt.SWT;

/**
 * Нижний колонтитул страницы: название документа и номер страницы
 */
public class PrintFooter implements PageDecoration {

    private String title;

    public PrintFooter(String title) {
        this.title = title;
    }

    public Print createPrint(PageNumber pageNumber) {
        GridPrint footer = new GridPrint("d:g, r:d");
        // A null title prints an empty cell, so the page number keeps its column.
        footer.add(new TextPrint(title == null ? "" : title));
        footer.add(new PageNumberPrint(pageNumber, SWT.RIGHT));
        return footer;
    }
}
