/*
 * Declares POST endpoints for fetching an IP-based location and a language configuration, each
 * sending its body through a JSON converter. Creator builds the service on a Gson-converting
 * Retrofit for the given base URL.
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

internal interface IService {
    /**
     * 取位置
     */
    @POST("/mono-biz-app/ips/getIpInfo")
    fun getLocation(@Body body: BaseMsg<String>): Call<BaseReply<Location>>

    /**
     * 取语言配置
     */
    @POST("mono-biz-app/translation/translationLanguageFile")
    fun getLangConfig(@Body body: LangCfgRequestBody): Observable<BaseReply<LangCfgResponseBody>>


    object Creator {
        // Each call builds a fresh Retrofit and OkHttp client, and nothing here is cached between
        // calls.
        internal fun newService(baseUrl: String) : IService{
            return HttpModel.getRetrofitAsGson(baseUrl).create(IService::class.java)
        }
    }
}
