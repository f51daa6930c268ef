/*
 * Plays a sine tone on its own thread. run builds 8-bit signed mono samples at 8000 Hz, writes
 * them to a sound line and waits until they have played. A missing or failing sound device is
 * logged as a warning, and no sound is made.
 */
package sellaria.jedi.chgk.timer;

import sellaria.jedi.JediLogger;

import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Sound signal of the timer: sine tone of given frequency and duration.
 */
public class Tone extends Thread {
	private static final Logger log = JediLogger.getLogger(Tone.class);
	private static final float SAMPLE_RATE = 8000f;

	private int frequency;
	private int duration;

	public Tone(int frequencyHz, int durationMs) {
		this.frequency = frequencyHz;
		this.duration = durationMs;
	}

	@Override
	public void run() {
		// Sample count is rate times milliseconds over 1000, so 500 ms gives 4000 samples. The
		// amplitude of 100 stays inside the signed byte range.
		byte[] samples = new byte[(int) (SAMPLE_RATE * duration / 1000)];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (byte) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 100);
		}
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 8, 1, true, false);
		try {
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			line.write(samples, 0, samples.length);
			line.drain();
			line.close();
		} catch (Exception e) {
			log.warning("Нет звукового устройства, сигнал " + frequency + " Гц, " + duration + " мс: " + e.getMessage());
		}
	}
}
