/*
 * Holds one int state, which is 0 until its setter is called.
 */
package com.fenrorex.universal.entity.secure;

public class CheckReply {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
