/*
 * Same countdown as the composite timer, drawn as a single ToolItem whose text holds the counter
 * and whose image switches between start and stop. Font and colour changes are made on the parent
 * ToolBar, so they affect the whole bar. processTimer parses the text, decrements it, writes it
 * back and reschedules itself with Display.timerExec every second. After the main count it can
 * switch to answerCount with blue digits. resetToInit cancels the pending tick and restores the
 * initial text.
 */
package sellaria.jedi.chgk.swt.timer;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.timer.IChgkTimer;
import sellaria.jedi.chgk.timer.Tone;
import sellaria.jedi.organizer.swt.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TimerButton implements IChgkTimer, SelectionListener {

    /**
     * The tool item this object drives; it is created in the constructor before init, which reads
     * its parent and display.
     */
    private ToolItem instance = null;

    private int initialCount = MINUTE, answerCount = ANSWER_TIME;

    private Runnable timer;

    private boolean isStarted = false;

    private boolean isAnswerTime = false;

    private boolean countAnswerTime = true;
    private Image imageStart = null;
    private Image imageStop = null;

    private boolean isSoundAnswerTime = false;

    private int signalMode = NO_SOUND;

    private int signalFrequency = 750; //tone in Hertz

    /**
     * @param toolBar
     */

    public TimerButton(ToolBar toolBar) {
        this(toolBar, MINUTE);
    }

    public TimerButton(ToolBar toolBar, int initialCount) {
        this(toolBar, initialCount, ANSWER_TIME);
    }

    public TimerButton(ToolBar toolBar, int initialCount, int answerCount) {
        instance = new ToolItem(toolBar, SWT.PUSH);
        this.initialCount = initialCount;
        this.answerCount = answerCount;
        init();
    }

    private void init() {
        imageStart = ImageFactory.getImage(instance.getParent().getDisplay(),
                Constants.IMAGE_START);
        imageStop = ImageFactory.getImage(instance.getParent().getDisplay(),
                Constants.IMAGE_STOP);
        instance.setImage(imageStart);
        // The toolbar's current font is copied, made bold at 14 points and set on the whole bar;
        // the dispose listener releases whatever font the bar holds when the bar is disposed.
        FontData fd = instance.getParent().getFont().getFontData().clone()[0];
        fd.setStyle(SWT.BOLD);
        fd.setHeight(14);
        instance.getParent().setFont(new Font(instance.getDisplay(), fd));
        instance.getParent().addDisposeListener(e -> ((ToolBar) e.widget).getFont().dispose());
        // The item text must start as a plain integer because processTimer parses it on every
        // tick.
        instance.setText(Integer.toString(initialCount));
        instance.setToolTipText("Запуск таймера");
        instance.addSelectionListener(this);
        // Kept as one instance so timerExec(-1, timer) in resetToInit and in the end-of-count
        // branch cancels the same pending tick.
        timer = new Runnable() {
            public void run() {
                processTimer();
            }
        };
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getInitialCount() {
        return initialCount;
    }

    public void setInitialCount(int initialCount) {
        this.initialCount = initialCount;
    }

    public boolean isCountAnswerTime() {
        return countAnswerTime;
    }

    public void setCountAnswerTime(boolean countAnswerTime) {
        this.countAnswerTime = countAnswerTime;
    }

    public int getSignalMode() {
        return signalMode;
    }

    public boolean isSoundAnswerTime() {
        return isSoundAnswerTime;
    }

    public void setSignalMode(int signalMode) {
        this.signalMode = signalMode;
    }

    public void setSoundAnswerTime(boolean soundAnswerTime) {
        this.isSoundAnswerTime = soundAnswerTime;
    }

    public int getSignalFrequency() {
        return signalFrequency;
    }

    public void setSignalFrequency(int signalFrequency) {
        this.signalFrequency = signalFrequency;
    }

    /**
     * Clicks on the tool item toggle the countdown; any other source is cast to MenuItem and
     * handled by its data string, of which only SHOW_TIMER_DIALOG opens the settings dialog.
     */
    public void actionPerformed(SelectionEvent e) {
        if (e.getSource().equals(instance)){
            buttonPressed();
        } else {
            String command = (String) ((MenuItem) e.widget).getData();

            if (command.equalsIgnoreCase(SHOW_TIMER_DIALOG)) {
                TimerSettingsDialog dialog = new TimerSettingsDialog(this);
                dialog.open();
            }
        }
    }

    private void processTimer() {
        // Example with initialCount 60: the item shows "59" after the first second and "09" at
        // nine, which parseInt reads back as 9.
        int time = Integer.parseInt(instance.getText());
        time--;
        // Fires only on the exact tick reaching WARNING_LIMIT in the main count: the bar's
        // foreground turns red, and TWO_TONES plays a half-second tone.
        if ((time == WARNING_LIMIT) && !isAnswerTime) {
            instance.getParent().setForeground(
                    instance.getDisplay().getSystemColor(SWT.COLOR_RED));
            if (getSignalMode() == TWO_TONES) {
                new Tone(getSignalFrequency(), 500).start();
            }
        } else if (time <= 0) {
            // A one-second end tone for any mode above NO_SOUND; run() is called directly, so it
            // runs in the UI thread between cancelling and rescheduling the tick.
            if (!isAnswerTime && getSignalMode() > NO_SOUND) {
                // prevent the others from executing
                instance.getDisplay().timerExec(-1, timer);
                new Tone(getSignalFrequency(), 1000).run();
                instance.getDisplay().timerExec(1000, timer);
            }
            // Ends the run at zero of the answer count, or of the main count when answer time is
            // off. Otherwise only the digits turn blue; the stop image stays on the item.
            if (isAnswerTime || (!countAnswerTime)) {
                resetToInit();
                return;
            } else {
                isAnswerTime = true;
                time = answerCount;
                instance.getParent().setForeground(
                        instance.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            }
        }
        // Main count: EACH_SECOND beeps on every tick, LAST_TEN only below 10. Answer count: a
        // beep per tick only if isSoundAnswerTime is set.
        if (!isAnswerTime) {
            if (getSignalMode() == EACH_SECOND) {
                new Tone(getSignalFrequency(), 300).start();
            } else if (getSignalMode() == LAST_TEN
                    && time < 10) {
                new Tone(getSignalFrequency(), 300).start();
            }
        } else {
            if (isSoundAnswerTime) {
                new Tone(getSignalFrequency(), 300).start();
            }
        }
        instance.setText((time < 10) ? "0" + time : Integer.toString(time));
        instance.getDisplay().timerExec(1000, timer);
    }

    private void buttonPressed() {
        if (isStarted) {
            resetToInit();
        } else {
            instance.setImage(imageStop);
            instance.setToolTipText("Сбросить таймер");
            isStarted = true;
            // The first tick comes one second after the press, so the starting value stays shown
            // for a full second.
            instance.getDisplay().timerExec(1000, timer);
        }
    }

    /**
     * Cancels the pending tick, restores the start image, tooltip and initialCount text, and
     * clears both flags so the next press starts a fresh main count.
     */
    public void resetToInit() {
        instance.setImage(imageStart);
        instance.setToolTipText("Запуск таймера");
        isStarted = false;
        isAnswerTime = false;
        instance.getDisplay().timerExec(-1, timer);
        instance.setText(Integer.toString(initialCount));
        instance.getParent().setForeground(null); // цвет по умолчанию: черный GTK не сбрасывает
    }

    /**
     * Both selection callbacks go to actionPerformed, so a default selection acts like a click.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e) {
        actionPerformed(e);
    }
}
