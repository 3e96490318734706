/*
 * Stores the probe's state unchanged in translateMap slot 1, then sets the shared done flag.
 */
package com.fenrorex.universal.network

import kotlin.jvm.internal.Ref

internal class GoogleTranslationCallback(
    private val done: Ref.BooleanRef
) : Tcping.ICallback {
    override fun onCompleted(state: TcpingState) {
        NetworkDetector.translateMap[1] = state
        done.element = true
    }
}
