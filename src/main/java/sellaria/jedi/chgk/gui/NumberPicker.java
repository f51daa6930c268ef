/*
 * Lays out one NumberLabel per numbered object in a grid 20 columns wide, all starting unselected,
 * with label indexes matching list positions. Labels can be looked up by position, by identity or
 * by number.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.ObjectWithNumber;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPanel;

public class NumberPicker extends JPanel {

	private static final long serialVersionUID = 1L;
	private NumberLabel [] labels = null;

	public NumberPicker(List<? extends ObjectWithNumber> objectWithNumberList, MouseListener listener) {
		
		final int LEN = 20;
		
		int count = objectWithNumberList.size();
		// The row count is rounded up: 45 objects give 45/20 = 2, plus 1 for the remainder, so 3
		// rows.
		int size = count/LEN + ((count%LEN == 0) ? 0 : 1);
		setLayout(new GridLayout(size, LEN));
		setBackground(Color.BLACK);
		// The mouse listener is attached to the panel only, not to the individual labels.
		addMouseListener(listener);
		labels = new NumberLabel[count];
		for (int i=0; i<count; i++) {
			NumberLabel nmLabel = new NumberLabel(objectWithNumberList.get(i).getNumber(), false);
			add(nmLabel);
			labels[i] = nmLabel;
		}
	}
	
	public NumberLabel getLabel(int i) {
		return labels[i];
	}

	public int getIndexOf(NumberLabel numberLabel) {
		for (int i=0; i<labels.length; i++) {
			if (labels[i].equals(numberLabel)) return i;
		}
		return -1;
	}

	/**
	 * Returns the index of the first label showing that number, or -1 if none does.
	 */
	public int getIndexOf(int number) {
		for (int i=0; i<labels.length; i++) {
			if (labels[i].getNumber()==number) return i;
		}
		return -1;
	}
	
	
}
