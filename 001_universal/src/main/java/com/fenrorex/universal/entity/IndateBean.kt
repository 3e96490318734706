/*
 * Stores an integer tags value and the uptime in milliseconds at which the object was created.
 */
package com.fenrorex.universal.entity

import android.os.SystemClock

open class IndateBean {

    var tags:Int = 0
    val timestamp:Long            //unit ms

    constructor(){
        timestamp = SystemClock.uptimeMillis()
    }

    constructor(tags: Int):this(){
        this.tags = tags
    }

}
