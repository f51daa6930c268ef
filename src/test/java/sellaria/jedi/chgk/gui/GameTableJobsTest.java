package sellaria.jedi.chgk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

import sellaria.jedi.Dialogs;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.io.DocumentManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;

/** Работа с таблицей игры в программе Swing: диалоги и GameSetManager */
public class GameTableJobsTest {

	private final GameSetManager manager = GameSetManager.getInstance();

	private static File save(GameSet gameSet) throws IOException {
		File file = File.createTempFile("jedi", ".w3w");
		file.deleteOnExit();
		DocumentManager.exportData(gameSet, new FileOutputStream(file));
		return file;
	}

	private void newTable(String... names) {
		GameSetDialog dialog = new GameSetDialog(null);
		TeamDialogPanel panel = Dialogs.find(dialog.getContentPane(), TeamDialogPanel.class);
		for (int i = 0; i < names.length; i++) {
			panel.getListModel().addElement(new Team(i + 1, names[i], "Минск", ""));
		}
		dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
	}

	@Test
	public void newTableAndAnswersUpdateScoreRatingAndTitle() {
		newTable("Альфа", "Бета");
		GameSet gameSet = manager.getGameSet();
		assertEquals(36, gameSet.getQuestionsNumber());
		assertEquals(3, gameSet.getQuestion(36).getRating());

		manager.setDataChanged(false);
		manager.getGameSetTableModel().setValueAt(true, 1, 4);
		Team beta = gameSet.getTeams().get(1);
		assertEquals(1, beta.getScore());
		assertEquals(2, gameSet.getQuestion(5).getRating());
		assertTrue(manager.isDataChanged());
		manager.getGameSetTableModel().setValueAt(false, 1, 4);
		assertEquals(0, beta.getScore());
		assertEquals(3, gameSet.getQuestion(5).getRating());
	}

	@Test
	public void newTableWithoutTeamsIsNotCreated() {
		newTable("Альфа");
		GameSet before = manager.getGameSet();
		newTable();
		assertSame(before, manager.getGameSet());
	}

	@Test
	public void editListCancelKeepsTableAndOkRecomputesRatings() {
		newTable("Альфа", "Бета");
		manager.getGameSetTableModel().setValueAt(true, 0, 0);
		GameSet table = manager.getGameSet();
		GameSet copy = table.copyModel();
		EditListDialog dialog = new EditListDialog(copy);
		Team renamed = (Team) Dialogs.find(dialog.getContentPane(), TeamDialogPanel.class).getListModel().get(0);
		renamed.setName("Гамма");
		dialog.actionPerformed(new ActionEvent(dialog.cancelButton, 0, ""));
		assertSame(table, manager.getGameSet());
		assertEquals("Альфа", table.getTeams().get(0).getName());

		EditListDialog ok = new EditListDialog(copy);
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
	public void joinSitesRenumbersTeamsAndRefusesOtherTables() throws Exception {
		GameSet site = sellaria.jedi.chgk.io.DocumentManagerTest.sampleGame();
		final File[] files = {save(site), save(site)};
		Dialogs.onNext(dialog -> {
			JFileChooser chooser = Dialogs.find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
		manager.actionPerformed(new ActionEvent(this, 0, "JoinTables"));
		GameSet joined = manager.getGameSet();
		assertEquals(6, joined.getTeams().size());
		assertEquals(6, joined.getTeams().get(5).getNumber());
		assertTrue(joined.getGroups().isEmpty());
		assertEquals(0, joined.getTeams().get(5).getGroup());
		assertEquals(1, joined.getQuestion(2).getRating());
		assertEquals(5, joined.getQuestion(1).getRating());
		assertTrue(manager.isDataChanged());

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
		manager.joinTables(new File[] {save(tour), save(tour)});
		GameSet joined = manager.getGameSet();
		assertEquals(6, joined.getQuestionsNumber());
		assertEquals(3, joined.getTeams().size());
		Team first = joined.getTeams().get(0);
		assertEquals("Первые", first.getName());
		assertEquals(4, first.getScore());
		assertTrue(first.getQuestions().contains(joined.getQuestion(5)));
		assertEquals(3, joined.getQuestion(4).getRating());
	}

	@Test
	public void closingChangedTableAsksAndCancelKeepsIt() {
		newTable("Альфа");
		manager.getGameSetTableModel().setValueAt(true, 0, 0);
		final JInternalFrame frame = Dialogs.find(manager.getDesktop(), JInternalFrame.class);
		Dialogs.onNext(dialog -> Dialogs.find(dialog.getContentPane(), JOptionPane.class).setValue("Отмена"));
		frame.doDefaultCloseAction();
		assertTrue(!frame.isClosed());
		Dialogs.onNext(dialog -> Dialogs.find(dialog.getContentPane(), JOptionPane.class).setValue("Нет"));
		frame.doDefaultCloseAction();
		assertTrue(frame.isClosed());
		assertTrue(!manager.isDataChanged());
	}
}
