/*
 * Bold numeric label used as one cell of a NumberPicker, shown green when selected and red when
 * not. It stores itself as the SWT label's data, so mouse handlers can get from the clicked Label
 * back to this object and its number.
 */
package sellaria.jedi.chgk.swt.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NumberLabel {
	private Label item;
	
	private int number;
	
	private boolean selected;
	
	public NumberLabel(Composite parent, int number, boolean selected) {
		item = new Label(parent, SWT.CENTER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		item.setLayoutData(layoutData);
		
		this.number = number;
		setSelected(selected);
		// Copies the current font's first FontData and makes a 12-point bold font from it; the
		// dispose listener frees that font together with the label.
		FontData fData = item.getFont().getFontData().clone()[0];
		fData.setHeight(12);
		fData.setStyle(SWT.BOLD);
		item.setFont(new Font(item.getDisplay(), fData));
		item.addDisposeListener(e -> item.getFont().dispose());
		item.setText(new Integer(number).toString());
		item.setData(this);
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		item.setForeground(selected ? item.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN) : item
				.getDisplay().getSystemColor(SWT.COLOR_RED));
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setListener(MouseListener listener) {
		item.addMouseListener(listener);
	}
	
	/**
	 * Valid only when the label was created inside a NumberPicker; any other parent makes the cast
	 * throw ClassCastException.
	 */
	public NumberPicker getParent() {
		return (NumberPicker) item.getParent();
	}
	
}
