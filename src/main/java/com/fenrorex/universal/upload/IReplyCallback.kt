package com.fenrorex.universal.upload

interface IReplyCallback<T> {

    /** state 0 means success. */
    fun onReply(state: Int, body: T)
}
