/*
 * Stores getInferior of the base googleapis state and this probe's state in recognizeMap slot 1,
 * then flags completion.
 */
package com.fenrorex.universal.network

import kotlin.jvm.internal.Ref

internal class GoogleSpeechCallback(
    private val googleState: TcpingState,
    private val done: Ref.BooleanRef
) : Tcping.ICallback {
    override fun onCompleted(state: TcpingState) {
        NetworkDetector.recognizeMap[1] = NetworkDetector.getInferior(googleState, state)
        done.element = true
    }
}
