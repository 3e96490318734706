/*
 * Declares a multipart endpoint that posts a description part and a file part and replies through
 * an Observable. The service getter builds a new Retrofit service on each access.
 */
package com.fenrorex.universal.logger

import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.http.HttpModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IUpload {

    @Multipart
    @POST("/mono-biz-app/devicelog/upfile.shtml")
    fun upload(@Part("description") body: RequestBody, @Part file: MultipartBody.Part): Observable<BaseReply<String>>

    companion object {
        val service: IUpload
            get() = HttpModel.getRetrofitAsGsonAndRxJava("https://www.logs.example/webapi/").create(IUpload::class.java)
    }
}
