/*
 * Writes one probe state to both recognizeMap and synthesisMap slot 0, then releases iflytekLock.
 */
package com.fenrorex.universal.network

internal class IflytekCallback : Tcping.ICallback {
    override fun onCompleted(state: TcpingState) {
        NetworkDetector.run {
            recognizeMap[0] = state
            synthesisMap[0] = state
            iflytekLock.set(false)
        }
    }
}
