/*
 * Reads and writes a binary, little-endian results file for a quiz tournament. importData runs
 * loadData and always closes the stream. loadData identifies the version from a length-prefixed
 * header string, rejects unknown versions and the first three, picks a charset, then reads counts,
 * date, title, the per-team answer table and the team strings. It skips blocks it does not use
 * and, for version type 4 only, reads team groups. Each question's rating starts at teamsCount + 1
 * and drops by one per team that answered it. exportData always writes the type-6 layout, and
 * importTeams keeps only the team details.
 */
package sellaria.jedi.chgk.io;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChgkFormatManager {
	
	/**
	 * The position of each header in the chain in loadData gives its fileType, 1 through 8, and
	 * the match ignores case.
	 */
	private static final String FILE_VER_ID_1 = "VAD \"What?Where?When?\" file.Ver 1.01";
	private static final String FILE_VER_ID_2 = "VAD \"What?Where?When?\" file.Ver 1.03";
	private static final String FILE_VER_ID_3 = "VAD \"What?Where?When?\" file.Ver 3.00";
	private static final String FILE_VER_ID_30 = "VAD \"What?Where?When?\" file.Ver 3.LE";
	private static final String FILE_VER_ID_HZ = "VAD HaZa Windows Program File.Ver 1.01";
	private static final String FILE_VER_ID_HZ2 = "(c)V.Khatkovsky HaZa Data File ver 2.01";
	private static final String FILE_VER_ID_HZ4 = "(c)V.Khatkovsky HaZa Data File ver 4.01";
	private static final String FILE_VER_ID_HZ5 = "(c)V.Khatkovsky HaZa Data File ver 5.01";
	
	/**
	 * Types 1 to 4 use the DOS charset and types 5 and 6 use windows-1251. Types 7 and 8 use
	 * little-endian UTF-16 without a byte-order mark, which is why their strings take two bytes
	 * per character.
	 */
	private static final String DOS_CHARSET = "IBM866";
	private static final String WIN_CHARSET = "windows-1251";
	private static final String UNICODE_CHARSET = "UnicodeLittleUnmarked";
	
	/**
     * 
     * Импорт данных из файла формата ЧГК
     * 
     */
	public static GameSet importData(FileInputStream stream) throws IOException {
		GameSet gameSet = new GameSet();
		try {
			loadData(stream, gameSet);
		} finally {
			stream.close();
		}
		return gameSet;
	}

	private static void loadData(FileInputStream stream, GameSet gameSet)
			throws IOException {

		// The header is a length byte followed by a 40-byte field, and only the declared length is
		// compared. For example, a length byte of 39 compares the first 39 of the 40 bytes read.
		int stringSize = stream.read();
		byte[] buffer = new byte[40];
		int realSize = stream.read(buffer);
		
		// If the stream ends right after the length byte, an empty GameSet is returned instead of
		// an error.
		if (realSize == -1)
			return;

		String id = new String(buffer, 0, Math.min(stringSize, realSize));
		
		int fileType = 0;
		
		if (id.equalsIgnoreCase(FILE_VER_ID_1))
			fileType = 1;
		else if (id.equalsIgnoreCase(FILE_VER_ID_2))
			fileType = 2;
		else if (id.equalsIgnoreCase(FILE_VER_ID_3))
			fileType = 3;
		else if (id.equalsIgnoreCase(FILE_VER_ID_30))
			fileType = 4;
		else if (id.equalsIgnoreCase(FILE_VER_ID_HZ))
			fileType = 5;
		else if (id.equalsIgnoreCase(FILE_VER_ID_HZ2))
			fileType = 6;
		else if (id.equalsIgnoreCase(FILE_VER_ID_HZ4))
			fileType = 7;
		else if (id.equalsIgnoreCase(FILE_VER_ID_HZ5))
			fileType = 8;
		
		// Only types 4 to 8 get past here, which is why later "< 5" checks mean type 4 alone.
		if (fileType == 0)
			throw new IOException("Unknown file format");
		else if (fileType <= 3)
			throw new IOException("Unsupported file format");
		
		String charsetName;
		if (fileType >= 7)
			charsetName = UNICODE_CHARSET;
		else
			charsetName = fileType < 5 ? DOS_CHARSET : WIN_CHARSET;
		
		// Counts are 16-bit little-endian values, low byte first; bytes 0x2C 0x01 give 44 | 256 =
		// 300.
		int teamsCount = stream.read();
		int teamsCountHi = stream.read();
		teamsCount |= (teamsCountHi << 8);
		
		int questionCount = stream.read();
		int questionCountHi = stream.read();
		questionCount |= (questionCountHi << 8);
		
		gameSet.setQuestionsNumber(questionCount);
		
		for (int i = 0; i < gameSet.getQuestionsNumber(); i++) {
			// Each correct answer decrements the rating, so with 10 teams a question answered by 4
			// of them ends at 11 - 4 = 7.
			int rating = teamsCount + 1;
			Question question = new Question(i + 1, rating);
			gameSet.getQuestions().add(question);
		}
		
		for (int i = 0; i < teamsCount; i++) {
			Team team = new Team(i + 1, "", "", "");
			gameSet.getTeams().add(team);
		}
		
		// Type 8 has 10 bytes in place of the date. The others store year (16-bit), then month 1
		// to 12, which is shifted to Calendar's 0-based month, then day.
		if (fileType == 8) {
			buffer = new byte[10];
			stream.read(buffer);// неизвестное поле
		} else {
			int year = stream.read();
			int yearHi = stream.read();
			year |= (yearHi << 8);
			int month = stream.read();
			int day = stream.read();
			gameSet.setDate(new GregorianCalendar(year, month - 1, day).getTime());
		}
		
		String description = "";
		// Types 4 and 5 store the title as a length byte plus a fixed 60-byte field. Types 6 and
		// up store a 16-bit character count followed by count bytes (type 6) or count*2 bytes
		// (UTF-16 types).
		if (fileType < 6) {
			stringSize = stream.read();
			buffer = new byte[60];	
			stream.read(buffer);
			description = new String(buffer, 0, stringSize, charsetName);
		} else {
			stringSize = stream.read();
			int hiByte = stream.read();
			stringSize |= (hiByte << 8);
			
			buffer = (fileType == 6) ? (new byte[stringSize]) : (new byte[stringSize*2]);
			
			stream.read(buffer);
			
			description = new String(buffer, charsetName);
			
			// неизвестное поле
			if (fileType == 8) {
				stringSize = stream.read();
				hiByte = stream.read();
				stringSize |= (hiByte << 8);
				
				buffer = new byte[stringSize*2];
				stream.read(buffer);
			}
			// неизвестное поле
			stringSize = stream.read();
			hiByte = stream.read();
			stringSize |= (hiByte << 8);
			
			buffer = (fileType == 6) ? (new byte[stringSize]) : (new byte[stringSize*2]);
			stream.read(buffer);
			
			// неизвестное поле
			if (fileType == 8) {
				stringSize = stream.read();
				hiByte = stream.read();
				stringSize |= (hiByte << 8);
				
				buffer = new byte[stringSize * 2];
				stream.read(buffer);
			}
		}
		
		gameSet.setTitle(description);
		
		
		if (fileType < 6) {
			for (int i = 0; i < teamsCount; i++) {
				// Types 4 and 5 pack answers one bit per question, low bit first, in
				// (questionCount - 1) / 8 + 1 bytes per team. With 10 questions that is 2 bytes,
				// and bits 2 to 7 of the second byte are skipped because their indexes reach 10 or
				// more.
				for (int j = 0; j < (questionCount - 1) / 8 + 1; j++) {
					int byteSet = stream.read();
					for (int k = 0; k < 8; k++) {
						int qIndex = (j * 8) + k;
						if (qIndex >= questionCount)
							continue;
						
						if ((byteSet & (1 << k)) > 0) {
							Question q = gameSet.getQuestions().get(qIndex);
							gameSet.getTeams().get(i).getQuestions().add(q);
							q.decRating();
						}
					}
				}
			}
		} else {
			for (int i = 0; i < teamsCount; i++) {
				for (int j = 0; j < questionCount; j++) {
					int value = stream.read();
					// In types 6 and up each team has one byte per question, and only the value 1
					// counts as answered.
					if (value == 1) {
						Question q = gameSet.getQuestions().get(j);
						gameSet.getTeams().get(i).getQuestions().add(q);
						q.decRating();
					}
				}
			}
		}
		
		if (fileType < 6) {
			// team names
			for (Team team : gameSet.getTeams()) {
				stringSize = stream.read();
				buffer = new byte[25];
				stream.read(buffer);
				String str = new String(buffer, 0, stringSize, charsetName);
				if (fileType < 5)
					while (str.endsWith("."))
						str = str.substring(0, str.length() - 1);
				team.setName(str);
			}
			// team cities
			for (Team team : gameSet.getTeams()) {
				stringSize = stream.read();
				buffer = new byte[10];
				stream.read(buffer);
				String str = new String(buffer, 0, stringSize, charsetName);
				team.setCity(str);
			}
			// team captains
			for (Team team : gameSet.getTeams()) {
				stringSize = stream.read();
				buffer = new byte[20];
				stream.read(buffer);
				String str = new String(buffer, 0, stringSize, charsetName);
				if (fileType < 5)
					while (str.endsWith("."))
						str = str.substring(0, str.length() - 1);
				team.setCaptain(str);
			}
			// skipped per-team field
			for (int i = 0; i < teamsCount; i++) {
				// A fourth 20-byte record per team is read only to advance the stream.
				stringSize = stream.read();
				buffer = new byte[20];
				stream.read(buffer);
			}
		} else {
			// team names
			for (Team team : gameSet.getTeams()) {
				// In types 6 and up, every team string has a 16-bit character count and a byte
				// length that depends on the charset, as with the title.
				stringSize = stream.read();
				int hiByte = stream.read();
				stringSize |= (hiByte << 8);
				buffer = (fileType == 6) ? (new byte[stringSize]) : (new byte[stringSize*2]);
				stream.read(buffer);
				team.setName(new String(buffer, charsetName));
			}
			// team cities
			for (Team team : gameSet.getTeams()) {
				stringSize = stream.read();
				int hiByte = stream.read();
				stringSize |= (hiByte << 8);
				buffer = (fileType == 6) ? (new byte[stringSize]) : (new byte[stringSize*2]);
				stream.read(buffer);
				team.setCity(new String(buffer, charsetName));
			}
			// team captains
			for (Team team : gameSet.getTeams()) {
				stringSize = stream.read();
				int hiByte = stream.read();
				stringSize |= (hiByte << 8);
				buffer = (fileType == 6) ? (new byte[stringSize]) : (new byte[stringSize*2]);
				stream.read(buffer);
				team.setCaptain(new String(buffer, charsetName));
			}
			
			// A fourth variable-length string per team is read and discarded.
			for (int i = 0; i < teamsCount; i++) {
				stringSize = stream.read();
				int hiByte = stream.read();
				stringSize |= (hiByte << 8);
				buffer = (fileType == 6) ? (new byte[stringSize]) : (new byte[stringSize*2]);
				stream.read(buffer);
			}
		}
		
		// Trailing blocks for types 6 to 8 are read only to reach the end of the section; none of
		// their values are stored.
		if (fileType >= 6) {
			buffer = new byte[teamsCount * 2];//неизвестное поле
			realSize = stream.read(buffer);
			
			if (fileType >= 7) {
				int unknownField = stream.read();
				int hiByte = stream.read();
				unknownField |= (hiByte << 8);
				
				unknownField = stream.read();
				hiByte = stream.read();
				unknownField |= (hiByte << 8);
				
				stringSize = stream.read();
				hiByte = stream.read();
				stringSize |= (hiByte << 8);
				
				buffer = new byte[stringSize * 2];
				realSize = stream.read(buffer);
				
				unknownField = stream.read();
				hiByte = stream.read();
				unknownField |= (hiByte << 8);
				
				unknownField = stream.read();
				hiByte = stream.read();
				unknownField |= (hiByte << 8);
				
				if (fileType == 8) {
					buffer = new byte[teamsCount * 2];//неизвестное поле
					realSize = stream.read(buffer);
					
					buffer = new byte[teamsCount * 2];//неизвестное поле
					realSize = stream.read(buffer);
					
					buffer = new byte[6];
					realSize = stream.read(buffer);
				}
			}
		}
		
		// Only type 4 has groups: a count byte (end of stream here leaves the set without groups),
		// one group number per team, then for each group a length byte and a 20-byte name. Group
		// ratings are set up before teams are read. A team with group above 0 then raises the
		// group rating of every question it missed, and group-0 teams are not counted.
		if (fileType == 4) {
			int groupsNumber = stream.read();
			if (groupsNumber == -1)
				return;
			for (Question question : gameSet.getQuestions())
				question.initGroupRating(groupsNumber);
			for (Team team : gameSet.getTeams()) {
				team.setGroup(stream.read());
				for (Question question : gameSet.getQuestions())
					if (!team.getQuestions().contains(question) && team.getGroup() > 0)
						question.incRating(team.getGroup());
			}
			for (int i = 1; i <= groupsNumber; i++) {
				stringSize = stream.read();
				buffer = new byte[20];
				stream.read(buffer);
				Group group = new Group(i, new String(buffer, 0, stringSize, charsetName));
				gameSet.getGroups().add(group);
			}
		}
	}
	
	/**
	 * 
     * Экспорт данных в формат ЧГК (данные о командах)
     * 
	 * @throws IOException
	 */
	public static void exportData(GameSet gameSet, FileOutputStream stream) throws IOException {
		// The 39-character header plus this zero byte fill the 40-byte field that loadData reads,
		// and the header matches type 6.
		stream.write(FILE_VER_ID_HZ2.length());
		stream.write(FILE_VER_ID_HZ2.getBytes());
		stream.write(0);
		int teamsCount = gameSet.getTeams().size();
		stream.write(teamsCount);
		// write(int) keeps only the low 8 bits, so writing the value and then value >> 8 produces
		// the little-endian pair loadData rebuilds.
		stream.write(teamsCount >> 8);
		int questionCount = gameSet.getQuestionsNumber();
		stream.write(questionCount);
		stream.write(questionCount >> 8);
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(gameSet.getDate());
		int year = calendar.get(Calendar.YEAR);
		stream.write(year);
		stream.write(year >> 8);
		stream.write(calendar.get(Calendar.MONTH) + 1);
		stream.write(calendar.get(Calendar.DAY_OF_MONTH));
		
		// The character count is written as the length. That matches the byte count because
		// windows-1251 uses one byte per character, which is what type 6 expects.
		int length = gameSet.getTitle().length();
		stream.write(length);
		stream.write(length >> 8);
		stream.write(gameSet.getTitle().getBytes(WIN_CHARSET));
		
		// Two zero bytes are a 16-bit zero length for the second title-section string that
		// loadData skips in type 6.
		byte[] buffer = new byte[2];
		stream.write(buffer);
		
		for (int i = 0; i < teamsCount; i++) {
			// Questions are fetched by their 1-based number, and one byte per team and question is
			// written: 1 if the team's list holds that question, else 0.
			for (int j = 1; j <= questionCount; j++) {
				Question q = gameSet.getQuestion(j);
				int value = (gameSet.getTeams().get(i).getQuestions().contains(q)) ? 1 : 0;
				stream.write(value);
			}
		}
		
		for (int i = 0; i < teamsCount; i++) {
			Team team = gameSet.getTeams().get(i);
			length = team.getName().length();
			stream.write(length);
			stream.write(length >> 8);
			stream.write(team.getName().getBytes(WIN_CHARSET));
		}
		for (int i = 0; i < teamsCount; i++) {
			Team team = gameSet.getTeams().get(i);
			length = team.getCity().length();
			stream.write(length);
			stream.write(length >> 8);
			stream.write(team.getCity().getBytes(WIN_CHARSET));
		}
		for (int i = 0; i < teamsCount; i++) {
			Team team = gameSet.getTeams().get(i);
			length = team.getCaptain().length();
			stream.write(length);
			stream.write(length >> 8);
			stream.write(team.getCaptain().getBytes(WIN_CHARSET));
		}

		// fake fields
		buffer = new byte[teamsCount * 4];
		Arrays.fill(buffer, (byte) 0);
		stream.write(buffer);
		// The stream is closed here, so the caller must not write to it afterwards.
		stream.close();
	}
	/**
     * 
     * Импорт списка команд из файла формата ЧГК
     * 
     */
	public static List<Team> importTeams(FileInputStream stream) throws IOException {
		List<Team> returnList = new ArrayList<Team>();
		// importData closes the stream. The copies carry only number, name, city and captain, so
		// answered questions and groups are left behind.
		GameSet gameSet = importData(stream);
		for (Team team: gameSet.getTeams()) 
			returnList.add(new Team(team.getNumber(), team.getName(), team.getCity(), team.getCaptain()));
		return returnList;
	}
}
