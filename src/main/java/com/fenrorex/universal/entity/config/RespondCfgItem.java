/*
 * Holder for one config entry of a response: a type code, an md5 string and a file URL. They are
 * set and read without checks, and unset fields stay 0 or null.
 */
package com.fenrorex.universal.entity.config;

public class RespondCfgItem {
    private int type;
    private String md5;
    private String fileUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
