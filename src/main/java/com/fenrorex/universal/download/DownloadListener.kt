package com.fenrorex.universal.download

/**
 * Download events, each tagged with the id of its Downinfo.
 */
interface DownloadListener {

    fun onStarted(id: Long)

    fun onNext(id: Long, info: Downinfo)

    fun onStoped(id: Long)

    fun onError(id: Long, e: Throwable)

    fun onCompleted(id: Long)

    fun onProgress(id: Long, readBytes: Long, totalBytes: Long)
}
