/*
 * Holds one client connection for a streamed HTTP POST. open connects a plain socket to the URL's
 * host, binds it, sends request headers for a chunked multipart body and exposes a chunked stream
 * for writing that body. Calls must come in order: open, then write and close the stream from
 * getChunkedStream, then getResponse. The response header is read once and kept, and
 * hasPendingResponse lets a writer notice an early reply without blocking.
 */
package prilaren.isir;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.impl.SocketHttpClientConnection;
import org.apache.http.impl.io.ChunkedOutputStream;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.io.SessionOutputBuffer;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class ChunkedHttpConnection extends SocketHttpClientConnection {
	private URL url;
	private HttpParams params;
	private OutputStream chunkedStream;
	/**
	 * Set by init during bind, and read by open to build the chunked stream.
	 */
	private SessionOutputBuffer outBuffer;
	/**
	 * Stays null until getResponse first reads the status line and headers.
	 */
	private HttpResponse response;

	public ChunkedHttpConnection(URL url) {
		super();
		this.url = url;
		// All four settings are read by bind and the socket connect; an example is the 30000 ms
		// timeout used for both connecting and reading.
		params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 4096);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
	}

	public void open() throws IOException, HttpException {
		if (!isOpen()) {
			int port = url.getPort() > 0 ? url.getPort() : 80;
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(url.getHost(), port),
					HttpConnectionParams.getConnectionTimeout(params));
			bind(socket, params);
		}

		// Path and query; a URL with no path asks for "/".
		String uri = url.getFile();
		HttpRequest request = new BasicHttpRequest("POST", uri.startsWith("/") ? uri : "/" + uri);
		request.setHeader("Host", url.getHost());
		// The boundary has to match MultipartWriter.BOUNDARY, or the server cannot split the
		// parts.
		request.setHeader("Content-Type",
				"multipart/form-data; boundary=prilaRen-FoRmaT");
		// Chunked encoding lets the body go out while its length is still unknown, because audio
		// keeps arriving during the upload.
		request.setHeader("Transfer-Encoding", "chunked");
		request.setHeader("Connection", "close");
		// Puts the request line and headers into the session output buffer; body bytes written
		// through chunkedStream follow them.
		sendRequestHeader(request);

		// Closing this stream writes the final zero-length chunk and flushes the buffer, which is
		// what ends the request.
		chunkedStream = new ChunkedOutputStream(outBuffer);
	}

	public OutputStream getChunkedStream() {
		return chunkedStream;
	}

	/**
	 * Cached, so repeated calls return the same response object and never try to read a second
	 * header.
	 */
	public HttpResponse getResponse() throws IOException, HttpException {
		if (response == null)
			response = receiveResponseHeader();
		return response;
	}

	/**
	 * Returns true once a response is cached or the socket has unread bytes, and also stays true
	 * if available() throws. Before the server sends anything it returns false.
	 */
	public boolean hasPendingResponse() {
		boolean ready = true;
		try {
			if (response == null)
				ready = getSocket().getInputStream().available() != 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ready;
	}

	/**
	 * bind calls init with the buffers it creates. Capturing outBuffer here is the only way open
	 * gets hold of it.
	 */
	@Override
	protected void init(SessionInputBuffer inBuffer,
			SessionOutputBuffer outBuffer, HttpParams params) {
		this.outBuffer = outBuffer;
		super.init(inBuffer, outBuffer, params);
	}
}
