/*
 * A Swing button that runs a countdown in seconds, shown as its own label text, and implements
 * IChgkTimer so its settings can be edited. A click starts a one-second javax.swing.Timer, and
 * another click or resetToInit stops it and restores the initial count. Each tick parses the
 * label, decrements it, sets its color and plays tones according to the signal mode. If answer
 * counting is on, the button then runs a blue countdown of answerCount seconds before resetting. A
 * popup menu on the button opens a settings dialog.
 */
package sellaria.jedi.chgk.timer;

import sellaria.jedi.Constants;
import sellaria.jedi.organizer.ImageFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

public class TimerButton extends JButton implements ActionListener, MouseListener, IChgkTimer
{
    private static final long serialVersionUID = 1L;

    /**
     * These are the seconds shown after a reset and counted down first; MINUTE makes the default
     * 60.
     */
    private int initialCount = MINUTE;
    private int answerCount = ANSWER_TIME;
    private Timer timer = null;

    /**
     * isStarted tells a click whether to start or to reset, and isAnswerTime marks the second,
     * blue countdown.
     */
    private boolean isStarted = false;
    private boolean isAnswerTime = false;
    private boolean countAnswerTime = true;

    private Icon imageStart = null;
    private Icon imageStop = null;

    // Sound settings
    private boolean isSoundAnswerTime = false;
    /**
     * The mode governs only the game countdown; ticks during answer time depend on
     * isSoundAnswerTime alone.
     */
    private int signalMode = NO_SOUND;
    private int signalFrequency = 750;

    private JPopupMenu popupMenu = new JPopupMenu();

    public TimerButton()
    {
        this(MINUTE);
    }

    public TimerButton(int initialCount)
    {
        this(initialCount, ANSWER_TIME);
    }

    public TimerButton(int initialCount, int answerCount)
    {
        this.initialCount = initialCount;
        this.answerCount = answerCount;
        init();
    }

    private void init()
    {
        imageStart = ImageFactory.getImage(Constants.IMAGE_START);
        imageStop = ImageFactory.getImage(Constants.IMAGE_STOP);
        setIcon(imageStart);
        setText(Integer.toString(initialCount));
        setForeground(Color.BLACK);
        Font timerFont = new Font("Dialog", Font.BOLD, 24);
        setFont(timerFont);
        setToolTipText("Запуск таймера");
        setSize(30, 30);
        setMnemonic(KeyEvent.VK_W);
        setPreferredSize(new Dimension(Constants.BUTTON_SIZE, Constants.BUTTON_SIZE));
        addActionListener(this);
        // The timer fires every 1000 ms with a 1000 ms initial delay, so the first decrement
        // appears one second after the click; this button handles each tick.
        timer = new Timer(1000, this);
        timer.setInitialDelay(1000);

        JMenuItem menuItem = new JMenuItem("Настройки...");
        // The menu item is neither this button nor the timer, so actionPerformed recognizes it by
        // this command string.
        menuItem.setActionCommand(SHOW_TIMER_DIALOG);
        menuItem.addActionListener(this);
        popupMenu.add(menuItem);

        // Determine mouse listener for popup menu
        addMouseListener(this);
    }

    public int getAnswerCount()
    {
        return answerCount;
    }

    public void setAnswerCount(int answerCount)
    {
        this.answerCount = answerCount;
    }

    public int getInitialCount()
    {
        return initialCount;
    }

    public void setInitialCount(int initialCount)
    {
        this.initialCount = initialCount;
    }

    public boolean isCountAnswerTime()
    {
        return countAnswerTime;
    }

    public void setCountAnswerTime(boolean countAnswerTime)
    {
        this.countAnswerTime = countAnswerTime;
    }

    public int getSignalMode()
    {
        return signalMode;
    }

    public boolean isSoundAnswerTime()
    {
        return isSoundAnswerTime;
    }

    public void setSignalMode(int signalMode)
    {
        this.signalMode = signalMode;
    }

