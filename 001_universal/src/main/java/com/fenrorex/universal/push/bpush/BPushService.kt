/*
 * Runs a push service whose binder hands callers this service instance, and whose buildPush
 * creates a BPush bound to the application context.
 */
package com.fenrorex.universal.push.bpush

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.IPushService

class BPushService : IPushService() {

    override val heartbeatAction = "com.fenrorex.universal.hearbeat.bpush"

    override fun onBind(intent: Intent?): IBinder {
        return BPushBinder()
    }

    internal override fun buildPush(): IPush {
        return BPush(this.applicationContext)
    }

    inner class BPushBinder : Binder() {

        val service: BPushService
            get() = this@BPushService
    }
}
