/*
 * Stores the probe state in translateMap slot 5, then releases youdaoLock itself.
 */
package com.fenrorex.universal.network

internal class YoudaoCallback : Tcping.ICallback {
    override fun onCompleted(state: TcpingState) {
        NetworkDetector.run {
            translateMap[5] = state
            youdaoLock.set(false)
        }
    }
}
