/*
 * Builds a modal information window: a column of centred labels (title, icon, description, version
 * and credits) above a single button that closes it. The constructor lays out the content, sizes
 * the window to it, then centres it. That order matters because centring reads the packed size.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Диалог-заставка с описанием программы
 */
public class AboutDialog extends AbstractGameSetDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog() throws HeadlessException {
		super("О программе");
		init();
		// pack must follow init so the size fits the added panels. centerOnScreen must follow
		// pack, since before it width and height are zero and the top-left corner would land at
		// the screen centre.
		pack();
		setResizable(false);
		centerOnScreen();
	}
	
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getInfoPanel(), BorderLayout.NORTH);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getInfoPanel() {
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object is reused for every row, and only gridy changes below. Each label
		// therefore sits in column 0, unstretched and centred, with 5-pixel margins.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0;
		constraints.insets = new Insets(5, 5, 5, 5);

	    String dateString = "03.10.2011";
		
		JLabel titleLabel = new JLabel("JEdI (Java Editor for Intellectual games)");
		infoPanel.add(titleLabel, constraints);
		
		constraints.gridy = 1;
		JLabel imageLabel = new JLabel();
		imageLabel.setIcon(ImageFactory.getImage(Constants.IMAGE_ABOUT));
		infoPanel.add(imageLabel, constraints);
		
		constraints.gridy = 2;
		JLabel descriptionLabel = new JLabel("Программа для обработки результатов игр 'Что? Где? Когда?'");
		infoPanel.add(descriptionLabel, constraints);
		
		constraints.gridy = 3;
		JLabel versionLabel = new JLabel("Версия 2.3.2 от " + dateString + " (Tournament Edition)");
		infoPanel.add(versionLabel, constraints);		

		constraints.gridy = 4;
		JLabel copyrightLabel = new JLabel("© Copyright 2006 - 2011, Иван Петров, МиККИ, Минск.");
		infoPanel.add(copyrightLabel, constraints);		

		constraints.gridy = 5;
		JLabel tpCopyrightLabel = new JLabel("© Icons by http://dryicons.com, http://www.artua.com");
		infoPanel.add(tpCopyrightLabel, constraints);		

		return infoPanel;
	}

	/**
	 * Overrides the inherited two-button panel with one close button, so cancelButton is never
	 * created here and actionPerformed tests only okButton.
	 */
	protected JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setName("ButtonPanel");
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		okButton = new JButton("Закрыть");
		okButton.addActionListener(this);
		buttonPanel.add(okButton, constraints);
		
		return buttonPanel;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(okButton)) {
			dispose();
		}
	}
}
