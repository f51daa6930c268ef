/*
 * Shows a modal about box: a vertical stack of labels (bold title, image, description, version and
 * credit lines) above a single close button. open() builds the shell, adds the info panel and then
 * the button panel, packs and centers the shell, and runs its own event loop until the shell is
 * disposed. It then returns null. The close button reaches actionPerformed through both
 * SelectionListener callbacks, and disposing the shell there ends that loop.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.swt.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

// Dialog with general information about the program
public class AboutDialog extends AbstractGameSetDialog {

    /**
     * The base constructor takes the parent shell from GameSetManager and stores this string as
     * the dialog text, which open() uses as the shell title.
     */
    public AboutDialog() {
        super("О программе");
    }

    private Composite getInfoPanel() {
        String dateString = "04.01.2012";
        String year = dateString.substring(dateString.lastIndexOf('.') + 1);

        // The panel is built on the shell field, so this may only run after open() has created the
        // shell.
        Composite infoPanel = new Composite(shell, SWT.NO_FOCUS);
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        infoPanel.setLayout(layout);
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.justify = true;
        layout.center = true;

        Label titleLabel = new Label(infoPanel, SWT.NO_FOCUS);
        titleLabel.setText("JEdI (Java Editor for Intellectual games)");
        // Derives a bold variant from the first FontData entry of the label's current font.
        FontData fData = titleLabel.getFont().getFontData().clone()[0];
        fData.setStyle(SWT.BOLD);
        titleLabel.setFont(new Font(titleLabel.getDisplay(), fData));
        // The bold Font is a new native resource, so it is disposed together with the label; by
        // then the label's font is this bold one.
        titleLabel.addDisposeListener(e -> titleLabel.getFont().dispose());

        Label imageLabel = new Label(infoPanel, SWT.NO_FOCUS);
        imageLabel.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_ABOUT));

        Label descriptionLabel = new Label(infoPanel, SWT.NO_FOCUS);
        descriptionLabel.setText("Программа для обработки результатов игр 'Что? Где? Когда?'");

        Label versionLabel = new Label(infoPanel, SWT.NO_FOCUS);
        versionLabel.setText("Версия 3.3 от " + dateString + " (SWT Tournament Edition)");

        Label copyrightLabel = new Label(infoPanel, SWT.NO_FOCUS);
        copyrightLabel.setText("© Copyright 2006 - " + year + ", Иван Петров, Клуб, Город (ivan.petrov@mail.example)");

        Label tpCopyrightLabel = new Label(infoPanel, SWT.NO_FOCUS);
        tpCopyrightLabel.setText("© Icons by http://dryicons.com, http://www.artua.com");

        Label printCopyrightLabel = new Label(infoPanel, SWT.NO_FOCUS);
        printCopyrightLabel.setText("© Printing powered by PaperClips http://code.google.com/p/swt-paperclips/");

        return infoPanel;
    }

    /**
     * Replaces the base two-button panel with a single close button, so cancelButton stays null
     * here and actionPerformed checks only okButton.
     */
    protected Composite getButtonPanel() {
        Composite buttonPanel = new Composite(shell, SWT.NO_FOCUS);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.wrap = false;
        layout.justify = true;
        buttonPanel.setLayout(layout);
        okButton = new Button(buttonPanel, SWT.PUSH);
        okButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_ACCEPT));
        okButton.setText("Закрыть");
        okButton.addSelectionListener(this);
        return buttonPanel;
    }

    public void actionPerformed(SelectionEvent e) {
        if (e.getSource().equals(okButton)) {
            shell.dispose();
        }
    }

    public Object open() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.justify = true;
        layout.pack = true;
        layout.fill = true;
        shell.setLayout(layout);
        // A vertical RowLayout places children in creation order, so the info panel sits above the
        // buttons; each composite is already parented to the shell.
        getInfoPanel();
        getButtonPanel();
        // Packing first gives the shell its final size, which centerOnScreen needs to compute the
        // location.
        shell.pack();
        centerOnScreen();
        shell.open();
        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return null;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }

}
