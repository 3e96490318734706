/*
 * Singleton that binds to BPushService through the application context and shares the bound
 * service with named ICallback listeners. connect binds only while no service is held.
 * onServiceConnected stores the service from a BPushBinder, notifies every registered callback and
 * wakes threads waiting on lock. onServiceDisconnected notifies every callback and then removes
 * them all, so listeners must register again afterwards.
 */
package com.fenrorex.universal.push.bpush

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.fenrorex.logger.Logger
import com.fenrorex.universal.push.IMPush

object BPushHelper {

    private val lock = Object()

    private var service: BPushService? = null

    private val callbacks = mutableMapOf<String, ICallback>()


    /**
     * 监听服务绑定
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            for (entry in callbacks) {
                entry.value.onDisconnected()
            }
            callbacks.clear()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {

            if (binder is BPushService.BPushBinder) {
                service = binder.service
                for (entry in callbacks) {
                    entry.value.onConnected(service)
                }
                Logger.d("BPushHelper, onServiceConnnected")

                synchronized(lock) { lock.notifyAll() }
            } else {
                Logger.w("BPushHelper onServiceConnected, binder error : $binder")
            }
        }
    }

    /**
     * A callback with an existing name replaces the old one. If the service is already connected,
     * the new callback is called at once.
     */
    fun addCallback(name: String, callback: ICallback) {
        callbacks[name] = callback
        if (null != service) {
            callback.onConnected(service)
        }
    }

    fun delCallback(name: String) {
        callbacks.remove(name)
    }

    fun connect(context: Context) {
        if (null == service) {
            val intent = Intent(context.applicationContext, BPushService::class.java)
            Logger.d("connect : $serviceConnection")
            context.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun destroy(context: Context) {
        unbind(context)
    }

    /**
     * Exceptions, such as unbinding a connection that was never bound, are printed and leave
     * service unchanged.
     */
    private fun unbind(context: Context) {
        try {
            context.applicationContext.unbindService(serviceConnection)
            service = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Null until the service connects, and also null when the service does not implement IMPush.
     */
    val push: IMPush?
        get() = if (service is IMPush) service as IMPush else null

    interface ICallback {

        fun onDisconnected()

        fun onConnected(push: IMPush?)
    }
}
