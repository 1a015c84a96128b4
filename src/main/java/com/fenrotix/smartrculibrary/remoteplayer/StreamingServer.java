package com.fenrotix.smartrculibrary.remoteplayer;

import android.content.Context;

import com.fenrotix.smartrculibrary.common.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server on all interfaces through which the STB fetches the phone's media. The request path
 * is the item ID that RemotePlayer.getItemID sends to the STB, the URL-encoded local path:
 * GET http://phone:port/%2Fstorage%2Femulated%2F0%2FMovies%2Fa+b.mp4. Each connection gets its own
 * thread. A single byte range (Range: bytes=...) is answered with 206, so the STB can seek.
 */
public class StreamingServer extends NanoHTTPD {
    private static final String TAG = "StreamingServer";

    /**
     * The context is not needed to serve files; it is taken for the callers' sake.
     */
    public StreamingServer(Context context, int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // NanoHTTPD has already URL-decoded the path ("+" to space, "%2F" to "/"); dropping the
        // leading "/" of the request path leaves the local file path.
        String path = session.getUri().substring(1);
        Debug.d(TAG, session.getMethod() + " " + path + " from " + session.getRemoteIpAddress());

        if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed");
        }

        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            Debug.d(TAG, "not found: " + path);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }

        String mime = getMimeTypeForFile(path);
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;

        String range = session.getHeaders().get("range");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // "bytes=-N": the last N bytes
                    start = Math.max(0, length - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                partial = dash >= 0;
            } catch (NumberFormatException e) {
                // A malformed range is ignored and the whole file is sent.
                start = 0;
                end = length - 1;
            }
            if (partial && (start >= length || start > end)) {
                Response res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                res.addHeader("Content-Range", "bytes */" + length);
                return res;
            }
        }

        InputStream in;
        try {
            in = new FileInputStream(file);
            long skipped = 0;
            while (skipped < start) {
                long n = in.skip(start - skipped);
                if (n <= 0)
                    break;
                skipped += n;
            }
        } catch (IOException e) {
            Debug.e(TAG, "Exception", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Cannot read file");
        }

        Response res = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                mime, in, end - start + 1);
        res.addHeader("Accept-Ranges", "bytes");
        if (partial) {
            res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        return res;
    }
}
