/*
 * Generic request envelope pairing a typed body with a command number and default client metadata,
 * with the language read once per instance.
 */
package com.fenrorex.universal.entity.http

import com.fenrorex.universal.utils.Utils

class BaseMsg<T> {

    constructor() : this(null)
    constructor(body: T?) : this(1, body)
    /**
     * Property initializers run before this body, so the cmd passed here, even null, replaces the
     * default 1.
     */
    constructor(cmd: Int?, body: T?) {
        this.cmd = cmd
        this.body = body
    }

    var token: String? = null   //token
    var ver: String? = "1.0"    //版本号
    var sys: String? = "Android"     //系统
    var sysVer: String? = "1.0"  //系统版本
    var cmd: Int? = 1            //指令
    var lang: String? = Utils.getSystemLanguage()    //语言

    var body: T? = null
}
