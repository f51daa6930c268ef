/*
 * Holds one tournament's settings and team list: the title, table column names, teams, tour count,
 * the finalGoals value, and flags for two leagues, final result and composite add value. The
 * getters return the stored lists themselves, so callers read and fill them in place.
 */
package sellaria.jedi.chgk.model;

import java.util.ArrayList;
import java.util.List;

public class TournamentSet {
   
   private String title;
   private List<String> columnsNames;
   private List<TournamentTeam> teams;
   private int toursCount;
   private int finalGoals;
   private boolean twoLeagues;
   private boolean finalResult;
   private boolean compositeAddValue;
   
   /**
    * Defaults are a fixed default title, empty lists, zero tours, finalGoals of 2, two leagues on,
    * and the other two flags off.
    */
   public TournamentSet() {
      this.title = "Новый турнир";
      this.columnsNames = new ArrayList<String>();
      this.teams = new ArrayList<TournamentTeam>();
      this.toursCount = 0;
      this.finalGoals = 2;
      this.twoLeagues = true;
      this.finalResult = false;
      this.compositeAddValue = false;
   }
   
   public List<TournamentTeam> getTeams() {
      return teams;
   }

   public void setTeams(List<TournamentTeam> teams) {
      this.teams = teams;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }
   
   public List<String> getColumnsNames() {
      return columnsNames;
   }

   public void setColumnsNames(List<String> columnNames) {
      this.columnsNames = columnNames;
   }

   public int getToursCount() {
      return toursCount;
   }

   public void setToursCount(int toursCount) {
      this.toursCount = toursCount;
   }
   
   public int getFinalGoals() {
      return finalGoals;
   }

   public void setFinalGoals(int goalsInFinal) {
      this.finalGoals = goalsInFinal;
   }

   public boolean isTwoLeagues() {
      return twoLeagues;
   }

   public void setTwoLeagues(boolean twoLeagues) {
      this.twoLeagues = twoLeagues;
   }

   public boolean isFinalResult() {
      return finalResult;
   }

   public void setFinalResult(boolean finalResult) {
      this.finalResult = finalResult;
   }

   public boolean isCompositeAddValue() {
      return compositeAddValue;
   }

   public void setCompositeAddValue(boolean compositeAddValue) {
      this.compositeAddValue = compositeAddValue;
   }
   
   /**
    * Empties both lists before dropping them, so anyone still holding those list objects also sees
    * them empty. Afterwards the title and list getters return null.
    */
   public void clear() {
      title = null;
      columnsNames.clear();
      teams.clear();
      columnsNames = null;
      teams = null;
   }

}
