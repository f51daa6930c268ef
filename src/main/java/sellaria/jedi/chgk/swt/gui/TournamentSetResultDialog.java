/*
 * Shows a tournament's result as read-only monospaced text in a modal dialog, with a toolbar to
 * save it to a .txt file or print it. open builds the shell, toolbar and text panel, then runs its
 * own event loop until the shell is disposed, so it blocks the caller and returns null. The text
 * is produced once by TextUtils.getResult and kept in the lazily built panel, and both toolbar
 * actions read it back from there. Toolbar clicks reach actionPerformed through the
 * SelectionListener methods, which pick the action from the command string stored in the clicked
 * item's data.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.chgk.swt.print.ResultPrinter;
import sellaria.jedi.chgk.util.TextUtils;
import sellaria.jedi.organizer.swt.ImageFactory;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TournamentSetResultDialog extends AbstractGameSetDialog {

    private Text textPanel;

    private TournamentSet tournamentSet;

    public TournamentSetResultDialog(TournamentSet tournamentSet) {
        super("Таблица чемпионата");
        this.tournamentSet = tournamentSet;
    }

    /**
     * Получение формы с результатом
     *
     * @return текстовая панель с результатом
     */
    private Text getTextPanel() {
        // Built on the first call only, which needs the shell to exist, so open makes that call.
        // Save and print later reuse the same widget and its text.
        if(textPanel == null) {
            textPanel = new Text(shell, SWT.MULTI | SWT.V_SCROLL);
            textPanel.setFont(new Font(shell.getDisplay(), "Courier New", 10, SWT.NORMAL));
            // The Font is created here for this panel, so it is disposed together with the panel;
            // SWT does not free a font just because the widget using it is disposed.
            textPanel.addDisposeListener(e -> textPanel.getFont().dispose());
            textPanel.setText(TextUtils.getResult(tournamentSet));
            textPanel.setEditable(false);
        }
        return textPanel;
    }

    /**
     * Получение панели кнопок печати и сохранения
     *
     * @return панель кнопок
     */
    private ToolBar getToolBar() {
        // Each call adds a new toolbar to the shell; open calls it once.
        ToolBar toolBar = new ToolBar(shell, SWT.RIGHT | SWT.HORIZONTAL);

        ToolItem newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setToolTipText("Сохранить результат");
        newButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_SAVE));
        // The command string stored as item data is what actionPerformed compares, ignoring case.
        newButton.setData(Constants.COMMAND_SAVE);
        newButton.addSelectionListener(this);

        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setToolTipText("Печатать результат");
        newButton.setImage(ImageFactory.getImage(shell.getDisplay(), Constants.IMAGE_PRINT));
        newButton.setData(Constants.COMMAND_PRINT);
        newButton.addSelectionListener(this);

        return toolBar;
    }

    public void actionPerformed(SelectionEvent e) {
        String command;
        // Any other source widget maps to "unknown", which matches neither command, so the click
        // does nothing.
        if(e.widget instanceof MenuItem) command = (String)((MenuItem)e.widget).getData();
        else if(e.widget instanceof ToolItem) command = (String)((ToolItem)e.widget).getData();
        else command = "unknown";

        if(command.equalsIgnoreCase(Constants.COMMAND_PRINT)) { //Печать окрытой таблицы
            try {
                ResultPrinter rp = new ResultPrinter();
                rp.printText(getTextPanel().getText(), tournamentSet.getTitle(), shell);
                } catch(Exception prEx) {
                    MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
                    mBox.setMessage("Ошибка печати");
                    mBox.open();
                }
        } else if(command.equalsIgnoreCase(Constants.COMMAND_SAVE)) {
            //Диалог сохранения файла
            FileDialog fileDialog = new FileDialog(getParent(), SWT.SAVE);
            String[] filterExt = {Constants.FILTER_TXT};
            String[] filterNames = {Constants.FNAME_TXT};
            fileDialog.setFilterExtensions(filterExt);
            fileDialog.setFilterNames(filterNames);
            fileDialog.setFilterPath(GameSetManager.getInstance().getWorkingDirectoryPath());
            // FileDialog.open returns null when the user cancels, in which case nothing is
            // written.
            String fileName = fileDialog.open();
            if(fileName != null) {
                try {
                    // Only a lower- or upper-case ".txt" suffix is kept as it is: "result" becomes
                    // "result.txt", "a.TXT" stays, and "a.Txt" becomes "a.Txt.txt".
                    if(!(fileName.endsWith(".txt") || fileName.endsWith(".TXT"))){
                        fileName = fileName.concat(".txt");
                    }
                    // FileWriter replaces any existing contents of the chosen file with the panel
                    // text.
                    FileWriter out = new FileWriter(fileName);
                    out.append(getTextPanel().getText());
                    out.flush();
                    out.close();
                } catch(IOException ioEx) {
                    MessageBox mBox = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
                    mBox.setMessage("Ошибка открытия файла");
                    mBox.open();
                }
            }
        }
    }

    @Override
    public Object open() {
        Shell parent = getParent();
        // Application-modal, so the rest of the application cannot be used while the result is
        // shown.
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        //Задание раскладки формы созданного диалога
        GridLayout layout = new GridLayout();
        shell.setLayout(layout);
        //Задание вызова панели меню
        GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
        getToolBar().setLayoutData(layoutData);
        //Задание размеров текстовой панели
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Size hints of 700 by 500 pixels give the text panel its initial size when the shell is
        // packed. It fills both directions, so it grows with the shell.
        layoutData.heightHint = 500;
        layoutData.widthHint = 700;
        getTextPanel().setLayoutData(layoutData);
        shell.pack();
        centerOnScreen();

        shell.open();
        Display display = parent.getDisplay();
        // The local event loop keeps open from returning until the dialog is closed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        return null;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }
}
