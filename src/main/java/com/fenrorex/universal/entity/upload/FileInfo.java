/*
 * Describes a file by its path, its size and an md5 string. Each is set and read without checks.
 */
package com.fenrorex.universal.entity.upload;

public class FileInfo {
    private String filePath;
    /**
     * This is a long, so sizes past the int limit of about 2 GB fit; unset, it reads 0.
     */
    private long fileSize;
    private String md5;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
