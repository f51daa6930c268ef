/*
 * Drives the Swing championship dialog as a user would: two tour files are written, loaded and
 * merged, and a renamed team is joined to its earlier entry. The tests then check team results and
 * percentages, table sorting and marking, saving, reloading, and HTML and CSV export, plus
 * GameSetTableModel's sort of a null cell. Every file chooser or modal question is answered ahead
 * of time through Dialogs, before the click that opens it.
 */
package sellaria.jedi.chgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sellaria.jedi.Dialogs;
import sellaria.jedi.chgk.gui.TournamentSetDialog;
import sellaria.jedi.chgk.gui.TournamentSetEditView;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.organizer.Organizer;

/** Чемпионат в программе Swing: диалог, таблица и файлы */
public class ChampionshipJobsTest {

	/**
	 * The same singleton serves every test; each test that reads it first builds its own set
	 * through champion().
	 */
	private final TournamentSetManager manager = TournamentSetManager.getInstance();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startOrganizer() {
		// An Organizer is created only when GameSetManager has no parent yet, so a parent set
		// earlier is reused.
		if (GameSetManager.getInstance().getParent() == null) new Organizer();
	}

	/** Тур: команды с городами и числом взятых вопросов */
	private static File tour(File dir, String name, Object... teamsAndScores) throws Exception {
		// Every tour has 10 questions of rating 1. Each argument triple is name, city and
		// questions taken, and a team takes that many questions from the start: "Альфа", "Минск",
		// 8 becomes team 1 holding questions 1 to 8.
		GameSet gameSet = new GameSet();
		gameSet.setQuestionsNumber(10);
		for (int q = 1; q <= 10; q++) gameSet.getQuestions().add(new Question(q, 1));
		for (int i = 0; i < teamsAndScores.length; i += 3) {
			Team team = new Team(i / 3 + 1, (String) teamsAndScores[i], (String) teamsAndScores[i + 1], "");
			team.getQuestions().addAll(gameSet.getQuestions().subList(0, (Integer) teamsAndScores[i + 2]));
			gameSet.getTeams().add(team);
		}
		File file = new File(dir, name);
		DocumentManager.exportData(gameSet, new FileOutputStream(file));
		return file;
	}

	private TournamentSet champion() throws Exception {
		File dir = temp.newFolder();
		File tour1 = tour(dir, "tour1.w3w", "Альфа", "Минск", 8, "Бета", "Брест", 6, "Гамма", "Гомель", 5);
		File tour2 = tour(dir, "tour2.w3w", "Альфа", "Минск", 4, "Бета", "Брест", 7, "Гамма-2", "Гомель", 9, "Дельта", "Минск", 3);
		TournamentSetDialog dialog = new TournamentSetDialog();
		// The file choice is queued before each load click, since the click opens a modal chooser.
		Dialogs.chooseFile(tour1);
		Dialogs.button(dialog.getContentPane(), "Загрузить таблицу тура для добавления").doClick();
		Dialogs.button(dialog.getContentPane(), "Добавить результаты тура для учтенных команд").doClick();
		Dialogs.chooseFile(tour2);
		Dialogs.button(dialog.getContentPane(), "Загрузить таблицу тура для добавления").doClick();
		Dialogs.button(dialog.getContentPane(), "Добавить результаты тура для учтенных команд").doClick();
		// The third entry of the first list is paired with Гамма-2 from the second list. Later
		// assertions show Гамма's first-tour 5 under Гамма-2.
		List<JList> lists = Dialogs.all(dialog.getContentPane(), JList.class);
		lists.get(0).setSelectedIndex(2);
		lists.get(1).setSelectedIndex(0);
		assertEquals("Гамма-2", ((Team) lists.get(1).getSelectedValue()).getName());
		// The join dialog's answer is queued before the click that opens it; it picks combo entry
		// 1 and confirms.
		Dialogs.onNext(join -> {
			Dialogs.find(join.getContentPane(), JComboBox.class).setSelectedIndex(1);
			Dialogs.button(join.getContentPane(), "Дальше").doClick();
		});
		Dialogs.button(dialog.getContentPane(), "Объединить результаты выделенных команд").doClick();
		Dialogs.button(dialog.getContentPane(), "Добавить неучтенные команды").doClick();
		Dialogs.all(dialog.getContentPane(), javax.swing.JCheckBox.class).get(0).doClick();
		Dialogs.button(dialog.getContentPane(), "Дальше").doClick();
		return manager.getTournamentSet();
	}

	@Test
	public void loadedChampionshipKeepsAddValuePerTour() throws Exception {
		TournamentSet set = champion();
		set.setTwoLeagues(true);
		set.setCompositeAddValue(true);
		File xml = new File(temp.newFolder(), "champ.xml");
		DocumentManager.exportTournament(set, new FileOutputStream(xml));
		TournamentSetDialog dialog = new TournamentSetDialog();
		Dialogs.chooseFile(xml);
		Dialogs.button(dialog.getContentPane(), "Загрузить таблицу чемпионата").doClick();
		Dialogs.button(dialog.getContentPane(), "Дальше").doClick();
		assertTrue(manager.getTournamentSet().isCompositeAddValue());
		// The expected 12/17 equals Альфа's total over the sum of each tour's best score: (8 + 4)
		// / (8 + 9).
		assertEquals(12.0 / 17, team(manager.getTournamentSet(), "Альфа").getPercentage(), 1e-9);
	}

	private static TournamentTeam team(TournamentSet set, String name) {
		for (TournamentTeam team : set.getTeams()) if (team.getName().equals(name)) return team;
		return null;
	}

