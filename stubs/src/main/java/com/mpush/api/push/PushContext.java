/*
 * Stand-in for com.mpush.api.push.PushContext of the private mpush client fork (no registry serves
 * it): the content of one push.
 */
package com.mpush.api.push;

public class PushContext {
    private final byte[] content;

    public PushContext(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
