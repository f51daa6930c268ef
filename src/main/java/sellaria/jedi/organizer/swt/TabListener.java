/*
 * Handles selection and close events of the organizer's tab folder. Selecting a tab enables the
 * controls of the manager that owns the tab's view, disables the other manager's, and shows the
 * view's file name in the shell title. Closing a tab with unsaved data asks whether to save,
 * discard or cancel.
 */
package sellaria.jedi.organizer.swt;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.chgk.swt.TournamentSetManager;
import sellaria.jedi.chgk.swt.gui.GameSetEditView;
import sellaria.jedi.chgk.swt.gui.TournamentSetEditView;
import sellaria.jedi.chgk.swt.gui.WarningDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

class TabListener extends CTabFolder2Adapter implements SelectionListener {
    /**
     * A default selection is treated the same as a plain selection.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        tabSelected(e);
    }

    public void widgetSelected(SelectionEvent e) {
        tabSelected(e);
    }

    private void tabSelected(SelectionEvent e) {
        GameSetManager gManager = GameSetManager.getInstance();
        TournamentSetManager tManager = TournamentSetManager.getInstance();
        // The event item is cast to CTabItem, so this listener only fits events from a CTabFolder;
        // views of any other type are ignored.
        Control control = ((CTabItem)e.item).getControl();
        if(control instanceof GameSetEditView) {
            GameSetEditView view = (GameSetEditView)control;
            tManager.enableControls(false);
            gManager.enableControls(true);
            // The title is the plain constant for a view with no file name and gets " - " plus the
            // file name otherwise.
            if(view.getFileName() == null) {
                gManager.getOrganizer().getShell().setText(Constants.TITLE);
            } else {
                gManager.getOrganizer().getShell().setText(Constants.TITLE.concat(" - " + view.getFileName()));
            }
        } else
        if(control instanceof TournamentSetEditView) {
            TournamentSetEditView view = (TournamentSetEditView)control;
            gManager.enableControls(false);
            tManager.enableControls(true);
            if(view.getFileName() == null) {
                tManager.getOrganizer().getShell().setText(Constants.TITLE);
            } else {
                tManager.getOrganizer().getShell().setText(Constants.TITLE.concat(" - " + view.getFileName()));
            }
        }
    }

    public void close(CTabFolderEvent event) {
        GameSetManager gManager = GameSetManager.getInstance();
        TournamentSetManager tManager = TournamentSetManager.getInstance();
        CTabItem item = (CTabItem)event.item;
        // Counted before the tab goes away: a count of 1 means the tab being closed is the only
        // one.
        boolean lastItem = ((CTabFolder)event.widget).getItemCount() == 1;
        Control view = item.getControl();
        WarningDialog wDialog = new WarningDialog();
        if(view instanceof GameSetEditView) {
            if(((GameSetEditView)view).isDataChanged()) {
                int answer = (Integer)wDialog.open();
                // Cancel vetoes the close through doit, Yes selects the tab before saveTable,
                // which takes no tab argument, and No lets it close unsaved.
                if(answer == SWT.CANCEL) {
                    event.doit = false;
                } else if(answer == SWT.YES) {
                    item.getParent().setSelection(item);
                    gManager.saveTable(false);
                }
            }
            // When the last tab really closes, its manager is disabled, since no view is left for
            // its controls.
            if(lastItem && event.doit) {
                gManager.enableControls(false);
            }
        } else
        if(view instanceof TournamentSetEditView) {
            if(((TournamentSetEditView)view).isDataChanged()) {
                int answer = (Integer)wDialog.open();
                if(answer == SWT.CANCEL) {
                    event.doit = false;
                } else if(answer == SWT.YES) {
                    item.getParent().setSelection(item);
                    tManager.saveTable(false);
                }
            }
            if(lastItem && event.doit) {
                tManager.enableControls(false);
            }
        }
    }
}
