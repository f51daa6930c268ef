/*
 * Shows a tournament-set result as read-only monospaced text in a fixed-size dialog, with a
 * toolbar that prints the result or saves it to a .txt file. The constructor stores the set before
 * building the UI, because the text pane renders it through TextUtils.getResult the first time the
 * pane is requested. Both toolbar buttons report to actionPerformed, which tells them apart by
 * action command and reuses that same rendered pane for printing and saving.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.GameSetManager;
import sellaria.jedi.chgk.io.FlexibleFileFilter;
import sellaria.jedi.chgk.model.TournamentSet;
import sellaria.jedi.chgk.util.TextUtils;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

/**
 * 
 * Диалог отображения результата чемпионата
 * 
 */
public class TournamentSetResultDialog extends AbstractGameSetDialog {
	private static final long serialVersionUID = 1L;
	private JTextPane textPanel;
	private TournamentSet tournamentSet;

	/**
	 * The set must be assigned before init runs, since init reaches getTextPanel, which reads it;
	 * pack comes after init so the pane's 900x600 preferred size decides the dialog size.
	 */
	public TournamentSetResultDialog(final TournamentSet ts) throws HeadlessException {
		super("Таблица чемпионата");
		tournamentSet = ts;
		init();

		pack();
		setResizable(false);
		centerOnScreen();
	}
    /**
     * Инициализация диалога
     */
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		
		// панель с кнопками
		getContentPane().add(getToolBar(), BorderLayout.NORTH);

		// панель с таблицей
		getContentPane().add(new JScrollPane(getTextPanel()), BorderLayout.CENTER);
	}
	/**
	 * Панель отображения результата
	 */
	private JTextPane getTextPanel() {
		// The pane is built once and cached, so printing and saving both use the text rendered at
		// first access, and later changes to the set do not appear here.
		if (textPanel == null) {
			textPanel = new JTextPane();
			textPanel.setPreferredSize(new Dimension(900, 600));
			textPanel.setFont(new Font("Monospaced", Font.PLAIN, 16));
			textPanel.setText(TextUtils.getResult(tournamentSet));
			textPanel.setEditable(false);
		}
		return textPanel;
	}
	/**
	 * Панель кнопок
	 */
	private JToolBar getToolBar() {		
		// Each button gets this dialog as its listener and differs only in icon, tooltip and
		// action command, which is what actionPerformed switches on.
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton newButton = new JButton();
		newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_SAVE));
		newButton.setToolTipText("Сохранить результат");
		newButton.setActionCommand(Constants.COMMAND_SAVE);
		newButton.addActionListener(this);
		toolBar.add(newButton);
		
		newButton = new JButton();
		newButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
		newButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
		newButton.setIcon(ImageFactory.getImage(Constants.IMAGE_PRINT));
		newButton.setToolTipText("Печатать результат");
		newButton.setActionCommand(Constants.COMMAND_PRINT);
		newButton.addActionListener(this);
		toolBar.add(newButton);
	
		return toolBar;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equalsIgnoreCase(Constants.COMMAND_PRINT)) {
			try {
				// Printing goes through a separate pane at 11pt so the 16pt on-screen pane keeps
				// its font; the no-argument print call shows the standard print dialog first.
				JTextPane printPane = new JTextPane();
				printPane.setText(getTextPanel().getText());
				
				printPane.setFont(new Font("Monospaced", Font.PLAIN, 11));
				printPane.print();
			} catch (PrinterException prEx) {
				JOptionPane.showMessageDialog(this,
						"Ошибка печати");
			}
		} else if (command.equalsIgnoreCase(Constants.COMMAND_SAVE)) {
			JFileChooser fileChooser = new JFileChooser(GameSetManager.getInstance().getWorkingDirectoryPath());
			fileChooser.addChoosableFileFilter(new FlexibleFileFilter(FlexibleFileFilter.FilterType.TXT));
			// With the accept-all filter removed, the text-file filter is the only choice offered.
			fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
			fileChooser.setMultiSelectionEnabled(false);
			int returnVal = fileChooser.showSaveDialog(getParent());
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					File file = fileChooser.getSelectedFile();
					// A name without a lower- or upper-case .txt ending gets ".txt" appended to
					// its canonical path, e.g. "result" becomes "<dir>/result.txt", while "a.TXT"
					// is kept as is.
					if (!file.getName().endsWith(".txt") && !file.getName().endsWith(".TXT"))
						file = new File(file.getCanonicalPath().concat(".txt"));
					// The writer is closed by try-with-resources even if writing fails, and any
					// IOException from resolving the path or writing ends in the error message
					// below.
					try (FileWriter out = new FileWriter(file)) {
						getTextPanel().write(out);
					}
				} catch (IOException ioEx) {
					JOptionPane.showMessageDialog(this,
							"Ошибка открытия файла...");
				}
			}
		}
	}
}
