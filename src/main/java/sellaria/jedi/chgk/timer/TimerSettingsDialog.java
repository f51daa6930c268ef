/*
 * Lets the user edit an IChgkTimer's time and sound settings, starting from the timer's current
 * values. The constructor stores the timer first, because the panel builders read from it while
 * the controls are created. The dialog stacks three panels: time settings on top, sound settings
 * in the middle and buttons at the bottom. On OK, actionPerformed writes every control's value
 * back through the timer's setters, then resets the timer so the new start count shows. Cancel
 * closes the dialog and changes nothing.
 */
package sellaria.jedi.chgk.timer;

import sellaria.jedi.chgk.gui.AbstractGameSetDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class TimerSettingsDialog extends AbstractGameSetDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The model ranges are 0..999 seconds for mainTime and answerTime, and 300..10000 Hz in steps
	 * of 50 for soundHz.
	 */
	private JSpinner mainTime, answerTime, soundHz;
	private JCheckBox countAnswerTime;
	private JCheckBox soundAnswerTime;
	private JRadioButton noSound;
	private JRadioButton oneTone;
	private JRadioButton twoTones;
	private JRadioButton lastTen;
	private JRadioButton eachSecond;
	
	private IChgkTimer timer;
	
	public TimerSettingsDialog(IChgkTimer timer) {
		super("Настройки таймера");
		// The timer must be assigned before init(), which reads it. pack() must follow init() so
		// the window is sized to the panels it built.
		this.timer = timer;
		init();
		pack();
		setResizable(false);
		centerOnScreen();
	}
	
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getMainPanel(), BorderLayout.NORTH );
		getContentPane().add(getSoundPanel(), BorderLayout.CENTER );
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(new TitledBorder(" Настройки времени "));
		
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object serves every cell, and each cell changes only the fields that
		// differ, so any other values carry over to later cells.
		constraints.gridx = 0; constraints.gridy = 0; constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets( 5,5,5,5 );
		
		JLabel timeLabel = new JLabel( "Время (сек) : " );
		mainPanel.add( timeLabel, constraints );

		constraints.gridx = 1;
		constraints.weightx = 0.0;
		// SpinnerNumberModel throws IllegalArgumentException when the starting value lies outside
		// min..max, so a timer count below 0 or above 999 makes construction fail.
		mainTime = new JSpinner( new SpinnerNumberModel(timer.getInitialCount(), 0, 999, 1));
		mainPanel.add( mainTime, constraints );
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		
		JLabel aTimeLabel = new JLabel( "Время на запись ответа (сек) : " );
		mainPanel.add( aTimeLabel, constraints );
		
		constraints.gridx = 1;
		constraints.weightx = 0.0;
		answerTime = new JSpinner( new SpinnerNumberModel( timer.getAnswerCount(), 0, 999, 1));
		mainPanel.add( answerTime, constraints );

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 1.0;
		// REMAINDER makes the checkbox fill the rest of row 2 instead of sitting only in column 0.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		countAnswerTime = new JCheckBox( "Отсчитывать время записи ответа", timer.isCountAnswerTime());
		mainPanel.add(countAnswerTime, constraints);  
		
		return mainPanel;
	}
	
	private JPanel getSoundPanel() {
		JPanel soundPanel = new JPanel();
		soundPanel.setName("MainPanel");
		soundPanel.setLayout(new GridBagLayout());
		soundPanel.setBorder(new TitledBorder(" Настройки звука "));
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0; constraints.gridy = 0; constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets( 5,5,5,5 );
		
		JLabel timeLabel = new JLabel( "Частота (Гц) : " );
		soundPanel.add( timeLabel, constraints );

		constraints.gridx = 1;
		constraints.weightx = 0.0;
		soundHz =
			new JSpinner( new SpinnerNumberModel( timer.getSignalFrequency(), 300, 10000, 50 ) );
		soundPanel.add(soundHz, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		// This gridwidth stays in force for rows 1 through 7, so each mode line spans the full
		// panel width.
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		JLabel modeLabel = new JLabel( "Режим : " );
		soundPanel.add( modeLabel, constraints );
		
		constraints.gridy = 2;
		noSound = new JRadioButton( "Нет сигнала", false );
		soundPanel.add( noSound, constraints );
		
		constraints.gridy = 3;
		oneTone = new JRadioButton("Сигнал об окончании времени", false);
		soundPanel.add(oneTone, constraints);
		
		constraints.gridy = 4;
		twoTones = new JRadioButton("Сигнал об окончании + 1 сигнал за 10 секунд", false );
		soundPanel.add(twoTones, constraints);

		constraints.gridy = 5;
		lastTen = new JRadioButton( "Последние 10 секунд", false );
		soundPanel.add(lastTen, constraints);
		
		constraints.gridy = 6;
		eachSecond = new JRadioButton( "Каждую секунду", false );
		soundPanel.add(eachSecond, constraints);
		
		// The group makes the five buttons mutually exclusive. All of them start unselected, so a
		// signal mode that matches no case below leaves none selected.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add( noSound );
		radioGroup.add( oneTone );
		radioGroup.add( twoTones );
		radioGroup.add( lastTen );
		radioGroup.add( eachSecond );
		
		switch( timer.getSignalMode() ) {
		    case IChgkTimer.NO_SOUND : noSound.setSelected( true ); break;
		    case IChgkTimer.ONE_TONE : oneTone.setSelected( true ); break;
		    case IChgkTimer.TWO_TONES : twoTones.setSelected( true ); break;
		    case IChgkTimer.LAST_TEN : lastTen.setSelected( true ); break;
		    case IChgkTimer.EACH_SECOND : eachSecond.setSelected( true ); break;
		}
		
		constraints.gridy = 7;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		soundAnswerTime = new JCheckBox( "Сигнал во время записи ответа", timer.isSoundAnswerTime() );
		soundPanel.add(soundAnswerTime, constraints);
		
		return soundPanel;
	}
	
	@Override
	public void actionPerformed( ActionEvent e ) {
		if ( e.getSource().equals(okButton) ) {
			try {
				timer.setInitialCount(((SpinnerNumberModel)mainTime.getModel()).getNumber().intValue());
				timer.setAnswerCount(((SpinnerNumberModel)answerTime.getModel()).getNumber().intValue());
				timer.setCountAnswerTime(countAnswerTime.isSelected());
				timer.setSignalFrequency(((SpinnerNumberModel)soundHz.getModel()).getNumber().intValue());
				
				// NO_SOUND is the fallback, so both an explicit "no signal" choice and a state
				// with no button selected save as NO_SOUND.
				int signalMode = IChgkTimer.NO_SOUND;
				if( oneTone.isSelected() ) signalMode = IChgkTimer.ONE_TONE;
				else if( twoTones.isSelected() ) signalMode = IChgkTimer.TWO_TONES;
				else if( lastTen.isSelected() ) signalMode = IChgkTimer.LAST_TEN;
				else if( eachSecond.isSelected() ) signalMode = IChgkTimer.EACH_SECOND;
				
				timer.setSignalMode(signalMode);
				timer.setSoundAnswerTime(soundAnswerTime.isSelected());
			} catch( NumberFormatException exception ) {
				dispose();
				return;
			}
			
			// The reset stops any running countdown and redraws the label from the newly set
			// initial count.
			timer.resetToInit();
			dispose();
		} else if ( e.getSource().equals(cancelButton) ) dispose();
	}
	
}
