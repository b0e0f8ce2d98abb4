// Stand-in for the part of ksoap2 that this app calls: one HTTP header (name and value),
// sent with a request by HttpTransportSE.call() and returned for each header of the reply.
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + ": " + value;
    }
}
