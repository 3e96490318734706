/*
 * Holds one TCP probe result; provider defaults to -1.
 */
package com.fenrorex.universal.network

data class TcpingState(val connect: Boolean,
                       val elapsed: Long,
                       val provider: Int = -1)
