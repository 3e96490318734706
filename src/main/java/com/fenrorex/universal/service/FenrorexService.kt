/*
 * Android service that clients bind to in order to reach its instance directly.
 */
package com.fenrorex.universal.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class FenrorexService : Service(){

    override fun onBind(intent: Intent?): IBinder {
        return FenrorexBinder()
    }

    /**
     * Inner, so it can return the enclosing service.
     */
    inner class FenrorexBinder : Binder(){
        fun getService():FenrorexService{
            return this@FenrorexService
        }
    }
}
