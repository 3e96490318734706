package com.fenrorex.universal.download

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Wraps each response body in a DownloadResponeBody so its reads are reported to the listener.
 */
class DownloadInterceptor(private val listener: ProgressListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body() ?: return response
        return response.newBuilder()
                .body(DownloadResponeBody(body, listener))
                .build()
    }
}
