/*
 * Declares a Retrofit API for fetching a location and a language configuration, and builds a
 * client for it. Creator.newService sets up an OkHttp client with connection retry and 6-second
 * connect and read timeouts, a Gson converter from GsonFactory and an RxJava2 call adapter. With
 * that adapter, getLocation still returns a plain Call while getLangConfig returns an Observable.
 */
package com.fenrorex.universal.location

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
import retrofit2.http.GET
import retrofit2.http.POST

interface IService {

    /**
     * This relative path is resolved against the baseUrl passed to newService.
     */
    @GET("json")
    fun getLocation(): Call<Location>


    @POST("mono-biz-app/translation/translationLanguageFile")
    fun getLangConfig(@Body body: LangCfgRequestBody): Observable<BaseReply<LangCfgResponseBody>>

    object Creator {

        // Every call builds a new OkHttpClient and Retrofit instance; nothing here caches them.
        internal fun newService(baseUrl: String): IService {
            val converterFactory = GsonConverterFactory.create(GsonFactory.newGson())
            val client = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(6000, TimeUnit.MILLISECONDS)
                    .readTimeout(6000, TimeUnit.MILLISECONDS)
                    .build()
            return Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(IService::class.java)
        }
    }
}
