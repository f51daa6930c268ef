/*
 * Shows a game set's answers as a grid and lets the user mark which teams answered which question.
 * A fixed table of team names and scores is the row header of a scroll pane whose main view is the
 * result table, one Boolean cell per team row and question column, with an EditPanel below it in a
 * split pane. Every mark, from a picker click or typed team numbers, is written to the result
 * model, whose update event recounts that row's score and refreshes the pickers. Keys on the fixed
 * table scroll the result table and keep the team selection in step.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.GameSetTableModel;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.organizer.components.PairedTable;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class GameSetEditView extends JPanel implements MouseListener, TableModelListener, KeyListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Manager singleton captured once; getGameSet asks it for the current game set on each call.
	 */
	private GameSetManager gManager = GameSetManager.getInstance();
	private PairedTable resultTable = null;
	private PairedTable fixedTable = null;
	private GameSetTableModel fixedTableModel = null;
	private EditPanel editPanel = null;
	/**
	 * Pixel width of each result column; auto-resize is off, so the width holds and a wide grid
	 * scrolls sideways.
	 */
	private final int COLUMN_WIDTH = 25;

	public GameSetEditView() {
		super(new BorderLayout());
		init();
	}

	private void init() {
		getResultTable().setLinkedTable(getFixedTable());
		getFixedTable().setLinkedTable(getResultTable());
		JScrollPane scroll = new JScrollPane(getResultTable());
		// As the row header, the fixed table scrolls vertically with the result table, and its
		// header fills the upper-left corner above it.
		scroll.setRowHeaderView(getFixedTableView());
		scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, getFixedTable().getTableHeader());
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll, getEditPanel());
		splitPane.setDividerLocation(0.65);
		add(splitPane, BorderLayout.CENTER);
	}

	public PairedTable getResultTable() {
		if (resultTable == null) {
			resultTable = new PairedTable(gManager.getGameSetTableModel());
			resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			for (int i=0; i<resultTable.getColumnCount(); i++) {
				resultTable.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTH);
			}
			resultTable.getTableHeader().setReorderingAllowed(false);
			resultTable.getTableHeader().setResizingAllowed(false);
			resultTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			// Registering here makes tableChanged run for each setValueAt on the result model,
			// including those made by this class's click and key handlers.
			resultTable.getModel().addTableModelListener(this);
		}
		return resultTable;
	}

	private JViewport getFixedTableView() {
		getFixedTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getFixedTable().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		JViewport viewport = new JViewport();
		viewport.setView(getFixedTable());
		viewport.setPreferredSize(getFixedTable().getPreferredSize());
		return viewport;
	}

	public PairedTable getFixedTable() {
		if (fixedTable == null) {
			fixedTable = new PairedTable(getFixedTableModel());
			fixedTable.getColumnModel().getColumn(0).setPreferredWidth(250);
			fixedTable.getTableHeader().setReorderingAllowed(false);
			fixedTable.getTableHeader().setResizingAllowed(false);
			fixedTable.addKeyListener(this);
			fixedTable.addMouseListener(this);
		}
		return fixedTable;
	}

	private GameSetTableModel getFixedTableModel() {
		if (fixedTableModel == null) {
			// Built once from the team list at first use; row i holds team i and its score, and
			// tableChanged writes new scores into column 1 of the same row index it read.
			Object[] columnNames = {Constants.TITLE_NAME, Constants.TITLE_RES};
			List<Team> teams = getGameSet().getTeams();
			Object[][] dataGrid = new Object[teams.size()][2];
			for (int i=0; i<teams.size(); i++) {
				Team team = teams.get(i);
				dataGrid[i][0]=team;
				dataGrid[i][1] = team.getScore();
			}
			fixedTableModel = new GameSetTableModel(dataGrid, columnNames);
		}
		return fixedTableModel;
	}

	private EditPanel getEditPanel() {
		if (editPanel == null) {
			editPanel = new EditPanel(this);
		}
		return editPanel;
	}

	public GameSet getGameSet() {
		return gManager.getGameSet();
	}

	public void tableChanged(TableModelEvent e) {
		int type = e.getType();
		int column,rating;
		switch (type) {
		// Inserts and deletes are ignored; only cell updates mark the data changed and recount
		// scores.
		case TableModelEvent.UPDATE:
			column = e.getColumn();
			GameSetManager.getInstance().setDataChanged(true);
			Integer qNumber = (Integer)getEditPanel().getQuestionNumber().getSelectedItem();
			// The question chooser is 1-based and columns are 0-based, so column 4 matches
			// question 5; only then is the team picker rebuilt and its returned rating shown.
			if (qNumber==column+1) {
				rating = getEditPanel().initTeamPicker(qNumber);
				getEditPanel().getRatingLabel().setText("Рейтинг: "+rating);
			}
			getEditPanel().initQuestionPicker(getEditPanel().getTeams().getSelectedIndex());
			int row = e.getFirstRow();
			// Counts the true cells in the changed row and stores that count as the team's score;
			// e.g. 3 answered questions out of 36 give 3.
			int counter =0;
			for (int i=0; i<getResultTable().getModel().getColumnCount(); i++) {
				Boolean val = (Boolean)getResultTable().getModel().getValueAt(row, i);
				if (val) {
					counter++;
				}
			}
			getFixedTable().getModel().setValueAt(counter, row, 1);
			break;
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getComponent().equals(getEditPanel().getTeamPicker())) {
			Point clickPoint = e.getPoint();
			NumberPicker teamPicker	= (NumberPicker) e.getComponent();
			if (!(teamPicker.getComponentAt(clickPoint) instanceof NumberLabel)) return;
			NumberLabel label = (NumberLabel) teamPicker.getComponentAt(clickPoint);
			// The label's position in the team picker is the team row, and the chosen question is
			// the column.
			int column = getEditPanel().getQuestionNumber().getSelectedIndex();
			int index = teamPicker.getIndexOf(label);
			if (index==-1 || column==-1) {
				return;
			}
			// Flips the label first and then writes its new state, so picker and model agree and
			// the write fires tableChanged.
			label.setSelected(!label.isSelected());
			getResultTable().getModel().setValueAt(label.isSelected(), index, column);

		} else if (e.getComponent().equals(getEditPanel().getQuestionPicker())) {
			Point clickPoint = e.getPoint();
			NumberPicker questionPicker	= (NumberPicker) e.getComponent();
			if (!(questionPicker.getComponentAt(clickPoint) instanceof NumberLabel)) return;
			NumberLabel label = (NumberLabel) questionPicker.getComponentAt(clickPoint);
			int row = getEditPanel().getTeams().getSelectedIndex();
			int index = questionPicker.getIndexOf(label);
			if (index==-1 || row==-1) {
				return;
			}
			label.setSelected(!label.isSelected());
			getResultTable().getModel().setValueAt(label.isSelected(), row, index);

		} else if (e.getComponent().equals(getFixedTable())) {
			// When the edit panel's selected index is 1, a click on a team row also selects that
			// team in the edit panel.
			if (getEditPanel().getSelectedIndex()==1) {
				getEditPanel().getTeams().setSelectedIndex(getFixedTable().getSelectedRow());
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		Rectangle view;
		int selectedRow = getFixedTable().getSelectedRow();
		int rowHeight = getFixedTable().getRowHeight();
		int maxRow;
		if (e.getKeyCode()==KeyEvent.VK_UP || e.getKeyCode()==KeyEvent.VK_DOWN) {
			// The row's rectangle is taken from the fixed table and used to scroll the result
			// table, which relies on both tables having the same row height.
			getResultTable().scrollRectToVisible(getFixedTable().getCellRect(selectedRow, 1, true));
		}
		if (e.getKeyCode()==KeyEvent.VK_PAGE_UP) {
			int y = getResultTable().getVisibleRect().y;
			int height = getResultTable().getVisibleRect().height;
			view = getResultTable().getVisibleRect();
			// Page Up shifts the view up by one visible height and the selection by as many rows;
			// e.g. height 160 and row height 16 move row 25 to row 15, clamped at 0, and near the
			// top both jump to the start.
			if (y-height>0) {
				view.y = y-height;
				selectedRow = selectedRow - height/rowHeight;
				selectedRow = selectedRow<0? 0 : selectedRow;
			} else {
				view.y = 0;
				selectedRow = 0;
			}
			getResultTable().scrollRectToVisible(view);
			getFixedTable().setRowSelectionInterval(selectedRow, selectedRow);
		} else if (e.getKeyCode()==KeyEvent.VK_PAGE_DOWN) {
			int y = getResultTable().getVisibleRect().y;
			int height = getResultTable().getVisibleRect().height;
			maxRow = getFixedTable().getRowCount()-1;
			view = getResultTable().getVisibleRect();
			// Page Down mirrors this, clamped to the last row; near the end the view goes to the
			// table's full height.
			if (y+height<getResultTable().getHeight()) {
				view.y = y+height;
				selectedRow = selectedRow + height/rowHeight;
				selectedRow = selectedRow>maxRow? maxRow : selectedRow;
			} else {
				view.y = getResultTable().getHeight();
				selectedRow = maxRow;
			}
			getResultTable().scrollRectToVisible(view);
			getFixedTable().setRowSelectionInterval(selectedRow, selectedRow);
		}
		if (getEditPanel().getSelectedIndex()==1 && selectedRow!=-1) {
			getEditPanel().getTeams().setSelectedIndex(selectedRow);
		} else if (e.getKeyCode()==KeyEvent.VK_ENTER) {
			// toggle the current question's answer for every team number typed in the field
			String numbers = getEditPanel().getTeamNumbersTF().getText();
			// Tokens split on semicolons, commas and spaces, so "3, 7;12" marks teams 3, 7 and 12;
			// a token that is not a number becomes 0, and a team listed twice is flipped twice and
			// ends unchanged.
			StringTokenizer tokenizer = new StringTokenizer(numbers, ";, ");
			while (tokenizer.hasMoreTokens()) {
				int number=0;
				String token = tokenizer.nextToken();
				try {
					number = Integer.parseInt(token);
				} catch (NumberFormatException ex) {
					number = 0;
				}
				int column = getEditPanel().getQuestionNumber().getSelectedIndex();
				int index = getEditPanel().getTeamPicker().getIndexOf(number);
				if (index!=-1 && column!=-1) {
					NumberLabel label = getEditPanel().getTeamPicker().getLabel(index);
					label.setSelected(!label.isSelected());
					getResultTable().getModel().setValueAt(label.isSelected(), index, column);
				}
			}
			getEditPanel().getTeamNumbersTF().setText("");
		}
	}

	public void keyTyped(KeyEvent e) {
	}

}
