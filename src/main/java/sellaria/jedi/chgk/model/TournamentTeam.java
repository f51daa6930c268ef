/*
 * Extends a team with round-robin standings: wins, losses, draws, goals for and against, a
 * percentage, and one result string per game for the table columns. Points come from wins and
 * draws only. compareTo ranks by points, then by percentage, both descending.
 */
package sellaria.jedi.chgk.model;

import java.util.ArrayList;
import java.util.List;

public class TournamentTeam extends Team {

   private static final int WIN_POINTS = 2;
   private static final int DRAW_POINTS = 1;

   /**
    * One entry per game column. TournamentSetController shows entry i in table column i+2 and
    * toggles entries between the duty and missed markers.
    */
   private List<String> gamesResults = new ArrayList<String>();
   private boolean updated = false; 
   private int wins = 0;
   private int losses = 0;
   private int draws = 0;
   private int gf = 0;
   private int ga = 0;
   private double percentage = 0;

   public TournamentTeam(int teamNumber, String name, String city, String captain) {
      super(teamNumber, name, city, captain);
   }

   public List<String> getGamesResults() {
      return gamesResults;
   }

   public int getGF() {
      return gf;
   }

   public void setGF(int goals) {
      this.gf = goals;
   }

   public int getGA() {
      return ga;
   }

   public void setGA(int ga) {
      this.ga = ga;
   }

   public int getDraws() {
      return draws;
   }

   public void incTies() {
      this.draws++;
   }

   public int getLosses() {
      return losses;
   }

   public void incLosses() {
      this.losses++;
   }

   public int getWins() {
      return wins;
   }

   public void incWins() {
      this.wins++;
   }

   public double getPercentage() {
      return percentage;
   }

   public void setPercentage(double percentage) {
      this.percentage = percentage;
   }

   public boolean isUpdated() {
      return updated;
   }

   public void setUpdated(boolean updated) {
      this.updated = updated;
   }

   /**
    * Two points per win and one per draw. For example, 3 wins, 2 draws and 1 loss give 3*2 + 2*1 =
    * 8.
    */
   public int getResult() {
      return getWins() * WIN_POINTS + getDraws() * DRAW_POINTS;
   }

   /**
    * Zeroes the counters, goals and percentage, but leaves gamesResults and the updated flag as
    * they are.
    */
   public void resetResult() {
      this.wins = 0;
      this.losses = 0;
      this.draws = 0;
      this.gf = 0;
      this.ga = 0;
      this.percentage = 0;

   }

   /**
    * Matches on name and city ignoring case, not on number, so two entries with different numbers
    * but the same name and city count as the same team.
    */
   public boolean equalTeam(Team team) {
      if (this.getName().equalsIgnoreCase(team.getName()) && this.getCity().equalsIgnoreCase(team.getCity())) {
         return true;
      }
      return false;
   }

   @Override
   public String toString() {
      // Unlike Team.toString, leaves out the team number.
      String teamString = new String("\"" + this.getName() + "\"");
      if (!(this.getCity().equalsIgnoreCase(""))) {
         teamString = teamString.concat(" (" + this.getCity() + ")");
      }
      return teamString;
   }

   /**
    * Returns 1 when this team should sort after the other. Equal points fall back to the higher
    * percentage first.
    */
   public int compareTo(TournamentTeam secondTeam) {
      if (this.getResult() < secondTeam.getResult())
         return 1;
      if (this.getResult() > secondTeam.getResult())
         return -1;
      if (this.getPercentage() < secondTeam.getPercentage())
         return 1;
      if (this.getPercentage() > secondTeam.getPercentage())
         return -1;
      return 0;
   }

}