	@Test
	public void championshipFromToursAddsAppendsAndJoinsTeams() throws Exception {
		TournamentSet set = champion();
		assertEquals(Arrays.asList("TOUR1", "TOUR2"), set.getColumnsNames());
		assertEquals(4, set.getTeams().size());
		assertTrue(!set.isTwoLeagues());
		assertEquals(Arrays.asList("8", "4"), team(set, "Альфа").getGamesResults());
		// Дельта played only the second tour, so its first cell holds the "XXX" marker.
		assertEquals(Arrays.asList("XXX", "3"), team(set, "Дельта").getGamesResults());
		assertEquals(Arrays.asList("5", "9"), team(set, "Гамма-2").getGamesResults());
		// Альфа: с Бетой 1:1, с Гаммой 1:1, с Дельтой 2:0
		assertEquals(4, team(set, "Альфа").getResult());
		// The expected value averages each tour's score over that tour's best: (8/8 + 4/9) / 2 ≈
		// 0.722.
		assertEquals((1 + 4.0 / 9) / 2, team(set, "Альфа").getPercentage(), 1e-9);
	}

	@Test
	public void tableSortsByResultAndMarksDutyOnTour() throws Exception {
		champion();
		TournamentSetEditView view = (TournamentSetEditView) manager.currentFrame.getContentPane();
		JTable fixed = view.getFixedTable(), result = view.getResultTable();
		// Pressing the third fixed-table header sorts by result: Гамма-2 comes first, and Дельта,
		// with "XXX" for the first tour, comes last.
		press(fixed.getTableHeader(), 2);
		assertEquals("Гамма-2", ((TournamentTeam) fixed.getValueAt(0, 1)).getName());
		assertEquals("9", result.getValueAt(0, 1));
		assertEquals("XXX", result.getValueAt(3, 0));

		fixed.setRowSelectionInterval(3, 3);
		// With Дельта's row selected, pressing the first tour's header turns its cell into "***".
		// The result column and the changed flag must follow.
		press(result.getTableHeader(), 0);
		TournamentTeam delta = (TournamentTeam) fixed.getValueAt(3, 1);
		assertEquals("***", delta.getGamesResults().get(0));
		assertEquals("***", result.getValueAt(3, 0));
		assertEquals(Integer.toString(delta.getResult()), fixed.getValueAt(3, 2));
		assertTrue(manager.isDataChanged());
	}

	@Test
	public void columnWithEmptyCellSorts() {
		GameSetTableModel model = new GameSetTableModel(new Object[][] {{"7"}, {null}, {"5"}}, new Object[] {"Т1"});
		// The ascending sort compares null as the text "null", which follows "5" and "7", so the
		// empty cell ends up last.
		model.sortByColumn(0, true);
		assertEquals(Arrays.asList("5", "7", null), Arrays.asList(model.getValueAt(0, 0), model.getValueAt(1, 0), model.getValueAt(2, 0)));
	}

	private static void press(JTableHeader header, int column) {
		Rectangle cell = header.getHeaderRect(column);
		// Press and release 2 px inside the bottom-left of the column's header rectangle. Near the
		// bottom, the point stays in the lower half, where a grouped header draws the column's own
		// caption.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 2, cell.y + cell.height - 2, 1, false));
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 2, cell.y + cell.height - 2, 1, false));
	}

	@Test
	public void championshipSavesLoadsAndExports() throws Exception {
		TournamentSet set = champion();
		File dir = temp.newFolder();
		File xml = new File(dir, "champ.xml"), html = new File(dir, "champ.html"), csv = new File(dir, "champ.csv");
		// Each save queues its target file first, because the action opens a file chooser.
		Dialogs.chooseFile(xml);
		manager.actionPerformed(new ActionEvent(this, 0, "SaveTableAs"));
		assertEquals("Таблица чемпионата -- [" + xml + "]", manager.currentFrame.getTitle());
		TournamentSet loaded = DocumentManager.importTournament(new FileInputStream(xml), false);
		assertEquals(set.getColumnsNames(), loaded.getColumnsNames());
		assertEquals(Arrays.asList("XXX", "3"), team(loaded, "Дельта").getGamesResults());
		assertTrue(!loaded.isTwoLeagues());

		Dialogs.chooseFile(html);
		manager.actionPerformed(new ActionEvent(this, 0, "SaveHTMLFull"));
		// Exports are read as windows-1251, the encoding the Cyrillic assertions expect.
		String full = new String(Files.readAllBytes(html.toPath()), Charset.forName("windows-1251"));
		assertTrue(full, full.contains("<td class=\"team\">Гамма-2</td>"));
		assertTrue(full, full.contains("<td class=\"win\">2:0</td>"));
		Dialogs.chooseFile(html);
		manager.actionPerformed(new ActionEvent(this, 0, "SaveHTML"));
		String brief = new String(Files.readAllBytes(html.toPath()), Charset.forName("windows-1251"));
		// The brief HTML keeps team names but leaves out pairwise scores such as "2:0".
		assertTrue(brief, brief.contains("Гамма-2") && !brief.contains("2:0"));

		Dialogs.chooseFile(csv);
		manager.actionPerformed(new ActionEvent(this, 0, "ExportTable"));
		String table = new String(Files.readAllBytes(csv.toPath()), Charset.forName("windows-1251"));
		// Альфа's CSV row ends with 4, its result, and 72, which matches its percentage of about
		// 0.722.
		assertTrue(table, table.contains("\"Альфа\" (Минск); ; 1; 2; 0; 4; 72"));
	}
}
