/*
 * Retrofit endpoints for device logging: a multipart file upload and a JSON batch exception
 * report, each answered with an Observable of BaseReply<String>. getService builds a new service
 * on each call from HttpModel's OkHttp client and a Retrofit that HttpModel creates for the fixed
 * base URL.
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

internal interface IUpload {

    @Multipart
    @POST("/mono-biz-app/devicelog/upfile.shtml")
    fun upload(@Part("description") description: RequestBody, @Part files: MultipartBody.Part)
            : Observable<BaseReply<String>>


    /**
     * Used by ExceptionManage.submit, which reads the reply's code to decide whether the sent
     * records are removed.
     */
    @POST("/mono-biz-app/deviceExceptionMsg/batchReportExcMsg")
    fun reportException(@Body baseMsg: BaseMsg<List<ExceptionBody>>)
            : Observable<BaseReply<String>>


    companion object {
        fun getService(): IUpload {
            val client = HttpModel.getOkHttpClient()
            return HttpModel.getRetrofitAsGsonAndRxJava("https://www.device-api.example/webapi/", client).create(IUpload::class.java)
        }
    }
}
