/*
 * Holds one int index, which is 0 until set.
 */
package com.fenrorex.universal.entity.shortcut;

public class Shortcut {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
