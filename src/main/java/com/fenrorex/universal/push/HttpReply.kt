package com.fenrorex.universal.push

/**
 * Reply of IPush.sendHttpProxy: the status code with the body for 200, else the reason phrase.
 */
interface HttpReply {
    fun onResponse(code: Int, content: String?)

    /**
     * The request was cancelled before a reply came.
     */
    fun onCancelled() {}
}
