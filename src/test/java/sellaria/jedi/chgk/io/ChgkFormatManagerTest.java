/*
 * Checks import and export of the binary .cgk game format through ChgkFormatManager. oracleFile
 * builds a file in that format byte by byte with field. importsOracleFileWithGroups checks what is
 * read from that file, and exportedHaZaFileReadsBack writes it out again and compares the two.
 * fileOfAnotherKindIsRefused feeds text that is not in this format.
 */
package sellaria.jedi.chgk.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;

public class ChgkFormatManagerTest {

	/** Строка 3.LE: байт длины и поле фиксированной ширины в кодировке DOS */
	private static void field(ByteArrayOutputStream out, String text, int width) throws IOException {
		byte[] bytes = text.getBytes("IBM866");
		// The length byte counts the encoded bytes, and Arrays.copyOf zero-fills up to width.
		// Кубок, which is 5 bytes in IBM866, is therefore written as 5 followed by 60 bytes.
		out.write(bytes.length);
		out.write(Arrays.copyOf(bytes, width));
	}

	/** Файл Оракула 3.LE: 3 команды, 10 вопросов, 2 группы */
	public static File oracleFile() throws IOException {
		// The file is built in memory in a fixed order: signature, header bytes, title, answer
		// bytes, then one field per team for names, cities, captains and three empty 20-byte
		// fields, then group bytes and the two group names.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		field(out, "VAD \"What?Where?When?\" file.Ver 3.LE", 40);
		out.write(new byte[] {3, 0, 10, 0, (byte) 0xEA, 7, 12, 1});
		field(out, "Кубок", 60);
		// ответы: по два байта-битовых набора на команду
		out.write(new byte[] {0b101, 0b10, (byte) 0xFF, 0b11, 0, 0});
		// The import yields Альфа for the first of these names, as asserted below.
		for (String name : new String[] {"Альфа...", "Бета", "Гамма"}) field(out, name, 25);
		for (String city : new String[] {"Минск", "Брест", ""}) field(out, city, 10);
		for (String captain : new String[] {"Иванов", "", "Петров"}) field(out, captain, 20);
		for (int i = 0; i < 3; i++) field(out, "", 20);
		out.write(new byte[] {2, 1, 2, 2});
		field(out, "Старшие", 20);
		field(out, "Младшие", 20);
		File file = File.createTempFile("jedi", ".cgk");
		file.deleteOnExit();
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(out.toByteArray());
		stream.close();
		return file;
	}

	@Test
	public void importsOracleFileWithGroups() throws IOException {
		GameSet gameSet = ChgkFormatManager.importData(new FileInputStream(oracleFile()));
		assertEquals("Кубок", gameSet.getTitle());
		assertEquals(10, gameSet.getQuestionsNumber());
		assertEquals("01.12.2026", new java.text.SimpleDateFormat("dd.MM.yyyy").format(gameSet.getDate()));
		Team alpha = gameSet.getTeams().get(0);
		assertEquals("Альфа", alpha.getName());
		assertEquals("Минск", alpha.getCity());
		assertEquals(Arrays.asList(gameSet.getQuestion(1), gameSet.getQuestion(3), gameSet.getQuestion(10)), alpha.getQuestions());
		assertEquals(10, gameSet.getTeams().get(1).getScore());
		assertEquals(2, gameSet.getQuestion(1).getRating());
		assertEquals("Младшие", gameSet.getGroups().get(1).getName());
		assertEquals(2, gameSet.getTeams().get(2).getGroup());
		assertEquals(2, gameSet.getQuestion(2).getGroupRating(1));
		assertEquals(2, gameSet.getQuestion(1).getGroupRating(2));
	}

	@Test
	public void exportedHaZaFileReadsBack() throws IOException {
		GameSet gameSet = ChgkFormatManager.importData(new FileInputStream(oracleFile()));
		File file = File.createTempFile("jedi", ".cgk");
		file.deleteOnExit();
		FileOutputStream stream = new FileOutputStream(file);
		ChgkFormatManager.exportData(gameSet, stream);
		// exportData must close the stream it is given, and the channel of a closed
		// FileOutputStream reports itself as not open.
		assertTrue("файл закрыт после экспорта", !stream.getChannel().isOpen());
		GameSet read = ChgkFormatManager.importData(new FileInputStream(file));
		assertEquals("Кубок", read.getTitle());
		assertEquals(gameSet.getDate(), read.getDate());
		assertEquals(3, read.getTeams().size());
		for (int i = 0; i < 3; i++) {
			Team team = gameSet.getTeams().get(i), back = read.getTeams().get(i);
			// Name, city and captain are compared as one joined string per team.
			assertEquals(team.getName() + team.getCity() + team.getCaptain(), back.getName() + back.getCity() + back.getCaptain());
			assertEquals(team.getScore(), back.getScore());
			assertEquals(team.getRating(), back.getRating());
		}
	}

	@Test
	public void fileOfAnotherKindIsRefused() throws IOException {
		File file = File.createTempFile("jedi", ".cgk");
		file.deleteOnExit();
		FileOutputStream stream = new FileOutputStream(file);
		// This text starts like XML instead of the format's signature. The import must throw an
		// IOException that mentions Unknown; reaching fail() means the text was accepted.
		stream.write("<gameset title=\"x\"/> and some more text to fill the header".getBytes());
		stream.close();
		try {
			ChgkFormatManager.importData(new FileInputStream(file));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("Unknown"));
		}
	}
}
