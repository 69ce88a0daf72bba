/*
 * Stand-in for kSOAP2's SoapEnvelope (the library is not served): the SOAP 1.1 version constant and
 * the request and reply bodies.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The parsed reply body. */
    public Object bodyIn;
    /** The request body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
