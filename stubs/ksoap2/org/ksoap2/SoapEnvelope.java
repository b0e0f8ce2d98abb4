// Stand-in for the part of ksoap2 that this app calls: the SOAP version constant and the
// body that came back from the server. Only SOAP 1.1 is supported.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes and reads. */
    public static final int VER11 = 110;

    /** The parsed body of the reply, set by HttpTransportSE.call(); null before a call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SoapEnvelope.VER11 is supported: " + version);
        }
    }
}
