/*
 * Runs the SWT version of the organizer: the constructor builds a shell with a cool bar and a tab
 * folder, opens it and runs the event loop, so it returns only after the window is disposed. Both
 * singleton managers are told about this organizer and supply the menu bar and one toolbar each.
 * Each tab holds a game-set or tournament-set edit view, and enableControls keeps only one
 * manager's controls enabled. A shell close listener asks about unsaved data tab by tab and can
 * veto closing.
 */
package sellaria.jedi.organizer.swt;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.swt.GameSetManager;
import sellaria.jedi.chgk.swt.TournamentSetManager;
import sellaria.jedi.chgk.swt.gui.GameSetEditView;
import sellaria.jedi.chgk.swt.gui.TournamentSetEditView;
import sellaria.jedi.chgk.swt.gui.WarningDialog;
import sellaria.jedi.chgk.swt.timer.ChgkTimer;
import sellaria.jedi.chgk.swt.timer.TimerButton;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class Organizer {
    private final static Logger log = JediLogger.getLogger(Organizer.class);

    private Shell shell;
    private CTabFolder tabFolder;
    private TabListener tabListener = new TabListener();
    private static GameSetManager gManager = GameSetManager.getInstance();
    private static TournamentSetManager tManager = TournamentSetManager.getInstance();
    private String workingDirectoryPath = null;

    public Organizer(String[] args) {
        if (args.length > 0) {
            setWorkingDirectoryPath(args[0]);
        }
        Display display = Display.getDefault();
        shell = new Shell(display);
        shell.setText(Constants.TITLE);
        Image icon = ImageFactory.getImage(display, Constants.IMAGE_LOGO);
        shell.setImage(icon);

        int inset = 50;
        Monitor primary = display.getPrimaryMonitor();
        Rectangle bounds = primary.getBounds();
        // The shell covers the primary monitor less a 50-pixel margin; on a 1920x1080 monitor it
        // gets bounds (50,50,1820,980).
        shell.setBounds(inset, inset, bounds.width - inset * 2, bounds.height - inset * 2);

        GridLayout layout = new GridLayout();
        shell.setLayout(layout);
        // init adds every child of the shell, so it runs after the layout is set and before the
        // shell is opened.
        init();

        shell.open();

        log.info("Organizer started");
        // Standard SWT event loop: it dispatches events until the shell is disposed, sleeping when
        // the queue is empty, and the display is disposed afterwards.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        display.dispose();
    }

    private void init() {
        // Both managers get a reference to this organizer before any of their menus or toolbars
        // are created.
        gManager.setOrganizer(this);
        tManager.setOrganizer(this);

        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                WarningDialog wDialog = new WarningDialog();
                // Tabs are checked in order and only changed views prompt; Cancel sets doit to
                // false, which keeps the shell open, and stops checking the rest, while No skips
                // that tab's changes.
                for(CTabItem tab: Arrays.asList(tabFolder.getItems())) {
                    Control control = tab.getControl();
                    if(control instanceof GameSetEditView) {
                        GameSetEditView view = (GameSetEditView)control;
                        if(!view.isDataChanged()) {
                            continue;
                        }
                        int answer = (Integer)wDialog.open();
                        if(answer == SWT.CANCEL) {
                            e.doit = false;
                            break;
                        }
                        if(answer == SWT.NO) {
                            continue;
                        }
                        // The tab is selected before saving, since saveTable gets no tab argument
                        // and is called on the shared manager.
                        if(answer == SWT.YES) {
                            tabFolder.setSelection(tab);
                            gManager.saveTable(false);
                        }
                    } else
                    if(control instanceof TournamentSetEditView) {
                        TournamentSetEditView view = (TournamentSetEditView)control;
                        if(!view.isDataChanged()) {
                            continue;
                        }
                        int answer = (Integer)wDialog.open();
                        if(answer == SWT.CANCEL) {
                            e.doit = false;
                            break;
                        }
                        if(answer == SWT.NO) {
                            continue;
                        }
                        if(answer == SWT.YES) {
                            tabFolder.setSelection(tab);
                            tManager.saveTable(false);
                        }
                    }
                }
            }
        });

        // The menu bar must be on the shell before getTabFolder runs, because the non-button timer
        // attaches to an item of that menu bar.
        shell.setMenuBar(gManager.getMenuBar());
        tManager.initMenu();
        GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
        CoolBar coolBar = new CoolBar(shell, SWT.FLAT);
        coolBar.setLayoutData(layoutData);
        CoolItem cItem = new CoolItem(coolBar, SWT.NONE);
        ToolBar toolBar = gManager.getToolBar(coolBar);
        // With -DtimerStyle=button the timer is a toolbar button, otherwise it sits at the top
        // right of the tab folder; either way it listens to the first item of the third top-level
        // menu, so the menu bar needs at least three menus.
        if (isButtonTimer()) {
            TimerButton timer = new TimerButton(toolBar);
            shell.getMenuBar().getItem(2).getMenu().getItem(0).addSelectionListener(timer);
        }
        // The toolbar is packed first so its size is known; the game-set cool item gets 30 extra
        // pixels of width, the tournament one none.
        toolBar.pack();
        cItem.setPreferredSize(cItem.computeSize(toolBar.getSize().x + 30, toolBar.getSize().y));
        cItem.setControl(toolBar);
        cItem = new CoolItem(coolBar, SWT.NONE);
        toolBar = tManager.getToolBar(coolBar);
        toolBar.pack();
        cItem.setPreferredSize(cItem.computeSize(toolBar.getSize().x, toolBar.getSize().y));
        cItem.setControl(toolBar);
        // Both managers start disabled; a tab selection later enables one of them.
        gManager.enableControls(false);
        tManager.enableControls(false);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Calling getTabFolder creates the folder here, after the cool bar, so in the one-column
        // grid it sits below the bar and takes all remaining space.
        getTabFolder().setLayoutData(layoutData);
    }

    /**
     * Creates the tab folder on first call and returns the same one afterwards; the shared
     * TabListener handles both selection and close events for it.
     */
    public CTabFolder getTabFolder() {
        if (tabFolder == null) {
            tabFolder = new CTabFolder(shell,
                    SWT.BORDER | SWT.TOP | SWT.CLOSE);
            tabFolder.setSimple(false);
            tabFolder.addSelectionListener(tabListener);
            tabFolder.addCTabFolder2Listener(tabListener);
            if (!isButtonTimer()) {
                ChgkTimer timer = new ChgkTimer(tabFolder);
                shell.getMenuBar().getItem(2).getMenu().getItem(0).addSelectionListener(timer);
                tabFolder.setTopRight(timer);
            }
        }
        return tabFolder;
    }

    /**
     * Reads the timerStyle property on each call and compares it ignoring case; a missing property
     * means false.
     */
    private boolean isButtonTimer() {
        String timerStyle = System.getProperty("timerStyle");
        return timerStyle != null && timerStyle.equalsIgnoreCase("button");
    }

    public Shell getShell() {
        return shell;
    }

    public String getWorkingDirectoryPath() {
        return workingDirectoryPath;
    }

    public void setWorkingDirectoryPath(String workingDirectoryPath) {
        this.workingDirectoryPath = workingDirectoryPath;
    }

    public static void main(String[] args) {
        String logLevel = System.getProperty("LogLevel");
        if (logLevel != null) {
            logLevel = logLevel.toUpperCase();
            if (logLevel.equals("OFF")) {
                JediLogger.setLogLevel(Level.OFF);
            } else if (logLevel.equals("WARNING")) {
                JediLogger.setLogLevel(Level.WARNING);
            } else if (logLevel.equals("INFO")) {
                JediLogger.setLogLevel(Level.INFO);
            } else if (logLevel.equals("CONFIG")) {
                JediLogger.setLogLevel(Level.CONFIG);
            } else if (logLevel.equals("FINE")) {
                JediLogger.setLogLevel(Level.FINE);
            }
        }
        try {
            new Organizer(args);
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Enables the controls of whichever manager is passed and disables the other's; any other
     * object changes nothing.
     */
    public void enableControls(Object manager) {
        if (manager.equals(gManager)) {
            gManager.enableControls(true);
            tManager.enableControls(false);
        } else
        if (manager.equals(tManager)) {
            gManager.enableControls(false);
            tManager.enableControls(true);
        }
    }
}
