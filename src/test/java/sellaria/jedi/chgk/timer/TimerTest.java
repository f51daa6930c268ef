/*
 * Tests the Swing ToolbarTimer and TimerButton, both the countdown with stop and the beeps each
 * signal mode produces. Sounds are observed through the Tone logger: listenTones parses frequency
 * and duration out of each logged message and counts them in signals. Each timer is given its own
 * frequency, so the keys tell the timers apart. Buttons are clicked on the event dispatch thread
 * through click.
 */
package sellaria.jedi.chgk.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Таймер Swing: отсчет и звуковые сигналы по режимам */
public class TimerTest {

	/** Сигналы, дошедшие до Tone: "частота/длительность" - количество */
	private final Map<String, Integer> signals = new ConcurrentHashMap<String, Integer>();

	private void listenTones() {
		// A message such as 300 Гц, 1000 мс is counted under the key 300/1000; the map is
		// concurrent because records may be logged on threads other than the test's.
		final Pattern tone = Pattern.compile("(\\d+) Гц, (\\d+) мс");
		Logger.getLogger("Tone").addHandler(new Handler() {
			public void publish(LogRecord record) {
				Matcher matcher = tone.matcher(record.getMessage());
				if (matcher.find()) signals.merge(matcher.group(1) + "/" + matcher.group(2), 1, Integer::sum);
			}
			public void flush() {}
			public void close() {}
		});
	}

	private static void click(final JButton button) throws Exception {
		// invokeAndWait runs the click on the event dispatch thread and returns only after it is
		// done.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	@Test
	public void countsDownAndStops() throws Exception {
		ToolbarTimer timer = new ToolbarTimer();
		JLabel count = (JLabel) timer.getComponent(1);
		click((JButton) timer.getComponent(0));
		Thread.sleep(2500);
		int left = Integer.parseInt(count.getText());
		// After 2.5 s of counting down from 60, the label shows a value strictly between 50 and
		// 60.
		assertTrue(count.getText(), left < 60 && left > 50);
		click((JButton) timer.getComponent(0));
		assertEquals("60", count.getText());
	}

	@Test
	public void signalsByMode() throws Exception {
		listenTones();
		List<ToolbarTimer> timers = new ArrayList<ToolbarTimer>();
		// режимы 0-4 с частотами 100-104, сигнал во время записи ответа - частота 200
		for (int mode = 0; mode <= 5; mode++) {
			// Each of the six timers gets its own frequency so its beeps can be told apart in
			// signals; the sixth uses mode 0 with answer-time sound switched on.
			ToolbarTimer timer = new ToolbarTimer(11, 2);
			timer.setSignalMode(mode % 5);
			timer.setSignalFrequency(mode == 5 ? 200 : 100 + mode);
			timer.setSoundAnswerTime(mode == 5);
			timers.add(timer);
			click((JButton) timer.getComponent(0));
		}
		TimerButton button = new TimerButton(11, 2);
		button.setSignalMode(IChgkTimer.LAST_TEN);
		button.setSignalFrequency(300);
		click(button);
		Thread.sleep(1500);
		// Polls for up to 250 × 100 ms until the button and the sixth timer both show 11 again,
		// then waits 500 ms more for late log records.
		for (int i = 0; i < 250 && !(button.getText().equals("11") && ((JLabel) timers.get(5).getComponent(1)).getText().equals("11")); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		// The expected beeps per mode are: mode 0 none; mode 1 one 1000 ms beep; mode 2 one 500 ms
		// and one 1000 ms; mode 3 nine 300 ms and one 1000 ms; mode 4 ten 300 ms and one 1000 ms;
		// the answer-time timer only two 300 ms beeps.
		assertEquals(null, signals.get("100/300"));
		assertEquals(null, signals.get("100/1000"));
		assertEquals(1, (int) signals.get("101/1000"));
		assertEquals(null, signals.get("101/300"));
		assertEquals(1, (int) signals.get("102/500"));
		assertEquals(1, (int) signals.get("102/1000"));
		assertEquals(9, (int) signals.get("103/300"));
		assertEquals(1, (int) signals.get("103/1000"));
		assertEquals(10, (int) signals.get("104/300"));
		assertEquals(1, (int) signals.get("104/1000"));
		assertEquals(2, (int) signals.get("200/300"));
		assertEquals(null, signals.get("200/1000"));
		// LAST_TEN on the button gives the same counts as mode 3.
		assertEquals(9, (int) signals.get("300/300"));
		assertEquals(1, (int) signals.get("300/1000"));
	}
}
