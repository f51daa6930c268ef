/*
 * Serves a tournament's teams to a JFace table and answers goal lookups through IMMHelper.
 * ChgkUtils.calculateMicroMathes computes the game results into goalsTable, which getGoals reads.
 * switchDuty edits teams' game strings and then recomputes that table. Rows are sorted by name or
 * by standings depending on byName, and dispose clears the model.
 */
package sellaria.jedi.chgk.swt;

import sellaria.jedi.chgk.IMMHelper;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.chgk.util.ChgkUtils;
import sellaria.jedi.chgk.util.TeamNameComparator;
import sellaria.jedi.chgk.util.TournamentTeamComparator;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

public class TournamentSetController implements IStructuredContentProvider, ITableLabelProvider, IMMHelper {

   /**
    * getGoals looks up t1's number, a colon, then t2's number, so it finds only entries stored in
    * that order.
    */
   private Map<String, String> goalsTable = new HashMap<String, String>();
   private TournamentTeamComparator tComparator = new TournamentTeamComparator();
   private TeamNameComparator nComparator = new TeamNameComparator();
   /**
    * true sorts rows with TeamNameComparator; false sorts them with TournamentTeamComparator.
    */
   private boolean byName = true;
   
   private TournamentSet tournamentSet;

   public TournamentSet getModel() {
      return tournamentSet;
   }

   public TournamentSetController() {
      this.tournamentSet = new TournamentSet();
   }

   public TournamentSetController(TournamentSet model) {
      this.tournamentSet = model;
   }

   public void setByName(boolean flag) {
      this.byName = flag;
   }
   
   @Override
   public String getGoals(TournamentTeam t1, TournamentTeam t2) {
      // Returns null when the map holds no entry for this ordered pair.
      return goalsTable.get(t1.getNumber()+":"+t2.getNumber());
   }

   protected void calculateMicroMathes() {
      ChgkUtils.calculateMicroMathes(this.tournamentSet, this.goalsTable);
   }
   
   /**
    * For each selected row, toggles the game at index: a duty marker becomes a missed marker, and
    * anything else becomes duty. The entry is removed and reinserted at the same index, so the
    * list keeps its length. Each row's data must be a TournamentTeam. Results are recomputed once,
    * after all rows have changed.
    */
   public void switchDuty(TableItem[] selection, int index) {
      for(int i=0; i<selection.length; i++) {
         TournamentTeam team = (TournamentTeam)selection[i].getData();
         String val = team.getGamesResults().remove(index);
         if(val.equalsIgnoreCase(ChgkUtils.TOUR_DUTY)) {
            team.getGamesResults().add(index, ChgkUtils.TOUR_MISSED);
         } else {
            team.getGamesResults().add(index, ChgkUtils.TOUR_DUTY);
         }
      }
      calculateMicroMathes();
   }

   @Override
   public Object[] getElements(Object input) {
      // The array is sized from this controller's own model. If the input's model has more teams,
      // toArray returns a new, larger array instead.
      TournamentTeam[] teams = new TournamentTeam[getModel().getTeams().size()];
      teams = ((TournamentSetController)input).getModel().getTeams().toArray(teams);
      if(byName) {
         Arrays.sort(teams, nComparator);
      } else {
         Arrays.sort(teams, tComparator);
      }
      return teams;
   }

   
   @Override
   public void dispose() {
      if(this.tournamentSet != null) {
         this.tournamentSet.clear();
         this.tournamentSet = null;
      }
   }

   @Override
   public String getColumnText(Object element, int columnIndex) {
      TournamentTeam team = (TournamentTeam)element;
      if(columnIndex == 0) {
         return team.toString();
      }
      if(columnIndex == 1) {
         // Shows points plus the percentage in brackets with exactly two decimals; the percent
         // format multiplies by 100. For example, 8 points and 0.755 become 8 [75.50%] in an
         // English locale.
         String resString = Integer.toString(team.getResult());
         NumberFormat format = NumberFormat.getPercentInstance(); 
         format.setMaximumFractionDigits(2);
         format.setMinimumFractionDigits(2);
         resString = resString.concat(" [" + format.format(team.getPercentage()) + "]");
         return resString;
      }
      // Columns from 2 onward show game entries, so column 2 shows entry 0.
      return team.getGamesResults().get(columnIndex-2);
   }

   @Override
   public Image getColumnImage(Object element, int columnIndex) {
      return null;
   }

   @Override
   public boolean isLabelProperty(Object element, String property) {
      return false;
   }

   @Override
   public void addListener(ILabelProviderListener listener) {
   }

   @Override
   public void removeListener(ILabelProviderListener listener) {
   }

   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
   }

}
