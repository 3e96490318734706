package com.fenrorex.universal.download

/**
 * One download: where to get it, where to write it, and how far it got. Download keeps these in a
 * set and matches them by identity, so this is a plain class, not a data class over its mutable
 * fields.
 */
class Downinfo(val id: Long = 0,
               val url: String,
               filePath: String,
               var listener: DownloadListener) {

    val savePath: String = filePath

    /** One of the [State] codes. */
    var state: Int = State.START

    /** Set on the first start and reused when the same info is started again. */
    var service: IService? = null

    var connTimeoutMs: Long = 10_000L
    var readTimeoutMs: Long = 10_000L

    /** Bytes already in the file; the next request resumes from here. */
    var readBytes: Long = 0L

    /** readBytes plus the length of the body being read. */
    var totalBytes: Long = 0L
}
