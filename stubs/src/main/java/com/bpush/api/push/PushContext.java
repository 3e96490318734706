/*
 * Stand-in for com.bpush.api.push.PushContext of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the content of one push.
 */
package com.bpush.api.push;

public class PushContext {
    private final byte[] content;

    public PushContext(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
