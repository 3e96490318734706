/*
 * Builds Retrofit instances and OkHttp clients for the app's HTTP calls. Each Retrofit factory
 * takes a base URL and a client. The variants differ only in whether they add a Gson converter
 * from GsonFactory and an RxJava2 call adapter, and whether the client logs bodies. All clients
 * here come from buildClient, which fixes retry, timeouts from Constant and, once OkHttpDns has
 * been built with a context, its DNS resolver. Nothing is cached, so each factory call creates a
 * new client.
 */
package com.fenrorex.universal.http

import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.gson.GsonFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpModel {
    /**
     * Uses a body-logging client and adds no converter or call adapter.
     */
    fun getRetrofitAsDebug(baseUrl : String) = Retrofit.Builder()
            .client(getOkHttpClientAsDebug())
            .let {
                baseUrl?.apply { it.baseUrl(this) }
                it.build()
            }

    fun getRetrofit(baseUrl : String) = Retrofit.Builder()
            .client(getOkHttpClient())
            .let {
                baseUrl?.apply { it.baseUrl(this) }
                it.build()
            }

    fun getRetrofitAsGson(baseUrl : String) = Retrofit.Builder()
            .client(getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
            .let {
                baseUrl?.apply { it.baseUrl(this) }
                it.build()
            }

    fun getRetrofitAsGsonAndRxJava(baseUrl : String) = Retrofit.Builder()
            .client(getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .let {
                baseUrl?.apply { it.baseUrl(this) }
                it.build()
            }

    /**
     * Lets the caller supply its own client, bypassing the retry, timeouts, logging and DNS setup
     * of buildClient.
     */
    fun getRetrofitAsGsonAndRxJava(baseUrl : String, client: OkHttpClient) = Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .let {
                baseUrl?.apply { it.baseUrl(this) }
                it.build()
            }

    fun getOkHttpClientAsDebug() : OkHttpClient{
        return buildClient(true)
    }

    fun getOkHttpClient(debug: Boolean = false) : OkHttpClient{
        return buildClient(debug)
    }

    /**
     * This is a getter, so each read builds a new client rather than returning a shared one.
     */
    val okHttpClient: OkHttpClient
        get() = buildClient(false)

    private fun buildClient(debug : Boolean) : OkHttpClient{
        val interceptor = HttpLoggingInterceptor();
        // BODY logs headers and bodies of every request and response, while NONE makes the
        // interceptor pass calls through unlogged.
        interceptor.level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        val builder = OkHttpClient.Builder().retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .writeTimeout(Constant.NET_WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(Constant.NET_CONN_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(Constant.NET_REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        //设置阿里云动态解析
        OkHttpDns.build()?.apply { builder.dns(this) }
        return builder.build()
    }

}
