/*
 * Resolves the device serial. A local ID that passes isFenrorexSN is used as it is; any other ID
 * is wrapped in BaseMsg and posted as JSON to a cloud endpoint that maps it to a serial. Results
 * reach the caller only through ICallback.onResult, whose state is 0 on success and an error value
 * otherwise. A serial returned by the cloud is also stored under the "serial" preference.
 */
package com.fenrorex.universal.utils

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.serial.GetSNReply
import com.fenrorex.universal.entity.serial.GetSNRequest
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.HttpModel
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object SerialUtil {
    /**
     * Local IDs that pass isFenrorexSN are returned at once on the calling thread. Any other ID is
     * sent with client to the cloud, and the answer arrives on an OkHttp worker thread.
     */
    fun getSerial(context: Context, client: String, callback: ICallback?) {
        val sn = Utils.getDeviceId(context)
        if (isFenrorexSN(sn)) {
            callback?.onResult(0, sn)
            return
        }
        // thirdFirm carries the caller's client string, and thirdSn carries the local ID that
        // failed the local check.
        val request = GetSNRequest().apply {
            thirdFirm = client
            thirdSn = sn
        }
        val msg = BaseMsg(request)

        val body = RequestBody.create(
            MediaType.parse("application/json"),
            GsonFactory.getGson().toJson(msg)
        )
        val req = Request.Builder()
            .url("https://www.xiaomi.smart0.cn/webapi//mono-biz-app/update/thirdSnToDosmonSn")
            .post(body)
            .build()
        // The true argument is passed unchanged to HttpModel.getOkHttpClient. enqueue returns at
        // once, so getSerial does not wait for the network.
        val client = HttpModel.getOkHttpClient(true)
        client.newCall(req)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Network or I/O failures report the fixed state 1007 with no result.
                    callback?.onResult(1007, null)
                    Logger.w("get serial failure, ${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    when (response.code()) {
                        200 -> {
                            // A null or empty body ends here without calling callback. A reply
                            // that fails to parse reports state -1.
                            val result = response.body()?.string() ?: return
                            if (result.isNotEmpty()) {
                                try {
                                    val reply: BaseReply<GetSNReply>? = GsonFactory.getGson().fromJson<BaseReply<GetSNReply>>(
                                        result, object : TypeToken<BaseReply<GetSNReply>>() {}.type
                                    )
                                    // Only cloud code 8000 counts as success. Any other code is
                                    // passed on as the state, and a null reply reports -1.
                                    if (reply != null && reply.code == 8000) {
                                        // The serial is stored only when it is non-null. A success
                                        // reply without a serial still reports state 0 with a null
                                        // result.
                                        reply.body?.serialNumber?.let {
                                            Logger.i("get serial ok")
                                            PrefsUtil.setPrefs(
                                                context,
                                                "serial",
                                                it
                                            )
                                        }
                                        callback?.onResult(
                                            0,
                                            reply.body?.serialNumber
                                        )
                                    } else {
                                        callback?.onResult(reply?.code ?: -1, null)
                                        Logger.w("get serial failure, cloud code : ${reply?.code}")
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback?.onResult(-1, null)
                                }
                            }
                        }
                        else -> {
                            // Any non-200 status closes the body and reports the HTTP status
                            // itself as the state, for example 404.
                            response.body()?.close()
                            callback?.onResult(response.code(), null)
                            Logger.w("get serial failure, code ${response.code()}")
                        }
                    }
                }

            })
    }

    /**
     * Returns true only for exactly 15 characters that parse as a Long, for example
     * "123456789012345". A leading sign counts toward the 15, so "-12345678901234" also passes.
     * Any letter fails, and the exception is caught here.
     */
    fun isFenrorexSN(serial: String): Boolean {
        if (serial.length == 15) {
            try {
                serial.toLong()
                return true
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
        return false
    }

    interface ICallback {
        fun onResult(state: Int, result: String?)
    }
}
