/*
 * Countdown timer widget: a start/stop button and a bold numeric label in a row, with a
 * right-click menu that opens the timer settings dialog. The label text is the counter itself.
 * processTimer parses it, decrements it, writes it back and reschedules itself through
 * Display.timerExec every 1000 ms, so the text must stay a parseable integer. When the main count
 * reaches zero it can switch to an answer countdown, shown with the write image and blue digits.
 * resetToInit cancels the pending tick and restores the idle state; signal mode and frequency
 * decide which Tone beeps play.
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ChgkTimer extends Composite implements SelectionListener, IChgkTimer {

    private Label countLabel    = null;

    private Button timerButton  = null;

    /**
     * initialCount is shown at start and after every reset; answerCount is loaded into the label
     * when the main count ends and countAnswerTime is true. The setters only change the fields, so
     * a new initialCount appears at the next reset.
     */
    private int initialCount = MINUTE, answerCount = ANSWER_TIME;

    /**
     * The single Runnable handed to timerExec; reusing this one instance is what lets
     * timerExec(-1, timer) cancel the pending tick.
     */
    private Runnable timer;

    /**
     * Set by the first button press and cleared by resetToInit; decides whether a press starts or
     * resets the countdown.
     */
    private boolean isStarted = false;

    /**
     * True while answerCount is counting down: it replaces the per-second beeps with the
     * answer-time beep and makes the next zero end the run.
     */
    private boolean isAnswerTime = false;

    private boolean countAnswerTime = true;

    private boolean isSoundAnswerTime = false;

    private int signalMode = NO_SOUND;

    private int signalFrequency = 750;

    private Menu popupMenu;

    private Image imageStart = null;
    private Image imageStop = null;
    private Image imageWrite = null;


    /**
     * @param parent
     */
    public ChgkTimer(Composite parent) {
        this(parent, MINUTE);
    }

    public ChgkTimer(Composite parent, int initialCount) {
        this(parent, initialCount, ANSWER_TIME);
    }

    public ChgkTimer(Composite parent, int initialCount, int answerCount) {
        super(parent, SWT.NO_FOCUS);
        final RowLayout layout = new RowLayout();
        layout.center = true;
        layout.marginRight = 15;
        setLayout(layout);
        this.initialCount = initialCount;
        this.answerCount = answerCount;
        init();
    }

    /**
     * Images are loaded first because the button takes imageStart when it is created; both
     * children exist before pack, so the composite is sized around them.
     */
    private void init(){
        imageStart = ImageFactory.getImage(getDisplay(),Constants.IMAGE_START);
        imageStop = ImageFactory.getImage(getDisplay(),Constants.IMAGE_STOP);
        imageWrite = ImageFactory.getImage(getDisplay(),Constants.IMAGE_WRITE);
        this.getTimerButton();
        this.getCountLabel();
        pack();
        timer = new Runnable(){
            public void run() {
                processTimer();
            }
        };
        popupMenu = new Menu(this);
        setMenu(popupMenu);
        MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
        menuItem.setText("&Настройки...");
        // This data string is what actionPerformed compares with SHOW_TIMER_DIALOG to open the
        // settings dialog.
        menuItem.setData(SHOW_TIMER_DIALOG);
        menuItem.setAccelerator(SWT.CTRL | 'S');
        menuItem.addSelectionListener(this);
    }

    /**
     * Creates the count label on first use.
     *
     * @return the count label
     */
    private Label getCountLabel() {
        if (countLabel == null) {
            countLabel = new Label(this, SWT.NO_FOCUS);
            countLabel.setText(Integer.toString(initialCount));
            countLabel.setEnabled(true);
            // The bold 12-point font is created here and released by the dispose listener when the
            // label is disposed, since SWT fonts must be disposed explicitly.
            FontData fd = getDisplay().getSystemFont().getFontData().clone()[0];
            fd.setStyle(SWT.BOLD);
            fd.setHeight(12);
            countLabel.setFont(new  Font(getDisplay(), fd));
            countLabel.addDisposeListener(e -> countLabel.getFont().dispose());
        }
        return countLabel;
    }

    /**
     * Creates the start/stop button on first use.
     *
     * @return the timer button
     */
    private Button getTimerButton() {
        if (timerButton == null) {
            timerButton = new Button(this, SWT.PUSH);
            timerButton.setImage(imageStart);
            timerButton.addSelectionListener(this);
            timerButton.setToolTipText("Запуск таймера");
        }
        return timerButton;
    }

    public boolean isCountAnswerTime() {
        return countAnswerTime;
    }

    public void setCountAnswerTime(boolean countAnswerTime) {
        this.countAnswerTime = countAnswerTime;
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
     * A click on the timer button toggles the countdown; any other source is cast to MenuItem and
     * its data string is treated as a command, of which only SHOW_TIMER_DIALOG is handled.
     */
    public void actionPerformed(final SelectionEvent e) {
        if (e.getSource().equals(getTimerButton())){
            buttonPressed();
        } else {
            String command = (String)((MenuItem)e.widget).getData();

            if (command.equalsIgnoreCase(SHOW_TIMER_DIALOG)){
                TimerSettingsDialog dialog = new TimerSettingsDialog(this);
                dialog.open();
            }
        }
    }

    private void processTimer(){
        // Example with initialCount 60: the first tick reads "60" and shows "59"; at nine the
        // label shows "09", which parseInt reads back as 9.
        int time = Integer.parseInt(getCountLabel().getText());
        time--;
        // Fires only on the exact tick that reaches WARNING_LIMIT and only in the main count: the
        // digits turn red and TWO_TONES plays a half-second tone.
        if ((time == WARNING_LIMIT) && !isAnswerTime){
            getCountLabel().setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
            if (getSignalMode() == TWO_TONES){
                new Tone(getSignalFrequency(), 500).start();
            }
        } else if (time <= 0){
            // Any mode above NO_SOUND plays a one-second tone when the main count ends. run() is
            // called directly, so the tone runs in the calling UI thread; the pending tick is
            // cancelled first and scheduled again afterwards.
            if (!isAnswerTime && getSignalMode() > NO_SOUND){
                //prevent the others from executing
                getDisplay().timerExec(-1, timer);
                new Tone(getSignalFrequency(), 1000).run();
                getDisplay().timerExec(1000, timer);
            }
            // Ends the run at zero of the answer count, or at zero of the main count when answer
            // time is off; resetToInit also cancels the tick scheduled above, and the return skips
            // the rescheduling below.
            if (isAnswerTime || (!countAnswerTime)){
                resetToInit();
                return;
            } else {
                isAnswerTime = true;
                time = answerCount;
                getTimerButton().setImage(imageWrite);
                getCountLabel().setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                pack();
            }
        }
        // Main count: EACH_SECOND beeps on every tick and LAST_TEN only below 10. Answer count: a
        // beep on every tick only when isSoundAnswerTime is set.
        if (!isAnswerTime){
            if (getSignalMode() == EACH_SECOND) {
                new Tone(getSignalFrequency(), 300).start();
            } else if (getSignalMode() == LAST_TEN && time < 10) {
                new Tone(getSignalFrequency(), 300).start();
            }
        } else {
            if (isSoundAnswerTime){
                new Tone(getSignalFrequency(), 300).start();
            }
        }
        getCountLabel().setText((time < 10) ? "0"+time : Integer.toString(time));
        getDisplay().timerExec(1000, timer);
    }

    private void buttonPressed(){
        if (isStarted){
            resetToInit();
        } else {
        		getTimerButton().setImage(imageStop);
        		getTimerButton().setToolTipText("Сбросить таймер");
            isStarted = true;
            // The first tick comes one second after the press, so the starting value stays visible
            // for a full second.
            getDisplay().timerExec(1000, timer);
        }
    }

    /**
     * Cancels any pending tick, then restores the start image and tooltip, black digits and the
     * initialCount text, and clears both state flags so the next press starts a fresh main count.
     */
    public void resetToInit(){
        getTimerButton().setImage(imageStart);
        getTimerButton().setToolTipText("Запуск таймера");
        isStarted = false;
        isAnswerTime = false;
        getDisplay().timerExec(-1, timer);
        getCountLabel().setText(Integer.toString(initialCount));
        getCountLabel().setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        pack();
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
