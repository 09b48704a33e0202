/*
 * Stand-in for ksoap2-android's SoapPrimitive, which no reachable registry serves: a reply
 * element that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
