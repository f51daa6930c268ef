/*
 * Provides two tabs for entering which teams answered which questions in a GameSetEditView's
 * result table, whose rows are teams and whose columns are questions holding Boolean values. The
 * first tab selects a question, steps between questions and marks it taken by all, by none or
 * inverted. It also shows a team picker, the question's rating and a hidden keyboard entry field
 * toggled with Ctrl+Space. The second tab selects a team and shows its answers in a question
 * picker. Combo selection changes drive picker refreshes through itemStateChanged, and the view
 * must already hold its game set and both tables when the panel is built.
 */
package sellaria.jedi.chgk.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.Question;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Панель для ввода значений в таблицу. Состоит из двух вкладок:<br>
 * - ввод по номерам команд (с панелью ввода с клавиатуры);<br>
 * - ввод для вопросов одной команды.
 * 
 * @see GameSetEditView
 */
public class EditPanel extends JTabbedPane implements ItemListener, ActionListener, KeyListener {

	private static final long serialVersionUID = 1L;
	
	private GameSetEditView view;
	
	/**
	 * Holds question numbers, not indices: itemStateChanged passes the selected number on, while
	 * the buttons use the selected index directly as a table column.
	 */
	private JComboBox questionNumber;
	private JComboBox teams;
	private JLabel ratingLabel;
	
	private JButton nextButton;
	private JButton prevButton;
	
	private JButton plusButton;
	private JButton minusButton;
	private JButton invertButton;
	
	private NumberPicker teamPicker;
	private NumberPicker questionPicker;

	private JPanel keyboardEnterPanel;
	private JTextField teamNumbersTF;

	public EditPanel(GameSetEditView view) {
		this.view = view;
		init();
	}
	
	private void init() {
		JPanel teamPanel = new JPanel();
		JPanel questionPanel = new JPanel();
		questionPanel.setLayout(new BorderLayout());
		teamPanel.setLayout(new BorderLayout());
		
		questionPanel.add(getQuestionPanel(), BorderLayout.NORTH);
		questionPanel.add(getTeamPicker(), BorderLayout.CENTER);
		questionPanel.add(getKeyboardEnterPanel(), BorderLayout.SOUTH);
		
		teamPanel.add(getTeamSelectorPanel(), BorderLayout.NORTH);
		teamPanel.add(getQuestionPicker(), BorderLayout.CENTER);
		
		insertTab("Ввод по номерам команд", null, questionPanel, "Ввод по номерам команд", 0);
		insertTab("Все вопросы для одной команды", null, teamPanel, "Все вопросы для одной команды", 1);
		
		// The team picker takes a 1-based question number and the question picker a 0-based team
		// index, so these two calls load question 1 and the first team.
		initTeamPicker(1);
		initQuestionPicker(0);

		// Registering on both this panel and the fixed table lets Ctrl+Space toggle the entry
		// field whichever of them has focus.
		addKeyListener(this);
		view.getFixedTable().addKeyListener(this);
	}

	private JPanel getTeamSelectorPanel() {
		JPanel teamSelectorPanel = new JPanel();
		
		teamSelectorPanel.setName("TeamSelectorPanel");
		teamSelectorPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		JLabel teamLabel = new JLabel("Команда: ");
		teamSelectorPanel.add(teamLabel, constraints);
		
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;

		DefaultComboBoxModel cBoxModel = new DefaultComboBoxModel();
		// Teams go into the combo in game-set order, so the selected index is also the row index
		// used for the tables and the question picker.
		for(Team team : view.getGameSet().getTeams()) {
			cBoxModel.addElement(team);
		}
		teams = new JComboBox(cBoxModel);	
		teams.addItemListener(this);
		teamSelectorPanel.add(teams, constraints);		
		
		return teamSelectorPanel;
	}
	
