/*
 * Keeps a flag configuration file, flag.json in the app's config directory, in step with a server
 * copy. getRequestBody reports the local file's MD5 and device identifiers. handlerFlag compares
 * the server's MD5 with the local one and, on a mismatch or a missing file, downloads to a
 * temporary path. DownListener then checks the size and MD5, swaps the temporary file in for the
 * real one, and broadcasts ACTION_FLAG_CHANGE with the new path. getDefault seeds the file from a
 * bundled asset when none exists.
 */
package com.fenrorex.universal.location

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.location.FlagRequestBody
import com.fenrorex.universal.entity.location.FlagResponseBody
import com.fenrorex.universal.utils.MD5
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * <pre>
 *     desc   : 国旗配置工具类
 * </pre>
 */
object FlagHelper {
    val FLAG_CONFIG_PATH = "flag.json"
    val ACTION_FLAG_CHANGE = "com.fenrorex.framework.FlagChange"
    val EXTRA_FLAG = "flag"
    private val langConfigFileName = "language_name.json"
    private val tempSuffix = "_tmp"

    /**
     * 配置更新请求类
     */
    fun getRequestBody(context: Context): FlagRequestBody {
        val request = FlagRequestBody()
        val file = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
        request.md5 = if (!file.exists()) null else MD5.md5(file)
        // Each device field stays null when Framework.deviceInfo is null.
        request.deviceType = Framework.deviceInfo?.devType
        request.onlyMark = Framework.deviceInfo?.onlyMarkType
        request.identification = Framework.deviceInfo?.identification
        return request
    }

    /**
     * 获取默认配置文件
     */
    fun getDefault(context: Context): File? {
        //已存在配置文件时直接返回，否则从assets复制默认配置
        var resultFile = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
        if (resultFile.exists()) {
            return resultFile
        }
        var ins: InputStream? = null
        var fos: FileOutputStream? = null
        var success = false
        try {
            // The bundled asset named by langConfigFileName is written out under the flag.json
            // name.
            ins = context.resources.assets.open(langConfigFileName)
            resultFile = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
            if (!resultFile.exists()) {
                resultFile.createNewFile()
            }
            fos = FileOutputStream(resultFile)
            var cnt: Int
            val buffer = ByteArray(4 * 1024)
            while (true) {
                cnt = ins!!.read(buffer)
                // read returns -1 at end of stream, and a count of 0 is also treated as the end.
                if (cnt <= 0) {
                    break
                }
                fos.write(buffer, 0, cnt)
                fos.flush()
            }
            // success is set only after the copy loop ends, so any IOException leaves it false and
            // the method returns null.
            success = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                ins?.close()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return if (success) resultFile else null
    }

    /**
     * 保存配置文件
     */
    fun handlerFlag(context: Context, body: FlagResponseBody) {
        // A download is skipped only when the local file exists, its hash is non-empty and it
        // equals body.md5. Otherwise the file is fetched to filePath plus _tmp, so the current
        // file stays in place until the new one is verified.
        var download = true
        val file = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
        val filePath = file.absolutePath
        if (file.exists()) {
            val md5 = MD5.md5(file)
            if (!TextUtils.isEmpty(md5) && md5 == body.md5) {
                download = false
                Logger.d("flag config no change")
            }
        }
        if (download) {
            Logger.d("flag config change")
            val tempPath = filePath + tempSuffix
            Download.build().start(Downinfo(url = body.fileUrl,
                    filePath = tempPath,
                    listener = DownListener(context, tempPath, body)))
        }
    }

    /**
     * 下载监听
     */
    class DownListener(private val context: Context, private val filePath: String, private val body: FlagResponseBody) : DownloadListener {
        /**
         * onProgress updates these, and onCompleted compares them to reject an incomplete or empty
         * download.
         */
        private var downloadedBytes: Long = 0
        private var totalBytes: Long = 0

        override fun onStarted(id: Long) {}
        override fun onStoped(id: Long) {}
        override fun onNext(id: Long, info: Downinfo) {}
        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            this.downloadedBytes = readBytes
            this.totalBytes = totalBytes
        }

        override fun onError(id: Long, e: Throwable) {
            Logger.e("download config failure, " + e.message)
        }

        override fun onCompleted(id: Long) {
            // For example, 800 of 1000 bytes read, or 0 of 0, returns here and leaves the temp
            // file untouched.
            if (downloadedBytes != totalBytes || downloadedBytes <= 0) {
                return
            }
            val tempFile = File(filePath)
            if (tempFile.exists()) {
                val fileMD5 = MD5.md5(tempFile)
                if (!TextUtils.isEmpty(fileMD5)) {
                    //比较md5是否匹配,不一致删除临时文件
                    if (fileMD5 == body.md5) {
                        // Stripping the _tmp suffix gives back the flag.json path that handlerFlag
                        // derived the temp path from.
                        val realPath = filePath.replace(tempSuffix.toRegex(), "")
                        val realFile = File(realPath)
                        // Deleting first leaves no existing target for renameTo; if the rename
                        // still fails, no broadcast is sent.
                        if (realFile.exists()) {
                            realFile.delete()
                        }
                        //临时文件置换正式的国旗配置文件
                        if (tempFile.renameTo(realFile)) {
                            Logger.d("update flag config ok")
                            //发送配置更新广播
                            notifyConfigChange(context, realPath)
                        }
                    } else {
                        Logger.d("update flag config md5 error")
                        // A hash mismatch deletes the temp file, while an empty hash leaves it in
                        // place.
                        tempFile.delete()
                    }
                }
            }
        }
    }

    /**
     * 通知国旗配置更新
     */
    private fun notifyConfigChange(context: Context, filePath: String) {
        // Receivers read the new file's absolute path from the EXTRA_FLAG string extra.
        val intent = Intent(ACTION_FLAG_CHANGE)
        intent.putExtra(EXTRA_FLAG, filePath)
        context.sendBroadcast(intent)
        Logger.d("notify flag config update")
    }
}
