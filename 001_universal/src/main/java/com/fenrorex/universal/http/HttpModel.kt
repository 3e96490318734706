/*
 * Builds Retrofit instances for a given base URL on top of OkHttp clients made by one private
 * factory. The public variants differ in whether body logging is on, whether a Gson converter from
 * GsonFactory is registered and whether an RxJava 2 call adapter is added. Nothing is cached: each
 * call creates a new Retrofit, and each call without a client argument also creates a new
 * OkHttpClient.
 */
package com.fenrorex.universal.http

import com.fenrorex.universal.gson.GsonFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * General http client
 */
object HttpModel {
    /**
     * 组装并生成Debug模式
     * @param baseUrl
     * @return
     */
    fun getRetrofitAsDebug(baseUrl: String): Retrofit = Retrofit.Builder()
            .client(getOkHttpClientAsDebug())
            .baseUrl(baseUrl)
            .build()

    /**
     * 组装并生成Retrofit
     * @param baseUrl
     * @return
     */
    fun getRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
            .client(getOkHttpClient())
            .baseUrl(baseUrl)
            .build()

    /**
     * 返回使用Gson模式Retrofit
     * @param baseUrl
     * @return 返回一个组装好的Retrofit
     */
    fun getRetrofitAsGson(baseUrl: String): Retrofit {
        // A new Gson from GsonFactory backs the converter, so service methods can declare parsed
        // model types; without a converter, as in getRetrofit, Retrofit only handles types such as
        // ResponseBody by itself.
        val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
        return Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .build()
    }

    /**
     * 返回使用Gson模式与RxJava Retrofit
     * @param baseUrl
     * @return 返回一个组装GsonAndRxJava模式的Retrofit
     */
    fun getRetrofitAsGsonAndRxJava(baseUrl: String): Retrofit {
        // The RxJava 2 adapter lets service methods return RxJava types such as Observable or
        // Single instead of Call.
        val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
        return Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * 返回使用Gson模式与RxJava Retrofit
     * @param baseUrl
     * @return 返回一个组装GsonAndRxJava模式的Retrofit
     */
    fun getRetrofitAsGsonAndRxJava(baseUrl: String, client:OkHttpClient): Retrofit {
        // The caller's client is used as given, so the timeouts, retry and logging set in
        // createOkHttpClient do not apply here.
        val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
        return Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * 获取一个OkHttp，debug状态
     */
    fun getOkHttpClientAsDebug(): OkHttpClient = createOkHttpClient(true)

    /**
     * 获取一个OkHttp
     */
    fun getOkHttpClient(): OkHttpClient = createOkHttpClient(false)

    /**
     * 创建OkHttpClient
     */
    private fun createOkHttpClient(isDebug: Boolean): OkHttpClient {
        // The interceptor is added in both modes; with NONE it passes requests through without
        // logging, with BODY it logs headers and bodies.
        val httpLoggingInterceptor = HttpLoggingInterceptor()//log initialization
        //set the level of logs
        if (isDebug) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        }
        // Writes may take up to 3000 ms, connects and reads up to 6000 ms each; going past a limit
        // fails the call.
        return OkHttpClient.Builder()
                .retryOnConnectionFailure(true)//retry on connection failure
                .addInterceptor(httpLoggingInterceptor)//intercept the log
                .writeTimeout(3 * 1000L, TimeUnit.MILLISECONDS)//write in 3s at most
                .connectTimeout(6 * 1000L, TimeUnit.MILLISECONDS)//connected in 6s at most
                .readTimeout(6 * 1000L, TimeUnit.MILLISECONDS)//read in 6s at most
                .build()
    }
}