	private JPanel getQuestionPanel() {
		JPanel mainPanel = new JPanel();
		
		mainPanel.setName("QuestionsPanel");
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		JLabel qNumberLabel = new JLabel("Номер вопроса: ");
		mainPanel.add(qNumberLabel, constraints);
		
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		DefaultComboBoxModel cBoxModel = new DefaultComboBoxModel();
		for(Question question : view.getGameSet().getQuestions()) {
			cBoxModel.addElement(question.getNumber());
		}
		questionNumber = new JComboBox(cBoxModel);
		questionNumber.addItemListener(this);
		questionNumber.addKeyListener(this);
		
		mainPanel.add(questionNumber, constraints);
		
	    constraints.gridx = 2;
		
		// Starts from the rating stored on question 1. After a selection change, itemStateChanged
		// replaces it with a count taken from the table.
		ratingLabel = new JLabel("Рейтинг: " + view.getGameSet().getQuestion(1).getRating());	
		ratingLabel.setPreferredSize(new Dimension(100, 10));	
		mainPanel.add(ratingLabel, constraints);
		
		constraints.gridx = 4;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;
		
		prevButton = new JButton();
		prevButton.setSize(60, 30);
		prevButton.setPreferredSize(new Dimension(60, 30));
		prevButton.setIcon(ImageFactory.getImage(Constants.IMAGE_PREV));
		prevButton.setToolTipText("Предыдущий вопрос");
		prevButton.addActionListener(this);
		// Buttons also listen for keys so Ctrl+Space still works while one of them has focus.
		prevButton.addKeyListener(this);
		mainPanel.add(prevButton, constraints);
		
		constraints.gridx = 5;		
		
		nextButton = new JButton();
		nextButton.setSize(60, 30);
		nextButton.setPreferredSize(new Dimension(60, 30));
		nextButton.setIcon(ImageFactory.getImage(Constants.IMAGE_NEXT));
		nextButton.setToolTipText("Следующий вопрос");
		nextButton.addActionListener(this);
		nextButton.addKeyListener(this);
		mainPanel.add(nextButton, constraints);

		constraints.gridx = 6;	
		
		// An empty label with a 50-pixel preferred width spaces the navigation buttons apart from
		// the bulk-marking buttons.
		JLabel label = new JLabel();
		label.setPreferredSize(new Dimension(50, 10));
		mainPanel.add(label, constraints);
		
		constraints.gridx = 7;
		
		plusButton = new JButton(ImageFactory.getImage(Constants.IMAGE_SELECT_ALL));
		plusButton.setToolTipText("Вопрос взят всеми");
		plusButton.addActionListener(this);
		plusButton.addKeyListener(this);
		mainPanel.add(plusButton, constraints);
		
		constraints.gridx = 8;
		
		minusButton = new JButton(ImageFactory.getImage(Constants.IMAGE_CLEAR_ALL));
		minusButton.addActionListener(this);
		minusButton.addKeyListener(this);
		minusButton.setToolTipText("Вопрос не взят никем");
		mainPanel.add(minusButton, constraints);
		
		constraints.gridx = 9;
		
		invertButton = new JButton(ImageFactory.getImage(Constants.IMAGE_INVERT));
		invertButton.addActionListener(this);
		invertButton.addKeyListener(this);
		invertButton.setToolTipText("Инвертировать взятые/невзятые");
		mainPanel.add(invertButton, constraints);
		
		return mainPanel;
	}
	
	/**
	 * @return Панель для ввода данных с клавиатуры, которая переключается клавишами [Ctrl]+[Space]<br>
	 * Вид панельки:
	 * <blockquote><pre>
	 * ============================
	 * | Номера команд | Текстовое |
	 * |               |   Поле    |
	 * ============================ 
	 * </pre></blockquote>
	 */
	private JPanel getKeyboardEnterPanel() {
		// Built once and hidden until Ctrl+Space shows it. The text field comes from its own lazy
		// getter, so later focus requests reach the same instance.
		if (keyboardEnterPanel == null) {
			keyboardEnterPanel = new JPanel();
			keyboardEnterPanel.setName("keyboardEnterPanel");
			keyboardEnterPanel.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.weightx = 0.0;
			constraints.insets = new Insets(5, 5, 5, 5);
			JLabel label = new JLabel("Номера команд: ");
			keyboardEnterPanel.add(label, constraints);
			constraints.gridx = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1.0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			keyboardEnterPanel.add(getTeamNumbersTF(), constraints);
			keyboardEnterPanel.setVisible(false);
		}
		return keyboardEnterPanel;
	}
	
	/**
	 * @return Текстовое поле для ввода с клавиатуры номеров команд, 
	 * взявших данный вопрос.
	 */
	protected JTextField getTeamNumbersTF() {
		if (teamNumbersTF == null) {
			teamNumbersTF = new JTextField();
			// The view receives this field's key events as well as this panel, which needs them
			// for the Ctrl+Space toggle.
			teamNumbersTF.addKeyListener(view);
			teamNumbersTF.addKeyListener(this);
			teamNumbersTF.setBackground(new Color(0xffff7f));
			Font currentFont = teamNumbersTF.getFont();
			teamNumbersTF.setFont(currentFont.deriveFont(Font.BOLD));
		}
		return teamNumbersTF;
	}
	
	public JComboBox getQuestionNumber() {
		return questionNumber;
	}
	
	public JLabel getRatingLabel() {
		return ratingLabel;
	}
	
	public JComboBox getTeams() {
		return teams;
	}
	
	/**
	 * Built lazily from the team list so the layout and initTeamPicker share one picker whose
	 * labels line up with table rows.
	 */
	public NumberPicker getTeamPicker() {
		if (teamPicker == null) {
			teamPicker = new NumberPicker(view.getGameSet().getTeams(), view);
		}
		return teamPicker;
	}
	
	public NumberPicker getQuestionPicker() {
		if (questionPicker == null) {
			questionPicker = new NumberPicker(view.getGameSet().getQuestions(), view);
		}
		return questionPicker;
	}
	
