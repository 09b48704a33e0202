/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no reachable registry serves: only the SOAP
 * version constant the app names. Only SOAP 1.1 is written.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
