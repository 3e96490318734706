/*
 * Adapts the mpush Logger interface to the app's own logger, passing each message on with an
 * "mpush : " prefix while a shared on/off flag is set.
 */
package com.fenrorex.universal.push.mpush;

import com.mpush.api.Logger;

public class MPushLog implements Logger {

    /**
     * Static, so calling enable on any instance switches logging for every instance; logging
     * starts switched on.
     */
    private static boolean enabled = true;

    @Override
    public void d(String s, Object... objects) {
        if(enabled){
            com.fenrorex.logger.Logger.d("mpush : "+s, objects);
        }
    }

    @Override
    public void enable(boolean b) {
        this.enabled = b;
    }

    @Override
    public void i(String s, Object... objects) {
        if(enabled){
            com.fenrorex.logger.Logger.i("mpush : "+s, objects);
        }
    }

    @Override
    public void w(String s, Object... objects) {
        if(enabled){
            com.fenrorex.logger.Logger.w("mpush : "+s, objects);
        }
    }

    @Override
    public void e(Throwable throwable, String s, Object... objects) {
        if(enabled){
            com.fenrorex.logger.Logger.e("mpush : "+s);
        }
    }

}
