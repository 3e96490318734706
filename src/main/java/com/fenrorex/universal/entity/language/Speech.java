package com.fenrorex.universal.entity.language;

import java.util.Arrays;

/**
 * Holds one speech unit: int fields such as tid, mid and suffix, a language string, a text content
 * string and raw bytes in bt. Every accessor reads or writes its field directly with no checks.
 */
public class Speech {
    private int tid;
    private String lang;
    private int bitRate;
    private int encoding;
    private int modes;
    private int mid;
    private byte[] bt;
    private int sign;
    private int suffix;

    public int getModes() {
        return modes;
    }

    public void setModes(int modes) {
        this.modes = modes;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public byte[] getBt() {
        return bt;
    }

    /**
     * Stores the array itself, not a copy, so getBt() and the caller share it and later writes
     * through either are seen by both.
     */
    public void setBt(byte[] bt) {
        this.bt = bt;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Declared after its accessors, which Java allows; it behaves like the other fields and is
     * null until set.
     */
    private String content;



    public int getSuffix() {
        return suffix;
    }

    public void setSuffix(int suffix) {
        this.suffix = suffix;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of bt, so a large buffer makes a very long string. A
        // null bt prints as null.
        return "Speech{" +
                "tid=" + tid +
                ", lang='" + lang + '\'' +
                ", bitRate=" + bitRate +
                ", encoding=" + encoding +
                ", modes=" + modes +
                ", mid=" + mid +
                ", bt=" + Arrays.toString(bt) +
                ", sign=" + sign +
                ", suffix=" + suffix +
                ", content='" + content + '\'' +
                '}';
    }
}
