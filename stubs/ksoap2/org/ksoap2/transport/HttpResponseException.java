// Stand-in for the part of ksoap2 that this app calls: thrown by HttpTransportSE.call() when
// the server answers with a status outside 200-299.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
