/*
 * Table model for tournament tables that sorts every column through the object in column 1 of each
 * row.
 */
package sellaria.jedi.chgk;

import sellaria.jedi.ObjectWithNumber;
import sellaria.jedi.chgk.model.TournamentTeam;

import java.util.Vector;

public class TournamentSetTableModel extends GameSetTableModel {

	private static final long serialVersionUID = 1L;

	public TournamentSetTableModel()
	{
		
	}
	
	public TournamentSetTableModel(Object[][] data, Object[] columnNames)
	{
		super(data, columnNames);
	}

	public TournamentSetTableModel(Vector<?> data, Vector<?> columnNames) {
		super(data, columnNames);
	}

    /**
     * Column 0 orders rows by ObjectWithNumber.compareTo, column 1 by the teams' toString text,
     * and every other column by TournamentTeam.compareTo.
     */
    public int compare(int column, int row1, int row2) {
    	if (column == 0) {
    		ObjectWithNumber o1 = (ObjectWithNumber) getValueAt(row1, 1);
    		ObjectWithNumber o2 = (ObjectWithNumber) getValueAt(row2, 1);
    		return o1.compareTo(o2);
    	} else {
    		TournamentTeam t1 = (TournamentTeam) getValueAt(row1, 1);
    		TournamentTeam t2 = (TournamentTeam) getValueAt(row2, 1);
    		if (column == 1)
    			return t1.toString().compareTo(t2.toString());
    		else
    			return t1.compareTo(t2);	
    	}
    }	
	
}
