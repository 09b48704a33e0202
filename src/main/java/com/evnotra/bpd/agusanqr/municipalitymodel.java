/*
 * Pairs a municipality's code with its name. toString gives the name, which the spinner shows and
 * tests match, such as PROSPERIDAD, while its code, 160306, is what ends up stored.
 */
package com.evnotra.bpd.agusanqr;

public class municipalitymodel {
    private String municipalitycode, municipality;

    public String getMunicipalitycode() {
        return municipalitycode;
    }

    public void setMunicipalitycode(String municipalitycode) {
        this.municipalitycode = municipalitycode;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    @Override
    public String toString() {
        return municipality;
    }
}
