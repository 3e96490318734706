/*
 * Request body with country and current codes, an md5 string, a device type, an only-mark value
 * and an identification string. Each goes through a plain getter and setter.
 */
package com.fenrorex.universal.entity.location;

public class LangCfgRequestBody {
    private String countryCode;
    private String currentCode;
    private String md5;
    /**
     * These are plain ints, unlike the Integer fields of FlagRequestBody. So an unset deviceType
     * or onlyMark reads 0 and can't be told apart from an explicit 0.
     */
    private int deviceType;
    private int onlyMark;
    private String identification;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getOnlyMark() {
        return onlyMark;
    }

    public void setOnlyMark(int onlyMark) {
        this.onlyMark = onlyMark;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }
}
