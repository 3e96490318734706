package com.fenrorex.universal.http

import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.WebStandIn

@RunWith(RobolectricTestRunner::class)
class HttpModelTest {
    @Test
    fun clientsReachTheStandInThroughOkHttpDns() {
        WebStandIn.start()
        OkHttpDns.build(RuntimeEnvironment.getApplication())
        val http = HttpModel.getOkHttpClient().newCall(Request.Builder().url("http://pv.sohu.com/cityjson").build()).execute()
        assertEquals(200, http.code())
        assertTrue(http.body()!!.string().contains("127.0.0.1"))
        val https = HttpModel.okHttpClient.newCall(Request.Builder().url("https://location.example/nothing").build()).execute()
        assertEquals(404, https.code())
    }
}
