package sellaria.jedi.chgk.util;

import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.SwissPair;
import sellaria.jedi.chgk.model.SwissTeam;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Static helpers that score a tournament by pairwise micro-matches and run the Swiss system
 * rounds.
 */
public class ChgkUtils {

	private static final Logger log = JediLogger.getLogger(ChgkUtils.class);

	private static final int STATUS_MISS = 0;
	/**
	 * The numeric order matters: the A-league branch uses "statusT2 < STATUS_B_TO_A" to mean MISS
	 * or L_B.
	 */
	private static final int STATUS_L_B = 1;
	private static final int STATUS_B_TO_A = 2;
	private static final int STATUS_L_A = 3;
	private static final int STATUS_DUTY = 4;
	
	/**
	 * Result markers. Any other value in a results column must parse as an integer, or parseInt
	 * throws.
	 */
	public static final String TOUR_DUTY = "***";
	public static final String TOUR_MISSED = "XXX";
	
	/** Количество вопросов в одном раунде швейцарской системы */
	private static final int FRAME_SIZE = 5;

	// ============ Расчёт результатов ============
	
	public static void calculateMicroMathes(TournamentSet tournamentSet, Map<String, String> goalsTable){
		int goalsT1, goalsT2;	// голы команд в микроматче
		// массив команд
		TournamentTeam[] tTeams = new TournamentTeam[tournamentSet.getTeams().size()]; 
		goalsTable.clear();
		tTeams = tournamentSet.getTeams().toArray(tTeams);
		// Number of tour columns. Every team's results list must have at least this many entries.
		int size = tournamentSet.getColumnsNames().size();
		// максимальные результаты в каждом из туров
		int[] maxResults = new int[size];					
		Arrays.fill(maxResults, 0);
		// очистка данных
		for(int i = 0; i< tTeams.length; i++){
			// GF, GA, wins, ties and losses are only added to below, so the team results are reset
			// first.
			tTeams[i].resetResult();
			for(int k = 0; k < size; k++) {
				String result = tTeams[i].getGamesResults().get(k);
				// This first pass fills the per-column maximums from every numeric result before
				// any pair is compared.
				if(!result.equalsIgnoreCase(TOUR_DUTY) && !result.equalsIgnoreCase(TOUR_MISSED))
					maxResults[k] = Math.max(maxResults[k], Integer.parseInt(result));
			}
		}
		// цикл по всем парам команд. В цикле считаем голы в микроматчах
		for(int i = 0; i< tTeams.length - 1; i++) {
			TournamentTeam team1 = tTeams[i];
			String results1[] = team1.getGamesResults().toArray(new String[size]);
			for(int j = i + 1; j < tTeams.length; j++){
				goalsT1 = 0; goalsT2 = 0;
				TournamentTeam team2 = tTeams[j];
				String[] results2 = team2.getGamesResults().toArray(new String[size]);
				// With two leagues, columns go in B/A pairs and an odd last column is dropped,
				// e.g. 7 columns give limit 6. With a final result, the last column is left to the
				// weighted final block below.
				int limit = size;							// лимит для сравнения туров
				if(tournamentSet.isTwoLeagues()) 			// для двух лиг туры идут парами, непарный откидываем
					limit -= size % 2;
				else if(tournamentSet.isFinalResult())		// финал откидываем, остальные туры сравниваем
					limit--;								// как обычные
				for(int k = 0; k < limit; k++) {
					if(tournamentSet.isTwoLeagues()) {		// микроматчи для двух лиг
						
						// получение статуса для пар туров
						int statusT1 = get2LeaguesStatus(results1[k], results1[k+1]);
						int statusT2 = get2LeaguesStatus(results2[k], results2[k+1]);
						// и проводим алгоритм расчёта микроматчей для двух лиг
						if(statusT1 == STATUS_DUTY) {			// первая команда была дежурной
							if(statusT2 == STATUS_MISS)			// другая команда пропустила оба тура
								goalsT1++;						// 1 гол засчитываем
						}
						else if(statusT1 == STATUS_L_A) { 		// первая команда играла только в А
							int resT1 = Integer.parseInt(results1[k+1]);
							if(resT1 > maxResults[k+1])
								maxResults[k+1] = resT1;
							if(statusT2 < STATUS_B_TO_A)		// другая команда не играла в А
								goalsT1++;						// команде гол без сравнения
							else if(statusT2 != STATUS_DUTY){
								int resT2 = Integer.parseInt(results2[k+1]);
								if(resT2 > maxResults[k+1])
									maxResults[k+1] = resT2;
								if(resT1 > resT2) 
									goalsT1++;
								else if(resT1 < resT2) goalsT2++;
							}
						}
						else if(statusT1 == STATUS_L_B) {		// первая команда играла только в Б
							int resT1 = Integer.parseInt(results1[k]);
							if(resT1 > maxResults[k])
								maxResults[k] = resT1;
							if(statusT2 == STATUS_MISS){		// другая команда пропустила оба тура
								goalsT1++;
							}
							else if(statusT2 == STATUS_L_B || statusT2 == STATUS_B_TO_A){
								int resT2 = Integer.parseInt(results2[k]);
								if(resT2 > maxResults[k]) 
									maxResults[k] = resT2;
								if(resT1 > resT2) 
									goalsT1++;
								else if(resT1 < resT2) 
										goalsT2++;
							}
							else if(statusT2 == STATUS_L_A) 
								goalsT2++;				
						}
						else if(statusT1 == STATUS_B_TO_A) {		// первая команда играла Б+А
							// A B+A team is compared B with B and A with A, so one pair of tours
							// can give up to two goals.
							int resT1B = Integer.parseInt(results1[k]);
							int resT1A = Integer.parseInt(results1[k+1]);
							if(resT1B > maxResults[k])
								maxResults[k] = resT1B;
							if(resT1A > maxResults[k+1])
								maxResults[k+1] = resT1A;
							if(statusT2 == STATUS_MISS) {		// если другая пропустила
								goalsT1++;								// засчитываем гол
								// With an even column count and two leagues, the last B/A pair is
								// the final. It gives one extra goal only against an opponent that
								// missed it.
								if(tournamentSet.isFinalResult() && k == size - 2) // за последнюю пару туров ещё один гол
									goalsT1++;
							}
							else if(statusT2 == STATUS_L_B) {	// другая играла только Б
								int resT2 = Integer.parseInt(results2[k]);
								if(resT1B > resT2) 
									goalsT1++;
								else if(resT1B < resT2) 
									goalsT2++;
							}
							else if(statusT2 == STATUS_B_TO_A) {// другая играла Б+А
								int resT2 = Integer.parseInt(results2[k]);
								if(resT2 > maxResults[k])
									maxResults[k] = resT2;
								if(resT1B > resT2) 
									goalsT1++;
								else if(resT1B < resT2) 
									goalsT2++;
								resT2 = Integer.parseInt(results2[k+1]);
								if(resT2 > maxResults[k+1])
									maxResults[k+1] = resT2;
								if(resT1A > resT2) 
									goalsT1++;
								else if(resT1A < resT2) 
									goalsT2++;			
							}
							else if(statusT2 == STATUS_L_A) {	// другая играла А
								int resT2 = Integer.parseInt(results2[k+1]);
								if(resT2 > maxResults[k+1])
									maxResults[k+1] = resT2;
								if(resT1A > resT2) 
									goalsT1++;
								else if(resT1A < resT2) 
									goalsT2++;					
							}				
						}			
						else if(statusT2 != STATUS_MISS) {		// первая пропустила, а другая играла так или иначе
							goalsT2++;							// ей засчитываем гол
							if(tournamentSet.isFinalResult() && k == size - 2 && statusT2 == STATUS_B_TO_A)
								goalsT2++;
						}			
						// Skips the A column so that the loop step lands on the next B column.
						k++;
					} else {									// микроматчи для обычных туров
						// Ordinary tour: duty against missed gives a goal to the duty team, and
						// duty against played gives nothing.
						if(results1[k].equalsIgnoreCase(TOUR_DUTY)) {
							if(!results2[k].equalsIgnoreCase(TOUR_DUTY)){
								if(results2[k].equalsIgnoreCase(TOUR_MISSED))
									goalsT1++;
							}
						}
						else if(results1[k].equalsIgnoreCase(TOUR_MISSED)) {
							if(!results2[k].equalsIgnoreCase(TOUR_MISSED))	{
								goalsT2++; 
							}
						} else {
							int resT1 = Integer.parseInt(results1[k]);
							if(resT1 > maxResults[k])
								maxResults[k] = resT1;
							if(results2[k].equalsIgnoreCase(TOUR_MISSED))
								goalsT1++;
							else if(!results2[k].equalsIgnoreCase(TOUR_DUTY)){
								int resT2 = Integer.parseInt(results2[k]);
								if(resT2 > maxResults[k])
									maxResults[k] = resT2;
								if(resT1 > resT2) 
									goalsT1++;
								else if(resT1 < resT2) 
									goalsT2++;
							}
						}
					}			
				} // for по микроматчам команд

				// The final column at index size-1 follows the ordinary tour rules, but each goal
				// counts getFinalGoals() times.
				if(tournamentSet.isFinalResult() && limit != size) {
					if(results1[limit].equalsIgnoreCase(TOUR_DUTY)) {
						if(results2[limit].equalsIgnoreCase(TOUR_MISSED))
							goalsT1+=tournamentSet.getFinalGoals(); 
					}
					else if(results1[limit].equalsIgnoreCase(TOUR_MISSED)) {
						if(!results2[limit].equalsIgnoreCase(TOUR_MISSED)){
							goalsT2+=tournamentSet.getFinalGoals();
						}
					} else {
						int resT1 = Integer.parseInt(results1[limit]);
						if(resT1 > maxResults[limit])
							maxResults[limit] = resT1;
						if(results2[limit].equalsIgnoreCase(TOUR_MISSED)) {
							goalsT1+=tournamentSet.getFinalGoals();
						}
						else if(!results2[limit].equalsIgnoreCase(TOUR_DUTY)){
							int resT2 = Integer.parseInt(results2[limit]);
							if(resT2 > maxResults[limit])
								maxResults[limit] = resT2;
							if(resT1 > resT2) 
								goalsT1+=tournamentSet.getFinalGoals();
							else if(resT1 < resT2) 
								goalsT2+=tournamentSet.getFinalGoals();
						}
					}
				}

				
				// занесение в статистику
				team1.setGF(team1.getGF() + goalsT1);
				team1.setGA(team1.getGA() + goalsT2);
				team2.setGF(team2.getGF() + goalsT2);
				team2.setGA(team2.getGA() + goalsT1);
				// Equal goals count as a tie, 0:0 included.
				if(goalsT1 == goalsT2) {				// ничья
					team1.incTies(); team2.incTies();
					// Both directions are stored. For example, team 3 beating team 7 by 4:2 stores
					// "3:7"→"4:2;win" and "7:3"→"2:4;lose".
					goalsTable.put(team1.getNumber() + ":" + team2.getNumber(), goalsT1 + ":" + goalsT2 + ";deuce");
					goalsTable.put(team2.getNumber() + ":" + team1.getNumber(), goalsT2 + ":" + goalsT1 + ";deuce");
				}
				else if(goalsT1 > goalsT2) {	// первая команда победила 
					team1.incWins(); team2.incLosses();
					goalsTable.put(team1.getNumber() + ":" + team2.getNumber(), goalsT1 + ":" + goalsT2 + ";win");
					goalsTable.put(team2.getNumber() + ":" + team1.getNumber(), goalsT2 + ":" + goalsT1 + ";lose");
				}
				else {						// вторая команда победила
					team1.incLosses(); team2.incWins();
					goalsTable.put(team1.getNumber() + ":" + team2.getNumber(), goalsT1 + ":" + goalsT2 + ";lose");
					goalsTable.put(team2.getNumber() + ":" + team1.getNumber(), goalsT2 + ":" + goalsT1 + ";win");
				}		
			}
		} // for по всем парам команд

		// расчёт процентов
		for(TournamentTeam team : tournamentSet.getTeams()) {
			// получаем результаты туров
			String[] results = team.getGamesResults().toArray(new String[size]);
			// Counts only the tours actually played. A team with none ends with 0.0/0, which is
			// NaN.
			int divizor = 0;
			double percentage = 0;
			// Each B/A pair is one share: (B+A)/(maxB+maxA). An A-only team is credited the B
			// maximum, e.g. maxB 10, maxA 8, A result 6 gives 16/18 ≈ 0.89.
			if(tournamentSet.isCompositeAddValue()) { 
					for(int j = 0; j < size - size % 2; j+=2) {
					int status = get2LeaguesStatus(results[j], results[j+1]);
					if(status != STATUS_DUTY && status != STATUS_MISS) {
						double result = 0;
						if(status == STATUS_L_B) {
							result = Double.parseDouble(results[j]);
						}
						else if(status == STATUS_L_A) {
							result = Double.parseDouble(results[j+1]) + maxResults[j];
						}
						else 
							result = Double.parseDouble(results[j]) + Double.parseDouble(results[j+1]);
						percentage += result/(maxResults[j] + maxResults[j+1]);
						divizor++;
					}
				}
			} else {
				// Plain mean of result/max per played tour, e.g. 5/10 and 8/8 give (0.5+1.0)/2 =
				// 0.75.
				for(int j = 0; j < size; j++) {
					if(!results[j].equalsIgnoreCase(TOUR_DUTY) && !results[j].equalsIgnoreCase(TOUR_MISSED)) {
						percentage += Double.parseDouble(results[j])/maxResults[j];
						divizor++;
					}
				}				
			} // находим сумму долей
			team.setPercentage(percentage/divizor); // и делим её на количество туров
		}
	}
	
