package com.fenrorex.universal.download

/**
 * Progress of one response body, reported by DownloadResponeBody on every read.
 */
interface ProgressListener {

    fun onProgress(readByte: Long, totalByte: Long, done: Boolean)
}
