/*
 * Generic reply envelope. The one-argument constructor sets code to -1, the two-argument one adds
 * cmd 1 and an empty msg, and the empty constructor leaves every field null.
 */
package com.fenrorex.universal.entity.http

class BaseReply<T> {

    var code: Int? = null
    var cmd: Int? = null
    var msg: String? = null
    var body: T? = null

    constructor()

    constructor(body: T?) : this(-1, body)

    constructor(code: Int?, body: T?) : this(code, 1, "", body)

    constructor(code: Int?, cmd: Int?, msg: String?, body: T?) {
        this.code = code
        this.cmd = cmd
        this.msg = msg
        this.body = body
    }



}
