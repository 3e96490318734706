/*
 * Synchronises the bundled config files with a server in two steps. First, getRequestBody reports
 * which config types exist and the md5 of each local copy. Then handlerConfig takes the response
 * and, for each item whose md5 differs from the local file, starts a download to a name_tmp path.
 * DownListener checks that the finished file is complete and matches the expected md5. It then
 * renames the file over the live config and calls configChanged on the helper singleton for that
 * type, which reloads and broadcasts. The same numeric type ids must agree across getRequestBody,
 * getConfigFileName and notifyConfigChanged. The request lists types 1 to 8, while the response
 * handling also accepts 9.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.config.RequestCfgBody
import com.fenrorex.universal.entity.config.RequestCfgItem
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.config.RespondCfgItem
import com.fenrorex.universal.location.CountryHelper
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.Utils
import java.io.File
import java.util.ArrayList

/**
 * description：同步启动app时配置文件
 */
object ConfigHelper {

    /**
     * get request config param
     */
    fun getRequestBody(context: Context): RequestCfgBody {
        val requestCfgBody = RequestCfgBody()
        // Each device field falls back to -1 when device info is null; identification may stay
        // null.
        requestCfgBody.deviceType = Framework.getDeviceInfo()?.devType?:-1
        requestCfgBody.onlyMark = Framework.getDeviceInfo()?.onlyMarkType ?: -1
        requestCfgBody.identification = Framework.getDeviceInfo()?.identification
        requestCfgBody.currentCode = CountryHelper.getCountry(context)
        requestCfgBody.language = Utils.getSystemLanguage()

        val requestList = ArrayList<RequestCfgItem>()
        var requestCfgItem = RequestCfgItem()
        // Each item pairs a fixed type id and version with the md5 of the local file. The md5 is
        // null when that file has not been written yet, such as before any asset fallback has
        // copied it.
        requestCfgItem.type = 2
        requestCfgItem.version = "1.0.0"
        requestCfgItem.md5 = getFileMd5(context, "mono_flag_config.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 1
        requestCfgItem.version = "1.0.2"
        requestCfgItem.md5 = getFileMd5(context, "mono_language_config.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 3
        requestCfgItem.version = "1.0.0"
        requestCfgItem.md5 = getFileMd5(context, "mono_key_config.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 4
        requestCfgItem.version = "1.0.0"
        requestCfgItem.md5 = getFileMd5(context, "mono_ocr_config.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 5
        requestCfgItem.version = "1.0.1"
        requestCfgItem.md5 = getFileMd5(context, "mono_local_language.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 6
        requestCfgItem.version = "1.0.0"
        requestCfgItem.md5 = getFileMd5(context, "mono_translate_pair_config.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 7
        requestCfgItem.version = "1.0.0"
        requestCfgItem.md5 = getFileMd5(context, "mono_image_config.json")
        requestList.add(requestCfgItem)

        requestCfgItem = RequestCfgItem()
        requestCfgItem.type = 8
        requestCfgItem.version = "1.0.0"
        requestCfgItem.md5 = getFileMd5(context, "mono_shortcut_config.json")
        requestList.add(requestCfgItem)
        requestCfgBody.requestList = requestList
        return requestCfgBody
    }

    /**
     * DOWNLOAD CONFIG
     * @param body       list of config
     */
    fun handlerConfig(context: Context, body: RespondCfgBody) {
        // With no result list there is nothing to download.
        if (body.result == null) {
            return
        }
        for (configItem in body.result) {
            downloadConfig(context, configItem)
        }
    }


    private fun isUpdateRequired(context: Context, fileName: String, newMD5: String): Boolean {
        // Starts as true: a missing local file, an empty newMD5 and a differing hash each lead to
        // a download.
        var newFile = true
        val configFile = File(Constant.getConfigPath(context), fileName)
        if (configFile.exists()) {
            val oldMD5 = MD5.md5(configFile)
            if (!TextUtils.isEmpty(newMD5) && newMD5 == oldMD5) {
                newFile = false
                Logger.d("config $fileName no change")
            }
        }
        return newFile
    }

    /**
     * get config file name from response id
     *
     * @param id    response id
     * @return      file name
     */
    private fun getConfigFileName(id: Int): String? {
        // Type 1 maps to the language file, 2 to the flag file, and so on; these must match the
        // ids sent in getRequestBody.
        return when (id) {
            2 -> "mono_flag_config.json"
            1 -> "mono_language_config.json"
            3 -> "mono_key_config.json"
            4 -> "mono_ocr_config.json"
            5 -> "mono_local_language.json"
            6 -> "mono_translate_pair_config.json"
            7 -> "mono_image_config.json"
            8 -> "mono_shortcut_config.json"
            9 -> "mono_scene_config.json"
            else -> null
        }
    }
    /**
     * download config file when its md5 changed
     */
    private fun downloadConfig(context: Context, cfo: RespondCfgItem) {
        // An unknown type maps to null and the item is skipped.
        val configName = getConfigFileName(cfo.type.toInt())
        if (!TextUtils.isEmpty(configName)) {
            // The download goes to a temporary name so the live file stays readable until the new
            // one is verified.
            val fileName = "${configName}_tmp"
            // This compares against the live config file, so a config with matching md5 is not
            // downloaded again.
            if (isUpdateRequired(context, configName!!, cfo.md5)) {
                val filePath = File(Constant.getConfigPath(context), fileName).absolutePath
                // The config type doubles as the download id.
                Download.build().start(Downinfo(cfo.type.toLong(), cfo.fileUrl, filePath,listener = DownListener(context,filePath,cfo)))
            }
        }

    }

    /**
     * One listener per download, holding the temporary path and the response item whose md5 the
     * file must match.
     */
    class DownListener(private val context: Context,private val filePath:String,private val body:RespondCfgItem) : DownloadListener {
        override fun onStarted(id: Long) {}
        override fun onNext(id: Long, info: Downinfo) {}
        override fun onStoped(id: Long) {}
        override fun onError(id: Long,e: Throwable) {
            Logger.e(e,"download config failure")
        }

        /**
         * Hold the last reported progress, which onCompleted uses to decide whether the file is
         * whole.
         */
        private var readBytes = 0L
        private var totalBytes:Long = 0L

        override fun onProgress(id: Long,readBytes: Long, totalBytes: Long) {
            this.readBytes = readBytes
            this.totalBytes = totalBytes
        }

        override fun onCompleted(id: Long) {
            // A finished download is applied only if its last progress reached a non-zero total.
            // For example, 2048 of 2048 proceeds, while 0 of 0 or 1024 of 2048 leaves the
            // temporary file untouched.
            if(readBytes == totalBytes && readBytes > 0){
                finishDownload()
            }
        }

       private fun finishDownload() {
            val file = File(filePath)
            if (file.exists()) {
                val oldMD5 = MD5.md5(file)
                // If hashing yields an empty string, the temporary file is left where it is.
                if (!TextUtils.isEmpty(oldMD5)) {
                    if (oldMD5 == body.md5) {
                        // Turns the temporary path back into the live one, for example
                        // config/mono_flag_config.json_tmp into config/mono_flag_config.json.
                        val newPath = filePath.replace("_tmp".toRegex(), "")
                        val newFile = File(newPath)
                        // The old file is removed first so the rename does not depend on the
                        // platform's overwrite behaviour.
                        if (newFile.exists()) {
                            newFile.delete()
                        }

                        if (file.renameTo(newFile)) {
                            Logger.d("update $newPath config ok")
                            // Helpers are notified only after a successful rename, so their reload
                            // reads the new file.
                            notifyConfigChanged(context, body.type)
                        }
                    } else {
                        Logger.d("update $filePath config md5 error")
                        // A mismatched download is discarded; the unchanged live file makes the
                        // next sync request it again.
                        file.delete()
                    }
                }
            }
        }
        /**
         * The type ids here match getConfigFileName, including 9; any other type is ignored.
         */
        private fun notifyConfigChanged(context: Context, type: Int) {
            when (type) {
                1 -> LanguageHelper.build(context).configChanged()
                2 -> FlagHelper.build(context).configChanged()
                3 -> KeyHelper.build(context).configChanged()
                4 -> OCRHelper.build(context).configChanged()
                5 -> LocalHelper.build(context).configChanged()
                6 -> TranslatePairHelper.build(context).configChanged()
                7 -> ImageHelper.build(context).configChanged()
                8 -> ShortcutHelper.build(context).configChanged()
                9 -> SceneHelper.build(context).configChanged()
                else -> {
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, and that null is what the request carries as md5.
     */
    private fun getFileMd5(context: Context, fileName: String): String? {
        val path = "${Constant.getConfigPath(context)}/$fileName"
        val file = File(path)
        var md5: String? = null
        if (file.exists()) {
            md5 = MD5.md5(file)
        }
        return md5
    }

}
