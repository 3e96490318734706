package com.fenrorex.universal.network

import com.fenrorex.logger.Logger

/**
 * Only one detection pass runs at a time; -1 means every provider.
 */
internal suspend fun startDetect(provider: Int) {
    if (!NetworkDetector.isRunning.compareAndSet(false, true)) {
        return
    }
    Logger.d("start detect : $provider")
    try {
        if (provider == -1) {
            NetworkDetector.detectAll()
        } else {
            NetworkDetector.detect(provider)
        }
        NetworkDetector.awaitDetection()
        NetworkDetector.refreshStates()
    } finally {
        // Cleared once the pass ends, so overlapping requests are dropped, not queued.
        NetworkDetector.isRunning.set(false)
    }
}
