/*
 * Stand-in for the sign-in/sharing service's request result (Facebook SDK 3.x), which no registry
 * serves here. Either an error or the graph object the service sent back; the stand-in service
 * has no account, so its requests only ever end with an error.
 */
package com.facebook;

public class Response {
    public interface GraphObject {
        Object getProperty(String name);
    }

    private final Request mRequest;
    private final Exception mError;
    private final GraphObject mGraphObject;

    Response(Request request, Exception error, GraphObject graphObject) {
        mRequest = request;
        mError = error;
        mGraphObject = graphObject;
    }

    public Exception getError() {
        return mError;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    @Override
    public String toString() {
        return "{Response: request: " + mRequest + ", error: " + mError
                + ", graphObject: " + mGraphObject + "}";
    }
}
