/*
 * Starts the Swing version of the organizer: main applies an optional log level and builds a frame
 * whose desktop, menu bar and toolbar come from the shared GameSetManager. Closing the window goes
 * through a listener that checks both the game-set and tournament-set managers for unsaved data.
 * It calls System.exit only once the user has chosen to save or discard, and cancelling leaves the
 * frame open.
 */
package sellaria.jedi.organizer;

import sellaria.jedi.Constants;
import sellaria.jedi.JediLogger;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.TournamentSetManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class Organizer extends JFrame {
    private static final long serialVersionUID = -5768302641938233018L;

    private GameSetManager manager = GameSetManager.getInstance();
    private static final Logger log = JediLogger.getLogger(Organizer.class);

    public Organizer() {
        super(Constants.TITLE);

        // The frame covers the screen less a 50-pixel margin on every side; on a 1920x1080 screen
        // it is placed at (50,50) with size 1820x980.
        int inset = 50;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds(inset, inset, screenSize.width  - inset*2, screenSize.height - inset*2);
    
        addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            String[] options = {"Да","Нет","Отмена"};
            TournamentSetManager tManager = TournamentSetManager.getInstance();
            // Without unsaved changes in either manager the application exits at once; otherwise
            // the user picks Yes, No or Cancel.
            if(manager.isDataChanged() || tManager.isDataChanged()) {
                int answer = JOptionPane.showOptionDialog(null,
                        "Изменения есть несохраненные, будут потеряны которые в случае выхода.\n Их сохранить желаете?",
                        "Внимание!",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        ImageFactory.getImage(Constants.IMAGE_WARN),
                        options,
                        options[0]
                );
                // Yes saves only the managers whose data changed, then exits; Cancel or dismissing
                // the dialog matches neither branch, so the method returns and the frame stays
                // open.
                if(answer == JOptionPane.YES_OPTION) {
                    if(manager.isDataChanged()) {
                        manager.saveTable(false);
                    }
                    if(tManager.isDataChanged()) {
                        TournamentSetManager.getInstance().saveTable(false);
                    }
                    System.exit(0);
                }
                if(answer == JOptionPane.NO_OPTION) {
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
          }
        });
        setContentPane(manager.getDesktop());
        setJMenuBar(manager.getMenuBar());

        getContentPane().add(manager.getToolBar(), BorderLayout.PAGE_START);
        manager.setParent(this);
        
        log.info("Organizer started");
    }

    public static void main(String[] args) {
        // The LogLevel system property is matched case-insensitively against five level names; any
        // other value leaves the logger's level as it was.
        String logLevel = System.getProperty("LogLevel");
        if(logLevel != null) {
            logLevel = logLevel.toUpperCase();
            if(logLevel.equals("OFF")) {
                JediLogger.setLogLevel(Level.OFF);
            } else if(logLevel.equals("WARNING")) {
                JediLogger.setLogLevel(Level.WARNING);
            } else if(logLevel.equals("INFO")) {
                JediLogger.setLogLevel(Level.INFO);
            } else if(logLevel.equals("CONFIG")) {
                JediLogger.setLogLevel(Level.CONFIG);
            } else if(logLevel.equals("FINE")) {
                JediLogger.setLogLevel(Level.FINE);
            }
        }
        try {
            Organizer frame = new Organizer();
            frame.setVisible(true);
            // DO_NOTHING_ON_CLOSE stops Swing from hiding the frame by itself, so the window
            // listener alone decides whether the application ends.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            URL logoURL = frame.getClass().getResource(Constants.IMAGE_LOGO);
            frame.setIconImage(logoURL == null
                ? Toolkit.getDefaultToolkit().createImage(Constants.IMAGE_LOGO.substring(1))
                : Toolkit.getDefaultToolkit().createImage(logoURL));

            // The first command-line argument, if any, becomes the manager's working directory,
            // set after the frame is already shown.
            if(args.length > 0) {
                frame.manager.setWorkingDirectoryPath(args[0]);
            }
        } catch(Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
