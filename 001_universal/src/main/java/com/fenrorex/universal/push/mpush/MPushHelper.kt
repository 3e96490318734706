/*
 * Keeps a process-wide binding to MPushService and hands its IMPush to named callbacks. connect
 * binds through the application context. onServiceConnected caches the service, notifies every
 * callback and wakes threads blocked in getPush(context), which waits up to 6000 ms. A disconnect
 * clears both the service and all callbacks, so callers must register again.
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

    private val lock = Object()
    private var mService: MPushService? = null
    /**
     * Keyed by name, so re-adding a name replaces the earlier callback; insertion order sets the
     * notify order.
     */
    private val callbacks = LinkedHashMap<String, ICallback>()

    fun addCallback(name: String, callback: ICallback) {
        Logger.i("MPushHelper, add callback tag = $name")
        callbacks[name] = callback
        // A late registrant is told at once when the service is already bound.
        if (mService != null) {
            callback.onConnected(mService as IMPush?)
        }
    }

    fun delCallback(name: String) {
        Logger.i("MPushHelper, delete callback tag = $name")
        callbacks.remove(name)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            mService = null
            for (callback in callbacks) {
                callback.value.onDisconnected()
            }
            callbacks.clear()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Any other binder is only logged; mService stays null and waiters time out.
            if (binder is MPushService.MPushBinder) {
                mService = binder.getService()
                for (callback in callbacks) {
                    callback.value.onConnected(mService as IMPush?)
                }
                Logger.d("MPushHelper, onServiceConnnected")
                synchronized(lock) {
                    lock.notifyAll()
                }
            } else {
                Logger.w("MPushHelper onServiceConnected, binder error : $binder")
            }
        }
    }

    fun connect(context: Context) {
        if (mService == null) {
            val intent = Intent(context.applicationContext, MPushService::class.java)
            Logger.d("connect : $serviceConnection")
            context.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun destroy(context: Context) {
        unbindService(context)
        mService = null
    }

    /**
     * Exceptions from unbinding, such as when not bound, are printed rather than thrown.
     */
    private fun unbindService(context: Context) {
        try {
            context.applicationContext.unbindService(serviceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getPush(): IMPush? {
        return mService as? IMPush
    }

    fun getPush(context: Context): IMPush? {
        if (mService == null) {
            connect(context)
            waitForService(6000L)
        }
        return mService as IMPush?
    }

    private fun waitForService(timeout: Long) {
        synchronized(lock) {
            try {
                // Checked under the same lock that guards notifyAll, so a connection made before
                // the wait is seen, and one made after it wakes the waiter.
                if (mService == null) {
                    lock.wait(timeout)
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag and returns, leaving getPush to return whatever
                // mService holds.
                Thread.currentThread().interrupt()
            }
        }
    }

    interface ICallback {
        fun onConnected(push: IMPush?)

        fun onDisconnected()
    }


}
