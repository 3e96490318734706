/*
 * Response that holds a country code, an md5 string and a file URL. All three are strings that
 * stay null until set and are stored without any check.
 */
package com.fenrorex.universal.entity.location;

public class LangCfgResponseBody {
    private String countryCode;
    private String md5;
    private String fileUrl;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
