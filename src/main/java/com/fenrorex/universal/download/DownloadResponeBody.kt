/*
 * Wraps an OkHttp response body so every read through its source reports the cumulative byte
 * count, the total length and an end flag to a progress listener. Length and type are taken
 * directly from the wrapped body.
 */
package com.fenrorex.universal.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class DownloadResponeBody(private val responseBody: ResponseBody, private val progressListener: ProgressListener) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null


    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }


    override fun source(): BufferedSource {
        // The counting source is built once and cached, so repeated calls share one running total.
        if (bufferedSource == null) {
            val source = responseBody.source()
            bufferedSource = Okio.buffer(DownloadSource(source))
        }
        return bufferedSource!!
    }


    inner class DownloadSource(source: Source) : ForwardingSource(source) {
        private var bytesRead: Long = 0

        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            // A result of -1 marks end of stream and adds nothing. For example, reads of 8192 then
            // -1 report 8192 twice, the second time with done true.
            bytesRead += (if (read != -1L) read else 0)

            progressListener.onProgress(bytesRead, contentLength(), read == -1L)

            return read
        }
    }

}
