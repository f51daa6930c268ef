/*
 * Starts the Swing organizer and checks its menu bar, the timer on the toolbar of the shared
 * GameSetManager and the log file in the working directory. A second test runs main below in a
 * child JVM whose working directory holds a folder named jedi.log in place of the log file, and it
 * expects that JVM to exit with code 0.
 */
package sellaria.jedi.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

import javax.swing.JMenuBar;

import org.junit.Test;

import sellaria.jedi.JediLogger;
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
		// A relative path, so the log is looked for in this JVM's working directory.
		assertTrue(new File("jedi.log").exists());
		frame.dispose();
	}

	/** Запускается в отдельной JVM тестом ниже: журнал и уровень, как при старте программы */
	public static void main(String[] args) {
		// The child process only writes one log line and sets the level, and its exit code is what
		// the test below checks.
		JediLogger.getLogger(Organizer.class).info("start");
		JediLogger.setLogLevel(Level.INFO);
	}

	@Test
	public void startGoesOnWhenLogFileCannotBeCreated() throws Exception {
		File dir = Files.createTempDirectory("jedi").toFile();
		new File(dir, "jedi.log").mkdir(); // на месте файла журнала папка
		// The classpath joins the code locations of JediLogger and of this test class, so the
		// child JVM can load both main and the logger.
		String classPath = new File(JediLogger.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + new File(OrganizerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// Java is taken from this JVM's java.home, and the temp folder is the working directory,
		// so the relative jedi.log path lands on the folder; stderr is merged into stdout.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classPath, OrganizerTest.class.getName()).directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot stall on a full pipe, and that
		// output is the failure message when the exit code is not 0.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 0, process.waitFor());
	}
}
