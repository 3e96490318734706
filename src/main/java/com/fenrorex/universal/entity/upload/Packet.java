/*
 * Generic holder in which the caller chooses the body type T; it sits beside three int header
 * fields.
 */
package com.fenrorex.universal.entity.upload;

/** A websocket upload frame: {"cmd", "flags", "sessionId", "body"} (not the push Packet). */
public class Packet<T> {
    /**
     * The three int fields read 0 until set, so a frame built without calling their setters
     * carries 0 in each.
     */
    private int cmd;
    private int flags;
    private int sessionId;
    /**
     * The body is held by reference and is null until set, whatever T is.
     */
    private T body;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
