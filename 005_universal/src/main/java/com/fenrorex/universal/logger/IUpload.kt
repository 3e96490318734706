/*
 * Declares the Retrofit multipart endpoint that sends one log file together with a JSON
 * description. It also builds a client for that endpoint with Gson and RxJava support, so callers
 * get an Observable that emits the server's BaseReply.
 */
package com.fenrorex.universal.logger

import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.http.HttpModel
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IUpload {
    companion object {
        /**
         * A new service is built on each call. Writes may take up to 15 seconds, connects and
         * reads only 6 seconds, and failed connections are retried.
         */
        fun getService(): IUpload =
            HttpModel.getRetrofitAsGsonAndRxJava(
                "https://logs.example/webapi/",
                OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                    .readTimeout(6000L, TimeUnit.MILLISECONDS)
                    .build())
                .create(IUpload::class.java)
    }

    /**
     * 上传文件
     *
     * @param description 文件描述（JSON格式数据）
     * @param files MultipartBody.Part
     */
    @Multipart
    @POST("/mono-biz-app/devicelog/upfile.shtml")
    fun upload(
        @Part("description") description: RequestBody,
        @Part files: MultipartBody.Part): Observable<BaseReply<String>>
}
