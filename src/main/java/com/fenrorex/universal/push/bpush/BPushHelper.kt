/*
 * Keeps one process-wide binding to BPushService and passes its connection state to named
 * callbacks. connect() binds with BIND_AUTO_CREATE unless a service is already held.
 * onServiceConnected takes the service from a BPushBinder, tells each callback and then calls
 * notifyAll on lock. A disconnect clears the service, notifies every callback and then drops them
 * all, so callers must add them again. destroy() unbinds and prints any exception instead of
 * throwing it.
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
    private var service : BPushService?  = null
    /**
     * Keyed by name, so adding a callback under an existing name replaces the earlier one.
     */
    private val callbacks = mutableMapOf<String,ICallback>()
    private val lock = Object()

    interface ICallback{
        fun onConnected(push: IMPush?)
        fun onDisconnected()
    }

    private val serviceConnection = object : ServiceConnection{

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            callbacks.forEach {
                it.value.onDisconnected()
            }
            callbacks.clear()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            if(binder is BPushService.BPushBinder){
                service = binder.service
                callbacks.forEach {
                    it.value.onConnected(service)
                }
                Logger.d("BPushHelper, onServiceConnnected")
                synchronized(lock){
                    lock.notifyAll()
                }
            }else{
                Logger.w("BPushHelper onServiceConnected, binder error : ${binder}")
            }
        }
    }

    /**
     * If the service is already held, the new callback is told at once, because onServiceConnected
     * will not fire again for it.
     */
    fun addCallback(name:String, callback : ICallback){
        callbacks[name] = callback
        service?.let {
            callback.onConnected(it)
        }
    }

    fun delCallback(name:String){
        callbacks.remove(name)
    }

    fun connect(context: Context){
        if(service == null) {
            val service = Intent(context.applicationContext, BPushService::class.java)
            Logger.d("connect : $serviceConnection")
            context.applicationContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun destroy(context: Context){
        try {
            context.applicationContext.unbindService(serviceConnection)
            service = null
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

    fun getPush():IMPush?{
        return if(service is IMPush) service else null
    }
}
