package com.fenrorex.universal.entity.push

/**
 *消息体
 */
data class Packet<out T> constructor(
        val msgName: String, //消息标识
        val query: String, //消息号
        var to: String? = null, //发送目标
        var from: String? = null, //发送者
        var ver: String? = "1.0.0", //版本
        var body: @UnsafeVariance T?
)
