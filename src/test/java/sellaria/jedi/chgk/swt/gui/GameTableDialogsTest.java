/*
 * Opens SWT dialogs of the game table inside a running Organizer application and closes them
 * without OK, checking that nothing changes. Organizer.main blocks in its event loop, so the
 * scenario runs from a timer on the same display and ends by disposing the main shell. Each
 * dialog's open call blocks too, so the timer that closes a dialog is scheduled before open.
 */
package sellaria.jedi.chgk.swt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import sellaria.jedi.chgk.io.DocumentManagerTest;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.organizer.swt.Organizer;

/** Диалоги таблицы в программе SWT, закрытые без OK */
public class GameTableDialogsTest {

    /**
     * Searches depth-first for the first control of the given type. When text is not null, the
     * control is also cast to Button and matched on its label, so text may be given only for
     * buttons.
     */
    private static <T> T find(Composite parent, Class<T> type, String text) {
        for (Control control : parent.getChildren()) {
            if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) return type.cast(control);
            if (control instanceof Composite) {
                T found = find((Composite) control, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void orderAndGroupDialogsClosedWithoutOkChangeNothing() {
        // The array starts with a non-null marker, so the final assertNull shows that open() ran
        // and returned null.
        final Object[] order = {"не закрыт"};
        final GameSet gameSet = DocumentManagerTest.sampleGame();
        final Display display = Display.getDefault();
        display.timerExec(1000, () -> {
            final Shell main = GameSetManager.getInstance().getOrganizer().getShell();
            // кнопка закрытия окна
            display.timerExec(300, () -> main.getShells()[0].close());
            // The first child shell of the main window belongs to this dialog, and closing it
            // without a choice makes open() return null.
            order[0] = new FileOrderDialog(new String[] {"1.w3w", "2.w3w"}).open();

            final InitGroupDialog groups = new InitGroupDialog(gameSet);
            display.timerExec(300, () -> {
                // Types a third group name and adds it, then presses cancel; the sample game's two
                // groups must remain.
                find(groups.shell, Text.class, null).setText("Третья");
                find(groups.shell, Button.class, "Добавить").notifyListeners(SWT.Selection, new Event());
                groups.cancelButton.notifyListeners(SWT.Selection, new Event());
            });
            groups.open();
            // Disposing the main shell ends the scenario; the assertions run once Organizer.main
            // has returned.
            main.dispose();
        });
        Organizer.main(new String[0]);
        assertNull(order[0]);
        assertEquals(2, gameSet.getGroups().size());
    }
}
