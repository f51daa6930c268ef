/*
 * Header that draws group captions. Once any ColumnGroup is added, the header doubles its
 * preferred height. Ungrouped columns fill the full height; grouped ones show the group caption in
 * the upper half, spanning adjacent member columns, and their own caption in the lower half. The
 * inner UI class does this painting and is installed by updateUI.
 */
package sellaria.jedi.organizer.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Заголовок таблицы, в котором над колонками группы выводится общий заголовок
 */
public class GroupableTableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;

    private List<ColumnGroup> groups = new ArrayList<ColumnGroup>();

    public GroupableTableHeader(TableColumnModel model) {
        super(model);
    }

    public void addColumnGroup(ColumnGroup group) {
        groups.add(group);
    }

    private ColumnGroup getGroup(TableColumn column) {
        for (ColumnGroup group : groups) {
            if (group.contains(column)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void updateUI() {
        // Overriding updateUI reinstalls the grouping UI on every look-and-feel change, in place
        // of the default header UI.
        setUI(new GroupableTableHeaderUI());
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (!groups.isEmpty()) {
            // Height doubles only once a group exists, so a plain header keeps its normal height.
            size.height *= 2;
        }
        return size;
    }

    private Component getRendererComponent(TableCellRenderer renderer, Object value, int column) {
        if (renderer == null) {
            renderer = getDefaultRenderer();
        }
        // Passes row -1 with no selection or focus, as for header cells; group captions pass
        // column -1.
        return renderer.getTableCellRendererComponent(getTable(), value, false, false, -1, column);
    }

    private class GroupableTableHeaderUI extends BasicTableHeaderUI {
        @Override
        public void paint(Graphics g, JComponent c) {
            int height = getHeight();
            // Last group whose caption was drawn, so that caption is not drawn again for the
            // member columns that follow.
            ColumnGroup painted = null;
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn column = columnModel.getColumn(i);
                Rectangle cell = getHeaderRect(i);
                ColumnGroup group = getGroup(column);
                if (group == null) {
                    paintCell(g, getRendererComponent(column.getHeaderRenderer(), column.getHeaderValue(), i), 0, cell.x, cell.width, height);
                    continue;
                }
                if (group != painted) {
                    int width = 0;
                    // Caption width sums the columns from i onward while they stay in the same
                    // group: widths 50, 60 and 70 give a 180-pixel caption starting at the first
                    // column's x.
                    for (int j = i; j < columnModel.getColumnCount() && getGroup(columnModel.getColumn(j)) == group; j++) {
                        width += columnModel.getColumn(j).getWidth();
                    }
                    paintCell(g, getRendererComponent(group.getRenderer(), group.getText(), -1), 0, cell.x, width, height / 2);
                    painted = group;
                }
                // The lower part takes height - height / 2, so an odd height such as 41 splits
                // into 20 and 21 with no gap.
                paintCell(g, getRendererComponent(column.getHeaderRenderer(), column.getHeaderValue(), i), height / 2, cell.x, cell.width, height - height / 2);
            }
        }

        private void paintCell(Graphics g, Component component, int y, int x, int width, int height) {
            rendererPane.paintComponent(g, component, header, x, y, width, height, true);
        }
    }
}
