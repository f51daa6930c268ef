/*
 * Lets the user reorder and prune a list of files before they are joined into one table. The
 * constructor loads the files into a list model in array order, then lays out the list with up,
 * delete and down buttons beside it, above the inherited buttons. Each button handler edits the
 * shared model in place. OK passes the model's final order to GameSetManager.joinTables and
 * closes; cancel only closes.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FileOrderDialog extends AbstractGameSetDialog {
	
	private static final long serialVersionUID = 1L;
	private JButton upButton;
	private JButton deleteButton;
	private JButton downButton;
	private JList fileList;
	private DefaultListModel listModel = new DefaultListModel();

	public FileOrderDialog(File[] files) throws HeadlessException {
		super("Определите порядок файлов для склейки");
		
		// The list must exist before init, because getListPanel wraps fileList in its scroll pane.
		fileList = new JList(listModel);
		for (int i=0; i<files.length; i++) {
			listModel.addElement(files[i]);
		}
	
		init();
		
		pack();
		setResizable(false);
		centerOnScreen();
	}
	
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getListPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getListPanel() {
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		listPanel.setPreferredSize(new Dimension(550, 150));
		
		GridBagConstraints constraints = new GridBagConstraints();
		// The three buttons share one constraints object and only gridy changes between them,
		// which stacks up, delete and down in a single column.
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		upButton = new JButton();
		upButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		upButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		upButton.setIcon(ImageFactory.getImage(Constants.IMAGE_UP));
		upButton.addActionListener(this);
		buttonPanel.add(upButton, constraints);
		
		constraints.gridy = 2;
		deleteButton = new JButton("Удалить");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton, constraints);
		
		constraints.gridy = 3;
		downButton = new JButton();
		downButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		downButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		downButton.setIcon(ImageFactory.getImage(Constants.IMAGE_DOWN));
		downButton.addActionListener(this);
		buttonPanel.add(downButton, constraints);
		
		JScrollPane scrollPane = new JScrollPane(fileList);
		
		listPanel.add(scrollPane, BorderLayout.CENTER);
		listPanel.add(buttonPanel, BorderLayout.EAST);
		
		return listPanel;
	}

	private void moveSelectionUp() {
		// The target slot is one above the selection; with no selection getSelectedIndex gives -1,
		// so both that case and the first row give a negative index and return.
		int index = fileList.getSelectedIndex()-1;
		if (index<0) {
			return;
		}
		Object fileToMove = fileList.getSelectedValue();
		// Removing the item leaves the rows above it in place, so inserting at index puts it just
		// before its former upper neighbour; e.g. selected row 3 moves to row 2.
		listModel.removeElement(fileToMove);
		listModel.add(index, fileToMove);
		fileList.setSelectedValue(fileToMove, true);
	}

	private void moveSelectionDown() {
		// With no selection -1 becomes 0, and the last row gives size, so both cases return.
		int index = fileList.getSelectedIndex()+1;
		if (index==0 || index>=listModel.size()) {
			return;
		}
		Object fileToMove = fileList.getSelectedValue();
		// After removal the lower neighbour shifts up into the freed slot, so inserting at index
		// places the file after it; e.g. row 1 of 4 lands on row 2.
		listModel.removeElement(fileToMove);
		listModel.add(index, fileToMove);
		fileList.setSelectedValue(fileToMove, true);
	}

	private void deleteSelectionFromList() {
		// Removes every selected entry, not only the lead one; an empty selection leaves the model
		// unchanged.
		Object[] filesToDelete = fileList.getSelectedValues();
		for (int i =0; i<filesToDelete.length; i++) {
			listModel.removeElement(filesToDelete[i]);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(deleteButton)) {
			deleteSelectionFromList();
			
		} else if (e.getSource().equals(upButton)) {
			moveSelectionUp();
			
		} else if (e.getSource().equals(downButton)) {
			moveSelectionDown();
		} else if (e.getSource().equals(okButton)) {
			// Copies the model in displayed order, so files removed with delete are not joined.
			File[] orderedFiles = new File[listModel.size()];
			int i=0;
			for (Enumeration<?> list = listModel.elements(); list.hasMoreElements();) {
				orderedFiles[i++] = (File)list.nextElement();
			}
			GameSetManager.getInstance().joinTables(orderedFiles);
			dispose();
			
		} else if (e.getSource().equals(cancelButton)) {
			dispose();
		}
	}

}
