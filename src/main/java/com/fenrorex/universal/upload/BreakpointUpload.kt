package com.fenrorex.universal.upload

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.upload.UploadParameter
import com.fenrorex.universal.entity.upload.VerifyFileReply
import com.fenrorex.universal.http.HttpModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Asks the upload server, over http, for the breakpoint it keeps for a file, so an upload resumes
 * where the last one stopped. The call blocks: run it off the main thread.
 */
class BreakpointUpload(private val baseUrl: String) {

    private interface IService {
        @POST("/mono-biz-app/upload/getBreakpoint")
        fun getBreakpoint(@Body body: BaseMsg<UploadParameter>): Call<BaseReply<VerifyFileReply>>
    }

    /**
     * State 0 with the server's VerifyFileReply; else the server code when it rejects the query,
     * the http code when it is not 2xx, ERR_UPLOAD_REPLY_NULL_BODY for an empty reply, and
     * ERR_NETWORK_EXCEPTION when the request fails.
     */
    fun getBreakpointStateByMD5(md5: String): Reply<VerifyFileReply?> {
        var state: Int
        var body: VerifyFileReply? = null
        try {
            val request = UploadParameter()
            request.md5 = md5
            val response = HttpModel.getRetrofitAsGson(baseUrl)
                    .create(IService::class.java)
                    .getBreakpoint(BaseMsg(request))
                    .execute()
            val reply = response.body()
            if (!response.isSuccessful) {
                state = response.code()
            } else if (reply == null) {
                state = Error.ERR_UPLOAD_REPLY_NULL_BODY
            } else if (reply.code == 0 || reply.code == Error.HTTP_SUCCESS) {
                body = reply.body
                state = if (body == null) Error.ERR_UPLOAD_REPLY_NULL_BODY else 0
            } else {
                state = reply.code ?: Error.ERR_HTTP_FAIL
            }
        } catch (e: Exception) {
            Logger.e(e, "get breakpoint failure, md5 : $md5")
            state = Error.ERR_NETWORK_EXCEPTION
        }
        Logger.i("get breakpoint state : $state, md5 : $md5")
        return Reply(state, body)
    }
}
