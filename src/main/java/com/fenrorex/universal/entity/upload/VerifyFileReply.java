/*
 * Reply with an int code, a last break point, an md5 string, an HTTP URL and a file path. All are
 * plain fields that are set and read without checks.
 */
package com.fenrorex.universal.entity.upload;

public class VerifyFileReply {
    private int code;
    /**
     * This is a long, so it can hold an offset past 2 GB; like code, it reads 0 when unset.
     */
    private long lastBreakPoint;
    private String md5;
    /**
     * httpUrl and filePath are separate strings. The class sets neither from the other, so either
     * may be null while the other is set.
     */
    private String httpUrl;
    private String filePath;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getLastBreakPoint() {
        return lastBreakPoint;
    }

    public void setLastBreakPoint(long lastBreakPoint) {
        this.lastBreakPoint = lastBreakPoint;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
