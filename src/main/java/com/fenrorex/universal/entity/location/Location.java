/*
 * Holds one country code string, null until set, with a plain getter and setter.
 */
package com.fenrorex.universal.entity.location;

public class Location {
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
