/*
 * A toolbar countdown timer: a start/reset button next to a large label showing the seconds left.
 * A Swing Timer fires once a second into actionPerformed, which hands each tick to processTimer.
 * processTimer reads the remaining time back from the label text, lowers it by one and writes it
 * out again. When the main count reaches zero it may switch to an answer-writing count of
 * answerCount seconds, then reset. A right-click popup opens TimerSettingsDialog, which reads and
 * writes these settings through the IChgkTimer getters and setters.
 */
package sellaria.jedi.chgk.timer;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * Toolbar countdown timer with an optional answer-writing period and sound signals.
 **/

public class ToolbarTimer extends JPanel
             implements ActionListener, MouseListener, IChgkTimer {
	private static final long serialVersionUID = 1L;
/**
 * The label text is the countdown state itself. processTimer parses it on every tick, so it must
 * always hold a plain integer; a zero-padded "05" parses as 5.
 */
private JLabel countLabel = null;
  private JButton timerButton = null;

  private int initialCount = MINUTE; // seconds

  private int answerCount = ANSWER_TIME; // seconds
  
  private Timer timer = null;

  /**
   * Decides whether a button press starts the countdown or resets it. Nothing here pauses the
   * countdown.
   */
  private boolean isStarted = false;
  
  /**
   * True during the answer-writing period. It suppresses the warning and the main-period signals,
   * and when this period reaches zero the timer finishes instead of switching again.
   */
  private boolean isAnswerTime = false;

  private boolean countAnswerTime = true;
  
  private boolean isSoundAnswerTime = false;
  
  private int signalMode = NO_SOUND;

  private int signalFrequency = 750;

  private JPopupMenu popupMenu = new JPopupMenu();

  private Icon imageStart = null;
  private Icon imageStop = null;

  public ToolbarTimer() {
    this( MINUTE );
  }
  
  public ToolbarTimer(int initialCount) {
    this( initialCount, ANSWER_TIME );
  }
  
  public ToolbarTimer(int initialCount, int answerCount) {
    this.initialCount = initialCount;
    this.answerCount = answerCount;
    init();
  }

  private void init() {
    imageStart = ImageFactory.getImage(Constants.IMAGE_START);
    imageStop = ImageFactory.getImage(Constants.IMAGE_STOP);
    setLayout( new FlowLayout(FlowLayout.RIGHT, 10, 0) );

    add(getTimerButton());
    add( getCountLabel() );
    // Ticks come every 1000 ms, and the first one comes a full second after start, so the label
    // first drops one second after the press.
    timer = new Timer(1000, this);
    timer.setInitialDelay(1000);
    
    setSize( new Dimension( 50, 38 ) );
    setPreferredSize( new Dimension( 50, 34 ) );

    JMenuItem menuItem = new JMenuItem( "Настройки..." );
    // The menu item is neither the button nor the timer, so actionPerformed recognizes it only by
    // this command string.
    menuItem.setActionCommand( SHOW_TIMER_DIALOG );
    menuItem.addActionListener( this );

    popupMenu.add( menuItem );
    
    addMouseListener( this );
    // The label and the button get the listener too, so right-clicking on them also opens the
    // menu, not just the bare panel.
    getCountLabel().addMouseListener( this );
    getTimerButton().addMouseListener( this );
  }

  private JLabel getCountLabel() {
    if ( countLabel == null ) {
      countLabel = new JLabel();
      countLabel.setText( Integer.toString( initialCount ) );
      countLabel.setForeground(Color.BLACK);
      Font timerFont = new Font("Dialog", Font.BOLD, 24);
      countLabel.setFont( timerFont );
      countLabel.setToolTipText( "Таймер" );
    }

    return countLabel;
  }

  private JButton getTimerButton() {
    if ( timerButton == null ) {
      timerButton = new JButton( imageStart );
      timerButton.setSize(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE);
      timerButton.setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
      timerButton.setMnemonic(KeyEvent.VK_W);
      timerButton.addActionListener(this);
      timerButton.setToolTipText("Запуск таймера");
    }

    return timerButton;
  }

  @Override
  public boolean isCountAnswerTime() {
    return countAnswerTime;
  }

  @Override
  public void setCountAnswerTime(boolean countAnswerTime) {
    this.countAnswerTime = countAnswerTime;
  }

  @Override
  public int getAnswerCount() {
    return answerCount;
  }

  @Override
  public void setAnswerCount(int answerCount) {
    this.answerCount = answerCount;
  }

  @Override
  public int getInitialCount() {
    return initialCount;
  }

  @Override
  public void setInitialCount(int initialCount) {
    this.initialCount = initialCount;
  }

  @Override
  public int getSignalMode() {
    return signalMode;
  }

  @Override
  public boolean isSoundAnswerTime() {
    return isSoundAnswerTime;
  }

  @Override
  public void setSignalMode(int signalMode) {
    this.signalMode = signalMode;
  }

  @Override
  public void setSoundAnswerTime(boolean soundAnswerTime) {
    this.isSoundAnswerTime = soundAnswerTime;
  }

  @Override
  public int getSignalFrequency() {
    return signalFrequency;
  }

  @Override
  public void setSignalFrequency(int signalFrequency) {
    this.signalFrequency = signalFrequency;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if ( e.getSource().equals(getTimerButton()) ) {
      buttonPressed();
    } else if ( e.getSource().equals(timer) ) {
      processTimer();
    } else if ( e.getActionCommand().
                  equalsIgnoreCase( SHOW_TIMER_DIALOG ) ) {
        TimerSettingsDialog dialog = new TimerSettingsDialog( this );
        dialog.setVisible( true );
        resetToInit();
      }
  }

  private void processTimer() {
    // Example: the label shows "1", so time becomes 0 and the time-over branch runs.
    int time = Integer.parseInt( getCountLabel().getText() );
    --time;
    
    // The warning applies only to the main period: the label turns red, and a 500 ms tone plays
    // only in TWO_TONES mode.
    if ( time == WARNING_LIMIT && !isAnswerTime ) { // play signal 10 seconds before end
      getCountLabel().setForeground(Color.RED);
      if ( getSignalMode() == TWO_TONES ) {
        new Tone( getSignalFrequency(), 500 ).start();
      }
    } else if ( time <= 0 ){ // time is over
      // The end tone plays for any mode whose value is above NO_SOUND. The Swing timer is stopped
      // while run() plays the 1000 ms tone and restarted after it.
      if ( !isAnswerTime && getSignalMode() > NO_SOUND ) {
        timer.stop();
        new Tone( this.getSignalFrequency(), 1000 ).run();
        timer.start();
      }
      // Switching periods sets time to answerCount and then falls through to the signal and label
      // steps. With answerCount 10, the label shows "10" on this same tick.
      if ( !isAnswerTime && countAnswerTime ) { 
        isAnswerTime = true;
        time = answerCount;
        getCountLabel().setForeground(Color.BLUE);
      } else { // finish chronometer
        // The return skips the label update, so the text stays at the initial count that
        // resetToInit wrote.
        resetToInit();
        return;
      }
    }
      
    if ( !isAnswerTime ) {
      if ( getSignalMode() == EACH_SECOND || 
           ( getSignalMode() == LAST_TEN && time < 10 ) ) {
        new Tone( getSignalFrequency(), 300 ).start();
      }
    } else {
      if( isSoundAnswerTime ) {
        new Tone( this.getSignalFrequency(), 300 ).start();
      }
    }

    // Single-digit values get a leading zero, so 5 displays as "05".
    getCountLabel().setText( time < 10 ? "0" + time : Integer.toString( time ) );
  }
  
  private void buttonPressed() {
    if ( isStarted ) {
      resetToInit();
      return;
    }
    
    getTimerButton().setIcon( imageStop );
    getTimerButton().setToolTipText( "Сбросить таймер" );
    isStarted = true;
    timer.start();
  }

  @Override
  public void resetToInit() {
    getTimerButton().setIcon( imageStart );
    getTimerButton().setToolTipText( "Запуск таймера" );
    isStarted = false;
    isAnswerTime = false;
    timer.stop();
    getCountLabel().setText( Integer.toString( initialCount ) );
    getCountLabel().setForeground(Color.BLACK);
  }

  @Override
  public void mouseClicked(MouseEvent e) {}

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void mousePressed(MouseEvent e) {
    // Platforms differ in which mouse event counts as the popup trigger, so mousePressed and
    // mouseReleased both check for it.
    if ( e.isPopupTrigger() ) {
      popupMenu.show( e.getComponent(), e.getX(), e.getY() );
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if ( e.isPopupTrigger() ) {
      popupMenu.show( e.getComponent(), e.getX(), e.getY() );
    }
  }

}
