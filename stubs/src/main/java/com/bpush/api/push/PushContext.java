/*
 * Stand-in for com.bpush.api.push.PushContext of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the content of one push. The stand-in com.mpush.api.push.PushContext
 * under its bpush name, so com.bpush.client.PushClient hands it to the mpush client as it is.
 */
package com.bpush.api.push;

public class PushContext extends com.mpush.api.push.PushContext {
    public PushContext(byte[] content) {
        super(content);
    }
}
