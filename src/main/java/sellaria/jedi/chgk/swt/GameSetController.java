/*
 * Feeds a JFace table with a game's teams, one row per team: its text, its score, then a plus in
 * each question column the team answered. tableChanged is the edit path. Checking or unchecking a
 * cell adds or removes the question from the team and moves the question's overall and group
 * counters the opposite way, which keeps the counters in step with the teams' lists.
 */
package sellaria.jedi.chgk.swt;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class GameSetController implements IStructuredContentProvider, ITableLabelProvider {
   
   private GameSet gameSet = new GameSet();

   public GameSetController() {}

   public GameSetController(GameSet gameSet) {
      this.gameSet = gameSet;
   }

   public GameSet getGameSet() {
      return gameSet;
   }

   public void setGameSet(GameSet gameSet) {
      this.gameSet = gameSet;
   }
   
   /**
    * The null check makes a second call do nothing.
    */
   public void dispose() {
      if(this.gameSet != null) {
         this.gameSet.clear();
         this.gameSet = null;
      }
   }

   @Override
   public Object[] getElements(Object input) {
      return ((GameSetController)input).getGameSet().getTeams().toArray();
   }

   @Override
   public Image getColumnImage(Object element, int columnIndex) {
      return null;
   }

   @Override
   public String getColumnText(Object element, int columnIndex) {
      Team team = (Team)element;
      if(columnIndex == 0) {
         return team.toString();
      }
      if(columnIndex == 1) {
         return String.valueOf(team.getScore());
      }
      // Columns from 2 onward map to question columnIndex-1, so column 2 asks for question 1. The
      // cell shows + when the team's list holds that question and is empty otherwise.
      Question q = gameSet.getQuestion(columnIndex-1);
      return (team.getQuestions().contains(q)) ? "+" : null;
   }

   @Override
   public void addListener(ILabelProviderListener listener) {}

   @Override
   public boolean isLabelProperty(Object element, String property) {
      return false;
   }

   @Override
   public void removeListener(ILabelProviderListener listener) {}

   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
   }

   /**
    * Acts only on a real change. Checking a question the team already has, or unchecking one it
    * lacks, leaves the counters alone, so repeated events cannot make them drift. Group counters
    * move only for teams with a group above 0.
    */
   public void tableChanged(Team team, int qNumber, boolean isChecked) {
      Question question = this.gameSet.getQuestion(qNumber);
      if(isChecked) {
         if(!team.getQuestions().contains(question)) {
            question.decRating();
            team.getQuestions().add(question);
            if(team.getGroup() > 0) {
               question.decRating(team.getGroup());
            }
         }
      } else {
         if(team.getQuestions().remove(question)) {
            question.incRating();
            if(team.getGroup() > 0) {
               question.incRating(team.getGroup());
            }
         }
      }
   }
}
