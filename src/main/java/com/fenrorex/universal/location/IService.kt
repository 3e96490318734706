/*
 * Declares the HTTP endpoints that CountryHelper uses and builds Retrofit clients for them.
 * getLocation returns a plain Call that getCountryByIP executes synchronously, while getLangConfig
 * returns an RxJava Observable. That is why Creator registers the RxJava2 call adapter alongside
 * the Gson converter.
 */
package com.fenrorex.universal.location

import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.location.LangCfgRequestBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import com.fenrorex.universal.entity.location.Location
import com.fenrorex.universal.gson.GsonFactory
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 根据IP获取国家/语言代码
 */
internal interface IService {

    /**
     * The leading slash makes Retrofit resolve this against the host root. For a base URL whose
     * path is /api/, the request goes to /mono-biz-app/ips/getIpInfo, whereas the relative path
     * below would become /api/mono-biz-app/translation/translationLanguageFile.
     */
    @POST("/mono-biz-app/ips/getIpInfo")
    fun getLocation(@Body body: BaseMsg<String>): Call<BaseReply<Location>>

    /**
     * 获取语言包配置文件下载地址
     */
    @POST("mono-biz-app/translation/translationLanguageFile")
    fun getLangConfig(@Body body: LangCfgRequestBody): Observable<BaseReply<LangCfgResponseBody>>


    object Creator {
        // Each call builds a new OkHttpClient and Retrofit instance; Retrofit rejects a base URL
        // whose path does not end with a slash.
        internal fun newService(baseUrl: String): IService {
            val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())

            // retryOnConnectionFailure lets OkHttp retry some connection failures transparently
            // before reporting an error.
            val client = OkHttpClient.Builder().retryOnConnectionFailure(true)
                    .connectTimeout(Constant.NET_CONN_TIMEOUT_MS, TimeUnit.MILLISECONDS)//设置超时时间为6秒
                    .readTimeout(Constant.NET_REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build()
            val retrofit =
                    Retrofit.Builder()
                            .client(client)
                            .baseUrl(baseUrl)
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()

            return retrofit.create(IService::class.java)
        }


    }
}
