/*
 * Numbered, named group whose toString gives the name, so Swing lists and combo boxes that render
 * it show just the name.
 */
package sellaria.jedi.chgk.model;

import sellaria.jedi.ObjectWithNumber;

public class Group extends ObjectWithNumber {

   private String name;

   public Group(int number, String name) {
      super(number);
      this.name = name;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return name;
   }
}
