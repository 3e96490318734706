/*
 * Uploads one file over a websocket channel in parts, resuming from the breakpoint the server
 * reports for the file's MD5. init checks the file, hashes it, opens it for reading and creates
 * the HTTP breakpoint client and the channel; upload then connects. On connect the breakpoint is
 * queried, and each reply, first or from onResponse, goes to handleReply, which sends the next
 * part or ends the upload on completion or error.
 */
package com.fenrorex.universal.upload

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.upload.FileInfo
import com.fenrorex.universal.entity.upload.VerifyFileReply
import com.fenrorex.universal.utils.MD5
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WebsocketUpload: IUpload {

    private lateinit var filePath: String
    private lateinit var contentType: String
    private lateinit var md5: String
    private lateinit var upload: BreakpointUpload
    private lateinit var randomAccessFile: RandomAccessFile
    private lateinit var uid: String

    private var initOk = false
    private var uploading = false
    private var channel: WSChannel? = null
    private var iCallback: IUploadCallback? = null
    /**
     * -1 means no breakpoint is known yet; each breakpoint query replaces it with lastBreakPoint.
     */
    private var progress: Long = -1
    /**
     * Stays -1 until prepareFile has opened the file.
     */
    private var fileLength: Long = -1

    override fun init(info: UploadInfo): Boolean {
        uid = info.uid
        filePath = info.filePath
        var baseServerUrl = info.baseServerUrl
        if (baseServerUrl.isNullOrEmpty()) {
            // A null or empty base URL falls back to this default server.
            baseServerUrl = "https://www.upload-server.example/webapi/"
        }
        upload = BreakpointUpload(baseServerUrl)
        channel = WSChannel(0, "wss://longws.upload-server.example", channleCallback)
        // Returns prepareFile's result; when it is false the lateinit fields md5, contentType and
        // randomAccessFile stay unset, so upload should be called only after this returns true.
        return prepareFile(filePath)
    }

    override fun upload() {
        uploading = true
        channel?.connect()
    }

    override fun cancel() {
        uploading = false
        channel?.cancel()
    }

    override fun isUploading(): Boolean {
        return uploading
    }

    override fun getProgress(): Long {
        return progress
    }

    override fun getProgress(callback: IReplyCallback<Long>) {
        GlobalScope.launch {
            // Before a successful init, md5 is unset, so the cached progress is returned with
            // ERR_NOT_INIT instead of querying the server.
            if (!initOk) {
                callback.onReply(Error.ERR_NOT_INIT, progress)
                return@launch
            }

            val result = upload.getBreakpointStateByMD5(md5)
            // Progress changes only on state 0; on any other state the previous value is passed
            // back with that state.
            if (result.state == 0) {
                val reply = result.body
                progress = reply?.lastBreakPoint ?: -1
            }
            callback.onReply(result.state, progress)
        }
    }

    override fun getLength(): Long {
        return fileLength
    }

    override fun setCallback(callback: IUploadCallback?) {
        this.iCallback = callback
    }

    private fun queryBreakpoint() : VerifyFileReply? {
        val result = upload.getBreakpointStateByMD5(md5)
        val reply = result.body
        // Unlike getProgress, this ignores the result state and sets progress to -1 whenever the
        // body is null.
        this@WebsocketUpload.progress = reply?.lastBreakPoint ?: -1
        Logger.i("on init, get breakpoint  : ${this@WebsocketUpload.progress}")
        return reply
    }

    private fun prepareFile(path: String): Boolean {
        val file = File(path)
        var ok = false
        if (!file.exists() || !file.isFile) {
            Logger.w("file $path is invalid, can't upload")
        } else {
            val md5 = MD5.md5(file)
            // A null or empty digest is treated like an unreadable file, so initOk stays false.
            if (md5 == null || md5.isEmpty()) {
                Logger.w("file $path is invalid, get md5 failure")
            } else {
                this@WebsocketUpload.md5 = md5
                this@WebsocketUpload.filePath = path
                this@WebsocketUpload.contentType = UploadUtil.getNameSuffix(path)
                this@WebsocketUpload.randomAccessFile = RandomAccessFile(file, "r")
                this@WebsocketUpload.fileLength = randomAccessFile.length()
                ok = true
                Logger.i("init upload file $path success, md5 : $md5")
            }
        }
        // Only true when md5, contentType and randomAccessFile were all assigned above, since they
        // are lateinit.
        initOk = ok
        return initOk
    }

    private val channleCallback = object : WSChannel.ICallback {
        override fun onConnected() {
            // Without a breakpoint reply no chunk is sent, so the caller is told through onError.
            val reply = queryBreakpoint()
            if (reply != null) {
                handleReply(reply)
            } else {
                Logger.i("upload failure, get breakpoint error")
                uploading = false
                iCallback?.onError(uid, Error.ERR_UPLOAD_REPLY_NULL_BODY)
            }
        }

        override fun onResponse(reply: VerifyFileReply) {
            handleReply(reply)
        }

        override fun onError(code: Int) {
            uploading = false
            iCallback?.onError(uid, code)
        }
    }

    private fun handleReply(reply: VerifyFileReply) {
        // UploadUtil builds the next request from the open file and the reply; state 0 carries a
        // part to send, ERR_UPLOAD_FILE_COMPLETED means nothing remains.
        val request = UploadUtil.getUploadRequest(randomAccessFile, contentType, 10240L, reply)
        if (request.state == 0) {
            val body = request.body
            if (body != null) {
                // Progress is reported with the reply's breakpoint, so it reflects data the server
                // confirmed, not the part about to be sent.
                iCallback?.onProgress(uid, reply.lastBreakPoint, fileLength)
                val parameter = body.parameter
                // The file payload is attached to the parameter object because channel.upload
                // receives only the parameter.
                parameter.file = body.file
                channel?.upload(parameter)
            } else {
                Logger.w("get file body is null")
            }
        } else if (request.state == Error.ERR_UPLOAD_FILE_COMPLETED) {
            val info = FileInfo().apply {
                // The final URL is httpUrl and filePath joined with no separator added.
                this.filePath = reply.httpUrl + reply.filePath
                this.fileSize = fileLength
                this.md5 = this@WebsocketUpload.md5
            }
            Logger.i("upload completed : ${info.md5}")
            uploading = false
            // The file handle is released before the caller is notified and the channel is
            // cancelled.
            randomAccessFile.close()
            iCallback?.onCompleted(uid, info)
            channel?.cancel()
        } else {
            Logger.w("get upload request error : ${request.state}")
            uploading = false
            iCallback?.onError(uid, request.state)
        }
    }
}
