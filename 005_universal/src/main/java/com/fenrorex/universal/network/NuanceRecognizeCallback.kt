/*
 * Stores the probe state in recognizeMap slot 8, then raises the flag detectNuance polls.
 */
package com.fenrorex.universal.network

import kotlin.jvm.internal.Ref

internal class NuanceRecognizeCallback(
    private val done: Ref.BooleanRef
) : Tcping.ICallback {
    override fun onCompleted(state: TcpingState) {
        NetworkDetector.recognizeMap[8] = state
        done.element = true
    }
}
