/*
 * Modal dialog for adding named groups to a GameSet. Each name confirmed with Enter or the Add
 * button becomes a Group with the next free number. The group is shown under the existing groups
 * and held in newGroups. Only OK appends them to the game set and reports the change to
 * GameSetManager, while Cancel drops them.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;
import sellaria.jedi.chgk.swt.GameSetManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InitGroupDialog extends AbstractGameSetDialog implements KeyListener {
	
	private Button addButton;
	private Text name;
	
	private List groupsView;
	
	/**
	 * Becomes true once a group is added; OK passes it to setDataChanged, so pressing OK with no
	 * additions passes false.
	 */
	private boolean isChanged = false;
	
	/**
	 * Number for the next group added. For example, if the last group in the set has number 3, new
	 * groups get 4, 5 and so on; an empty set starts at 1.
	 */
	private int currentNumber;
	
	private GameSet gameSet;
	
	private java.util.List<Group> newGroups = new java.util.ArrayList<Group>();
	
	public InitGroupDialog(GameSet gameSet) {
		super("Установить группы");
		this.gameSet = gameSet;
		int size = gameSet.getGroups().size();
		currentNumber = size == 0 ? 1 : gameSet.getGroups().get(size - 1).getNumber() + 1;
	}
	
	/**
	 * Created once and filled with the set's current group names. addGroupToList appends to it, so
	 * open must create it before any add can happen.
	 */
	private List getGroupListPanel() {
		if (groupsView == null) {
			groupsView = new List(shell, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
			for (Group group : gameSet.getGroups()) {
				groupsView.add(group.getName());
			}
		}
		
		return groupsView;
	}
	
	private Composite getMainPanel() {
		Composite mainPanel = new Composite(shell, SWT.NO_FOCUS);
		mainPanel.setLayout(new GridLayout(3, false));
		Label nameLabel = new Label(mainPanel, SWT.NO_FOCUS);
		nameLabel.setText("Название: ");
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		name = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
		name.addKeyListener(this);
		layoutData.minimumWidth = 150;
		name.setLayoutData(layoutData);
		addButton = new Button(mainPanel, SWT.PUSH);
		addButton.setText("Добавить");
		addButton.addSelectionListener(this);
		addButton.addKeyListener(this);
		return mainPanel;
	}
	
	public void actionPerformed(SelectionEvent e) {
		if (e.getSource().equals(addButton)) {
			addGroupToList();
		} else if (e.getSource().equals(okButton)) {
			gameSet.getGroups().addAll(newGroups);
			GameSetManager.getInstance().setDataChanged(isChanged);
			shell.dispose();
		} else if (e.getSource().equals(cancelButton)) {
			shell.dispose();
		}
	}
	
	/**
	 * Enter in the name field or on the Add button adds the group, so names can be entered one
	 * after another without the mouse.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.CR && (e.getSource().equals(name) || e.getSource().equals(addButton))) {
			addGroupToList();
		}
	}
	
	/**
	 * Only an exactly empty text is ignored; a name made of spaces is still added. The field is
	 * cleared and refocused either way, so the next name can be typed at once.
	 */
	private void addGroupToList() {
		if (!name.getText().equalsIgnoreCase("")) {
			Group group = new Group(currentNumber++, name.getText());
			newGroups.add(group);
			groupsView.add(group.getName());
			isChanged = true;
		}
		name.setText("");
		name.forceFocus();
	}
	
	public void keyPressed(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	@Override
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(getText());
		
		GridLayout layout = new GridLayout(1, true);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		layoutData.minimumHeight = 100;
		shell.setLayout(layout);
		shell.setLayoutDeferred(false);
		
		// The shell has one grid column, so panels stack in the order they are created: name row,
		// group list, buttons.
		getMainPanel();
		getGroupListPanel().setLayoutData(layoutData);
		
		layoutData = new GridData(SWT.CENTER, SWT.FILL, true, false);
		getButtonPanel().setLayoutData(layoutData);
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
		
		return null;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		actionPerformed(e);
	}
	
	public void widgetSelected(SelectionEvent e) {
		actionPerformed(e);
	}
	
}
