/*
 * Shows tournament results as a two-part table. A fixed table of team columns is the row header of
 * a scroll pane whose main view is the result table, so the team columns stay in place while the
 * result columns scroll sideways. Both tables take their models and header mouse listeners from
 * the shared TournamentSetManager instance, and each table is created once, on first request. The
 * fixed table's grouped header sits in the upper-left corner so that it lines up with the row
 * header.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.chgk.TournamentSetManager;
import sellaria.jedi.organizer.components.ButtonHeaderRenderer;
import sellaria.jedi.organizer.components.ColumnGroup;
import sellaria.jedi.organizer.components.GroupableTableHeader;
import sellaria.jedi.organizer.components.SortButtonRenderer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Viewer for TableModel's data.
 */
public class TournamentSetEditView extends JPanel {

	private static final long serialVersionUID = 1L;
	TournamentSetManager manager = TournamentSetManager.getInstance();

	private JTable fixedTable = null;
	private JTable resultTable = null;
	/**
	 * Preferred width of every result column; it holds only because auto-resize is off.
	 */
	private final int COLUMN_WIDTH = 50;

	public TournamentSetEditView() {
		super(new BorderLayout());
		init();
	}

	private void init() {
		JScrollPane scroll = new JScrollPane(getResultTable());
		scroll.setRowHeaderView(getFixedTableView());
		scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, getFixedTable().getTableHeader());
		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * @return скроллируемая часть таблицы (вопросы и взятки)
	 */
	public JTable getResultTable() {
		if (resultTable == null) {
			resultTable = new JTable(manager.getResultModel());
			// With auto-resize off, columns keep their widths and the pane scrolls horizontally
			// instead of squeezing them.
			resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			ButtonHeaderRenderer renderer = new ButtonHeaderRenderer();
			
			TableColumnModel model = resultTable.getColumnModel();
			// The renderer and width apply to the columns present when the table is first built.
			for (int i = 0; i < model.getColumnCount(); i++) {
				model.getColumn(i).setHeaderRenderer(renderer);
				model.getColumn(i).setPreferredWidth(COLUMN_WIDTH);
			}

			JTableHeader header = resultTable.getTableHeader();
			header.addMouseListener(manager.getHeaderListener(header, renderer));
			
			header.setReorderingAllowed(false);
			header.setResizingAllowed(false);

			// Disabled, so the user cannot edit or select cells in the result table.
			resultTable.setEnabled(false);
		}

		return resultTable;
	}

	/**
	 * 
	 * @return created viewport for fixed part of table
	 */
	private JViewport getFixedTableView() {
		getFixedTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getFixedTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JViewport viewport = new JViewport();
		viewport.setView(getFixedTable());
		// The viewport's preferred size is taken from the table, so the row header gets the full
		// width of the fixed columns.
		viewport.setPreferredSize(getFixedTable().getPreferredSize());
		return viewport;
	}

	/**
	 * 
	 * @return fixed table (# team, name of the team)
	 */
	public JTable getFixedTable() {
		if (fixedTable == null) {
			fixedTable = new JTable(manager.getFixedTableModel());
	
			fixedTable.getColumnModel().getColumn(0).setPreferredWidth(40);
			fixedTable.getColumnModel().getColumn(1).setPreferredWidth(250);

			SortButtonRenderer renderer = new SortButtonRenderer();

			TableColumnModel model = fixedTable.getColumnModel();

			ColumnGroup result = new ColumnGroup(renderer, "Результат");

			// Columns 2 and 3 appear under one shared header, so the fixed model needs at least
			// four columns.
			result.add(model.getColumn(2));
			result.add(model.getColumn(3));

			// The grouped header replaces the default one before init places it in the corner.
			GroupableTableHeader header = new GroupableTableHeader(model);
			header.addMouseListener(manager.getHeaderListener(header, renderer));
			header.addColumnGroup(result);
			fixedTable.setTableHeader(header);

			model.getColumn(0).setHeaderRenderer(renderer);
			model.getColumn(1).setHeaderRenderer(renderer);

			fixedTable.getTableHeader().setReorderingAllowed(false);

			fixedTable.getTableHeader().setResizingAllowed(false);
		}

		return fixedTable;
	}

}
