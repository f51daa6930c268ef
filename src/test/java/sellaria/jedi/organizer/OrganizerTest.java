package sellaria.jedi.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JMenuBar;

import org.junit.Test;

import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.timer.ToolbarTimer;

public class OrganizerTest {

	@Test
	public void startShowsMenusToolbarTimerAndWritesLog() {
		Organizer frame = new Organizer();
		JMenuBar menuBar = frame.getJMenuBar();
		String[] menus = {"Таблица", "Команды", "Таймер", "Помощь"};
		assertEquals(menus.length, menuBar.getMenuCount());
		for (int i = 0; i < menus.length; i++) {
			assertEquals(menus[i], menuBar.getMenu(i).getText());
		}
		boolean hasTimer = false;
		for (Component c : GameSetManager.getInstance().getToolBar().getComponents()) {
			hasTimer |= c instanceof ToolbarTimer;
		}
		assertTrue(hasTimer);
		assertTrue(new File("jedi.log").exists());
		frame.dispose();
	}
}
