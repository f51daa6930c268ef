/*
 * Starts the SWT organizer through its main and inspects it from a task put on the display before
 * main is called. The task records the menu bar titles and whether the tab folder's top-right
 * control is a ChgkTimer lying fully inside the folder, then disposes the shell. The results are
 * asserted only after Organizer.main returns.
 */
package sellaria.jedi.organizer.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.chgk.swt.timer.ChgkTimer;

public class OrganizerTest {

    @Test
    public void startShowsMenusAndTimerInTabRow() {
        final List<String> menus = new ArrayList<String>();
        // A one-element array, because the anonymous Runnable may only use final locals but has to
        // hand a result back.
        final boolean[] timerShown = new boolean[1];
        // Scheduled one second ahead, the task runs on the display's thread after Organizer.main
        // has had time to build the window.
        Display.getDefault().timerExec(1000, new Runnable() {
            public void run() {
                Organizer organizer = GameSetManager.getInstance().getOrganizer();
                for (MenuItem item : organizer.getShell().getMenuBar().getItems()) {
                    // Ampersands mark mnemonics in SWT item text and are removed before the titles
                    // are compared.
                    menus.add(item.getText().replace("&", ""));
                }
                CTabFolder folder = organizer.getTabFolder();
                // The timer's right edge, x plus width, must not pass the folder's width, so the
                // timer is not cut off.
                timerShown[0] = folder.getTopRight() instanceof ChgkTimer
                        && folder.getTopRight().getBounds().x + folder.getTopRight().getBounds().width <= folder.getSize().x;
                organizer.getShell().dispose();
            }
        });
        Organizer.main(new String[0]);
        assertEquals("[Таблица, Команды, Таймер, Турнир, Помощь]", menus.toString());
        assertTrue(timerShown[0]);
        assertTrue(new File("jedi.log").exists());
    }
}
