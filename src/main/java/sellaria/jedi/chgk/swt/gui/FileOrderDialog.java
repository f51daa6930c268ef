/*
 * Shows a modal dialog where the user orders, and can prune, a list of file names before they are
 * glued together, and returns the final order. open builds the list from the constructor's array,
 * runs the event loop until the shell is disposed, and returns the files field. actionPerformed,
 * reached through both selection callbacks, moves or removes the selected entry, and on OK copies
 * the list items back into that field. The caller therefore gets an array only when OK was
 * pressed, and null otherwise.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.swt.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class FileOrderDialog extends AbstractGameSetDialog {

    private Button upButton, deleteButton, downButton;
    private List fileList;

    /**
     * Holds the input names until open copies them into the list, then the result: the list's
     * items after OK, otherwise null.
     */
    private String[] files;

    public FileOrderDialog(String[] files) {
        super("Определите порядок файлов для склейки");
        this.files = files;
    }

    @Override
    public Object open() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(getText());

        GridLayout gridLayout = new GridLayout(2, false);
        shell.setLayout(gridLayout);

        shell.setSize(550, 150);

        gridLayout.marginBottom = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;
        // Single selection means the move and delete actions act on at most one entry.
        fileList = new List(shell, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        for(int i = 0; i < files.length; i++)
            fileList.add(files[i]);
        // Without this reset, closing the window by its title-bar close box would return the
        // unchanged input array.
        files = null; // порядок файлов отдает только кнопка OK
        GridData gridData;
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.widthHint = 300;
        gridData.heightHint = 150;
        // Spanning three rows lets the up, delete and down buttons stack in the second column
        // beside the list.
        gridData.verticalSpan = 3;
        fileList.setLayoutData(gridData);

        /*
          Buttons
         */
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.TOP;
        gridData.heightHint = 50;
        gridData.widthHint = 50;
        upButton = new Button(shell, SWT.PUSH);
        upButton.setSize(30,30);
        upButton.setImage(ImageFactory.getImage(shell.getDisplay(),Constants.IMAGE_UP));
        upButton.addSelectionListener(this);
        upButton.setLayoutData(gridData);

        deleteButton = new Button(shell, SWT.PUSH);
        deleteButton.setImage(ImageFactory.getImage(shell.getDisplay(),Constants.IMAGE_DELETE));
        deleteButton.setToolTipText("Удалить");
        deleteButton.addSelectionListener(this);
        deleteButton.setLayoutData(gridData);

        downButton = new Button(shell, SWT.PUSH);
        downButton.setSize(30,30);
        downButton.setImage(ImageFactory.getImage(shell.getDisplay(),Constants.IMAGE_DOWN));
        downButton.addSelectionListener(this);
        downButton.setLayoutData(gridData);

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.CENTER;
        // Spans both columns so the panel from getButtonPanel sits on its own row below the list
        // and the buttons.
        gridData.horizontalSpan = 2;

        Composite buttonPanel = getButtonPanel();
        buttonPanel.setLayoutData(gridData);

        // pack the shell
        shell.pack();
        // center the shell on the screen
        centerOnScreen();
        // open the shell
        shell.open();

        // Blocks the caller until actionPerformed or the window close disposes the shell; only
        // then is the result read.
        Display display = parent.getDisplay();
        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();

        return files;
    }

    /**
     * Moves the selected entry up one place by removing and reinserting it, keeping it selected.
     * For example, with [a, b, c] and c selected, c is removed and inserted at 1, giving [a, c, b]
     * with index 1 selected. No selection (-1) or the first row does nothing.
     */
    private void moveSelectionUp(){
        int index = fileList.getSelectionIndex();
        if (index <= 0) return;
        String fileName = fileList.getItem(index);
        fileList.remove(index);
        fileList.add(fileName, index - 1);
        fileList.setSelection(index - 1);
    }

    /**
     * Mirror of moveSelectionUp. With [a, b, c] and a selected, removing a leaves [b, c], and
     * inserting at 1 gives [b, a, c]. No selection or the last row returns early, since after
     * removal inserting at index+1 would be past the end of the list.
     */
    private void moveSelectionDown(){
        int index = fileList.getSelectionIndex();
        if (index < 0 || index == fileList.getItemCount() - 1) return;
        String fileName = fileList.getItem(index);
        fileList.remove(index);
        fileList.add(fileName, index + 1);
        fileList.setSelection(index + 1);
    }

    /**
     * With nothing selected the index array is empty and nothing is removed.
     */
    private void deleteSelectionFromList() {
        fileList.remove(fileList.getSelectionIndices());
    }

    /**
     * Dispatches by event source. OK snapshots the list in its current order before disposing,
     * which also ends the loop in open.
     */
    public void actionPerformed(SelectionEvent e) {
        if (e.getSource().equals(deleteButton)) {
            deleteSelectionFromList();
        } else if (e.getSource().equals(upButton)) {
            moveSelectionUp();
        } else if (e.getSource().equals(downButton)) {
            moveSelectionDown();
        } else if (e.getSource().equals(okButton)) {
            files = fileList.getItems();
            shell.dispose();
        } else if (e.getSource().equals(cancelButton)) {
            files = null;
            shell.dispose();
        }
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
