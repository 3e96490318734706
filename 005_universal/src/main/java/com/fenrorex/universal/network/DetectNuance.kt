/*
 * Probes the Nuance synthesis and recognition hosts under nuanceLock; each callback writes slot 8
 * of its map and raises its flag, and the lock is released once both report or polling gives up.
 */
package com.fenrorex.universal.network

import kotlin.jvm.internal.Ref

internal suspend fun detectNuance() {
    if (!NetworkDetector.nuanceLock.compareAndSet(false, true)) {
        return
    }
    val triggerState = Ref.BooleanRef().apply { this.element = false }
    Tcping.execute("tts.nuancemobility.net", 443, NuanceSynthesisCallback(triggerState))
    val triggerState2 = Ref.BooleanRef().apply { this.element = false }
    Tcping.execute("lup.nmdp.nuancemobility.net", 443, NuanceRecognizeCallback(triggerState2))
    // Poll every 100 ms until both callbacks have reported or the attempts run out
    var count = 0
    while (!(triggerState.element && triggerState2.element)) {
        // At most 59 sleeps before the break.
        count++
        if (count < 60) {
            NetworkDetector.sleep(100)
        } else {
            break
        }
    }
    NetworkDetector.nuanceLock.set(false)
}
