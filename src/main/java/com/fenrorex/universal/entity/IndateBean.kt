/*
 * Base record with tags, extras and a provider id, stamped at creation with uptime milliseconds.
 */
package com.fenrorex.universal.entity

import android.os.SystemClock

open class IndateBean {
    var tags: Int = 0
    val timestamp = SystemClock.uptimeMillis()//毫秒
    var extend: Map<String, String>? = null
    var defaultProvider = -1//默认提供者

    constructor()

    constructor(tags: Int) {
        this.tags = tags
    }
}
