/*
 * Keeps a local key file in step with a server. getLicense sends a KeyRequest whose md5 describes
 * the current file. If the server reports a different md5 and a usable URL, downloadFile fetches
 * the new file to a temporary path and renames it onto keyPath. Results reach the ICallback as
 * onCompleted with the path or onError with a numeric code. The downloading flag is set when a
 * check starts and cleared when the check or download ends, and the download listener reads the
 * shared keyPath field.
 */
package com.fenrorex.universal.secure

import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.key.KeyReply
import com.fenrorex.universal.entity.key.KeyRequest
import com.fenrorex.universal.utils.MD5
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class KeyManager {

    private var callback: ICallback? = null
    private var keyPath: String? = null
    /**
     * While true, further getLicense calls send nothing and get no callback.
     */
    private val downloading: AtomicBoolean = AtomicBoolean(false)
    /**
     * Downloads go to keyPath plus this suffix, so an unfinished transfer never overwrites the
     * current key file.
     */
    private val tempSuffix = "_tmp"

    fun setICallback(callback: ICallback?) {
        this.callback = callback
    }

    fun getICallback(): ICallback? {
        return callback
    }

    private fun downloadFile(url: String){
        val tmpName = keyPath + tempSuffix
        val tempFile = File(tmpName)
        // Creates the parent folders and an empty temporary file before the download starts.
        if (!tempFile.parentFile.exists()) tempFile.parentFile.mkdirs()
        if (!tempFile.exists()) tempFile.createNewFile()

        Downinfo(0, url, tmpName, listener = object : DownloadListener{
            override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            }

            override fun onError(id: Long, e: Throwable) {
                downloading.set(false)
                callback?.onError(1007)
                Logger.e(e, "download local key exception")
            }

            override fun onCompleted(id: Long) {
                try{
                    val tempFile = File(tmpName)
                    if (tempFile.exists()){
                        // The rename moves the finished download into place. If it fails, the
                        // temporary file is deleted and 2004 is reported. If the temporary file is
                        // missing, no callback fires.
                        if (tempFile.renameTo(File(keyPath))){
                            callback?.onCompleted(keyPath ?: "")

                            Logger.i("update local key config ok")
                        }else{
                            tempFile.delete()
                            callback?.onError(2004)
                            Logger.w("local key config, rename file failure")
                        }
                    }
                }catch (e: Exception){
                    Logger.e(e, "local key config rename file exception")
                    callback?.onError(2004)
                }
                // The flag is cleared only after the rename is tried, so a new check cannot start
                // while the file is being swapped.
                downloading.set(false)
            }

            override fun onStarted(id: Long) {
            }

            override fun onStoped(id: Long) {
            }

            override fun onNext(id: Long, info: Downinfo) {

            }

        }).apply { Download.build().start(this) }
    }

    fun getRequest(keyPath: String): KeyRequest {
        return KeyRequest().apply {
            firmwareVersion = "1.0.0"
            // The IntRange is inclusive, so an identification such as "ABC123" yields "ABC". An
            // identification shorter than three characters makes substring throw.
            productModel = Framework.getDeviceInfo()?.identification?.substring(IntRange(0, 2))
            uniqueIdentification = 1
            uniqueNumber = Framework.getDeviceInfo()?.identification
            versionName = "1.0.0"
            authType = "2"
            val file = File(keyPath)
            // With no local file the md5 is empty, so any non-empty md5 from the server differs
            // and leads to a download.
            md5 = if (file.exists()) {
                MD5.md5(file)
            } else {
                ""
            }
        }
    }

    fun getLicense(keyPath: String, request: KeyRequest) {
        // Stored for the download listener, which renames onto this path later.
        this.keyPath = keyPath
        Logger.i("key request : $request")
        // Only the caller that moves the flag from false to true sends a request.
        if (downloading.compareAndSet(false, true)){
            IService.Creator.newService().checkUpgrade(BaseMsg(request))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseReply<KeyReply>>{
                        override fun onError(e: Throwable) {
                            Logger.e(e, "get local key config failure")
                            downloading.set(false)
                            callback?.onError(1007)
                        }

                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(reply: BaseReply<KeyReply>) {
                            // Here only 8000 means success. Any other code is passed to onError,
                            // and a missing code becomes -1.
                            if (reply.code != 8000){
                                Logger.i("check local key config , ${reply.code}")
                                downloading.set(false)
                                callback?.onError(reply.code ?: -1)
                            }else{
                                // Matching digests mean the local file is current, so the path is
                                // reported without downloading.
                                if (reply.body?.md5 == request.md5){
                                    Logger.i("local key config, md5 equal")
                                    downloading.set(false)
                                    callback?.onCompleted(keyPath)
                                }else{
                                    val url = reply.body?.fileUrl
                                    // The URL must be non-empty and start with "http" in any
                                    // letter case; otherwise 9002 is reported.
                                    if (!url.isNullOrEmpty() && url.startsWith("http", true)){
                                        downloadFile(url)
                                    }else {
                                        Logger.w("get local key config, url is null : $url")
                                        downloading.set(false)
                                        callback?.onError(9002)
                                    }
                                }
                            }
                        }
                    })
        }
    }

    interface ICallback {
        fun onError(code: Int)
        fun onCompleted(keyPath:String)
    }
}
