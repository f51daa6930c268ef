/*
 * Drives the Swing table editor through its dialogs and the shared GameSetManager, then checks the
 * resulting game set, ratings, window title and prompts. Most tests first build a table with
 * newTable, which fills the team dialog and presses OK so that the manager holds a new game set.
 * Later calls read that set back through getGameSet and edit its cells through
 * getGameSetTableModel. File choosers and message boxes are answered by callbacks registered with
 * Dialogs.onNext before the action that opens them, and results leave those callbacks through
 * one-element arrays. Temporary files come from save or createTempFile and are removed when the
 * JVM exits.
 */
package sellaria.jedi.chgk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import sellaria.jedi.Dialogs;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;

/** Работа с таблицей игры в программе Swing: диалоги и GameSetManager */
public class GameTableJobsTest {

	/**
	 * Taken from getInstance, so every test works on whatever game set the manager currently
	 * holds; tests that need a known table replace it first through newTable.
	 */
	private final GameSetManager manager = GameSetManager.getInstance();

	/**
	 * Exports the game set to a new temporary .w3w file, so that choosers and joinTables can be
	 * given a real file in the program's own format.
	 */
	private static File save(GameSet gameSet) throws IOException {
		File file = File.createTempFile("jedi", ".w3w");
		file.deleteOnExit();
		DocumentManager.exportData(gameSet, new FileOutputStream(file));
		return file;
	}

	/**
	 * For each name, types the name and the city Минск into the first two text fields of the team
	 * panel and clicks Добавить, then fires OK with okButton as the event source; with Альфа and
	 * Бета the manager ends up holding a two-team table, while an empty name adds no team and then
	 * no table is created.
	 */
	private void newTable(String... names) {
		GameSetDialog dialog = new GameSetDialog(null);
		TeamDialogPanel panel = Dialogs.find(dialog.getContentPane(), TeamDialogPanel.class);
		List<JTextField> fields = Dialogs.all(panel, JTextField.class);
		for (String name : names) {
			fields.get(0).setText(name);
			fields.get(1).setText("Минск");
			Dialogs.button(panel, "Добавить").doClick();
		}
		dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
	}

	@Test
	public void newTableAndAnswersUpdateScoreRatingAndTitle() {
		newTable("Альфа", "Бета");
		GameSet gameSet = manager.getGameSet();
		// A new table has 36 questions, and a question nobody took is rated as the team count plus
		// one, here 2 + 1 = 3.
		assertEquals(36, gameSet.getQuestionsNumber());
		assertEquals(3, gameSet.getQuestion(36).getRating());

		// Clearing the flag first lets the later isDataChanged check prove that the cell edit
		// itself marked the table as changed.
		manager.setDataChanged(false);
		// Row 1 is the second team and column 4 is question 5: taking it gives that team one point
		// and lowers the rating to 3 - 1 = 2.
		manager.getGameSetTableModel().setValueAt(true, 1, 4);
		Team beta = gameSet.getTeams().get(1);
		assertEquals(1, beta.getScore());
		assertEquals(2, gameSet.getQuestion(5).getRating());
		assertTrue(manager.isDataChanged());
		// Unsetting the same cell must undo both effects: the score goes back to 0 and the rating
		// back to 3.
		manager.getGameSetTableModel().setValueAt(false, 1, 4);
		assertEquals(0, beta.getScore());
		assertEquals(3, gameSet.getQuestion(5).getRating());
	}

	@Test
	public void saveAsPutsFileInTitleAndNextChangeMarksIt() throws Exception {
		newTable("Альфа");
		// The edit marks the table as changed, so the captured title ends with the change mark,
		// which the assertions below cut off as its last character.
		manager.getGameSetTableModel().setValueAt(true, 0, 0);
		JInternalFrame frame = Dialogs.find(manager.getDesktop(), JInternalFrame.class);
		String title = frame.getTitle();
		// The file is written first so that chooseFile can preset the chooser with an existing
		// path before SaveTableAs opens it.
		File file = save(manager.getGameSet());
		Dialogs.chooseFile(file);
		manager.actionPerformed(new ActionEvent(this, 0, "SaveTableAs"));
		// Saving removes the change mark and appends the path in brackets; the next edit puts *
		// after the bracket.
		assertEquals(title.substring(0, title.length() - 1) + " -- [" + file + "]", frame.getTitle());
		manager.getGameSetTableModel().setValueAt(false, 0, 0);
		assertEquals(title.substring(0, title.length() - 1) + " -- [" + file + "]*", frame.getTitle());
	}

