/*
 * Upload settings: an md5 string, a size, start and last break points, a content type, a break
 * state and a file string. Each is set and read with no checks.
 */
package com.fenrorex.universal.entity.upload;

public class UploadParameter {
    private String md5;
    /**
     * size and both break points are longs, so offsets past the int range fit; unset, they read 0.
     */
    private long size;
    private long startBreakPoint;
    private String contentType;
    private long lastBreakPoint;
    /**
     * breakState is a free String, so the class accepts any value. Nothing here ties it to the
     * break point numbers or checks that start does not exceed last.
     */
    private String breakState;
    private String file;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getStartBreakPoint() {
        return startBreakPoint;
    }

    public void setStartBreakPoint(long startBreakPoint) {
        this.startBreakPoint = startBreakPoint;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getLastBreakPoint() {
        return lastBreakPoint;
    }

    public void setLastBreakPoint(long lastBreakPoint) {
        this.lastBreakPoint = lastBreakPoint;
    }

    public String getBreakState() {
        return breakState;
    }

    public void setBreakState(String breakState) {
        this.breakState = breakState;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
