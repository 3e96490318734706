/*
 * Stand-in for com.bpush.api.Logger, the log sink of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the members the library calls. PushClient logs
 * through it (d) when ClientConfig.setLogEnabled(true).
 */
package com.bpush.api;

public interface Logger {
    void enable(boolean enabled);

    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(Throwable e, String format, Object... args);
}
