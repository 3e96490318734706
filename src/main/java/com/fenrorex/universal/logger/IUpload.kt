/*
 * Declares the Retrofit endpoints for reporting a batch of exception records and for a multipart
 * file upload with a description. Both return an RxJava Observable of BaseReply<String>.
 */
package com.fenrorex.universal.logger

import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.http.HttpModel

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Desc : upload API
 */
interface IUpload {

    companion object {
        /**
         * A getter, not a cached value: each read builds a new client and Retrofit instance, and
         * ExceptionManage.submit reads it once per upload.
         */
        val service: IUpload
            get() {
                val client = HttpModel.getOkHttpClient(false)
                // The endpoint paths below start with a slash, so Retrofit resolves them from the
                // host root and only the scheme and host of this base URL apply.
                val retrofit = HttpModel.getRetrofitAsGsonAndRxJava("https://upload.example/webapi/", client)
                return retrofit.create(IUpload::class.java)
            }
    }

    /** post exception list */
    @POST("/mono-biz-app/deviceExceptionMsg/batchReportExcMsg")
    fun reportException(@Body baseMsg: BaseMsg<List<ExceptionBody>>) : Observable<BaseReply<String>>

    /** upload file with description */
    @Multipart
    @POST("/mono-biz-app/devicelog/upfile.shtml")
    fun upload(@Part("description") description: RequestBody,
               @Part files : MultipartBody.Part): Observable<BaseReply<String>>

}
