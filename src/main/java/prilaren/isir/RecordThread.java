/*
 * Captures 16-bit mono microphone audio on a maximum-priority thread, 250 ms at a time. Each read
 * goes to the shared extractor, and the listener gets either the extractor's features or encoded
 * frames. Capture ends on the extractor's end signal, the time cap or requestStop. state is 0
 * while running, 1 once capture ends by itself, and 2 after a stop request or a failure; only the
 * first change away from 0 sticks.
 */
package prilaren.isir;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

class RecordThread implements Runnable {
	private Thread thread;
	private volatile int state = 0;
	private RecordListener listener;
	private boolean useSpeex;
	private int maxMilliSeconds;

	public RecordThread(int maxMilliSeconds, boolean useSpeex) {
		this.useSpeex = useSpeex;
		// run converts this to a sample count.
		this.maxMilliSeconds = maxMilliSeconds;
	}

	/**
	 * Scales to 0..32768 against the loudest sample seen so far. With peak 2000, 1000 gives 16384,
	 * and 4000 raises the peak to 4000 and gives 32768.
	 */
	private void reportVolume(int sample) {
		if (sample > RecordController.peakLevel) {
			RecordController.peakLevel = sample;
		}
		listener.onVolume(sample * 32768 / RecordController.peakLevel);
	}

	/**
	 * Has no effect if a stop was already requested.
	 */
	private synchronized void markEnded() {
		if (state == 0)
			state = 1;
	}

	/**
	 * Also leaves state 1 alone, so a capture that ended by itself still reports onRecordStop.
	 */
	public synchronized void requestStop() {
		if (state == 0)
			state = 2;
	}

	/**
	 * If another recording is running, no thread starts: state becomes 2 and the failure is
	 * reported on the calling thread.
	 */
	public void start(RecordListener listener) {
		this.listener = listener;
		if (RecordController.running) {
			state = 2;
			this.listener.onRecordFail(new IllegalStateException());
			return;
		}
		// Set before the thread starts, so a second start made at once already sees it.
		RecordController.running = true;
		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	public void run() {
		try {
			RecordController.extractor.startExtraction();
			// At 16000 Hz this is 4000 samples, or 250 ms.
			short[] audioBuffer = new short[RecordController.extractor.getSampleRate()
					* 250 / 1000];
			// With 10000 ms at 16000 Hz, the cap is 160000 samples, reached after 40 full buffers.
			int wantSample = maxMilliSeconds
					* RecordController.extractor.getSampleRate() / 1000;

			// The buffer size argument is in bytes: 40000 bytes, or 20000 samples, which is 1.25
			// s.
			AudioRecord record = new AudioRecord(
					MediaRecorder.AudioSource.VOICE_RECOGNITION,
					RecordController.extractor.getSampleRate(),
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 10 * audioBuffer.length);

			try {
				record.startRecording();

				// notify UI thread start to recording
				listener.onRecordStart();
				if (useSpeex) {
					RecordController.encoder.startEncoding();
					// The encoder header goes out first, so the stream starts with it.
					listener.onAudio(RecordController.encoder.getHeaderData());
				}

				int readLength;
				int totalReadSamples = 0;

				while (state == 0) {
					readLength = record.read(audioBuffer, 0,
							audioBuffer.length);

					// Checked again after the blocking read, so a stop that arrives during a read
					// discards that buffer.
					if (state != 0)
						break;

					if (readLength > 0) {
						RecordController.extractor.feedSamples(audioBuffer, readLength);
						byte[] feature;

						if (!useSpeex) {
							// Drains every ready feature block, with an empty array marking the
							// end.
							do {
								feature = RecordController.extractor.fetchFeatures();
								if (feature.length > 0) {
									listener.onAudio(feature);
								}
							} while (feature.length > 0);
						} else {
							// Features are drained and dropped here; they still feed isFinished.
							do {
								feature = RecordController.extractor.fetchFeatures();
							} while (feature.length > 0);
							byte[] speexBuffer = RecordController.encoder.encodeSamples(
									audioBuffer, readLength);
							listener.onAudio(speexBuffer);
						}
						totalReadSamples += readLength;

						if (RecordController.extractor.isFinished() || totalReadSamples >= wantSample) {
							// end of speech or time limit reached
							markEnded();
						} else {
							// the first buffer is not used for the volume level
							if (totalReadSamples != readLength) {
								// Checks every 32nd sample from index 32. In a 4000-sample buffer
								// that is indices 32 to 3968, which is 124 samples.
								int i = 32;
								int max = 0;

								while (i < readLength) {
									int sample = audioBuffer[i];

									if (Math.abs(sample) > max) {
										max = Math.abs(sample);
									}
									i += 32;
								}

								// report peak level
								reportVolume(max);
							}
						}
					}
				}
				
				RecordController.encoder.finishEncoding();
				record.stop();
				
				// Only a capture that ended by itself reports a stop; after requestStop the caller
				// already knows.
				if (state != 2)
					listener.onRecordStop();
			} finally {
				// Runs on every path, so the recorder is always released, even after an exception.
				if (record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
					record.stop();
				record.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Moves state to 2 before reporting, so the loop and later markEnded calls do nothing.
			requestStop();
			listener.onRecordFail(e);
		} finally {
			// Cleared on every exit, including failures, so a new recording can start.
			RecordController.running = false;
		}
	}
}