	/**
	 * Получение статуса игры для пары туров двух лиг
	 * @param resB результат тура в лиге Б
	 * @param resA результат тура в лиге А
	 * @return STATUS_L_B - команда играла только в лиге Б,
	 * STATUS_L_A - только в лиге А,
	 * STATUS_B_TO_A - в обеих лигах,
	 * STATUS_MISS - ни в одной,
	 * STATUS_DUTY - команда была дежурной
	 */
	private static int get2LeaguesStatus(String resB, String resA) {
		int status = STATUS_MISS;
		// Duty in either column takes precedence over any result or miss.
		if(resB.equals(TOUR_DUTY) || resA.equals(TOUR_DUTY)) {
			status = STATUS_DUTY;
		}
		else if(resB.equalsIgnoreCase(TOUR_MISSED) && !resA.equalsIgnoreCase(TOUR_MISSED))
			status = STATUS_L_A;
		else if(!resB.equalsIgnoreCase(TOUR_MISSED) && resA.equalsIgnoreCase(TOUR_MISSED))
			status = STATUS_L_B;
		else if(!resB.equalsIgnoreCase(TOUR_MISSED) && !resA.equalsIgnoreCase(TOUR_MISSED))
			status = STATUS_B_TO_A;
		// Both columns missed leaves STATUS_MISS.
		return status;
	}