	@Test
	public void teamWithoutNameIsNotAddedAndTableWithoutTeamsIsNotCreated() {
		newTable("Альфа");
		GameSet before = manager.getGameSet();
		// A team's text is its number, its quoted name and its city in parentheses.
		assertEquals("№1: \"Альфа\" (Минск)", before.getTeams().get(0).toString());
		// An empty name adds no team, so OK creates nothing and the manager keeps the very same
		// game set instance.
		newTable("");
		assertSame(before, manager.getGameSet());
	}

	@Test
	public void editListCancelKeepsTableAndOkRecomputesRatings() {
		newTable("Альфа", "Бета");
		manager.getGameSetTableModel().setValueAt(true, 0, 0);
		GameSet table = manager.getGameSet();
		// Both dialogs edit a copy; the manager's table is replaced only when OK is pressed.
		GameSet copy = table.copyModel();
		EditListDialog dialog = new EditListDialog(copy);
		// The rename changes the team object held by the copy's list model, so it survives the
		// cancel and shows up again in the second dialog built from the same copy.
		Team renamed = (Team) Dialogs.find(dialog.getContentPane(), TeamDialogPanel.class).getListModel().get(0);
		renamed.setName("Гамма");
		dialog.actionPerformed(new ActionEvent(dialog.cancelButton, 0, ""));
		// Cancel leaves both the manager's instance and its team names untouched.
		assertSame(table, manager.getGameSet());
		assertEquals("Альфа", table.getTeams().get(0).getName());

		EditListDialog ok = new EditListDialog(copy);
		// Removing the second team leaves only Гамма, which took question 1 alone. The ratings
		// become 1 + 0 = 1 for question 1 and 1 + 1 = 2 for question 2, which shows they are
		// recomputed for the new team count.
		Dialogs.find(ok.getContentPane(), TeamDialogPanel.class).getListModel().removeElementAt(1);
		ok.actionPerformed(new ActionEvent(ok.okButton, 0, ""));
		GameSet edited = manager.getGameSet();
		assertNotSame(table, edited);
		assertEquals(1, edited.getTeams().size());
		assertEquals("Гамма", edited.getTeams().get(0).getName());
		assertEquals(1, edited.getQuestion(1).getRating());
		assertEquals(2, edited.getQuestion(2).getRating());
	}

	@Test
	public void renumberedListGivesNextTeamTheNextNumber() {
		GameSetDialog dialog = new GameSetDialog(null);
		TeamDialogPanel panel = Dialogs.find(dialog.getContentPane(), TeamDialogPanel.class);
		List<JTextField> fields = Dialogs.all(panel, JTextField.class);
		for (String name : new String[] {"Альфа", "Бета", "Гамма", "Дельта"}) {
			fields.get(0).setText(name);
			fields.get(1).setText("Минск");
			Dialogs.button(panel, "Добавить").doClick();
		}
		// Four teams were numbered 1 to 4; after the first is deleted and the list is renumbered,
		// the next team added must get 4, one past the three that remain.
		Dialogs.find(panel, JList.class).setSelectedIndex(0);
		Dialogs.button(panel, "Удалить").doClick();
		Dialogs.button(panel, "Изменить нумерацию команд").doClick();
		fields.get(0).setText("Эпсилон");
		fields.get(1).setText("Минск");
		Dialogs.button(panel, "Добавить").doClick();
		assertEquals(4, ((Team) panel.getListModel().get(3)).getNumber());
		// No OK is pressed, so the dialog is disposed here.
		dialog.dispose();
	}

