/*
 * Request body with an md5 string, a device type, an only-mark value and an identification string.
 * Each is set and read without checks.
 */
package com.fenrorex.universal.entity.location;

public class FlagRequestBody {
    private String md5;
    /**
     * These are Integer, not int, so deviceType and onlyMark stay null when unset rather than 0.
     * Unboxing a null getter result into an int throws a NullPointerException.
     */
    private Integer deviceType;
    private Integer onlyMark;
    private String identification;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getOnlyMark() {
        return onlyMark;
    }

    public void setOnlyMark(Integer onlyMark) {
        this.onlyMark = onlyMark;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }
}
