/*
 * A bound service whose binder hands back the service instance itself, so BPushHelper can use the
 * object directly. It names its heartbeat action and builds a BPush as the push implementation for
 * IPushService.
 */
package com.fenrorex.universal.push.bpush

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.IPushService

class BPushService : IPushService(){

    inner class BPushBinder : Binder(){
        val service : BPushService
            get() = this@BPushService
    }

    override fun onBind(intent: Intent?): IBinder {
        return BPushBinder()
    }

    override fun getHeartbeatAction(): String {
        return "com.fenrorex.universal.hearbeat.bpush"
    }

    override fun buildPush(): IPush {
        return BPush(applicationContext)
    }

}
