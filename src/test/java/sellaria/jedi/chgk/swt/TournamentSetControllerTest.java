/*
 * Checks that TournamentSetController marks a tour as duty for the teams selected in the edit
 * view's table and then recomputes the results. The controller is built over a single-league set
 * with three teams and two tours, and calculateMicroMathes computes the results once. A
 * TournamentSetEditView then supplies the SWT table whose selection switchDuty acts on.
 */
package sellaria.jedi.chgk.swt;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.model.TournamentTeam;
import sellaria.jedi.chgk.swt.gui.TournamentSetEditView;

public class TournamentSetControllerTest {

    @Test
    public void dutyOnTourIsMarkedForSelectedTeamsAndRecomputed() {
        TournamentSet set = new TournamentSet();
        set.setTwoLeagues(false);
        set.getColumnsNames().addAll(Arrays.asList("Т1", "Т2"));
        set.setToursCount(2);
        String[][] results = {{"5", "6"}, {"7", "4"}, {"XXX", "8"}};
        for (int i = 0; i < results.length; i++) {
            TournamentTeam team = new TournamentTeam(i + 1, "К" + (i + 1), "", "");
            team.getGamesResults().addAll(Arrays.asList(results[i]));
            set.getTeams().add(team);
        }
        TournamentSetController controller = new TournamentSetController(set);
        controller.calculateMicroMathes();
        TournamentTeam third = set.getTeams().get(2);
        assertEquals(2, third.getResult());

        // The view needs a shell on the default display; the shell is disposed at the end.
        Shell shell = new Shell(Display.getDefault());
        Table table = new TournamentSetEditView(shell, controller).getTable();
        // по названию: К1, К2, К3
        table.setSelection(2);
        // Switching duty on tour 0 replaces the third team's XXX with ***. Its game with the first
        // team then reads as 0:1 and lost, and its result goes from 2 to 4.
        controller.switchDuty(table.getSelection(), 0);
        assertEquals(Arrays.asList("***", "8"), third.getGamesResults());
        assertEquals("0:1;lose", controller.getGoals(set.getTeams().get(0), third));
        assertEquals(4, third.getResult());
        // A second switch on the same selection and tour restores XXX.
        controller.switchDuty(table.getSelection(), 0);
        assertEquals("XXX", third.getGamesResults().get(0));
        shell.dispose();
    }
}
