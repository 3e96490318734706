/*
 * Stand-in for com.bpush.api.Logger, the log sink of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the members the library calls. For now it compiles only; the
 * real client work comes with the push issue.
 */
package com.bpush.api;

public interface Logger {
    void enable(boolean enabled);

    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(Throwable e, String format, Object... args);
}
