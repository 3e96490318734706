/*
 * Adapts the bpush Logger interface to com.fenrorex.logger.Logger, prefixing every tag with "bpush
 * : " and forwarding calls only while the class-wide enabled flag is true.
 */
package com.fenrorex.universal.push.bpush;

import com.bpush.api.Logger;

public class BPushLog
        implements Logger {
    /**
     * Static, so enable() called on any instance turns logging on or off for all instances at
     * once; it starts as true.
     */
    private static boolean enabled = true;

    @Override
    public void d(String tag, Object... msg) {
        if (enabled) {
            com.fenrorex.logger.Logger.d("bpush : " + tag, msg);
        }
    }

    @Override
    public void enable(boolean enabled){
        this.enabled = enabled;
    }

    @Override
    public void i(String tag, Object... msg) {
        if (enabled) {
            com.fenrorex.logger.Logger.i("bpush : " + tag, msg);
        }
    }

    @Override
    public void w(String tag, Object... msg) {
        if (enabled) {
            com.fenrorex.logger.Logger.w("bpush : " + tag, msg);
        }
    }

    @Override
    public void e(Throwable throwable, String tag, Object... msg) {
        if (enabled) {
            // The log line holds the throwable's message and the tag; the msg arguments are
            // dropped.
            com.fenrorex.logger.Logger.e("bpush : " + throwable.getMessage() + "," + tag, new Object[0]);
        }
    }
}
