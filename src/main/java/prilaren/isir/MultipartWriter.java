/*
 * Builds a multipart/form-data request body. Fields and the file part header go into a memory
 * buffer first. flushBuffer then opens the connection, copies that buffer into the chunked stream
 * and points later writes straight at the connection. The order needed is addField calls, addFile,
 * flushBuffer, writeStream calls, endPart, finish, then the response getters and close.
 */
package prilaren.isir;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.util.EncodingUtils;

public class MultipartWriter {
	private static final String BOUNDARY = "prilaRen-FoRmaT";
	private ChunkedHttpConnection connection;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	/**
	 * True between addFile and endPart, the only span in which writeStream may be called.
	 */
	private boolean streaming = false;

	public MultipartWriter(URL url) {
		this.connection = new ChunkedHttpConnection(url);
		buffer = new ByteArrayOutputStream();
		this.output = new DataOutputStream(buffer);
	}

	private void checkOpen() {
		if (streaming == false)
			throw new IllegalStateException("streaming is closed");
	}

	public void writeStream(ByteArrayOutputStream stream) throws IOException {
		checkOpen();
		// Before flushBuffer this lands in memory; after it, the bytes go into the chunked request
		// body.
		stream.writeTo(output);
	}

	/**
	 * Writes one part, such as --prilaRen-FoRmaT CRLF, Content-Disposition with name="cvs-do", a
	 * blank line, then recognize CRLF. The value is UTF-8, while writeBytes keeps only the low
	 * byte of each char of the name.
	 */
	public void addField(String name, String value) throws IOException {
		if (name == null)
			throw new IllegalArgumentException("Name cannot be null or empty.");
		String contentDisp = "Content-Disposition: form-data; name=\"";
		if (value == null)
			value = "";
		output.writeBytes("--");
		output.writeBytes(BOUNDARY);
		output.writeBytes("\r\n");
		output.writeBytes(contentDisp + name + "\"");
		output.writeBytes("\r\n");
		output.writeBytes("\r\n");
		output.write(EncodingUtils.getBytes(value, "utf-8"));
		output.writeBytes("\r\n");
	}

	public void addFile(String name, String contentType, String fileName)
			throws IOException {
		if (fileName == null || fileName.length() == 0)
			throw new IllegalArgumentException(
					"File name cannot be null or empty.");

		// Only one file part can be open at a time.
		if (streaming)
			throw new IllegalStateException("streaming is already opened");

		// add the parameter
		output.writeBytes("--");
		output.writeBytes(BOUNDARY);
		output.writeBytes("\r\n");
		String contentDisp = "Content-Disposition: form-data; name=\"";
		String fileHeader = "; filename=\"";
		output.writeBytes(contentDisp + name + "\"" + fileHeader + fileName
				+ "\"");

		output.writeBytes("\r\n");
		if (contentType != null) {
			output.writeBytes("Content-Type: " + contentType);
			output.writeBytes("\r\n");
		}
		output.writeBytes("\r\n");
		// From here on the file's bytes follow the part header through writeStream until endPart.
		streaming = true;
	}

	public boolean isResponseReady() {
		return connection.hasPendingResponse();
	}

	/**
	 * Returns -1 when the response or its status line cannot be read.
	 */
	public int getStatusCode() {
		int code = -1;
		try {
			code = connection.getResponse().getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * The entity stays null until receiveResponseEntity reads it, so it is received only on the
	 * first call.
	 */
	public InputStream getResponseStream() throws IOException, HttpException {
		if (connection.getResponse().getEntity() == null) {
			connection.receiveResponseEntity(connection.getResponse());
		}
		return connection.getResponse().getEntity().getContent();
	}

	/**
	 * Runs once, since buffer becomes null. output is flushed before being replaced so that no
	 * buffered bytes are left behind in the memory stream.
	 */
	public void flushBuffer() throws IOException, HttpException {
		if (this.buffer != null) {
			connection.open();
			OutputStream chunkedStream = connection.getChunkedStream();
			output.flush();
			output = new DataOutputStream(chunkedStream);
			if (buffer.size() > 0)
				buffer.writeTo(output);
			buffer = null;
		}
	}

	/**
	 * Writes the closing delimiter --prilaRen-FoRmaT-- CRLF. Closing output closes the chunked
	 * stream, which sends the last chunk.
	 */
	public void finish() throws IOException {
		if (this.streaming)
			this.endPart();
		output.writeBytes("--");
		output.writeBytes(BOUNDARY);
		output.writeBytes("--");
		output.writeBytes("\r\n");
		output.flush();
		output.close();
	}

	/**
	 * The CRLF ends the file data and must come before the closing delimiter.
	 */
	public void endPart() throws IOException {
		checkOpen();
		streaming = false;
		output.writeBytes("\r\n");
	}

	/**
	 * Errors are printed, not thrown, so callers can use this in a finally block.
	 */
	public void close() {
		try {
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
