/*
 * Declares the settings a countdown timer exposes: main and answer counts in seconds, answer-time
 * counting and sound flags, tone frequency and signal mode. It also declares resetToInit to
 * restore the initial state.
 */
package sellaria.jedi.chgk.timer;

public interface IChgkTimer
{
    public static final int MINUTE = 60;
    public static final int WARNING_LIMIT = 10;
    public static final int ANSWER_TIME = 10;

    /**
     * These are signal mode codes: the settings dialog maps each one to a radio button, and
     * TimerButton compares them with == and >.
     */
    public static final int NO_SOUND = 0;
    public static final int ONE_TONE = 1;
    public static final int TWO_TONES = 2;
    public static final int LAST_TEN = 3;
    public static final int EACH_SECOND = 4;

    boolean isCountAnswerTime();

    void setCountAnswerTime(boolean countAnswerTime);

    int getAnswerCount();

    void setAnswerCount(int answerCount);

    int getInitialCount();

    void setInitialCount(int initialCount);

    int getSignalFrequency();

    void setSignalFrequency(int signalFrequency);

    boolean isSoundAnswerTime();

    void setSoundAnswerTime(boolean soundAnswerTime);

    int getSignalMode();

    void setSignalMode(int signalMode);

    void resetToInit();

    /**
     * Action command carried by TimerButton's popup menu item to request the settings dialog.
     */
    static final String SHOW_TIMER_DIALOG = "Show timer dialog";
}
