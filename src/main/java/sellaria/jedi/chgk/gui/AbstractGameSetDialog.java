package sellaria.jedi.chgk.gui;

import sellaria.jedi.chgk.GameSetManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Абстрактный класс, от которого наследуются диалоги, связанные с данными игры
 */
public abstract class AbstractGameSetDialog extends JDialog implements ActionListener {

	protected JButton cancelButton;
	protected JButton okButton;
	
	/**
	 * The dialog is modal, and its owner is the main application frame. getParentFrame is static
	 * because it runs inside the super() call, before this instance exists.
	 */
	public AbstractGameSetDialog(String title) throws HeadlessException {
		super(getParentFrame(), title, true);
	}
	/**
	 * Возвращает ссылку на родительское окно приложения
	 * 
	 * @return parent frame
	 */
	protected static Frame getParentFrame() {
		return GameSetManager.getInstance().getParent();
	}
	
	/**
	 * The default buttons are "next" at gridx 0 and "cancel" at gridx 1. Both fields are assigned
	 * only here, so they stay null until this is called. Subclasses tell the buttons apart in
	 * actionPerformed by comparing the event source with these fields.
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
		
		okButton = new JButton("Дальше");
		okButton.addActionListener(this);
		buttonPanel.add(okButton, constraints);
		
		constraints.gridx = 1;
		
		cancelButton = new JButton("Отменить");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton, constraints);
		
		return buttonPanel;
	}
	
	/**
	 * Размещает диалог в центре экрана
	 */
	protected void centerOnScreen() {
		// This uses the current size, so call it after pack(). A dialog larger than the screen
		// gets negative coordinates.
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenDim.width - getWidth()) / 2, (screenDim.height - getHeight()) / 2);		
	}
	
	/**
	 * Выравнивает строку по центру
	 * 
	 * @param what - исходная строка
	 * @param lineLength - длина строки в которую будет отсаживаться текст
	 * @return центрированную строку или оригинальную строку, если начальная длина строки больше чем lineLength
	 */
	protected String getCentredString(String what, int lineLength) {
		// Left padding is whiteSpace / 2 rounded down, and the rest goes to the right. For
		// example, "abc" at length 8 gives 5 spaces: 2 before and 3 after. A string of equal or
		// greater length is returned unchanged, and null fails here.
		if (what.length() < lineLength) {
			int whiteSpace = lineLength - what.length();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < whiteSpace / 2; i++) {
				stringBuffer.append(" ");
			}
			stringBuffer.append(what);
			while (stringBuffer.length() < lineLength) {
				stringBuffer.append(" ");
			}
			return stringBuffer.toString();
		} else {
			return what;
		}
	}
}
