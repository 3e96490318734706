/*
 * Keeps the flag.json config file in step with the server, with the same check, download and
 * verify steps as CountryHelper but storing nothing in preferences. getRequestBody sends the local
 * file's MD5 with device info, handlerFlag downloads to a temporary path when the response MD5
 * differs, and DownListener checks the MD5, renames the file into place and broadcasts
 * ACTION_FLAG_CHANGE with its absolute path. getDefault returns the current file or, when it is
 * absent, seeds it from the bundled language_name.json asset.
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
import java.io.OutputStream

/**
 * 国旗配置助手
 */
object FlagHelper {

    private const val FLAG_CONFIG_FILE = "flag.json"
    /**
     * The value is a bare file name, not a full path.
     */
    val FLAG_CONFIG_PATH
        get() = FLAG_CONFIG_FILE

    // asset copied as the default flag config
    private const val LANGUAGE_NAME_FILE = "language_name.json"

    val EXTRA_FLAG = "flag"
    val ACTION_FLAG_CHANGE
        get() = "com.fenrorex.framework.FlagChange"

    /**
     * Returns null when flag.json does not exist yet, and the request body then carries a null
     * md5.
     */
    private fun computeFlagMd5(context: Context): String? {
        val lastConfig = File(Constant.getConfigPath(context), FLAG_CONFIG_FILE)
        var md5: String? = null
        if (lastConfig.exists()) {
            md5 = MD5.md5(lastConfig)
        }
        return md5
    }

    fun getRequestBody(context: Context): FlagRequestBody {
        val requestBody = FlagRequestBody()
        requestBody.md5 = computeFlagMd5(context)
        // Unlike CountryHelper there is no -1 default, so these stay null when Framework has no
        // device info.
        requestBody.deviceType = Framework.getDeviceInfo()?.devType
        requestBody.onlyMark = Framework.getDeviceInfo()?.onlyMarkType
        requestBody.identification = Framework.getDeviceInfo()?.identification
        return requestBody
    }

    fun getDefault(context: Context): File? {
        val lastConfig = File(Constant.getConfigPath(context), FLAG_CONFIG_FILE)
        // An existing flag.json is returned as it is; otherwise the asset is copied into a new
        // flag.json in the config directory.
        return if (lastConfig.exists()) lastConfig else {
            var input: InputStream? = null
            var output: OutputStream? = null
            var target: File? = null
            try {
                input = context.resources.assets.open(LANGUAGE_NAME_FILE)
                target = File(Constant.getConfigPath(context), FLAG_CONFIG_FILE)
                if (!target.exists())
                    // createNewFile throws IOException when the config directory is missing, which
                    // makes the method return null.
                    target.createNewFile()
                output = FileOutputStream(target)
                var len: Int
                val buffer = ByteArray(4 * 1024)
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 4096 bytes is flushed after it is written.
                while ((input.read(buffer)).also { len = it } > 0) {
                    output.write(buffer, 0, len)
                    output.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // This return leaves getDefault itself with null, not just the else branch.
                return null
            } finally {
                try {
                    input?.close()
                    output?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // target is non-null here, because the IOException path has already returned.
            target
        }
    }

    fun handlerFlag(context: Context, body: FlagResponseBody) {
        //判断是否下载最新的配置文件
        val lastConfig = File(Constant.getConfigPath(context), FLAG_CONFIG_FILE)
        // The absolute path makes the broadcast value a full path.
        val path = lastConfig.absolutePath
        var change = true
        // Only an equal, non-empty local MD5 skips the download; a missing file or a mismatch
        // downloads.
        if (lastConfig.exists()) {
            val md5 = MD5.md5(lastConfig)
            if (!TextUtils.isEmpty(md5) && md5 == body.md5) {
                change = false
                Logger.d("flag config no change")
            }
        }
        if (change) {
            Logger.d("flag config change")
            //下载文件
            downloadFlagConfig(context, path, body)
        }
    }

    private fun downloadFlagConfig(context: Context, path: String, body: FlagResponseBody) {
        // Downloading to flag.json_tmp keeps the current file in place until verification.
        val tmpPath = path + TEMP_SUFFIX
        val listener = DownListener(context, tmpPath, body)

        val info = Downinfo(url = body.fileUrl, filePath = tmpPath, downloadListener = listener)
        Download.build().start(info)
    }

    private fun notifyFlagChanged(context: Context, path: String) {
        val intent = Intent(ACTION_FLAG_CHANGE)
        intent.putExtra(EXTRA_FLAG, path)
        context.sendBroadcast(intent)
        Logger.d("notify flag config update")
    }

    private const val TEMP_SUFFIX = "_tmp"

    class DownListener(private val context: Context, private val filePath: String, private val responseBody: FlagResponseBody) : DownloadListener {
        private var bytesTotal: Long = 0
        private var bytesRead: Long = 0

        override fun onStarted(id: Long) {
        }

        override fun onNext(id: Long, info: Downinfo) {

        }


        override fun onStoped(id: Long) {
        }

        override fun onError(id: Long, e: Throwable) {
            Logger.e("download config failure, ${e.message}")
        }

        override fun onCompleted(id: Long) {
            // Example: progress 2048 of 2048 applies; a partial 1024 of 2048 or no progress report
            // (0 of 0) does not.
            if (bytesRead == bytesTotal && bytesRead > 0) {
                verifyAndApply()
            }
        }

        override fun onProgress(id: Long, progress: Long, total: Long) {
            bytesRead = progress
            bytesTotal = total
        }

        private fun verifyAndApply() {
            val file = File(filePath)
            if (file.exists()) {
                //验证md5
                val md5 = MD5.md5(file)
                if (TextUtils.isEmpty(md5))
                    return

                if (md5 == responseBody.md5) {
                    //验证成功
                    val realPath = filePath.replace(TEMP_SUFFIX.toRegex(), "")
                    val realFile = File(realPath)
                    // The target is deleted first since File.renameTo may fail when it exists on
                    // some platforms.
                    if (realFile.exists()) realFile.delete()

                    if (file.renameTo(realFile)) {
                        Logger.d("update flag config ok")
                        //通知配置文件发生变化
                        notifyFlagChanged(context, realPath)
                    }
                } else {
                    //验证失败
                    Logger.d("update flag config md5 error")
                    // The unverified download is deleted so the live flag.json stays unchanged.
                    file.delete()
                }
            }
        }
    }
}
