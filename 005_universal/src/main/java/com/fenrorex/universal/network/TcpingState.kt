package com.fenrorex.universal.network

/**
 * TCP 探测结果
 */
data class TcpingState(val connect: Boolean, val elapsed: Long, val provider: Int = -1)
