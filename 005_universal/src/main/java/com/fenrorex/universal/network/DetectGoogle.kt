/*
 * Probes Google endpoints, returning at once if googleLock is already held. A direct TCP check of
 * the googleapis host gates three callback probes, whose callbacks write recognizeMap and
 * translateMap and raise their own flags; the function polls those flags, then releases the lock
 * whether or not every callback reported.
 */
package com.fenrorex.universal.network

import kotlin.jvm.internal.Ref

internal suspend fun detectGoogle() {
    if (!NetworkDetector.googleLock.compareAndSet(false, true)) {
        return
    }
    val googleState = Tcping.execute("www.googleapis.com", 443)
    // A failed base check skips all three probes.
    if (googleState.connect) {
        val triggerState = Ref.BooleanRef().apply { this.element = false }
        Tcping.execute("translate.google.com", 443, GoogleTranslateCallback(googleState, triggerState))
        val triggerState2 = Ref.BooleanRef().apply { this.element = false }
        Tcping.execute("speech.googleapis.com", 443, GoogleSpeechCallback(googleState, triggerState2))
        val triggerState3 = Ref.BooleanRef().apply { this.element = false }
        Tcping.execute("translation.googleapis.com", 443, GoogleTranslationCallback(triggerState3))

        // Poll every 100 ms until all callbacks have reported or the attempts run out
        var count = 0
        while (!(triggerState3.element && triggerState2.element && triggerState.element)) {
            count++
            if (count < 60) {
                NetworkDetector.sleep(100)
            } else {
                break
            }
        }
    }
    NetworkDetector.googleLock.set(false)
}
