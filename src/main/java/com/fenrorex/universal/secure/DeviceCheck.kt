/*
 * Sends this device's identity to a remote service and hands the parsed answer to a callback.
 * getRequest builds a CheckRequest from the device, check runs sendCheck on a new thread, and the
 * callback receives the reply. sendCheck turns every outcome into one CheckReply whose state field
 * holds the result code, so callers read state rather than catch errors.
 */
package com.fenrorex.universal.secure

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.secure.CheckReply
import com.fenrorex.universal.entity.secure.CheckRequest
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.HttpModel
import com.fenrorex.universal.utils.Utils
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class DeviceCheck {

    private val url: String = "https://device-api.example/api/queryDeviceId"

    // state: 0 on success, the HTTP code if not 200, 1008 for an empty body,
    // the server code if rejected, -1 if the request failed
    private fun sendCheck(request: CheckRequest): CheckReply {
        // Starts at -1 so that an exception thrown before any later assignment leaves -1 as the
        // state.
        var code: Int = -1
        var body: CheckReply? = null
        try {
            val json: String = GsonFactory.getGson().toJson(BaseMsg(request))
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)
            val httpRequest: Request = Request.Builder().url(url).post(requestBody).build()
            val response = HttpModel.okHttpClient.newCall(httpRequest).execute()
            val httpCode = response.code()
            if (httpCode == 200) {
                val reply: String? = response.body()?.string()
                if (reply == null || reply.isEmpty()) {
                    code = 1008
                } else {
                    val entity = GsonFactory.getGson().fromJson<BaseReply<CheckReply>>(reply, object : TypeToken<BaseReply<CheckReply>>() {}.type)
                    // The server codes 0 and 8000 both count as acceptance and map to state 0;
                    // only then is the server body kept.
                    if (entity.code == 0 || entity.code == 8000) {
                        code = 0
                        body = entity.body
                    } else {
                        // A rejection that carries no server code becomes -2.
                        code = entity.code ?: -2
                        Logger.w("invalid device id : " + request.deviceId + ", code : " + entity.code)
                    }
                }
            } else {
                code = httpCode
                response.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // When nothing was accepted, an empty CheckReply is returned, so the callback never
        // receives null and must check state.
        val result = body ?: CheckReply()
        result.state = code
        return result
    }

    fun getRequest(context: Context): CheckRequest {
        return CheckRequest().apply {
            deviceId = Utils.getDeviceId(context)
            bindId = Utils.getFlashId()
        }
    }

    fun check(request: CheckRequest, callback: ICallback?) {
        // The callback runs on this new thread, not on the caller's thread.
        Thread {
            val reply = sendCheck(request)
            callback?.onReply(reply)
        }.start()
    }

    interface ICallback{
        fun onReply(reply: CheckReply)
    }
}
