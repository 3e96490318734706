package com.fenrorex.universal.file;

/**
 * One storage volume as FileUtils.getStorageList reports it: its path, total and available bytes,
 * and type (0 the primary external storage, 1 any other volume).
 */
public class SdcardInfo {
    private String path;
    private long totalSize;
    private long availableSize;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SdcardInfo{" +
                "path='" + path + '\'' +
                ", totalSize=" + totalSize +
                ", availableSize=" + availableSize +
                ", type=" + type +
                '}';
    }
}
