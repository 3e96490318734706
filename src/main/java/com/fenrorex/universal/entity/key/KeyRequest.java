/*
 * Request body that describes the device and the app: firmware version, product model, two
 * identifiers, version name, auth type and an md5 string. Every field is written and read through
 * a plain setter and getter with no checks.
 */
package com.fenrorex.universal.entity.key;

public class KeyRequest {
    private String firmwareVersion;
    private String productModel;
    /**
     * This is the only int field, so it reads 0 when unset, while every string field reads null.
     */
    private int uniqueIdentification;
    /**
     * uniqueNumber is a String kept apart from the int uniqueIdentification; the class sets each
     * on its own and never derives one from the other.
     */
    private String uniqueNumber;
    private String versionName;
    private String authType;
    private String md5;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public int getUniqueIdentification() {
        return uniqueIdentification;
    }

    public void setUniqueIdentification(int uniqueIdentification) {
        this.uniqueIdentification = uniqueIdentification;
    }

    public String getUniqueNumber() {
        return uniqueNumber;
    }

    public void setUniqueNumber(String uniqueNumber) {
        this.uniqueNumber = uniqueNumber;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
