/*
 * Runs one detect, wait, stop and clear cycle, and drops any call made while a cycle is running.
 */
package com.fenrorex.universal.network

import com.fenrorex.logger.Logger

internal fun startDetect(provider: Int) {
    if (isRunning.compareAndSet(false, true)) {
        Logger.d("start detect : $provider")
        detect(provider)
        // Provider -1 waits 5000 ms and any other provider waits 1000 ms.
        sleep(if (provider == -1) 5000L else 1000L)
        stopDetecting()
        clearResults()
        isRunning.set(false)
    }
}
