package sellaria.jedi.chgk;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Class FrameListener
 * Provide listener for closing internal frame
 * Used to process closing frames in GameSetView and in TournamentSetView
 * Update menu for organizer mode by hand
 * 
 *
 */
class FrameListener extends InternalFrameAdapter {
	
	/**
	 * Method internalFrameClosed
	 * Update menu and desktop to set them equal to state as it was before
	 * showing opening frame.
	 * 
	 * @param InternalFrameEvent e
	 */
	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		JInternalFrame frame = e.getInternalFrame();
		GameSetManager gManager = GameSetManager.getInstance();
		TournamentSetManager tManager = TournamentSetManager.getInstance();
		JFrame organizer = gManager.getParent();
		Container desktop = gManager.getDesktop();
		
		// Frames are told apart by component name; these strings must match the names set on the
		// two views.
		if ("TournamentSetView".equals(frame.getName())) {
			desktop.remove(frame);
			// The tournament toolbar leaves before the game toolbar takes the NORTH region,
			// restoring the game-set menu and toolbar.
			desktop.remove(tManager.getToolBar());
			desktop.validate();
			desktop.add(gManager.getToolBar(), BorderLayout.NORTH);
			organizer.setJMenuBar(gManager.getMenuBar());
			tManager.currentFrame = null;
			desktop.validate();
		} else if ("GameSetView".equals(frame.getName())) {
			desktop.remove(frame);
			gManager.currentFrame = null;
			desktop.validate();
		}
		super.internalFrameClosed(e);
	}
	 
	/**
	 * Method internalFrameClosing
	 * Provide warning message to inform about possible losses of changes
	 * if user closing frame and cancelling saving this changes.
	 * 
	 * @param InternalFrameEvent e
	 */
	@Override	 
	public void internalFrameClosing(InternalFrameEvent e) {
		// Order matters: showOptionDialog returns the chosen index, so 0, 1 and 2 must line up
		// with YES, NO and CANCEL.
		String[] options = new String[] {"Да", "Нет", "Отмена"};
		
		GameSetManager gManager = GameSetManager.getInstance();
		TournamentSetManager tManager = TournamentSetManager.getInstance();
		
		ImageIcon imageWarn = ImageFactory.getImage(Constants.IMAGE_WARN);
		String stringWarn = "Изменения есть несохраненные, будут потеряны которые в случае выхода.\n Их сохранить желаете?";
		JInternalFrame frame = e.getInternalFrame();
		
		//if closing frame of champs table
		if ("TournamentSetView".equals(frame.getName()) && tManager.isDataChanged()) {
			int answer = JOptionPane.showOptionDialog(null, stringWarn, "Внимание!", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, imageWarn, options, options[0]);	
			// Cancel or closing the dialog returns neither YES nor NO, so no branch disposes the
			// frame.
			if (answer == JOptionPane.YES_OPTION) {
				tManager.saveTable(false);
				frame.dispose();
			} else if (answer == JOptionPane.NO_OPTION) {
				tManager.setDataChanged(false);
				frame.dispose();
			}
		}
		
		//if closing frame of game results
		else if ("GameSetView".equals(frame.getName()) && gManager.isDataChanged()) {
			int answer = JOptionPane.showOptionDialog(null, stringWarn, "Внимание!", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, imageWarn, options, options[0]);	
			if (answer == JOptionPane.YES_OPTION) {
				gManager.saveTable(false);
				frame.dispose();
			} else if (answer == JOptionPane.NO_OPTION) {
				gManager.setDataChanged(false); 
				frame.dispose();
			}
		} else
			frame.dispose();
		
	}
}
