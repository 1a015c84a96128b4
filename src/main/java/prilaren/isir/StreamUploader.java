/*
 * Streams audio as one multipart file part. The constructor writes every form field and the file
 * part header into the writer's memory buffer. write adds bytes to a shared buffer under the
 * multipartWriter lock, and the first write starts an UploadThread. runUpload moves the buffer
 * into the chunked body every 16 ms until input is closed and the buffer is empty, then ends the
 * body and reports the reply. finish ends the loop without reading a reply.
 */
package prilaren.isir;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpException;

public class StreamUploader {
	/**
	 * started records that the upload thread exists; accepting goes false once input closes, and
	 * finished means abort.
	 */
	private volatile boolean started, accepting = true, finished = false;
	/**
	 * Handed over whole by takeBuffer, so writers start a new one and no copy is made.
	 */
	private ByteArrayOutputStream buffer;
	private MultipartWriter multipartWriter;
	private ResultListener listener;
	private Thread worker;

	public StreamUploader(ResultListener listener, String url, Hashtable params)
			throws IOException {
		this.listener = listener;
		multipartWriter = new MultipartWriter(new URL(url));
		if (params != null) {
			Map.Entry<String, String> pair;
			for (Object entry : params.entrySet()) {
				pair = (Map.Entry<String, String>) entry;
				multipartWriter.addField(pair.getKey(), pair.getValue());
			}
		}

		multipartWriter.addFile("cvs-vr-data", "application/octet-stream",
				"data");
	}

	/**
	 * Returns null when there is nothing to send, which runUpload reads as "empty".
	 */
	private ByteArrayOutputStream takeBuffer() {
		ByteArrayOutputStream stream = null;
		synchronized (multipartWriter) {
			if (buffer != null && buffer.size() > 0) {
				stream = buffer;
				buffer = null;
			}
		}
		return stream;
	}

	/**
	 * Lines are joined with their line breaks removed. The result is dropped if finish was called
	 * meanwhile, and a non-200 status is reported with its code, or -1 if the status cannot be
	 * read.
	 */
	private void readResponse() throws IOException, HttpException {
		if (multipartWriter.getStatusCode() == 200) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					multipartWriter.getResponseStream()), 4096);
			StringBuilder responseText = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				responseText.append(line);
			}
			reader.close();
			if (!finished)
				listener.onResult(responseText.toString());
		} else {
			listener.onNetworkFail(new HttpStatusException("", multipartWriter
					.getStatusCode()));
		}
	}

	void runUpload() {

		try {
			// Opens the connection and sends the headers plus the buffered fields before any
			// audio.
			multipartWriter.flushBuffer();
			while (!finished) {
				// A reply that arrives early ends input, and any audio still pending is thrown
				// away.
				if (multipartWriter.isResponseReady()) {
					accepting = false;
					// the server already answered, drop pending data
					takeBuffer();
				}
				// Read before takeBuffer. Once it is false, write can add nothing more under the
				// lock, so a null buffer means the data has run out. If accepting changed after
				// this read, the loop runs one more pass.
				boolean oldAccept = accepting;
				ByteArrayOutputStream data = takeBuffer();
				if (data != null)
					multipartWriter.writeStream(data);
				else if (!oldAccept) {
					multipartWriter.endPart();
					multipartWriter.finish();
					// check response
					readResponse();
					return;
				} else {
					try {
						// Polls every 16 ms while input is open and no data is waiting.
						Thread.sleep(16);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Set so that later write calls are ignored after a failure.
			finished = true;
			listener.onNetworkFail(e);
		} finally {
			// Closes the connection on every exit.
			multipartWriter.close();
		}
	}

	/**
	 * The loop stops at its next check, pending audio is dropped and no reply is read.
	 */
	public void finish() {
		finished = true;
	}

	public void write(byte[] data) {
		boolean start;
		synchronized (multipartWriter) {
			// Data is ignored after finish or stopAccepting. Checked under the lock that
			// stopAccepting takes, so no bytes are buffered after the worker saw the stop.
			if (finished || accepting == false)
				return;
			if (buffer == null)
				buffer = new ByteArrayOutputStream(1024);
			try {
				buffer.write(data);
				start = !started;
				started = true;
			} catch (IOException e) {
				finished = true;
				listener.onNetworkFail(e);
				return;
			}
		}
		// The thread starts outside the lock, only on the first write that succeeds.
		if (start) {
			worker = new UploadThread(this);
			worker.setPriority(Thread.MAX_PRIORITY);
			worker.start();
		}
	}

	public void stopAccepting() {
		synchronized (multipartWriter) {
			this.accepting = false;
		}
	}
}
