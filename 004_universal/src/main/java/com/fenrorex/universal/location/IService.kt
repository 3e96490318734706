/*
 * Declares Retrofit POST endpoints for IP location lookup and language-file config. Creator builds
 * an implementation over a Gson-backed Retrofit for one base URL.
 */
package com.fenrorex.universal.location

import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.location.LangCfgRequestBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import com.fenrorex.universal.entity.location.Location
import com.fenrorex.universal.http.HttpModel
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 *     desc   : 定位接口声明
 * </pre>
 */
interface IService {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @POST("/mono-biz-app/ips/getIpInfo")
    fun getLocation(@Body location: BaseMsg<String>): Call<BaseReply<Location>>

    /**
     * Returning an Observable means the request runs only when something subscribes.
     */
    @POST("mono-biz-app/translation/translationLanguageFile")
    fun getLangConfig(@Body body: LangCfgRequestBody): Observable<BaseReply<LangCfgResponseBody>>

    object Creator {
        internal fun newService(baseUrl: String): IService =
                HttpModel.getRetrofitAsGson(baseUrl).create(IService::class.java)
    }
}
