/*
 * Holds a caption, an optional renderer and the columns that share that caption.
 * GroupableTableHeader calls contains to find a column's group and uses getRenderer and getText to
 * draw it. When the renderer is null, the header's default renderer is used instead.
 */
package sellaria.jedi.organizer.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Группа колонок с общим заголовком
 */
public class ColumnGroup {
    private TableCellRenderer renderer;
    private String text;
    private List<TableColumn> columns = new ArrayList<TableColumn>();

    public ColumnGroup(TableCellRenderer renderer, String text) {
        this.renderer = renderer;
        this.text = text;
    }

    public void add(TableColumn column) {
        columns.add(column);
    }

    TableCellRenderer getRenderer() {
        return renderer;
    }

    String getText() {
        return text;
    }

    boolean contains(TableColumn column) {
        return columns.contains(column);
    }
}