	@Test
	public void loadingFileThatIsNoTableKeepsOpenTable() throws Exception {
		newTable("Альфа");
		GameSet open = manager.getGameSet();
		final File notGame = File.createTempFile("jedi", ".xml");
		notGame.deleteOnExit();
		// A well-formed XML document whose root is not a game table.
		Files.write(notGame.toPath(), "<tournamentset/>".getBytes());
		final String[] message = new String[1];
		// The chooser callback registers the callback for the error box before calling
		// approveSelection, because approving starts the load that opens that box; the one-element
		// array carries the message out of the callback.
		Dialogs.onNext(dialog -> {
			JFileChooser chooser = Dialogs.find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFile(notGame);
			Dialogs.onNext(refusal -> {
				message[0] = (String) Dialogs.find(refusal.getContentPane(), JOptionPane.class).getMessage();
				refusal.dispose();
			});
			chooser.approveSelection();
		});
		manager.actionPerformed(new ActionEvent(this, 0, "LoadTable"));
		assertEquals("Ошибка открытия файла...", message[0]);
		// After the refusal, the table that was open before stays in the manager.
		assertSame(open, manager.getGameSet());
	}

	@Test
	public void joinSitesRenumbersTeamsAndRefusesOtherTables() throws Exception {
		// Two files holding the same game with three teams and three questions.
		GameSet site = sellaria.jedi.chgk.io.DocumentManagerTest.sampleGame();
		final File[] files = {save(site), save(site)};
		Dialogs.onNext(dialog -> {
			JFileChooser chooser = Dialogs.find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
		// Through the JoinTables command the teams of both files are merged: 3 + 3 = 6 teams,
		// numbered on up to 6, with the groups dropped and the last team in group 0.
		manager.actionPerformed(new ActionEvent(this, 0, "JoinTables"));
		GameSet joined = manager.getGameSet();
		assertEquals(6, joined.getTeams().size());
		assertEquals(6, joined.getTeams().get(5).getNumber());
		assertTrue(joined.getGroups().isEmpty());
		assertEquals(0, joined.getTeams().get(5).getGroup());
		// Ratings now count all six teams. Every team took question 2, so its rating is 1; only
		// the two copies of the first team took question 1, so its rating is 1 + 4 = 5.
		assertEquals(1, joined.getQuestion(2).getRating());
		assertEquals(5, joined.getQuestion(1).getRating());
		assertTrue(manager.isDataChanged());

		// A second file with a different question count cannot be joined with the first; the
		// refusal message is caught the same way, and the joined table stays.
		site.setQuestionsNumber(4);
		final File[] other = {files[0], save(site)};
		final String[] message = new String[1];
		Dialogs.onNext(dialog -> {
			JFileChooser chooser = Dialogs.find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFiles(other);
			Dialogs.onNext(refusal -> {
				message[0] = (String) Dialogs.find(refusal.getContentPane(), JOptionPane.class).getMessage();
				refusal.dispose();
			});
			chooser.approveSelection();
		});
		manager.actionPerformed(new ActionEvent(this, 0, "JoinTables"));
		assertEquals("Таблицы не могут быть объединены.", message[0]);
		assertSame(joined, manager.getGameSet());
	}

	@Test
	public void appendToursJoinsEachTeamsAnswers() throws Exception {
		GameSet tour = sellaria.jedi.chgk.io.DocumentManagerTest.sampleGame();
		// Called directly, joinTables on two copies of one game keeps the 3 teams and appends the
		// questions: 3 + 3 = 6.
		manager.joinTables(new File[] {save(tour), save(tour)});
		GameSet joined = manager.getGameSet();
		assertEquals(6, joined.getQuestionsNumber());
		assertEquals(3, joined.getTeams().size());
		Team first = joined.getTeams().get(0);
		assertEquals("Первые", first.getName());
		// The first team took questions 1 and 2 in each copy, giving 4 points, and its answers
		// include question 5, which is the second copy's question 2.
		assertEquals(4, first.getScore());
		assertTrue(first.getQuestions().contains(joined.getQuestion(5)));
		// Question 4 is the second copy's question 1, taken by one of the three teams: 1 + 2 = 3.
		assertEquals(3, joined.getQuestion(4).getRating());

		File notGame = File.createTempFile("jedi", ".xml");
		notGame.deleteOnExit();
		Files.write(notGame.toPath(), "<tournamentset/>".getBytes());
		final String[] message = new String[1];
		// The error box appears before joinTables returns, so its callback is registered before
		// the call.
		Dialogs.onNext(refusal -> {
			message[0] = (String) Dialogs.find(refusal.getContentPane(), JOptionPane.class).getMessage();
			refusal.dispose();
		});
		manager.joinTables(new File[] {notGame, save(tour)});
		assertEquals("Ошибка объединения таблиц", message[0]);
		assertSame(joined, manager.getGameSet());
	}

	@Test
	public void groupsNamedAndTeamsSplitGiveGroupRatings() {
		newTable("Альфа", "Бета", "Гамма");
		manager.getGameSetTableModel().setValueAt(true, 0, 0);
		GameSet gameSet = manager.getGameSet();
		InitGroupDialog init = new InitGroupDialog(gameSet);
		JTextField name = Dialogs.find(init.getContentPane(), JTextField.class);
		// The empty name is skipped, so three clicks give two groups, with Младшие second.
		for (String group : new String[] {"Старшие", "", "Младшие"}) {
			name.setText(group);
			Dialogs.button(init.getContentPane(), "Добавить").doClick();
		}
		init.actionPerformed(new ActionEvent(init.okButton, 0, ""));
		assertEquals(2, gameSet.getGroups().size());
		assertEquals("Младшие", gameSet.getGroups().get(1).getName());

		SetGroupDialog split = new SetGroupDialog(gameSet);
		JList teams = Dialogs.all(split.getContentPane(), JList.class).get(0);
		// Teams 0 and 1 go to the group selected by default, which is group 1.
		teams.setSelectedIndices(new int[] {0, 1});
		Dialogs.button(split.getContentPane(), "Добавить команды в группу").doClick();
		// After the second group is chosen, index 0 selects the remaining team, which is how the
		// third team ends up in group 2.
		Dialogs.find(split.getContentPane(), JComboBox.class).setSelectedIndex(1);
		teams.setSelectedIndex(0);
		Dialogs.button(split.getContentPane(), "Добавить команды в группу").doClick();
		assertTrue(split.okButton.isEnabled());
		split.actionPerformed(new ActionEvent(split.okButton, 0, ""));
		assertEquals(2, gameSet.getTeams().get(2).getGroup());
		// Group ratings count only the teams of that group. In group 1, Альфа took question 1,
		// giving 1 + 1 = 2, and nobody took question 2, giving 1 + 2 = 3. Гамма, alone in group 2,
		// missed question 1, giving 1 + 1 = 2.
		assertEquals(2, gameSet.getQuestion(1).getGroupRating(1));
		assertEquals(3, gameSet.getQuestion(2).getGroupRating(1));
		assertEquals(2, gameSet.getQuestion(1).getGroupRating(2));
	}

	@Test
	public void aboutShowsProgramAndVersion() {
		final StringBuilder text = new StringBuilder();
		// The callback collects the text of every label in the About box, one per line, and then
		// closes the box with Закрыть.
		Dialogs.onNext(dialog -> {
			for (JLabel label : Dialogs.all(dialog.getContentPane(), JLabel.class)) text.append(label.getText()).append('\n');
			Dialogs.button(dialog.getContentPane(), "Закрыть").doClick();
		});
		manager.actionPerformed(new ActionEvent(this, 0, "About"));
		// The collected text is passed as the failure message, so a failure shows what the labels
		// said.
		assertTrue(text.toString(), text.toString().contains("JEdI (Java Editor for Intellectual games)"));
		assertTrue(text.toString(), text.toString().contains("Версия 2.3.2"));
	}

	@Test
	public void closingChangedTableAsksAndCancelKeepsIt() {
		newTable("Альфа");
		manager.getGameSetTableModel().setValueAt(true, 0, 0);
		final JInternalFrame frame = Dialogs.find(manager.getDesktop(), JInternalFrame.class);
		// Setting the option pane's value to Отмена answers the close prompt, and the frame must
		// stay open.
		Dialogs.onNext(dialog -> Dialogs.find(dialog.getContentPane(), JOptionPane.class).setValue("Отмена"));
		frame.doDefaultCloseAction();
		assertTrue(!frame.isClosed());
		// Answering Нет closes the frame without saving and clears the changed flag.
		Dialogs.onNext(dialog -> Dialogs.find(dialog.getContentPane(), JOptionPane.class).setValue("Нет"));
		frame.doDefaultCloseAction();
		assertTrue(frame.isClosed());
		assertTrue(!manager.isDataChanged());
	}
}
