/*
 * Generic reply envelope holding a result code, command, message and typed body; the no-arg
 * constructor leaves all four null.
 */
package com.fenrorex.universal.entity.http

class BaseReply<T> {

    constructor()
    /**
     * A body-only reply chains to code -1, cmd 1 and an empty msg.
     */
    constructor(body: T?) : this(-1, body)
    constructor(code: Int?, body: T?) : this(code, 1, "", body)
    constructor(code: Int?, cmd: Int?, msg: String?, body: T?) {
        this.code = code
        this.cmd = cmd
        this.msg = msg
        this.body = body
    }

    var code: Int? = null       //code
    var cmd: Int? = null       //指令
    var msg: String? = null     //错误信息
    var body: T? = null         //body
}
