/*
 * Builds a modal settings window for an IChgkTimer and writes the edited values back to it. open
 * creates the shell and fills it with the time panel, the sound panel and the button panel, in
 * that order. It then runs the event loop until the shell is disposed. Each panel copies the
 * timer's current values into its widgets as it is built. On OK, actionPerformed passes the widget
 * states to the timer's setters and resets the timer; Cancel only closes the shell.
 */
package sellaria.jedi.chgk.swt.timer;

import sellaria.jedi.chgk.swt.gui.AbstractGameSetDialog;
import sellaria.jedi.chgk.timer.IChgkTimer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Widget references are kept as fields so that actionPerformed can read them after the
 * panel-building methods have returned.
 */
public class TimerSettingsDialog extends AbstractGameSetDialog
{
    // Main panel
    private Spinner mainTime;
    private Spinner answerTime;
    /**
     * Tone frequency in hertz, limited to 300 through 10000 in steps of 50.
     */
    private Spinner soundHz;

    private Button countAnswerTime;
    private Button soundAnswerTime;
    /**
     * The five radio buttons map one to one onto IChgkTimer's signal mode codes, and SWT keeps
     * radio buttons under one parent mutually exclusive.
     */
    private Button noSound;
    private Button oneTone;
    private Button twoTones;
    private Button lastTen;
    private Button eachSecond;

    /**
     * The timer being edited: it is read while panels are built and written on OK, so it must be
     * non-null before open is called.
     */
    private IChgkTimer timer;

    public TimerSettingsDialog(IChgkTimer timer)
    {
        super("Настройки таймера");
        this.timer = timer;
    }

    public Object open()
    {
        // Create the dialog window
        Shell parent = getParent();
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        // A vertical RowLayout stacks the panels top to bottom in creation order, and fill gives
        // them a common width.
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.justify = true;
        rowLayout.pack = true;
        rowLayout.fill = true;
        shell.setLayout(rowLayout);
        // The returned groups are not kept, because each one is already a child of the shell.
        getMainPanel();
        getSoundPanel();
        getButtonPanel();
        // pack must come after every panel exists, so that centerOnScreen works with the final
        // size.
        shell.pack();
        centerOnScreen();
        shell.open();
        // This loop blocks open until the shell is disposed, either by shell.close in
        // actionPerformed or by the window's close box. open then returns null, so callers see
        // results only through the timer.
        Display display = parent.getDisplay();
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return null;
    }

    private Group getMainPanel()
    {
        Group mainPanel = new Group(shell, SWT.SHADOW_ETCHED_IN);
        mainPanel.setText(" Настройки времени ");

        GridLayout gridLayout = new GridLayout(2, false);
        mainPanel.setLayout(gridLayout);
        // Set panel margins for all sides to 5
        gridLayout.marginBottom = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;

        // One GridData is shared by both labels: FILL plus grabbing spare width lets each label
        // take the slack in column one, leaving each spinner at its own width in column two.
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = 0;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;

        // Set up configuration page layout
        Label timeLabel = new Label(mainPanel, SWT.NONE);
        timeLabel.setText("Время (сек) : ");
        timeLabel.setLayoutData(gridData);
        // Create spinner for time values
        mainTime = new Spinner(mainPanel, SWT.BORDER);
        // The setValues arguments are selection, minimum, maximum, digits, increment and page
        // increment. Here that means whole seconds from 0 to 999, step 1, page 10, starting at the
        // timer's current value.
        mainTime.setValues(timer.getInitialCount(), 0, 999, 0, 1, 10);

        Label aTimeLabel = new Label(mainPanel, SWT.NONE);
        aTimeLabel.setText("Время на запись ответа (сек) : ");
        aTimeLabel.setLayoutData(gridData);
        // Create spinner for time values
        answerTime = new Spinner(mainPanel, SWT.BORDER);
        answerTime.setValues(timer.getAnswerCount(), 0, 999, 0, 1, 10);

        // A fresh GridData keeps the span of 2 off the labels above, so the checkbox gets a full
        // row of its own under both columns.
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = 0;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalSpan = 2;
        // Create counting of answer time
        countAnswerTime = new Button(mainPanel, SWT.CHECK);
        countAnswerTime.setText("Отсчитывать время записи ответа");
        countAnswerTime.setSelection(timer.isCountAnswerTime());
        countAnswerTime.setLayoutData(gridData);

        mainPanel.pack();

        return mainPanel;
    }

