/*
 * A centered label showing an integer, coloured green when selected and red otherwise; the number
 * is fixed at construction, while the selected state can change.
 */
package sellaria.jedi.chgk.gui;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NumberLabel extends JLabel {

	private static final long serialVersionUID = -8322784623140422574L;
	private int number;
	private boolean selected;

	public NumberLabel(int n, boolean isSelected) {
		this.number = n;
		this.setSelected(isSelected);
		this.setText(new Integer(n).toString());
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public boolean isSelected() { return selected; }
	
	/**
	 * Stores the flag and recolours the text together, so the colour always matches isSelected.
	 */
	public void setSelected(boolean isSelected) {
		selected = isSelected; 
		setForeground(isSelected ? Color.GREEN : Color.RED);
	}

	public int getNumber() { return number; }

}
