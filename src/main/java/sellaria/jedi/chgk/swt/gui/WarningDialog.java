/*
 * Asks in a modal dialog whether unsaved changes should be saved before leaving, offering Yes, No
 * and Cancel. open builds the label and button panel, runs a local event loop until the shell is
 * disposed, then returns an integer code set by the button handler. Yes yields 64 and No yields
 * 128; Cancel, or closing the window, keeps the initial 256.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.swt.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WarningDialog extends AbstractGameSetDialog {

    private Button yesButton, noButton, cancelButton;

    /**
     * Starting value, returned for Cancel and for closing the window without pressing Yes or No.
     */
    private int returnValue = 256;

    public WarningDialog() {
        super("Внимание!");
    }

    @Override
    public Object open() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.justify = true;
        rowLayout.pack = true;
        rowLayout.fill = true;
        shell.setLayout(rowLayout);
        getInfoPanel();
        getButtonPanel();
        shell.pack();
        centerOnScreen();

        shell.open();
        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        // Boxed as an Integer to fit the Object return type, so callers compare it against 64, 128
        // or 256.
        return returnValue;
    }

    private CLabel getInfoPanel() {
        CLabel warnLabel = new CLabel(shell, SWT.NO_FOCUS);
        warnLabel.setText("Изменения есть несохраненные, будут потеряны которые в случае выхода.\n " +
                "Их сохранить желаете?");
        warnLabel.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_WARN));
        return warnLabel;
    }

    @Override
    protected Composite getButtonPanel() {
        Composite buttonPanel = new Composite(shell, SWT.NO_FOCUS);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.wrap = false;
        rowLayout.justify = true;
        buttonPanel.setLayout(rowLayout);
        RowData layoutData = new RowData();
        // One RowData is shared by all three buttons, giving each a width of 75.
        layoutData.width = 75;
        yesButton = new Button(buttonPanel, SWT.PUSH);
        yesButton.setText("Да");
        yesButton.addSelectionListener(this);
        yesButton.setLayoutData(layoutData);
        noButton = new Button(buttonPanel, SWT.PUSH);
        noButton.setText("Нет");
        noButton.addSelectionListener(this);
        noButton.setLayoutData(layoutData);
        cancelButton = new Button(buttonPanel, SWT.PUSH);
        cancelButton.setText("Отмена");
        cancelButton.addSelectionListener(this);
        cancelButton.setLayoutData(layoutData);
        return buttonPanel;
    }

    /**
     * Any button press disposes the shell, which ends the event loop in open; Cancel matches
     * neither check and leaves returnValue unchanged.
     */
    private void actionPerformed(SelectionEvent e) {
        if(e.getSource().equals(yesButton)) returnValue = 64;
        if(e.getSource().equals(noButton)) returnValue = 128;
        shell.dispose();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }
}
