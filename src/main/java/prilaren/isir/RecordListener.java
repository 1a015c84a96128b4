/*
 * Callbacks from RecordThread, mostly on its worker thread; onRecordFail can also come on the
 * caller of start when a recording is already running.
 */
package prilaren.isir;

public interface RecordListener {
	void onRecordStart();

	void onRecordFail(Exception e);

	void onAudio(byte[] data);

	void onVolume(int level);

	void onRecordStop();
}
