/*
 * Holds a question's counter twice over: one overall and one per group. Controllers lower a
 * counter when a team takes the question and raise it when the mark is undone.
 */
package sellaria.jedi.chgk.model;

import sellaria.jedi.ObjectWithNumber;

public class Question extends ObjectWithNumber {
   
   private int rating;
   /**
    * Group counters are indexed from group 1, so group g lives in slot g-1. initGroupRating must
    * run before any group method, and group 0 has no slot.
    */
   private int[] groupRating;
   
   public Question(int number) {
      super(number);
   }
   
   public Question(int number, int rating) {
      super(number);
      this.rating = rating;
   }
   
   public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public void incRating() {
		this.rating++;
	}
	
	public void decRating() {
		this.rating--;
	}
	
	public void initGroupRating(int groupsCount) {
	   groupRating = new int[groupsCount];
	   // Every group counter starts at 1.
	   for(int i=0; i<groupsCount; i++) {
	      groupRating[i] = 1;
	   }
	}
	
	public void setGroupRating(int group, int rating) {
	   groupRating[group-1] = rating;
   }
	
   public int getGroupRating(int group) {
      return groupRating[group-1];
   }

   public void incRating(int group) {
      groupRating[group-1]++;
   }
   
   public void decRating(int group) {
      groupRating[group-1]--;
   }
}
