/*
 * Stand-in for com.mpush.api.Logger, the log sink of the private mpush client fork (no registry
 * serves it): the members the library calls. com.mpush.client.PushClient logs through it (d) when
 * ClientConfig.setLogEnabled(true).
 */
package com.mpush.api;

public interface Logger {
    void enable(boolean enabled);

    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(Throwable e, String format, Object... args);
}
