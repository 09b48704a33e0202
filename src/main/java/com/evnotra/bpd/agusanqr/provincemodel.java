/*
 * Pairs a province code with its name; toString returns the name, so a spinner shows AGUSAN DEL
 * SUR while the code 1603 goes into saved records.
 */
package com.evnotra.bpd.agusanqr;

public class provincemodel {
    private String provincecode, provincename;

    public String getProvincecode() {
        return provincecode;
    }

    public void setProvincecode(String provincecode) {
        this.provincecode = provincecode;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    @Override
    public String toString() {
        return provincename;
    }
}
