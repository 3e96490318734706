/*
 * Probes Microsoft endpoints, returning at once if microsoftLock is already held. Recognition and
 * translation use callbacks that write recognizeMap and translateMap and raise flags; synthesis is
 * checked directly on two hosts and combined with getInferior into synthesisMap slot 2 before the
 * flags are polled.
 */
package com.fenrorex.universal.network

import kotlin.jvm.internal.Ref

internal suspend fun detectMicrosoft() {
    if (!NetworkDetector.microsoftLock.compareAndSet(false, true)) {
        return
    }
    val triggerState = Ref.BooleanRef().apply { this.element = false }
    Tcping.execute("eastasia.stt.speech.microsoft.com", 443, MicrosoftRecognizeCallback(triggerState))
    val triggerState2 = Ref.BooleanRef().apply { this.element = false }
    Tcping.execute("api.cognitive.microsofttranslator.com", 443, MicrosoftTranslateCallback(triggerState2))
    val hosts2 = arrayOf("eastasia.api.cognitive.microsoft.com", "eastasia.tts.speech.microsoft.com")
    val state = Tcping.execute(hosts2[0], 443)
    val state2 = Tcping.execute(hosts2[1], 443)
    NetworkDetector.synthesisMap[2] = NetworkDetector.getInferior(state, state2)
    // Poll every 100 ms until both callbacks have reported or the attempts run out
    var count = 0
    while (!(triggerState.element && triggerState2.element)) {
        count++
        if (count < 50) {
            NetworkDetector.sleep(100)
        } else {
            break
        }
    }
    NetworkDetector.microsoftLock.set(false)
}
