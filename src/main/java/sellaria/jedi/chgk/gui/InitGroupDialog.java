/*
 * Edits the group list of a GameSet. Existing groups are shown in a list, and new ones are typed
 * into a name field and appended with increasing numbers. Nothing is written to the GameSet until
 * OK, which replaces its groups with the dialog's list and marks the manager's data as changed;
 * Cancel simply closes.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Group;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class InitGroupDialog extends AbstractGameSetDialog implements KeyListener {

	private static final long serialVersionUID = 1L;
	private JButton addButton;
	private JTextField name;
	
	private DefaultListModel groupModel  = new DefaultListModel();
	/**
	 * Number the next added group will receive. It is set once in init and increased only when a
	 * group is actually added.
	 */
	private int currentNumber;
	private GameSet gameSet;

	
	public InitGroupDialog(GameSet set) throws HeadlessException {
		super("Установить группы");
		gameSet = set;
		init();
		pack();
		setResizable(false);
		this.centerOnScreen();
	}

	private void init() {
		int size = gameSet.getGroups().size();
		// Numbering continues after the last group in the list, not after the largest number:
		// groups numbered 1, 2, 5 give 6, and an empty set starts at 1.
		currentNumber = size == 0 ? 1 : gameSet.getGroups().get(size - 1).getNumber() + 1;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getMainPanel(), BorderLayout.NORTH);
		getContentPane().add(getGroupListPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JScrollPane getGroupListPanel() {
		// The model is filled with the existing groups; the GameSet's own list stays untouched
		// until OK replaces it.
		for (Group group : gameSet.getGroups())
			groupModel.addElement(group);
		
	    JList groupList = new JList(groupModel);
	    JScrollPane groupScrollPane = new JScrollPane(groupList);
	    groupScrollPane.setPreferredSize(new Dimension(300, 400));
	    return groupScrollPane;
	}

	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		JLabel nameLabel = new JLabel( "Название: " );
        mainPanel.add(nameLabel, constraints);
        constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
        name = new JTextField();
        name.addKeyListener(this);
        mainPanel.add(name, constraints);
        constraints.gridx = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		addButton = new JButton("Добавить");
        addButton.addActionListener(this);
        addButton.addKeyListener(this);
        mainPanel.add(addButton, constraints);
        
		return mainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(addButton)) {
			addGroupToList();
		}
		else if (e.getSource().equals(okButton)) {
			Enumeration<?> groupList = groupModel.elements();
			// A fresh list replaces the old one and is filled from the model in display order, so
			// the GameSet ends up with exactly what the dialog shows.
			gameSet.setGroups(new ArrayList<Group>());
	    	while (groupList.hasMoreElements()) {
	    		gameSet.getGroups().add((Group)groupList.nextElement());
	    	}
			GameSetManager.getInstance().setDataChanged(true);
			this.dispose();
		}
		else if (e.getSource().equals(cancelButton)) {
			this.dispose();
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	/**
	 * Pressing Enter in the name field, or while the add button has focus, adds a group, the same
	 * as clicking the add button.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (e.getSource().equals(name) || e.getSource().equals(addButton)) {
				addGroupToList();
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	private void addGroupToList() {
		// An empty name adds nothing and leaves the counter unchanged, but the field is still
		// cleared and refocused. A name of only spaces is not empty and is accepted.
		if (!name.getText().equalsIgnoreCase("")) {
			Group group = new Group(currentNumber++, name.getText());
			groupModel.addElement(group);
		}
		name.setText("");
		name.requestFocus();
	}

}
