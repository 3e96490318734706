/*
 * Rejects repeated presses of the same button within a time window, using one last-press time and
 * button id shared by every caller.
 */
package com.fenrorex.universal.utils

import android.os.SystemClock

object KeyAntiShake {
    private var lastClickTime: Long = 0L
    private var lastButtonId: Int = 0

    //防快速点击
    fun isFastDoubleClick(buttonId: Int): Boolean {
        return isFastDoubleClick(buttonId, 500)
    }

    fun isFastDoubleClick(buttonId: Int, Diff: Long): Boolean {
        val time = SystemClock.uptimeMillis()
        val timeDiff = time - lastClickTime
        // A press counts as a repeat only for the same id within Diff ms of the last accepted
        // press. Rejected presses leave the stored time unchanged, so with 500 ms, presses at 100,
        // 500 and 700 give false, true and false.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeDiff < Diff) {
            return true
        }
        lastClickTime = time
        lastButtonId = buttonId
        return false
    }
}
