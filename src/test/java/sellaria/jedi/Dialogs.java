/*
 * Test helpers that answer a modal Swing dialog from a background thread and find components in a
 * container tree. A modal dialog blocks the call that opens it, so onNext or chooseFile must be
 * called before the action that shows it.
 */
package sellaria.jedi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Отвечает на следующее модальное окно Swing так, как ответил бы пользователь */
public final class Dialogs {

	public static void onNext(final Consumer<JDialog> action) {
		new Thread(() -> {
			// Polls every 50 ms, up to 200 times (about ten seconds). For the first showing
			// JDialog it runs the action on the event thread. On interrupt or timeout it gives up
			// silently.
			for (int i = 0; i < 200; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						SwingUtilities.invokeLater(() -> action.accept((JDialog) window));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	public static <T> T find(Container container, Class<T> type) {
		List<T> all = all(container, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth-first, so a matching container comes before its descendants; find returns
		// the first match in that order, or null.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(all((Container) component, type));
		}
		return found;
	}

	/** Кнопка по надписи или подсказке */
	public static JButton button(Container container, String text) {
		for (JButton button : all(container, JButton.class)) {
			// Matches label or tooltip, so icon-only buttons can be found by their tooltip;
			// returns null when none matches.
			if (text.equals(button.getText()) || text.equals(button.getToolTipText())) return button;
		}
		return null;
	}

	/** Выбирает в следующем диалоге выбора файлов данный файл */
	public static void chooseFile(final File file) {
		onNext(dialog -> {
			JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
