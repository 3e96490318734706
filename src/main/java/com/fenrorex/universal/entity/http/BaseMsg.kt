/*
 * Generic request envelope around a body, prefilled with version and system fields and the system
 * language. The one-argument constructor uses cmd 1, the same as the default.
 */
package com.fenrorex.universal.entity.http

import com.fenrorex.universal.utils.Utils

class BaseMsg<T> {

    var token: String? = null
    var ver: String? = "1.0"
    var sys: String? = "Android"
    var sysVer: String? = "1.0"
    var cmd: Int? = 1
    var lang: String? = Utils.getSystemLanguage()
    var body: T? = null

    constructor()

    constructor(body: T?) : this(1, body)

    constructor(cmd: Int?, body: T?) {
        this.cmd = cmd
        this.body = body
    }


}
