/*
 * Retrofit interface that posts a file as a multipart request and emits the server's BaseReply
 * through an RxJava Observable.
 */
package com.fenrorex.universal.logger;

import com.fenrorex.universal.entity.http.BaseReply;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 模块名称：Logger
 * 模块描述：upload service
 *
 */
public interface UploadService {

    /**
     * The description is sent under the part name "description", while the file part carries its
     * own name from the MultipartBody.Part passed in.
     */
    @Multipart
    @POST("/mono-biz-app/devicelog/upfile.shtml")
    Observable<BaseReply> upload(@Part("description") RequestBody description, @Part MultipartBody.Part file);

}
