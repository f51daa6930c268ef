/*
 * Base for the application's modal SWT dialogs: the parent shell comes from the GameSetManager
 * singleton, and the title is stored as the dialog text. A subclass's open() must create the shell
 * field first, since getButtonPanel and centerOnScreen both build on it. The default button panel
 * registers the dialog itself as listener for okButton and cancelButton, so subclasses handle both
 * through their SelectionListener methods.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.organizer.swt.ImageFactory;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractGameSetDialog extends Dialog implements SelectionListener {
    
    protected static final Logger log = JediLogger.getLogger(AbstractGameSetDialog.class);
    
    /**
     * Null until a subclass's open() creates it.
     */
    protected Shell shell;
    protected Button cancelButton;
    protected Button okButton;
    
    public AbstractGameSetDialog(String title) {
        super(GameSetManager.getInstance().getParent(), SWT.APPLICATION_MODAL);
        setText(title);
    }
    
    protected Composite getButtonPanel() {
        Composite buttonPanel = new Composite(shell, SWT.NO_FOCUS);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.wrap = false;
        layout.justify = true;
        buttonPanel.setLayout(layout);
        okButton = new Button(buttonPanel, SWT.PUSH);
        okButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_ACCEPT));
        okButton.setText("Дальше");
        okButton.addSelectionListener(this);
        cancelButton = new Button(buttonPanel, SWT.PUSH);
        cancelButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_CANCEL));
        cancelButton.setText("Отменить");
        cancelButton.addSelectionListener(this);
        return buttonPanel;
    }

    public abstract Object open();

    protected void centerOnScreen() {
        Rectangle screen = shell.getDisplay().getPrimaryMonitor().getBounds();
        // Uses only the primary monitor's width and height; for example, a 1920x1080 screen and a
        // 400x300 shell give the location (760, 390).
        shell.setLocation((screen.width - shell.getBounds().width) / 2, (screen.height - shell.getBounds().height) / 2);
    }
}
