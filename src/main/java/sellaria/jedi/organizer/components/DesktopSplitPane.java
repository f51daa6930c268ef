/*
 * A split pane that starts with its divider 50 pixels from the left or top edge and has an etched
 * border.
 */
package sellaria.jedi.organizer.components;

import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;

public class DesktopSplitPane extends JSplitPane {
    private static final long serialVersionUID = -7332468641925743405L;

    public DesktopSplitPane() {
        init();
    }   
    
    private void init() {
        setDividerLocation(50);
        setBorder(new EtchedBorder());
    }
}