    public void setSoundAnswerTime(boolean soundAnswerTime)
    {
        isSoundAnswerTime = soundAnswerTime;
    }

    public int getSignalFrequency()
    {
        return signalFrequency;
    }

    public void setSignalFrequency(int signalFrequency)
    {
        this.signalFrequency = signalFrequency;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Events are dispatched by source: the button's own click, a timer tick, or otherwise the
        // popup item matched by its command.
        if (e.getSource().equals(this))
            buttonPressed();
        else if (e.getSource().equals(timer))
            processTimer();
        else if (e.getActionCommand().equalsIgnoreCase(SHOW_TIMER_DIALOG))
        {
            TimerSettingsDialog dialog = new TimerSettingsDialog(this);
            dialog.setVisible(true);
        }
    }

    /**
     * The label text is the only store of the current count, so each value written here must parse
     * on the next tick; a value such as "09" parses as 9.
     */
    private void processTimer()
    {
        // Read current count from the button
        int time = Integer.parseInt(getText());
        // Set red color after warning limit reached
        if (--time == WARNING_LIMIT && !isAnswerTime)
        {
            // This branch runs only in the game countdown, when the decremented count equals 10,
            // and TWO_TONES adds a 500 ms warning tone. Starting from 60, it is reached on the
            // fiftieth tick.
            setForeground(Color.RED);
            if (getSignalMode() == TWO_TONES)
                new Tone(getSignalFrequency(), 500).start();
        }
        // Preparing information for answer
        else if (time <= 0)
        {
            // At zero, or below zero when the initial count is 0, any mode above NO_SOUND plays a
            // 1000 ms end tone in the game countdown. The timer is stopped around the tone and
            // started again, so the next tick comes a full initial delay later.
            if (!isAnswerTime && getSignalMode() > NO_SOUND)
            {
                timer.stop();
                new Tone(getSignalFrequency(), 1000).run();
                timer.start();
            }
            // Stop timer if we are not counting time of answer
            if (isAnswerTime || !countAnswerTime)
            {
                // The end of the answer countdown, or the end of the game countdown with answer
                // counting off, finishes the run exactly as a reset does.
                resetToInit();
                return;
            }
            // Otherwise the answer countdown begins: the count restarts at answerCount and turns
            // blue, and this same tick shows it, for example "10".
            isAnswerTime = true;
            time = answerCount;
            setForeground(Color.BLUE);
        }
        // Play sound if a game time
        if (!isAnswerTime)
        {
            // LAST_TEN sounds only below 10, so it beeps on counts 9 down to 1, while EACH_SECOND
            // beeps on every tick. At a count of 10, LAST_TEN stays silent.
            if (getSignalMode() == EACH_SECOND || (getSignalMode() == LAST_TEN && time < 10))
                new Tone(getSignalFrequency(), 300).start();
        }
        else
        {
            if (isSoundAnswerTime)
                new Tone(getSignalFrequency(), 300).start();
        }
        // Counts under 10 get a leading zero, so 9 shows as "09".
        setText((time < 10) ?
                "0" + time : Integer.toString(time));
    }

    private void buttonPressed()
    {
        // Clicking a running timer resets it; there is no pause.
        if (isStarted)
            resetToInit();
        else
        {
            setIcon(imageStop);
            setToolTipText("Сбросить таймер");
            isStarted = true;
            timer.start();
        }
    }

    /**
     * Called from a click, from the end of a run and from outside through IChgkTimer; it also
     * shows a changed initialCount on the label right away.
     */
    public void resetToInit()
    {
        setIcon(imageStart);
        setToolTipText("Запуск таймера");
        isStarted = false;
        isAnswerTime = false;
        timer.stop();
        setText(Integer.toString(initialCount));
        setForeground(Color.BLACK);
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Press and release are both checked because platforms differ in which of them reports the
     * popup trigger.
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.isPopupTrigger())
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
}
