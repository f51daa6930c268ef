/*
 * Leaves rows in the DefaultTableModel data vector where they are and shows them through a
 * permutation array, so view row r reads data row indexes[r]. getValueAt and setValueAt both map
 * through it. sortByColumn builds a new permutation from compare, and setIndexes installs one that
 * a caller took from getIndexes. Columns registered with excludeColumnFromSorting are never
 * sorted.
 */
package sellaria.jedi.chgk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Модель таблицы, строки которой можно упорядочить не перемещая данные
 */
public class GameSetTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * indexes[viewRow] = dataRow; it is the identity from resetIndexes until a sort or setIndexes
	 * replaces it.
	 */
	private int[] indexes;
	private List<Integer> excludedColumns = new ArrayList<Integer>();

	public GameSetTableModel() {
		resetIndexes();
	}

	public GameSetTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		resetIndexes();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public GameSetTableModel(Vector<?> data, Vector<?> columnNames) {
		super((Vector) data, (Vector) columnNames);
		resetIndexes();
	}

	private void resetIndexes() {
		indexes = new int[getRowCount()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = i;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		return super.getValueAt(indexes[row], column);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object value, int row, int column) {
		((Vector<Object>) dataVector.elementAt(indexes[row])).setElementAt(value, column);
		// The event carries the view row, which is the index listeners use.
		fireTableCellUpdated(row, column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Class comes from the first shown row's value; an empty table or a null there gives
		// Object.
		Object value = getRowCount() > 0 ? getValueAt(0, column) : null;
		return value == null ? Object.class : value.getClass();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only columns whose first shown value is a Boolean are editable, which makes checkbox
		// columns editable.
		return getColumnClass(column) == Boolean.class;
	}

	public int[] getIndexes() {
		return indexes;
	}

	public void setIndexes(int[] indexes) {
		// Stores a copy, so later writes to the caller's array do not reorder the view.
		this.indexes = indexes.clone();
		fireTableDataChanged();
	}

	public void excludeColumnFromSorting(int column) {
		excludedColumns.add(column);
	}

	/**
	 * Сравнение двух строк (в порядке показа) по значению колонки
	 */
	@SuppressWarnings("unchecked")
	public int compare(int column, int row1, int row2) {
		Object o1 = getValueAt(row1, column);
		Object o2 = getValueAt(row2, column);
		// Two values of the same Comparable class compare natively; anything else, nulls included,
		// compares as text. A null becomes "null", so {"7", null, "5"} sorted ascending gives "5",
		// "7", null, because "7" precedes "null".
		if (o1 instanceof Comparable && o2 != null && o1.getClass().equals(o2.getClass())) {
			return ((Comparable<Object>) o1).compareTo(o2);
		}
		return String.valueOf(o1).compareTo(String.valueOf(o2));
	}

	public void sortByColumn(final int column, boolean ascending) {
		if (excludedColumns.contains(column)) {
			return;
		}
		// Sorts view positions, then composes them with the current permutation: sorted[i] =
		// indexes[order[i]]. A new sort therefore starts from the visible order. Arrays.sort on
		// objects is stable, so ties keep their current order, and a descending sort then reverses
		// them too.
		Integer[] rows = new Integer[indexes.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		Arrays.sort(rows, (row1, row2) -> compare(column, row1, row2));
		List<Integer> order = Arrays.asList(rows);
		if (!ascending) {
			Collections.reverse(order);
		}
		int[] sorted = new int[indexes.length];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = indexes[order.get(i)];
		}
		indexes = sorted;
		fireTableDataChanged();
	}
}
