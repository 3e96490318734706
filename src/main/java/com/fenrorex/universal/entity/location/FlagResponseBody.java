/*
 * Carries two strings, an md5 and a file URL, through plain getters and setters without checks;
 * each stays null until set.
 */
package com.fenrorex.universal.entity.location;

public class FlagResponseBody {
    private String md5;
    private String fileUrl;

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