	   /**
     * Расчёт результатов игры по швейцарской системе
     * @param gameSet игра
     * @param swissResult итоговая таблица результатов
     * @throws Exception - невозможно образовать пару для команды 
     */
    public static void calculateSwiss(GameSet gameSet, List<SwissTeam> swissResult) throws Exception {
    	// Teams are appended, so the caller should pass an empty list.
    	for(Team team : gameSet.getTeams()) {
    		SwissTeam swissTeam = new SwissTeam(team);
    		swissResult.add(swissTeam);
    	}
    	List<Question> qList = gameSet.getQuestions();
    	// Integer division: 23 questions make 4 rounds, and the last 3 questions are not scored.
    	int framesNumber = qList.size()/FRAME_SIZE;
    	for(int i = 0; i < framesNumber; i++) {
    		// Pairs are rebuilt every round from the current standings.
    		List<SwissPair> framePairs = buildPairs(swissResult);
    		if(framePairs == null) throw new Exception("Невозможно составить пары команд...");
    		log.info("Раунд: "+(i + 1));
    		for(SwissPair swissPair:framePairs) {
    			SwissTeam t1 = swissPair.getFirstTeam();
    			SwissTeam t2 = swissPair.getSecondTeam();
    			for(int j = 0; j < FRAME_SIZE; j++) {
    				Question q = qList.get(i * FRAME_SIZE + j);
    				// A team gets a point for each question of this round that is in its own
    				// question list.
    				if(t1.getQuestions().contains(q))
    					t1.incFrameResult();
    				if(t2.getQuestions().contains(q))
    					t2.incFrameResult();
    			}
    			log.info(t1.toString()+ " - "+ t2.toString()+". Результат: "+t1.getFrameResult()+
    					" : "+t2.getFrameResult());
    			if(t1.getFrameResult() > t2.getFrameResult()) {
    				t1.setSwissResult(t1.getSwissResult()+SwissTeam.WIN_POINTS);
    			} else if(t1.getFrameResult() < t2.getFrameResult()) {
    				t2.setSwissResult(t2.getSwissResult()+SwissTeam.WIN_POINTS);
    			} else if(t1.getFrameResult() > 0) {				
    				t1.setSwissResult(t1.getSwissResult()+SwissTeam.DRAW_POINTS);
    				t2.setSwissResult(t2.getSwissResult()+SwissTeam.DRAW_POINTS);
    			}
    			// The paired flags must be cleared, or the next buildPairs would skip these teams.
    			t1.setPaired(false); t2.setPaired(false);
    		}		
    	}
    }

	
    /**
     * Метод-алгоритм формирования пар команд для проведения следующего раунда "Швейцарской системы". 
     * @return парные игры на следующий раунд или null, если пару для команды составить невозможно
     */
    private static List<SwissPair> buildPairs(List<SwissTeam> swissResult) {
    	List<SwissPair> pairsList = new ArrayList<SwissPair>();
    	SwissTeam[] teamArray = new SwissTeam[swissResult.size()];
    	teamArray = swissResult.toArray(teamArray);
    	// Pairing is greedy down the order given by SwissTeam.compareTo.
    	Arrays.sort(teamArray, new SwissComparator());
    	for(int i = 0; i < teamArray.length; i++) {
    		if(!teamArray[i].isPaired()){
    			SwissTeam firstTeam = teamArray[i];
    			firstTeam.setPaired(true);
    			SwissTeam secondTeam = null;
    			for(int j = i+1; j < teamArray.length; j++) {
    				SwissTeam pairTeam = teamArray[j];
    				// The first choice is the highest unpaired team that has not met firstTeam
    				// yet.
    				if(!pairTeam.isPaired() && !firstTeam.isAlreadyPlayed(pairTeam)) {
    					secondTeam = pairTeam;
    					break;
    				}
    			}
    			// A repeat meeting is allowed only when every remaining unpaired team has already
    			// played firstTeam.
    			if(secondTeam == null) {	// значит, пары не нашлось. Вторая команда может повторно
    				for(int j = i+1; j< teamArray.length;j++) { // играть с первой
    					if(!teamArray[j].isPaired()) {
    						secondTeam = teamArray[j];
    						break;
    					}
    				}
    			}
    			// No unpaired team is left after i, e.g. the last of 5 teams. The method returns
    			// null, and flags already set in this call stay set.
    			try{ secondTeam.setPaired(true);}
    			catch(NullPointerException e){
    				return null;
    			}
    			pairsList.add(new SwissPair(firstTeam, secondTeam));
    		}
    	}
    	return pairsList;
    }
}
