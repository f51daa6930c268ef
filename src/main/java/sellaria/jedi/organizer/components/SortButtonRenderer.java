/*
 * Button header that also shows a sort arrow. setSelectedColumn keeps a state only for the last
 * selected column, toggling it. Rendering appends a down or up triangle to that column's text.
 */
package sellaria.jedi.organizer.components;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * Заголовок колонки в виде кнопки со стрелкой направления сортировки
 */
public class SortButtonRenderer extends ButtonHeaderRenderer {
    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;

    private Map<Integer, Integer> states = new HashMap<Integer, Integer>();

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int state = getState(column);
        if (state != NONE) {
            setText(getText() + (state == DOWN ? " \u25BC" : " \u25B2"));
        }
        return this;
    }

    public void setSelectedColumn(int column) {
        // The first selection of a column gives DOWN; selecting the same column again flips
        // between DOWN and UP.
        int state = getState(column) == DOWN ? UP : DOWN;
        // Clearing drops the other columns' states, so only one arrow shows.
        states.clear();
        states.put(column, state);
    }

    public int getState(int column) {
        Integer state = states.get(column);
        return state == null ? NONE : state;
    }
}
