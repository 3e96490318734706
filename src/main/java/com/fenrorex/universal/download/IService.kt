package com.fenrorex.universal.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IService {

    /**
     * Streamed, so the body is read from the network while it is written, not held in memory.
     */
    @Streaming
    @GET
    fun download(@Header("RANGE") range: String, @Url url: String): Observable<ResponseBody>
}
