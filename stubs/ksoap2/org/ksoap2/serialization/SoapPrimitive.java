// Stand-in for the part of ksoap2 that this app calls: the text content of one element of a
// SOAP reply. toString() returns that text, which the app parses as an XML document.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
