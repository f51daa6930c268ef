/*
 * Starts the SWT ChgkTimer and the tool-bar TimerButton together and lets them run for 2.5 seconds
 * while the test pumps events. It then checks that both count down in step and both go back to 60
 * when pressed again.
 */
package sellaria.jedi.chgk.swt.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.Test;

public class ChgkTimerTest {

    /**
     * Runs the event loop until the time is up. Because sleep blocks until an event arrives, the
     * loop can run a little past millis.
     */
    private static void wait(Display display, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    @Test
    public void bothStylesCountDownAndStop() {
        Display display = Display.getDefault();
        display.timerExec(100, () -> {});
        Shell shell = new Shell(display);
        ChgkTimer timer = new ChgkTimer(new CTabFolder(shell, SWT.TOP));
        // The timer's first child is its start button and its second child is the count label.
        Button start = (Button) timer.getChildren()[0];
        Label count = (Label) timer.getChildren()[1];
        TimerButton button = new TimerButton(new ToolBar(shell, SWT.HORIZONTAL));
        // Child 1 of the shell is the tool bar, after the tab folder at index 0.
        ToolBar toolBar = (ToolBar) shell.getChildren()[1];
        shell.open();
        start.notifyListeners(SWT.Selection, null);
        toolBar.getItem(0).notifyListeners(SWT.Selection, null);
        wait(display, 2500);
        int left = Integer.parseInt(count.getText());
        // After 2.5 s of counting down from 60, the count lies strictly between 50 and 60.
        assertTrue(count.getText(), left < 60 && left > 50);
        assertEquals(count.getText(), toolBar.getItem(0).getText());
        // A second press stops both timers and shows 60 at once.
        start.notifyListeners(SWT.Selection, null);
        toolBar.getItem(0).notifyListeners(SWT.Selection, null);
        assertEquals("60", count.getText());
        assertEquals("60", toolBar.getItem(0).getText());
        shell.dispose();
    }
}
