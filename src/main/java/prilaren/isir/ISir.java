/*
 * Public entry point for one recognition session. The constructor builds a recorder capped at
 * 10000 ms using "spx", an uploader preloaded with the default form fields plus cvs-text, and a
 * dispatcher linking the two. start records and streams audio to the upload; finishRecord ends it
 * normally and lets the server reply, while cancel drops everything.
 */
package prilaren.isir;

import android.os.Handler;

import java.util.Hashtable;

import org.json.JSONObject;

public class ISir {
	/**
	 * Called only on the thread that built this object, through handler.
	 */
	ISirEvent listener;
	Handler handler;
	private EventDispatcher dispatcher;
	StreamUploader uploader;
	/**
	 * Volatile because recorder, uploader and main threads all read it.
	 */
	volatile boolean cancelled;

	private RecordController recordController;

	public ISir(String url, JSONObject cvsText, ISirEvent listener)
			throws Exception {
		this.recordController = new RecordController(10000, "spx");
		Hashtable<String, String> header = RequestParams.defaultParams();
		// A null cvsText is sent as the text "{}".
		String cvsTextValue = "{}";
		if (cvsText != null)
			cvsTextValue = cvsText.toString();
		header.put("cvs-text", cvsTextValue);
		dispatcher = new EventDispatcher(this);
		uploader = new StreamUploader(dispatcher, url, header);
		this.listener = listener;
		// new Handler() binds to the constructing thread's Looper, so every ISirEvent callback
		// runs on that thread, and that thread must have a Looper.
		handler = new Handler();
	}

	/**
	 * Reflects the process-wide running flag, so it is true while any session records.
	 */
	public static boolean isBusy() {
		return RecordController.isRecording();
	}

	/**
	 * Unlike finishRecord, marks the upload finished, so buffered audio is dropped and no result
	 * is read.
	 */
	public void cancel() {
		cancelled = true;
		recordController.stop();
		uploader.finish();
	}

	/**
	 * Stops taking audio but lets the uploader send what is buffered, close the body and read the
	 * reply.
	 */
	public void finishRecord() {
		recordController.stop();
		uploader.stopAccepting();
	}

	public void start() {
		recordController.start(dispatcher);
	}

}
