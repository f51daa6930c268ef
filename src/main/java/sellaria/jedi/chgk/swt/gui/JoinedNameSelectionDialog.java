/*
 * Modal dialog that asks for the name under which two teams' results are joined. The drop-down
 * offers the tournament team's name and the team's name. Picking one copies it into the text
 * field, where it can still be edited. open returns that text after OK, or null after Cancel or
 * when the field is empty.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.chgk.model.TournamentTeam;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JoinedNameSelectionDialog extends AbstractGameSetDialog {
	
	private Text name;
	private Combo names;
	
	private Team team = null;
	private TournamentTeam tTeam = null;
	private String newName = null;
	
	public JoinedNameSelectionDialog(Team team, TournamentTeam tTeam) {
		super("Объединить результаты под названием...");
		this.team = team;
		this.tTeam = tTeam;
	}
	
	/**
	 * Two-column grid: the label and text field share the first row, and the combo spans both
	 * columns on the second.
	 */
	private Composite getMainPanel() {
		Composite mainPanel = new Composite(shell, SWT.NO_FOCUS);
		mainPanel.setLayout(new GridLayout(2, false));
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		
		Label nameLabel = new Label(mainPanel, SWT.NO_FOCUS);
		nameLabel.setText("Название: ");
		name = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
		name.setLayoutData(layoutData);
		String[] items = 
			new String[] { tTeam.getName(), team.getName() };
		names = new Combo(mainPanel, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		names.setItems(items);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		names.setLayoutData(layoutData);
		names.addSelectionListener(this);
		
		return mainPanel;
	}
	
	/**
	 * On OK an empty field leaves newName null, so the caller receives null just as after Cancel.
	 */
	public void actionPerformed(SelectionEvent e) {
		if (e.getSource().equals(okButton)) {
			if (!name.getText().isEmpty()) {
				newName = name.getText();
			}
			shell.dispose();
		} else if (e.getSource().equals(cancelButton)) {
			newName = null;
			shell.dispose();
		} else if (e.getSource().equals(names)) {
			name.setText(names.getItem(names.getSelectionIndex()));
		}
	}
	
	@Override
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(getText());
		
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		// Fixes the main panel at 300 by 60 pixels in the vertical row layout; the button panel
		// follows below it.
		RowData layoutData = new RowData(300, 60);
		shell.setLayout(layout);
		
		getMainPanel().setLayoutData(layoutData);
		getButtonPanel();
		shell.pack();
		
		centerOnScreen();
		shell.open();
		// Set up the event loop.
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				// If no more entries in event queue
				display.sleep();
			}
		}
		
		return newName;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		actionPerformed(e);
	}
	
	public void widgetSelected(SelectionEvent e) {
		actionPerformed(e);
	}
	
}
