/*
 * Grid of NumberLabels, one per numbered object, that reports picks to listeners as lists of label
 * indices. A click on a label sends a one-element list. Double-clicking the picker's background
 * shows a hidden text field where several numbers can be typed and sent with Enter. The parent
 * EditPanel is registered as the first listener, and each event goes to all listeners in the order
 * they were added.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.ObjectWithNumber;
import sellaria.jedi.chgk.util.NumberPickerEvent;
import sellaria.jedi.chgk.util.NumberPickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NumberPicker extends Composite implements MouseListener, KeyListener {
	private NumberLabel[] labels = null;
	
	private Composite keyboardEnterPanel;
	private Text teamNumbersTF;
	
	private List<NumberPickerListener> listeners = new ArrayList<NumberPickerListener>();
	
	public NumberPicker(List<? extends ObjectWithNumber> objectWithNumberList, EditPanel parent,
			String keyLabelName) {
		super(parent, 16);
		// Fifteen equal columns, so labels wrap into rows of fifteen; 40 objects give rows of 15,
		// 15 and 10, with the keyboard panel spanning a full row beneath them.
		GridLayout layout = new GridLayout(15, true);
		setLayout(layout);
		layout.marginBottom = layout.marginTop = layout.marginLeft = layout.marginRight = 5;
		int listSize = objectWithNumberList.size();
		labels = new NumberLabel[listSize];
		// labels[i] holds the number of the i-th object, so the indices in each event are
		// positions in objectWithNumberList.
		for (int i = 0; i < listSize; i++) {
			NumberLabel label = new NumberLabel(this, objectWithNumberList.get(i).getNumber(), false);
			label.setListener(this);
			labels[i] = label;
		}
		
		GridData layoutData = new GridData(GridData.FILL, SWT.NONE, true, false);
		layoutData.horizontalSpan = 15;
		getKeyboardEnterPanel(keyLabelName).setLayoutData(layoutData);
		
		addMouseListener(this);
		listeners.add(parent);
		pack();
	}
	
	/**
	 * Created once and left hidden; mouseDoubleClick and keyReleased assume both it and
	 * teamNumbersTF exist, which the constructor ensures.
	 */
	protected Composite getKeyboardEnterPanel(String keyLabelName) {
		if (keyboardEnterPanel == null) {
			keyboardEnterPanel = new Composite(this, SWT.NONE);
			keyboardEnterPanel.setLayout(new GridLayout(2, false));
			GridData layoutData = new GridData();
			layoutData.horizontalAlignment = SWT.FILL;
			layoutData.grabExcessHorizontalSpace = true;
			Label label = new Label(keyboardEnterPanel, SWT.NO_FOCUS);
			label.setText(keyLabelName);
			teamNumbersTF = new Text(keyboardEnterPanel, SWT.SINGLE | SWT.BORDER);
			teamNumbersTF.addKeyListener(this);
			FontData fd = getDisplay().getSystemFont().getFontData().clone()[0];
			fd.setStyle(SWT.BOLD);
			teamNumbersTF.setFont(new Font(getDisplay(), fd));
			teamNumbersTF.addDisposeListener(e -> teamNumbersTF.getFont().dispose());
			teamNumbersTF.setLayoutData(layoutData);
			
			keyboardEnterPanel.pack();
			keyboardEnterPanel.setVisible(false);
		}
		return keyboardEnterPanel;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.getSource().equals(this)) {
			boolean isVisible = keyboardEnterPanel.isVisible();
			keyboardEnterPanel.setVisible(!isVisible);
			if (!isVisible) {
				teamNumbersTF.forceFocus();
			}
		}
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		// Labels carry their NumberLabel as data, which is how the clicked widget is turned back
		// into an index.
		if (e.getSource() instanceof Label) {
			Object data = ((Label) e.getSource()).getData();
			NumberLabel source = (NumberLabel) data;
			
			int index = getIndexOf(source);
			java.util.List<Integer> indexes = new ArrayList<Integer>();
			indexes.add(index);
			this.fireNumberPickerEvent(new NumberPickerEvent(this, indexes));
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.CR) {
			String numbers = teamNumbersTF.getText();
			StringTokenizer tokenizer = new StringTokenizer(numbers, ";, ");
			if (tokenizer.hasMoreTokens()) {
				java.util.List<Integer> indexes = new ArrayList<Integer>();
				while (tokenizer.hasMoreTokens()) {
					int number = 0;
					String token = tokenizer.nextToken();
					try {
						number = Integer.parseInt(token);
					} catch (NumberFormatException ex) {
						number = 0;
					}
					
					int index = getIndexOf(number);
					if (index == -1) {
						continue;
					} else {
						indexes.add(index);
					}
				}
				NumberPickerEvent npEvent = new NumberPickerEvent(this, indexes);
				fireNumberPickerEvent(npEvent);
			} else {
				return;
			}
			// Cleared only after a non-blank entry has been sent.
			teamNumbersTF.setText("");
		} else if (e.keyCode == SWT.ESC) {
			keyboardEnterPanel.setVisible(false);
		}
	}
	
	private void fireNumberPickerEvent(NumberPickerEvent npEvent) {
		for (NumberPickerListener listener : listeners) {
			listener.numberPickerChanged(npEvent);
		}
	}
	
	public NumberLabel getLabel(int i) {
		return labels[i];
	}
	
	public int getIndexOf(NumberLabel label) {
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(label)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first label with that number, or -1 when no label has it.
	 */
	public int getIndexOf(int number) {
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].getNumber() == number) {
				return i;
			}
		}
		return -1;
	}
	
	public void addListener(NumberPickerListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(NumberPickerListener listener) {
		listeners.remove(listener);
	}
	
}
