/*
 * Renders every header cell with this one JButton, resetting its text and pressed state for each
 * cell. Only the column set by setPressedColumn is drawn pushed in, and -1 marks none. A null
 * header value renders as empty text.
 */
package sellaria.jedi.organizer.components;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Заголовок колонки в виде кнопки
 */
public class ButtonHeaderRenderer extends JButton implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    private int pressedColumn = -1;

    public ButtonHeaderRenderer() {
        setMargin(new Insets(0, 0, 0, 0));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        boolean isPressed = column == pressedColumn;
        getModel().setPressed(isPressed);
        getModel().setArmed(isPressed);
        return this;
    }

    public void setPressedColumn(int column) {
        pressedColumn = column;
    }
}