	/**
	 * Инициализация значений TeamPicker'а данными для конкретного вопроса 
	 * @param qNumber - номер вопроса по нумерации с 1
	 * @return текущий рейтинг вопроса
	 */
	public int initTeamPicker(int qNumber) {
		// Rating is team count plus one minus the true cells in column qNumber - 1, so 10 teams
		// with 3 takers return 11 - 3 = 8. Each cell must hold a non-null Boolean, or unboxing
		// throws.
		int listSize = view.getGameSet().getTeams().size();		
		int rating = listSize + 1;
		for (int i=0; i<listSize; i++) {
			Boolean selected = (Boolean) view.getResultTable().getModel().getValueAt(i, qNumber-1);
			getTeamPicker().getLabel(i).setSelected(selected.booleanValue());
			if (selected) rating--;
		}
		return rating;
	}
	
	/**
	 * Инициализация значений QuestionPicker'а данными для комманды 
	 * @param tIndex - индекс команды по нумерации с 0
	 */
	public void initQuestionPicker(int tIndex) {
		int listSize = view.getGameSet().getQuestions().size();		
		for (int i=0; i<listSize; i++) {
			// Reads row tIndex across every question column, so label i mirrors question column i.
			Boolean selected = (Boolean) view.getResultTable().getModel().getValueAt(tIndex, i);
			getQuestionPicker().getLabel(i).setSelected(selected.booleanValue());
		}
	}
	
	/**
	 * Устанавливает на всех командах один и тот же ответ
	 * @param column
	 * @param b
	 */
	private void setColumnTo(int column, boolean b) {
		// Each team row gets the same value in one question column, the column being the combo's
		// selected index.
		Boolean bValue = new Boolean(b);
		for (int i=0; i<view.getGameSet().getTeams().size(); i++) {
			view.getResultTable().getModel().setValueAt(bValue, i, column);
		}
	}

	/**
	 * Инвертирует значения чекбоксов для вопроса
	 * @param column
	 */
	private void invertColumn(int column) {
		for (int i=0; i<view.getGameSet().getTeams().size(); i++) {
			Boolean bValue = (Boolean) view.getResultTable().getModel().getValueAt(i, column);
			// Reads the cell as a Boolean and writes back its negation, autoboxed; a null cell
			// would throw on unboxing.
			view.getResultTable().getModel().setValueAt(!bValue, i, column);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(nextButton)) {
			// Moving stops at the last question. Changing the combo selection fires
			// itemStateChanged, which reloads the team picker and the rating label.
			int index = questionNumber.getSelectedIndex();
			if(index < view.getGameSet().getQuestionsNumber() - 1) {
				questionNumber.setSelectedIndex(index + 1);
			}
		}
		else if(e.getSource().equals(prevButton)) {
			int index = questionNumber.getSelectedIndex();
			// Stops at the first question rather than wrapping.
			if(index > 0) {
				questionNumber.setSelectedIndex(index - 1);
			}
		}
		else if(e.getSource().equals(plusButton)) {
			// The selected index serves as the column, which works only while combo order matches
			// table column order.
			int index = questionNumber.getSelectedIndex();
			this.setColumnTo(index, true);
		}
		else if(e.getSource().equals(minusButton)) {
			int index = questionNumber.getSelectedIndex();
			this.setColumnTo(index, false);
		}
		else if(e.getSource().equals(invertButton)) {
			int index = questionNumber.getSelectedIndex();
			invertColumn(index);
		}
	}

	/**
	 * JComboBox sends events for both deselection and selection, so each branch runs twice per
	 * change, each time reading the current selection.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource().equals(questionNumber)) {
			Integer qNumber = (Integer) questionNumber.getSelectedItem();
			// initTeamPicker converts the number to column qNumber - 1 and returns the recomputed
			// rating.
			int rating = initTeamPicker(qNumber.intValue());
			ratingLabel.setText("Рейтинг: " + rating);
		}
		if(e.getSource().equals(teams)) {
			int index = teams.getSelectedIndex();
			initQuestionPicker(index);
			// Selects the same row in the fixed table and scrolls the result table to that row's
			// rectangle.
			view.getFixedTable().setRowSelectionInterval(index, index);
			view.getResultTable().scrollRectToVisible(view.getFixedTable().getCellRect(index, 1, true));		
		}
	}

	public void keyPressed(KeyEvent e) {
		// Панель быстрого ввода переключается [Ctrl]+[Space]
		if (e.getKeyCode() == KeyEvent.VK_SPACE
				&& e.getModifiers() == KeyEvent.CTRL_MASK) {
			// Modifiers must equal exactly CTRL_MASK, so Ctrl+Shift+Space does nothing. Focus
			// moves to the field only when the panel becomes visible.
			boolean isVisible = getKeyboardEnterPanel().isVisible();
			getKeyboardEnterPanel().setVisible(!isVisible);
			if (! isVisible) {
				// Установка фокуса на поле ввода номеров команд
				getTeamNumbersTF().requestFocus();  
			}
			
		}
	}

	/** не используется */
	public void keyReleased(KeyEvent e) {}
	/** не используется */
	public void keyTyped(KeyEvent e) {}
	
}
