/*
 * Binds to MPushService through the application context and shares the bound instance with named
 * listeners and with callers that ask for a push object. connect binds only while no service is
 * held. onServiceConnected stores the service, reports it to every callback and wakes threads
 * waiting in getPush(context). A disconnect notifies every callback and then drops them all, so
 * listeners must register again.
 */
package com.fenrorex.universal.push.mpush

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import com.fenrorex.logger.Logger
import com.fenrorex.universal.push.IMPush

object MPushHelper {

    /**
     * onDisconnected follows a lost binding, after which the listener is removed and no longer
     * hears of later connections.
     */
    interface ICallback {
        fun onConnected(push: IMPush?)
        fun onDisconnected()
    }

    /**
     * Monitor that getPush(context) waits on and that onServiceConnected signals once mService is
     * stored.
     */
    private val mLock = Object()

    private var mService: MPushService? = null

    /**
     * Keyed by tag, so adding with an existing tag replaces the earlier callback.
     */
    private val callbacks = mutableMapOf<String, ICallback>()

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Only the local binder type carries the service; any other binder is logged and
            // ignored, leaving mService null and waiters blocked until their timeout.
            if (binder is MPushService.MPushBinder) {
                mService = binder.service
                callbacks.forEach {
                    it.value.onConnected(mService)
                }
                Logger.d("MPushHelper, onServiceConnnected")
                synchronized(mLock) {
                    mLock.notifyAll()
                }
            } else {
                Logger.w("MPushHelper onServiceConnected, binder error : $binder")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mService = null
            callbacks.forEach {
                it.value.onDisconnected()
            }
            callbacks.clear()
        }
    }

    fun addCallback(name: String, callback: ICallback) {
        Logger.i("MPushHelper, add callback tag = $name")
        callbacks[name] = callback
        // A callback added after binding gets onConnected at once instead of waiting for the next
        // connection.
        mService?.let {
            callback.onConnected(it)
        }
    }

    fun delCallback(name: String) {
        Logger.i("MPushHelper, delete callback tag = $name")
        callbacks.remove(name)
    }

    fun getCallback(name: String): ICallback? {
        return callbacks[name]
    }

    fun isPushConnected() :Boolean {
        // False both when no service is bound and when the bound service reports no connection.
        return mService?.isConnected()?:false
    }

    fun connect(context: Context) {
        mService?:run {
            val intent = Intent(context.applicationContext, MPushService::class.java)
            Logger.d("connect : " + serviceConnection)
            // BIND_AUTO_CREATE starts the service if it is not running; calls made before
            // onServiceConnected arrives bind again with the same connection.
            context.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Unbind errors, such as unbinding when never bound, are printed and swallowed; mService is
     * reset either way, but registered callbacks are kept.
     */
    fun destroy(context: Context) {
        try {
            context.applicationContext.unbindService(serviceConnection)
        }catch (e:Exception) {
            e.printStackTrace()
        }
        mService = null
    }

    fun getPush() :IMPush? {
        return if (mService is IMPush) mService as IMPush else null
    }

    fun getPush(context: Context) : IMPush?{
        // Binds only when no service is held yet; the wait below runs only while none is held.
        mService ?: connect(context)
        // Wait for the service connection off the main thread, at most 6 seconds
        synchronized(mLock){
            // onServiceConnected is delivered on the main thread, so waiting there would block it;
            // main-thread callers skip the wait and get null until binding completes.
            if (mService == null && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    mLock.wait(6000)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag so the caller can still see the interruption;
                    // the method then returns whatever is held, possibly null.
                    Thread.currentThread().interrupt()
                }
            }
        }
        return if(mService is IMPush) mService as IMPush else null
    }
}