    private Group getSoundPanel()
    {
        Group soundPanel = new Group(shell, SWT.SHADOW_ETCHED_IN);
        soundPanel.setText(" Настройки звука ");

        GridLayout gridLayout = new GridLayout(2, false);
        soundPanel.setLayout(gridLayout);
        // Set panel margins for all sides to 5
        gridLayout.marginBottom = 5;
        gridLayout.marginTop = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;

        // Set up configuration page layout
        Label timeLabel = new Label(soundPanel, SWT.NONE);
        timeLabel.setText("Частота (Гц) : ");
        // Create spinner for signal frequency
        soundHz = new Spinner(soundPanel, SWT.BORDER);
        // The frequency range is 300 to 10000 Hz, step 50, page 1000. The label carries no layout
        // data and simply occupies column one.
        soundHz.setValues(timer.getSignalFrequency(), 300, 10000, 0, 50, 1000);

        // This single GridData is shared by the mode label, all five radios and the answer-sound
        // checkbox. Each of them therefore fills a full row, with a preferred width of 300 pixels.
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = 0;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalSpan = 2;
        gridData.widthHint = 300;

        Label modeLabel = new Label(soundPanel, SWT.NONE);
        modeLabel.setText("Режим : ");
        modeLabel.setLayoutData(gridData);
        // No signal
        noSound = new Button(soundPanel, SWT.RADIO);
        noSound.setText("Нет сигнала");
        // All radios start cleared, and the switch below selects the one that matches the timer's
        // current mode.
        noSound.setSelection(false);
        noSound.setLayoutData(gridData);
        // Signal at the end of time
        oneTone = new Button(soundPanel, SWT.RADIO);
        oneTone.setText("Сигнал об окончании времени");
        oneTone.setSelection(false);
        oneTone.setLayoutData(gridData);
        // Signal at the end plus one signal ten seconds before
        twoTones = new Button(soundPanel, SWT.RADIO);
        twoTones.setText("Сигнал об окончании + 1 сигнал за 10 секунд");
        twoTones.setSelection(false);
        twoTones.setLayoutData(gridData);
        // Create sound after ten
        lastTen = new Button(soundPanel, SWT.RADIO);
        lastTen.setText("Последние 10 секунд");
        lastTen.setSelection(false);
        lastTen.setLayoutData(gridData);
        // Signal each second
        eachSecond = new Button(soundPanel, SWT.RADIO);
        eachSecond.setText("Каждую секунду");
        eachSecond.setSelection(false);
        eachSecond.setLayoutData(gridData);
        // Default mode
        switch (timer.getSignalMode())
        {
            case IChgkTimer.NO_SOUND:
                noSound.setSelection(true);
                break;
            case IChgkTimer.ONE_TONE:
                oneTone.setSelection(true);
                break;
            case IChgkTimer.TWO_TONES:
                twoTones.setSelection(true);
                break;
            case IChgkTimer.LAST_TEN:
                lastTen.setSelection(true);
                break;
            case IChgkTimer.EACH_SECOND:
                eachSecond.setSelection(true);
                break;
        }

        // Create sound answer button
        soundAnswerTime = new Button(soundPanel, SWT.CHECK);
        soundAnswerTime.setText("Сигнал во время записи ответа");
        soundAnswerTime.setSelection(timer.isSoundAnswerTime());
        soundAnswerTime.setLayoutData(gridData);

        soundPanel.pack();

        return soundPanel;
    }

    public void actionPerformed(SelectionEvent e)
    {
        // okButton and cancelButton come from the superclass; a selection from any other source is
        // ignored.
        if (e.getSource().equals(okButton))
        {
            // Submit settings to a clock
            try
            {
                // Spinner selections are already integers within their ranges, so they go straight
                // to the setters.
                timer.setInitialCount(mainTime.getSelection());
                timer.setAnswerCount(answerTime.getSelection());
                timer.setCountAnswerTime(countAnswerTime.getSelection());
                timer.setSignalFrequency(soundHz.getSelection());
                // The first selected radio wins, checked in this order, and the mode stays
                // NO_SOUND when none is selected. For example, selecting lastTen stores LAST_TEN,
                // which is 3.
                int signalMode = IChgkTimer.NO_SOUND;
                if (oneTone.getSelection())
                    signalMode = IChgkTimer.ONE_TONE;
                else if (twoTones.getSelection())
                    signalMode = IChgkTimer.TWO_TONES;
                else if (lastTen.getSelection())
                    signalMode = IChgkTimer.LAST_TEN;
                else if (eachSecond.getSelection())
                    signalMode = IChgkTimer.EACH_SECOND;
                timer.setSignalMode(signalMode);
                timer.setSoundAnswerTime(soundAnswerTime.getSelection());
            }
            catch (NumberFormatException exception)
            {
                shell.close();
                return;
            }
            // Update clock
            timer.resetToInit();
            // Close dialog
            shell.close();
        }
        else if (e.getSource().equals(cancelButton))
        {
            // No data submission in this case
            shell.close();
        }
    }

    /**
     * Both SWT selection callbacks share one handler, so either event on OK or Cancel has the same
     * effect.
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        actionPerformed(e);
    }

    public void widgetSelected(SelectionEvent e)
    {
        actionPerformed(e);
    }
}
