/*
 * Builds fixed-width plain-text result tables for a game set, one group of it, a Swiss-system
 * result and a tournament standings table. Each public method copies the teams into an array,
 * sorts it with a comparator, writes centred title lines through getCentredString and then one row
 * per team. The game-set reports share a row layout: a bracketed place, the name padded with dots,
 * a shortened or padded city, an optional dotted captain and two numbers joined by a slash. The
 * title width grows with the captain and full-city options so that the headers stay centred over
 * the wider rows.
 */
package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.SwissTeam;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextUtils {
	
	/**
	 * Width of the team-name column in the tournament table: names are dot-padded up to it and the
	 * header "Команда" is centred in it.
	 */
	private static final int F_RESULT_POSITION = 25;
	/**
	 * Width of every numeric column and of the place column; the row prefix "(n  ) - " is also 9
	 * characters for places 1 to 99.
	 */
	private static final int CELL_SIZE = 9;
	private static final int LINE_LENGTH = 80;
	private static final int BASE_LINE_LENGTH = 50;
	/**
	 * Column up to which team names are dot-padded in the game-set reports; names of 25 or more
	 * characters get no dots and push the rest of the row right.
	 */
	private static final int CITY_POSITION = 25;
	private static final int CAPTAIN_LENGTH = 20;
	
	/**
	 * Lists every team of the set in TeamComparator order and ends each row with score/rating; the
	 * title width is 50, plus 20 with captains and 10 with full cities.
	 */
	public static String getGameSetResult(GameSet gameSet, boolean showCaptain, boolean showCityFull) {
		Team[] teamArray = new Team [gameSet.getTeams().size()];
		teamArray = gameSet.getTeams().toArray(teamArray);
		Arrays.sort(teamArray, new TeamComparator());
		StringBuffer stringBuffer = new StringBuffer();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		int lineLength = BASE_LINE_LENGTH;
		if (showCaptain) {
			lineLength += CAPTAIN_LENGTH;
		}
		if (showCityFull) {
			lineLength += 10;
		}
		stringBuffer.append(getCentredString("Результат игры: " + gameSet.getTitle(), lineLength));
		stringBuffer.append("\n");
		stringBuffer.append(getCentredString("Дата: " + dateFormat.format(gameSet.getDate()), lineLength));
		stringBuffer.append("\n\n");
		for (int i = 0; i < teamArray.length; i++) {
			stringBuffer.append("(");
			stringBuffer.append(i + 1);
			// Pads the place so that the number and spaces fill three characters: place 1 gives
			// "(1   ) - " and place 10 gives "(10  ) - ". From place 100 on there is no padding,
			// so the row shifts right.
			if (i < 9) {
				stringBuffer.append("  ");
			} else if (i < 99) {
				stringBuffer.append(" ");
			} 
			stringBuffer.append(" ) - " + teamArray[i].getName());
			for (int j = teamArray[i].getName().length(); j < CITY_POSITION; j++) {
				stringBuffer.append('.');
			}
			String shortCity = teamArray[i].getCity();
			// Full mode forces the city to exactly 12 characters by space-padding or truncation.
			// Short mode keeps the first two characters, or one character plus a space, so that
			// the column stays 2 wide.
			if (showCityFull) {
				if (shortCity.length() <= 12) {
					for (int j = shortCity.length(); j < 12; j++) {
						shortCity = shortCity.concat(" ");
					}
				} else {
					shortCity = shortCity.substring(0, 12);
				}
			} else {
				if (shortCity.length() > 1) {
					shortCity = shortCity.substring(0, 2);
				} else {
					shortCity = shortCity.concat(" ");
				}
			}
			stringBuffer.append(" (" + shortCity + ") ");
			if (showCaptain) {
				stringBuffer.append(teamArray[i].getCaptain());
				// Captains are dot-padded to 20 characters, which matches the 20 added to the
				// title width.
				for (int j = teamArray[i].getCaptain().length(); j < CAPTAIN_LENGTH; j++) {
					stringBuffer.append('.');
				}
			}
			stringBuffer.append(" - " + teamArray[i].getScore() + "/" + teamArray[i].getRating());
			stringBuffer.append('\n');
		}
		teamArray = null;
		return stringBuffer.toString();
	}
	
	/**
	 * Same layout as getGameSetResult, but only for teams whose group equals number, sorted with
	 * TeamGroupComparator and showing the group rating. It returns null when no team is in that
	 * group.
	 */
	public static String getGameSetGroupResult(GameSet gameSet, int number, boolean showCaptain, boolean showCityFull) {
		List<Team> groupTeams = new ArrayList<Team>();
		for (Team team:gameSet.getTeams()) {
			if (team.getGroup() == number) {
				groupTeams.add(team);
			}
		}
		if (groupTeams.isEmpty()) {
			return null;
		}
		Team[] teamArray = new Team [groupTeams.size()];
		teamArray = groupTeams.toArray(teamArray);
		Arrays.sort(teamArray, new TeamGroupComparator());
		StringBuffer stringBuffer = new StringBuffer();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		int lineLength = BASE_LINE_LENGTH;
		if (showCaptain) {
			lineLength += CAPTAIN_LENGTH;
		}
		if (showCityFull) {
			lineLength += 10;
		}
		stringBuffer.append(getCentredString("Результат игры: " + gameSet.getTitle(), lineLength));
		stringBuffer.append("\n");
		// Groups are numbered from 1, so group number n is the list element at index n - 1.
		stringBuffer.append(getCentredString("Группа: " + gameSet.getGroups().get(number - 1).getName(), lineLength));
		stringBuffer.append("\n");
		stringBuffer.append(getCentredString("Дата: " + dateFormat.format(gameSet.getDate()), lineLength));
		stringBuffer.append("\n\n");
		for (int i = 0; i < teamArray.length; i++) {
			stringBuffer.append("(");
			stringBuffer.append(i + 1);
			if (i < 9) {
				stringBuffer.append("  ");
			} else if (i < 99) {
				stringBuffer.append(" ");
			} 
			stringBuffer.append(" ) - " + teamArray[i].getName());
			for (int j = teamArray[i].getName().length(); j < CITY_POSITION; j++) {
				stringBuffer.append('.');
			}
			String shortCity = teamArray[i].getCity();
			if (showCityFull) {
				if (shortCity.length() <= 12) {
					for (int j = shortCity.length(); j < 12; j++) {
						shortCity = shortCity.concat(" ");
					}
				} else {
					shortCity = shortCity.substring(0, 12);
				}
			} else {
				if (shortCity.length() > 1) {
					shortCity = shortCity.substring(0, 2);
				} else {
					shortCity = shortCity.concat(" ");
				}
			}
			stringBuffer.append(" (" + shortCity + ") ");
			if (showCaptain) {
				stringBuffer.append(teamArray[i].getCaptain());
				for (int j = teamArray[i].getCaptain().length(); j < CAPTAIN_LENGTH; j++) {
					stringBuffer.append('.');
				}
			}
			stringBuffer.append(" - " + teamArray[i].getScore() + "/" + teamArray[i].getGroupRating());
			stringBuffer.append('\n');
		}
		groupTeams.clear();
		groupTeams = null;
		teamArray = null;
		return stringBuffer.toString();
	}
	
	/**
	 * Rows come from the supplied Swiss list rather than from the set, sorted with
	 * FinalSwissComparator. Each row ends with Swiss result/score; the set supplies only the title
	 * and the date.
	 */
	public static String getSwissResult(GameSet gameSet, List<SwissTeam> swissResult, boolean showCaptain, boolean showCityFull) {
		SwissTeam[] teamArray = new SwissTeam [swissResult.size()];
		teamArray = swissResult.toArray(teamArray);
		Arrays.sort(teamArray, new FinalSwissComparator());
		StringBuffer stringBuffer = new StringBuffer();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		int lineLength = BASE_LINE_LENGTH;
		if (showCaptain) {
			lineLength += CAPTAIN_LENGTH;
		}
		if (showCityFull) {
			lineLength += 10;
		}
		stringBuffer.append(getCentredString("Результат игры (Швейцарский кубок): " + gameSet.getTitle(), lineLength));
		stringBuffer.append("\n");
		stringBuffer.append(getCentredString("Дата: " + dateFormat.format(gameSet.getDate()), lineLength));
		stringBuffer.append("\n\n");
		for (int i = 0; i < teamArray.length; i++) {
			stringBuffer.append("(");
			stringBuffer.append(i + 1);
			if (i < 9) {
				stringBuffer.append("  ");
			} else if (i < 99) {
				stringBuffer.append(" ");
			} 
			stringBuffer.append(" ) - " + teamArray[i].getName());
			for (int j = teamArray[i].getName().length(); j < CITY_POSITION; j++) {
				stringBuffer.append('.');
			}
			String shortCity = teamArray[i].getCity();
			if (showCityFull) {
				if (shortCity.length() <= 12) {
					for (int j = shortCity.length(); j < 12; j++) {
						shortCity = shortCity.concat(" ");
					}
				} else {
					shortCity = shortCity.substring(0, 12);
				}
			} else {
				if (shortCity.length() > 1) {
					shortCity = shortCity.substring(0, 2);
				} else {
					shortCity = shortCity.concat(" ");
				}
			}
			stringBuffer.append(" (" + shortCity + ") ");
			if (showCaptain) {
				stringBuffer.append(teamArray[i].getCaptain());
				for (int j = teamArray[i].getCaptain().length(); j < CAPTAIN_LENGTH; j++) {
					stringBuffer.append('.');
				}
			}
			stringBuffer.append(" - " + teamArray[i].getSwissResult() + "/" + teamArray[i].getScore());
			stringBuffer.append('\n');
		}
		teamArray = null;
		return stringBuffer.toString();
	}
	
	/**
	 * Centres init in a field of centredLength characters, with the odd space on the right. For
	 * example, "abc" in 8 leaves 5 spaces: 2 go on the left and 3 on the right. Text that is not
	 * shorter than the field is returned unchanged, not truncated.
	 */
	private static String getCentredString(String init, int centredLength) {
		if (init.length() < centredLength) {
			int whiteSpace = centredLength - init.length();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < whiteSpace / 2; i++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(init);
			while (stringBuffer.length() < centredLength) {
				stringBuffer.append(" ");
			}
			return stringBuffer.toString();
		} else {
			return init;
		}
	}
	
	/**
	 * Standings table ordered by TournamentTeamComparator. The header cells use the same widths as
	 * the row cells, so the columns line up for places 1 to 99.
	 */
	public static String getResult(TournamentSet tournamentSet) {

		StringBuffer stringBuffer = new StringBuffer();
		TournamentTeam[] teamArray = new TournamentTeam [tournamentSet.getTeams().size()];
		teamArray = tournamentSet.getTeams().toArray(teamArray);
		Arrays.sort(teamArray, new TournamentTeamComparator());
		stringBuffer.append(getCentredString(tournamentSet.getTitle(), LINE_LENGTH));
		stringBuffer.append("\n\n");
		stringBuffer.append(getCentredString("Место", CELL_SIZE));
		stringBuffer.append(getCentredString("Команда", F_RESULT_POSITION));
		stringBuffer.append(getCentredString("Победы", CELL_SIZE));
		stringBuffer.append(getCentredString("Ничьи", CELL_SIZE));
		stringBuffer.append(getCentredString("Поражения", CELL_SIZE));
		stringBuffer.append(getCentredString("Очки", CELL_SIZE));
		stringBuffer.append(getCentredString("% от max", CELL_SIZE));
		stringBuffer.append("\n\n");
		for (int i = 0; i < teamArray.length; i++) {
			TournamentTeam tTeam = teamArray[i];
			stringBuffer.append("(");
			stringBuffer.append(i + 1);
			if (i < 9) {
				stringBuffer.append("  ");
			} else if (i < 99) {
				stringBuffer.append(" ");
			} 
			stringBuffer.append(" ) - ");
			stringBuffer.append(tTeam.getName());
			for (int j = tTeam.getName().length(); j < F_RESULT_POSITION; j++) {
				stringBuffer.append('.');
			}
			// Each count is right-aligned in a 9-character cell by prefixing 9 minus its digit
			// count of spaces, so 12 gets seven spaces.
			String result = Integer.toString(tTeam.getWins());
			for (int j = 0; j < CELL_SIZE - result.length(); j++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(result);
			result = Integer.toString(tTeam.getDraws());
			for (int j = 0; j < CELL_SIZE - result.length(); j++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(result);
			result = Integer.toString(tTeam.getLosses());
			for (int j = 0; j < CELL_SIZE - result.length(); j++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(result);
			result = Integer.toString(tTeam.getResult());
			for (int j = 0; j < CELL_SIZE - result.length(); j++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(result);
			// The percent formatter multiplies by 100 and follows the default locale with exactly
			// two decimals, so 0.5 becomes fifty percent with two decimal zeros.
			NumberFormat format = NumberFormat.getPercentInstance();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(2);
			result = format.format(tTeam.getPercentage());
			for (int j = 0; j < CELL_SIZE - result.length(); j++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(result);

			stringBuffer.append('\n');
		}
		teamArray = null;
		return stringBuffer.toString();
		
	}


	
}
