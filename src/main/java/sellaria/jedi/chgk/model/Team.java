/*
 * Describes a team and the list of questions it answered; every derived figure comes from that
 * list. Score counts the answered questions, rating sums their counters and max rating takes the
 * largest counter. The group variants read each question's counter for the team's own group.
 * compareTo ranks by score, then rating, then max rating, each descending.
 */
package sellaria.jedi.chgk.model;

import sellaria.jedi.ObjectWithNumber;

import java.util.ArrayList;
import java.util.List;

public class Team extends ObjectWithNumber {
   
   private String       name = "";
   private String       city = "";
   private String       captain = "";
   /**
    * Zero means no group. The group methods index Question counters by this value, so they need a
    * group of at least 1.
    */
   private int          group = 0;
   private List<Question> questions = new ArrayList<Question>();

   public Team(int number, String name, String city, String captain) {
      super(number);
      this.name = name;
      this.city = city;
      this.captain = captain;
   }

   public Team(int number, String name, String city, String captain, int group) {
      super(number);
      this.name = name;
      this.city = city;
      this.captain = captain;
      this.group = group;
   }
   
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getCity() {
      return city;
   }

   public void setCity(String city) {
      this.city = city;
   }

   public String getCaptain() {
      return captain;
   }

   public void setCaptain(String captain) {
      this.captain = captain;
   }
   
   public int getGroup() {
      return group;
   }

   public void setGroup(int group) {
      this.group = group;
   }

   public List<Question> getQuestions() {
      return questions;
   }

   public void setQuestions(List<Question> questions) {
      this.questions = questions;
   }

   /**
    * Sums the current counters of the answered questions. GameSetController lowers a question's
    * counter each time a team takes it, so, all else equal, a question taken by more teams adds
    * less.
    */
   public int getRating() {
	      int rating = 0;
	      for (Question question : getQuestions()) {
	         rating += question.getRating();
	      }
	      return rating;
	   }

	   public int getMaxRating() {
	      // Starts from 0, so an empty list, or counters that are all 0 or below, give 0.
	      int maxRating = 0;
	      for (Question question : getQuestions()) {
	    	  maxRating = question.getRating() > maxRating ? question.getRating() : maxRating;
	      }
	      return maxRating;
	   }

   public int getGroupRating() {
      int rating = 0;
      // Needs every answered question to have had initGroupRating called with at least getGroup()
      // groups.
      for (Question question : getQuestions()) {
         rating += question.getGroupRating(getGroup());
      }
      return rating;
   }

   public int getMaxGroupRating() {
	      int maxRating = 0;
	      for (Question question : getQuestions()) {
	    	  maxRating = question.getGroupRating(getGroup()) > maxRating ? question.getGroupRating(getGroup()) : maxRating;
	      }
	      return maxRating;
   }
   
   /**
    * Score is the size of the question list; GameSetController never adds the same question to a
    * team twice.
    */
   public int getScore() {
      return getQuestions().size();
   }

   @Override
   public String toString() {
      // Renders as № with the number and the quoted name, adding the city in parentheses only when
      // it is non-empty. For example, team 5 gives №5: "Name" (City).
      String teamString = new String("№"+getNumber()+": \""+name+"\"");
      if(!(city.equalsIgnoreCase(""))) {
         teamString = teamString.concat(" ("+city+")");
      }
      return teamString;
   }
   
   /**
    * Returns 1 when this team should sort after the other, so higher scores come first. With equal
    * scores of 10 and ratings 30 and 25, the 30 goes first; max rating breaks any remaining tie.
    */
   public int compareTo(Team secondTeam) {
      if (this.getScore() < secondTeam.getScore()) 
         return 1;
      if (this.getScore() > secondTeam.getScore()) 
         return -1;
      
      if (this.getRating() < secondTeam.getRating()) 
         return 1;
      if (this.getRating() > secondTeam.getRating()) 
         return -1;

      if (this.getMaxRating() < secondTeam.getMaxRating()) 
    	return 1;
      if (this.getMaxRating() > secondTeam.getMaxRating()) 
    	return -1;
      
      return 0;
   }

}
