/*
 * Stand-in for com.mpush.api.Logger, the log sink of the private mpush client fork (no registry
 * serves it): the members the library calls. For now it compiles only; the real client work comes
 * with the push issue.
 */
package com.mpush.api;

public interface Logger {
    void enable(boolean enabled);

    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(Throwable e, String format, Object... args);
}
