// Stand-in for the part of ksoap2 that this app calls: sends a SOAP 1.1 request over
// java.net.HttpURLConnection and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    /** Set by the app; it has no effect here. */
    public boolean debug;

    private final String url;
    private final int timeout;

    /** timeout is in milliseconds and is used for both connecting and reading. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * POSTs the envelope's request to the url with Content-Type "text/xml; charset=utf-8", the
     * SOAPAction header set to soapAction and the given headers (may be null), then parses the
     * reply into envelope.bodyIn. Returns the reply's headers.
     *
     * @throws HttpResponseException when the status is not 2xx
     * @throws IOException on a network error, an unreadable reply or a SOAP fault
     */
    public List<HeaderProperty> call(String soapAction, SoapSerializationEnvelope envelope,
            List<HeaderProperty> headers) throws IOException {
        envelope.bodyIn = null;
        byte[] request = envelope.createRequest();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            if (headers != null) {
                for (HeaderProperty header : headers) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }

            List<HeaderProperty> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new HeaderProperty(entry.getKey(), value));
                    }
                }
            }
            try (InputStream in = connection.getInputStream()) {
                envelope.parseResponse(in);
            }
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }
}
