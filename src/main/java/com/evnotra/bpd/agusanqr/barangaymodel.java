/*
 * Holds one barangay name; toString returns it, so a spinner entry is shown and matched by that
 * name.
 */
package com.evnotra.bpd.agusanqr;

public class barangaymodel {
    private String barangay;

    public String getBarangay() {
        return barangay;
    }

    public void setBarangay(String barangay) {
        this.barangay = barangay;
    }

    @Override
    public String toString() {
        return barangay;
    }
}
