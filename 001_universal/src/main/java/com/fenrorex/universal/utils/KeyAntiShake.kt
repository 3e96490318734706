/*
 * Filters out repeated key presses. isFastDoubleClick returns true when the same buttonId arrives
 * within duration milliseconds (500 by default) of the last accepted press. Rejected presses leave
 * the timer unchanged, and a different id is always accepted.
 */
package com.fenrorex.universal.utils

import android.os.SystemClock

/**
 * Description : 防抖
 */
object KeyAntiShake {
    private var lastClickTime: Long = 0
    private var lastButtonId = 0

    /**
     * 实体按键连续事件的响应间隔绝对时间；单位毫秒
     */
    private const val KEY_ACTION_INTERNAL_TIME_MS = 500L

    @JvmOverloads
    fun isFastDoubleClick(buttonId: Int, duration: Long = KEY_ACTION_INTERNAL_TIME_MS): Boolean {
        val now = SystemClock.uptimeMillis()
        val disTime = now - lastClickTime
        if (lastButtonId == buttonId && lastClickTime > 0 && disTime < duration) {
            return true
        }
        lastClickTime = now
        lastButtonId = buttonId
        return false
    }
}
