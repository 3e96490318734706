/*
 * Keeps one bound MPushService for the whole process and hands it out as an IMPush, either pushed
 * to registered callbacks or read directly. connect binds through the application context. The
 * ServiceConnection then stores the service taken from the binder, tells every callback, and wakes
 * any thread blocked in getPush(context). On disconnect the service is dropped, callbacks are
 * told, and the callback map is emptied, so callers must register again after that. destroy
 * unbinds and clears the held service.
 */
package com.fenrorex.universal.push.mpush

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.fenrorex.logger.Logger
import com.fenrorex.universal.push.IMPush

object MPushHelper {

    /**
     * Null until onServiceConnected receives an MPushBinder, and reset by disconnect or unbind;
     * connect and getPush(context) do nothing extra while it is non-null.
     */
    private var mService: MPushService? = null
    /**
     * Monitor used only so waitForConnection can sleep until onServiceConnected calls notifyAll.
     */
    private val lock = Object()

    /**
     * Keyed by tag, so adding the same name again replaces the earlier callback.
     */
    private val callbacks = mutableMapOf<String, ICallback>()

    // the callback method will be called when the service connection status changes
    interface ICallback {
        fun onConnected(push: IMPush?)
        fun onDisconnected()
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            mService = null
            callbacks.forEach { it.value.onDisconnected() }
            // Cleared after notifying, so registrations do not survive a disconnect.
            callbacks.clear()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of any other type leaves mService null, so a blocked getPush(context) runs
            // to its timeout.
            val realBinder = binder as? MPushService.MPushBinder
            if (realBinder != null) {
                mService = realBinder.service
                callbacks.forEach { it.value.onConnected(mService) }
                Logger.d("MPushHelper, onServiceConnnected")
                synchronized(lock) {
                    lock.notifyAll()
                }
            } else {
                Logger.w("MPushHelper onServiceConnected, binder error : $binder")
            }
        }
    }

    fun addCallback(name: String, callback: ICallback) {
        Logger.i("MPushHelper, add callback tag = $name")
        // If already connected, the new callback is told at once so it does not miss the earlier
        // connection.
        callbacks[name] = callback
        if (mService != null) {
            callback.onConnected(mService)
        }
    }

    fun delCallback(name: String) {
        Logger.i("MPushHelper, delete callback tag = $name")
        callbacks.remove(name)
    }

    fun getCallback(name: String): ICallback? = callbacks[name]

    fun connect(context: Context) {
        if (mService == null) {
            val i = Intent(context.applicationContext, MPushService::class.java)
            Logger.d("connect : $serviceConnection")
            context.applicationContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    fun destroy(context: Context) {
        unbind(context)
    }

    private fun unbind(context: Context) {
        try {
            // unbindService throws when nothing is bound; the catch lets mService still be cleared
            // below.
            context.applicationContext.unbindService(serviceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Callbacks stay registered and are not notified on this path.
        mService = null
    }

    fun getPush(): IMPush? = mService

    /**
     * Blocks up to 6000 ms and may return null; the wait runs only when not yet connected, but it
     * should not be called on the main thread.
     */
    fun getPush(context: Context): IMPush? {
        if (mService == null) {
            connect(context)
            waitForConnection(6 * 1000)
        }
        return mService
    }

    /**
     * Waits only while no service is held, so a connection made before the wait is not missed.
     */
    private fun waitForConnection(timeOutMilliseconds: Long) {
        synchronized(lock) {
            try {
                if (mService == null) {
                    // Returns on notifyAll or after the timeout, and the caller then just re-reads
                    // mService.
                    lock.wait(timeOutMilliseconds)
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag for the caller; getPush then returns whatever
                // mService holds, possibly null.
                Thread.currentThread().interrupt()
            }
        }
    }

}
