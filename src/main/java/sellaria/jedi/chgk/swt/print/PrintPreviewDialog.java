/*
 * Lays out a PagePrint into pages for the default printer, or the first listed one, and shows them
 * one at a time on a scaled canvas with Print, Back and Forward buttons. open does the layout
 * first and reports a missing printer without building the window. It then runs its own event loop
 * until the shell is disposed, and afterwards disposes the pages and the printer. Print sends a
 * freshly built job to the printer the user picks and closes the preview. fitWidth selects
 * landscape for both the printer data and the job.
 */
package sellaria.jedi.chgk.swt.print;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.swt.ImageFactory;

import net.sf.paperclips.PagePrint;
import net.sf.paperclips.PaperClips;
import net.sf.paperclips.PrintJob;
import net.sf.paperclips.PrintPiece;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Предварительный просмотр страниц перед печатью
 */
public class PrintPreviewDialog extends Dialog {

    /**
     * Used for the preview layout and for printing alike, so both lay out the same.
     */
    private static final int MARGINS = 24;

    private PagePrint print;
    private Shell shell;
    private Canvas canvas;
    private ToolItem pageLabel;
    private PrinterData printerData;
    private Printer printer;
    private PrintPiece[] pages;
    /**
     * Zero-based index of the shown page; showPage changes it only within 0 to pages.length - 1.
     */
    private int current = 0;

    public PrintPreviewDialog(PagePrint print, Shell parent) {
        super(parent, SWT.APPLICATION_MODAL);
        this.print = print;
        setText("Предварительный просмотр");
    }

    /**
     * Built anew for the layout and for printing, with the same margins and orientation, so
     * printed pages match the preview.
     */
    private PrintJob getPrintJob(boolean fitWidth) {
        return new PrintJob("Printing", print).setMargins(MARGINS)
                .setOrientation(fitWidth ? SWT.HORIZONTAL : SWT.VERTICAL);
    }

    /**
     * Раскладка страниц для принтера по умолчанию
     */
    private void layoutPages(boolean fitWidth) {
        printerData = Printer.getDefaultPrinterData();
        // Without a default printer the first listed one is used; with none at all, pages stays
        // empty, which open reports as a missing printer.
        if (printerData == null) {
            PrinterData[] list = Printer.getPrinterList();
            if (list.length == 0) {
                pages = new PrintPiece[0];
                return;
            }
            printerData = list[0];
        }
        // Orientation is set before the Printer is created, so the laid-out page size follows it.
        printerData.orientation = fitWidth ? PrinterData.LANDSCAPE : PrinterData.PORTRAIT;
        printer = new Printer(printerData);
        pages = PaperClips.getPages(getPrintJob(fitWidth), printer);
    }

    public void open(final boolean fitWidth) {
        Shell parent = getParent();
        layoutPages(fitWidth);
        // An empty layout is reported as a missing printer, and no window is built.
        if (pages.length == 0) {
            MessageBox mBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
            mBox.setMessage("Не найден принтер");
            mBox.open();
            return;
        }
        // The shell must exist before any addButton call, which takes its display for the icons.
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        shell.setLayout(new GridLayout());

        ToolBar toolBar = new ToolBar(shell, SWT.HORIZONTAL | SWT.RIGHT);
        addButton(toolBar, "Печать", Constants.IMAGE_PRINT).addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PrintDialog dialog = new PrintDialog(shell, SWT.NONE);
                // The dialog opens preset to the preview's printer; a null result means cancel and
                // leaves the preview open.
                dialog.setPrinterData(printerData);
                PrinterData data = dialog.open();
                if (data != null) {
                    PaperClips.print(getPrintJob(fitWidth), data);
                    shell.close();
                }
            }
        });
        addButton(toolBar, "Назад", Constants.IMAGE_PREV).addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showPage(current - 1);
            }
        });
        // A disabled push item serves as the page-number label between Back and Forward.
        pageLabel = new ToolItem(toolBar, SWT.PUSH);
        pageLabel.setEnabled(false);
        addButton(toolBar, "Вперед", Constants.IMAGE_NEXT).addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showPage(current + 1);
            }
        });

        canvas = new Canvas(shell, SWT.DOUBLE_BUFFERED);
        canvas.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The size hint keeps the canvas near the page's shape: 800 by 600 for landscape, 600 by
        // 800 for portrait.
        layoutData.widthHint = fitWidth ? 800 : 600;
        layoutData.heightHint = fitWidth ? 600 : 800;
        canvas.setLayoutData(layoutData);
        canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paintPage(e.gc);
            }
        });
        // The first page is shown only after pageLabel and canvas exist, since showPage uses both.
        showPage(0);

        shell.pack();
        shell.open();
        Display display = parent.getDisplay();
        // Blocks here until the window closes, whether the user closed it or printing did; the
        // disposal below runs only after that.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        for (PrintPiece page : pages) {
            page.dispose();
        }
        printer.dispose();
    }

    private ToolItem addButton(ToolBar toolBar, String text, String image) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setImage(ImageFactory.getImage(shell.getDisplay(), image));
        return item;
    }

    private void showPage(int index) {
        // Out-of-range requests are ignored, so Back on the first page and Forward on the last do
        // nothing.
        if (index < 0 || index >= pages.length) {
            return;
        }
        current = index;
        pageLabel.setText("Страница " + (current + 1) + " из " + pages.length);
        // The toolbar is repacked because the label's width changes, as from "Страница 9 из 12" to
        // "Страница 10 из 12".
        pageLabel.getParent().pack();
        canvas.redraw();
    }

    /**
     * Страница рисуется в масштабе, при котором лист помещается в окно
     */
    private void paintPage(GC gc) {
        Point paper = pages[current].getSize();
        Point area = canvas.getSize();
        // Fits the sheet into the canvas minus 10 px on each side, using the tighter axis. A 2000
        // by 2800 sheet in a 620 by 820 canvas gives min(600/2000, 800/2800) ≈ 0.286.
        float scale = Math.min((area.x - 20f) / paper.x, (area.y - 20f) / paper.y);
        Transform transform = new Transform(gc.getDevice());
        transform.translate(10, 10);
        transform.scale(scale, scale);
        gc.setTransform(transform);
        gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(0, 0, paper.x, paper.y);
        // клип в координатах листа: его восстанавливают части страницы после своей отрисовки
        gc.setClipping(0, 0, paper.x, paper.y);
        pages[current].paint(gc, 0, 0);
        // The transform is reset and disposed after each paint because SWT transforms hold native
        // resources.
        gc.setTransform(null);
        transform.dispose();
    }
}
