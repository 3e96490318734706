/*
 * Checks that HttpModel's clients resolve hosts through the OkHttpDns instance and so reach
 * WebStandIn. A plain call and an https call go through the raw client, and a Retrofit service
 * from getRetrofitAsGsonAndRxJava fetches the same cityjson path.
 */
package com.fenrorex.universal.http

import io.reactivex.Observable
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import standin.WebStandIn

@RunWith(RobolectricTestRunner::class)
class HttpModelTest {
    /**
     * Minimal Retrofit service for the cityjson path, returning the raw body.
     */
    interface City {
        @GET("cityjson")
        fun city(): Observable<ResponseBody>
    }

    @Test
    fun clientsReachTheStandInThroughOkHttpDns() {
        WebStandIn.start()
        val dns = OkHttpDns.build(RuntimeEnvironment.getApplication())
        val client = HttpModel.getOkHttpClient()
        // The instance that build returned is the very one the client uses for host lookups.
        assertSame(dns, client.dns())
        val http = client.newCall(Request.Builder().url("http://pv.sohu.com/cityjson").build()).execute()
        assertEquals(200, http.code())
        assertTrue(http.body()!!.string().contains("\"cname\": \"LOOPBACK\""))
        // An unknown path over https answers with 404 rather than a failed connection.
        val https = HttpModel.okHttpClient.newCall(Request.Builder().url("https://location.example/nothing").build()).execute()
        assertEquals(404, https.code())
        // blockingFirst waits for the single body emitted by the Observable.
        val city = HttpModel.getRetrofitAsGsonAndRxJava("https://pv.sohu.com/").create(City::class.java).city().blockingFirst()
        assertTrue(city.string().contains("\"cid\": \"00\""))
    }
}
