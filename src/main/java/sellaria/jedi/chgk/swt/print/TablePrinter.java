/*
 * Prints an SWT table as a paged PaperClips grid, either in a preview dialog or on a printer
 * chosen in the system print dialog. printTable walks the columns in their current display order
 * and builds a column spec and a grid with a grey header and alternating row shading. It then
 * fills the grid cell by cell. Before adding each text, concat and getAvailableTextToDisplay clip
 * it to its on-screen column width with a trailing "...", measuring it with a temporary GC and
 * fonts. Those measuring resources are disposed once the grid is built, before any dialog opens,
 * because the grid keeps only FontData.
 */
package sellaria.jedi.chgk.swt.print;

import sellaria.jedi.JediLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.paperclips.BigPrint;
import net.sf.paperclips.CellBackgroundProvider;
import net.sf.paperclips.DefaultGridLook;
import net.sf.paperclips.GridPrint;
import net.sf.paperclips.PagePrint;
import net.sf.paperclips.PaperClips;
import net.sf.paperclips.PrintJob;
import net.sf.paperclips.TextPrint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TablePrinter {

    private static final Logger log = JediLogger.getLogger(TablePrinter.class);

    /**
     * Column spec used when fitWidth is set, so every column stretches to share the page width
     * instead of keeping its screen width.
     */
    private static final String EXPANDABLE_COLUMN = "d:g";
    private static final String DOT = "...";
    private static final String EMPTY = "";

    private RGB evenRows;

    private RGB oddRows;

    private RGB headerBgColor;

    /**
     * Header and cell fonts start as the default display's system font, read when the printer is
     * constructed; they reach TextPrint as FontData and become real Font objects only while text
     * is measured.
     */
    private FontData headerFontData = Display.getDefault().getSystemFont().getFontData()[0];

    private FontData cellFontData = Display.getDefault().getSystemFont().getFontData()[0];

    /**
     * Defaults are a light grey header, white even rows and a slightly darker grey for odd rows;
     * the background providers read the fields when asked, not when created.
     */
    public TablePrinter() {
        headerBgColor = new RGB(240, 240, 240);
        oddRows = new RGB(230, 230, 230);
        evenRows = new RGB(255, 255, 255);
    }

    /**
     * Columns are visited through getColumnOrder so the printout follows the user's current
     * arrangement; entry i of widths and of the spec belongs to the i-th displayed column, not to
     * model index i. Any exception, including ones from the dialogs or the printer, is logged and
     * not passed to the caller.
     */
    public void printTable(Table table, boolean showPreview, boolean fitWidth, String docTitle, Shell parentShell){
        try {
            int columnCount = table.getColumnCount();

            StringBuffer buf = new StringBuffer();
            List<Integer> widths = new ArrayList<Integer>();

            int[] cols = table.getColumnOrder();
            // The order array decides the column count; the value taken from getColumnCount is
            // replaced here.
            columnCount = cols.length;

            for (int i = 0; i < columnCount; i++) {
                int column = cols[i];
                int width = table.getColumn(column).getWidth();
                widths.add(width);
                if (fitWidth) {
                    buf.append(EXPANDABLE_COLUMN);
                } else {
                    // Fixed-size entry such as "L:75:N" for a 100-pixel column on a 96-DPI screen
                    // (see convertToPoints); entries are joined with ", ".
                    buf.append("L:");
                    buf.append(convertToPoints(width));
                    buf.append(":N");
                }
                if (i != columnCount - 1) {
                    buf.append(", ");
                }
            }
            GridPrint print = null;
            // The GC on the parent shell and the two Fonts exist only so concat can measure
            // strings in pixels and compare them with the screen column widths gathered above.
            GC concatGc = new GC(parentShell);
            Font headerFont = new Font(Display.getDefault(), headerFontData);
            Font cellFont = new Font(Display.getDefault(), cellFontData);
            DefaultGridLook look = new DefaultGridLook(0, 0);
            print = new GridPrint(buf.toString(), look);
            look.setHeaderBackgroundProvider(new CellBackgroundProvider() {
                public RGB getCellBackground(int row, int column, int colspan) {
                    return headerBgColor;
                }
            });

            look.setBodyBackgroundProvider(new CellBackgroundProvider() {
                public RGB getCellBackground(int row, int col, int colspan) {
                    // Body row 0 gets evenRows, row 1 oddRows, row 2 evenRows again, which gives
                    // alternating stripes.
                    return row % 2 == 0 ? evenRows : oddRows;
                }
            });

            for (int i = 0; i < columnCount; i++) {
                String name = this.concat(table.getColumn(cols[i]).getText(), widths.get(i), concatGc, headerFont);
                print.addHeader(new TextPrint(name, headerFontData));
            }
            for (TableItem ti : table.getItems()) {
                for (int j = 0; j < columnCount; j++) {
                    // Text is fetched by model index cols[j] but clipped to the width of displayed
                    // position j, so both must come from the same order array.
                    String colText = ti.getText(cols[j]);
                    if (colText == null) {
                        colText = EMPTY;
                    }
                    String text = this.concat(colText, widths.get(j), concatGc, cellFont);
                    // tp prints an empty cell as "-", because concat returns empty strings
                    // unchanged.
                    print.add(tp(text, cellFontData));
                }
            }
            concatGc.dispose();
            headerFont.dispose();
            cellFont.dispose();
            BigPrint big = new BigPrint(print);
            PagePrint pp = new PagePrint(big, 18, new PrintFooter(docTitle));

            if (showPreview){
                PrintPreviewDialog ppd = new PrintPreviewDialog(pp, parentShell);
                ppd.open(fitWidth);
            } else {

                PrintDialog dialog = new PrintDialog(parentShell, SWT.NONE);
                // лист сразу в нужной ориентации: повернутая PaperClips страница печатается неверно
                PrinterData orientation = new PrinterData();
                orientation.orientation = fitWidth ? PrinterData.LANDSCAPE : PrinterData.PORTRAIT;
                dialog.setPrinterData(orientation);
                // PrintDialog.open returns null when the user cancels, and then nothing is
                // printed.
                PrinterData printerData = dialog.open();

                if (printerData != null) {
                    PrintJob printJob = new PrintJob("Printing", pp).setMargins(24);
                    // Job orientation matches the paper orientation preset above: horizontal with
                    // landscape for stretched columns, vertical with portrait otherwise.
                    printJob.setOrientation((fitWidth) ? SWT.HORIZONTAL : SWT.VERTICAL);
                    PaperClips.print(printJob, printerData);
                }
            }
        } catch (Exception e){
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Returns str unchanged when it is null, empty or no wider than pixWidth in the given font;
     * otherwise clipping is delegated with a box pixWidth wide, whose height of 20 the clipping
     * code never reads.
     */
    private String concat(String str, int pixWidth, GC gc, Font font) {
        if (str == null || str.length() == 0) {
            return str;
        }
        gc.setFont(font);
        Point size = gc.stringExtent(str);

        if (size.x <= pixWidth) {
            return str;
        }

        return getAvailableTextToDisplay(gc, new Rectangle(0, 0, pixWidth, 20), str);
    }

    /**
     * Clips each line of the text on its own and ends every output line, the last included, with
     * '\n'. It returns null when the whole text already fits; concat calls it only after finding
     * the text too wide.
     */
    private String getAvailableTextToDisplay(GC gc, Rectangle rectangle, String text) {
       String output = null;
       int width = gc.textExtent(text).x;
       boolean displayDot = width > rectangle.width;
       try {
          if (displayDot) {
             BufferedReader bufferedReader = new BufferedReader(new StringReader(text));
             StringBuffer outputBuffer = new StringBuffer();
             String line = EMPTY;
             while ((line = bufferedReader.readLine()) != null) {
                 width = gc.textExtent(line).x;
                 // Drop characters from the end until the line with dots fits
                 if (width > rectangle.width) {
                    int textLen = line.length();
                    // Example: "abcdef" in a box about four characters wide tries "abcde...", then
                    // "abcd..." and so on, keeping the first candidate strictly narrower than the
                    // box; if none fits by i == 0, the line becomes empty.
                    for (int i = textLen - 1; i >= 0; i--) {
                       String temp = line.substring(0, i)+DOT;
                       width = gc.textExtent(temp).x;
                       if (width < rectangle.width) {
                          line = temp;
                          break;
                       }
                       if (i == 0) {
                          line = EMPTY;
                       }
                    }
                 }
                 outputBuffer.append(line);
                 outputBuffer.append('\n');
             }
             output = outputBuffer.toString();
          }
       }
       catch (IOException e) {
          e.printStackTrace();
       }
       return output;
    }

    /**
     * Converts pixels to points at 72 per inch using the horizontal screen DPI: 100 px at 96 DPI
     * gives 7200 / 96 = 75. Integer division truncates, so 1 px at 96 DPI gives 0.
     */
    private int convertToPoints(int pixels){
        return 72 * pixels / Display.getDefault().getDPI().x;
    }

    /**
     * null becomes an empty TextPrint and the empty string becomes "-"; any other text is printed
     * as given.
     */
    private TextPrint tp(String str, FontData fd) {
        return new TextPrint((str == null) ? EMPTY : (str.equals(EMPTY) ? "-" : str), fd);
    }

}
