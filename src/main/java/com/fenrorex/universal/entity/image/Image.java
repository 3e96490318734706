/*
 * Holder for a single int key, which is 0 until set.
 */
package com.fenrorex.universal.entity.image;

public class Image {
    private int key;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
