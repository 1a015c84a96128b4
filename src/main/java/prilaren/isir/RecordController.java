/*
 * Holds recording state shared across the whole process: one extractor at 16000 Hz and one encoder
 * used by every instance, a running flag and an adaptive peak level. Each instance wraps one
 * RecordThread and starts it at most once; stop only asks it to end and does not wait.
 */
package prilaren.isir;

import com.prilaren.android.pcmtofea.PcmToFeaExtractor;
import com.prilaren.speex.SpxEncoder;

public class RecordController {
	/**
	 * Set by RecordThread.start and cleared when its run ends, allowing one recording at a time.
	 */
	static volatile boolean running = false;
	/**
	 * Starts at 2000 and only grows; RecordThread scales volume against it.
	 */
	static int peakLevel;
	static PcmToFeaExtractor extractor;
	static SpxEncoder encoder;
	private boolean started;
	private RecordThread worker;
	static {
		try {
			extractor = PcmToFeaExtractor.forSampleRate(16000);
			encoder = new SpxEncoder();
		} catch (Exception e) {
			if (extractor != null)
				extractor.release();
			extractor = null;
			e.printStackTrace();
		}
		peakLevel = 2000;
	}

	public RecordController(int maxMilliSeconds, String format) throws Exception {
		if (extractor == null)
			throw new Exception("init fail");
		// "spx" in any letter case selects the encoder; null or any other value streams extractor
		// features instead.
		boolean useSpeex = false;
		if (format != null) {
			useSpeex = format.equalsIgnoreCase("spx");
		}
		worker = new RecordThread(maxMilliSeconds, useSpeex);
	}

	public static boolean isRecording() {
		return running;
	}

	/**
	 * A second call is ignored, so one controller records only once.
	 */
	public void start(RecordListener listener) {
		if (!started) {
			worker.start(listener);
			started = true;
		}
	}

	public void stop() {
		worker.requestStop();
	}
}
