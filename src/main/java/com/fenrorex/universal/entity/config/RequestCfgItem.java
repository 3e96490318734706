/*
 * Plain holder for one config entry of a request: a type code, a version string and an md5 string.
 * Each is read and written through a getter and setter with no checks.
 */
package com.fenrorex.universal.entity.config;

public class RequestCfgItem {
    private int type;
    private String version;
    private String md5;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
