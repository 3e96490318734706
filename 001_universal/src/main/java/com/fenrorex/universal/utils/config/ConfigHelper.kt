/*
 * Keeps named JSON config files in step with a server through an md5 exchange. getRequestBody
 * reports the device, country, language and the md5 of each local file. handlerConfig takes the
 * server's answer and downloads each item whose md5 differs from the local file to a temporary
 * name. DownListener checks the finished download's md5, renames it over the live file and tells
 * the matching helper to reload. The type numbers 1 to 9 tie the request items, getConfigFileName
 * and notifyConfigChanged together, so all three must change as one.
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

object ConfigHelper {

    /**
     * A local file that does not exist yet is sent with a null md5.
     */
    fun getRequestBody(context: Context): RequestCfgBody {
        val body = RequestCfgBody()
        // When no device info is available, each device field falls back to -1, or to null for
        // identification.
        body.deviceType = Framework.getDeviceInfo()?.devType ?: -1
        body.onlyMark = Framework.getDeviceInfo()?.onlyMarkType ?: -1
        body.identification = Framework.getDeviceInfo()?.identification
        val country = CountryHelper.getCountry(context)
        body.currentCode = country
        body.language = Utils.systemLanguage
        val list = ArrayList<RequestCfgItem>()
        // Type 2 pairs with mono_flag_config.json, the same mapping that getConfigFileName and
        // notifyConfigChanged use.
        val flag = RequestCfgItem()
        flag.type = 2
        flag.version = "1.0.0"
        flag.md5 = getLocalMd5(context, "mono_flag_config.json")
        list.add(flag)
        val language = RequestCfgItem()
        language.type = 1
        language.version = "1.0.2"
        language.md5 = getLocalMd5(context, "mono_language_config.json")
        list.add(language)
        val key = RequestCfgItem()
        key.type = 3
        key.version = "1.0.0"
        key.md5 = getLocalMd5(context, "mono_key_config.json")
        list.add(key)
        val ocr = RequestCfgItem()
        ocr.type = 4
        ocr.version = "1.0.0"
        ocr.md5 = getLocalMd5(context, "mono_ocr_config.json")
        list.add(ocr)
        val local = RequestCfgItem()
        local.type = 5
        local.version = "1.0.0"
        local.md5 = getLocalMd5(context, "mono_local_language.json")
        list.add(local)
        val translatePair = RequestCfgItem()
        translatePair.type = 6
        translatePair.version = "1.0.0"
        translatePair.md5 = getLocalMd5(context, "mono_translate_pair_config.json")
        list.add(translatePair)
        val image = RequestCfgItem()
        image.type = 7
        image.version = "1.0.0"
        image.md5 = getLocalMd5(context, "mono_image_config.json")
        list.add(image)
        val shortCut = RequestCfgItem()
        shortCut.type = 8
        shortCut.version = "1.0.0"
        shortCut.md5 = getLocalMd5(context, "mono_shortcut_config.json")
        list.add(shortCut)
        val scene = RequestCfgItem()
        scene.type = 9
        scene.version = "1.0.0"
        scene.md5 = getLocalMd5(context, "mono_scene_config.json")
        list.add(scene)
        body.requestList = list
        return body
    }

    /**
     * A null result list downloads nothing; items are handled in list order, and each one starts
     * its own download.
     */
    fun handlerConfig(context: Context, body: RespondCfgBody) {
        body.result?.let {
            it.forEach { item ->
                downloadConfig(context, item)
            }
        }
    }

    /**
     * Reports a change unless the file exists, the server md5 is non-empty and the two match; for
     * example, a missing file or an empty server md5 always counts as changed.
     */
    private fun isConfigChanged(context: Context, fileName: String, md5: String): Boolean {
        var changed = true
        val configFile = File(Constant.getConfigPath(context), fileName)
        if (configFile.exists()) {
            val fileMD5 = MD5.md5(configFile)
            if (!TextUtils.isEmpty(md5) && md5 == fileMD5) {
                changed = false
                Logger.d("config $fileName no change")
            }
        }
        return changed
    }

    /**
     * Returns null for any type outside 1 to 9, which makes downloadConfig skip the item.
     */
    private fun getConfigFileName(type: Int): String? {
        return when (type) {
            1 -> "mono_language_config.json"
            2 -> "mono_flag_config.json"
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

    private fun downloadConfig(context: Context, item: RespondCfgItem) {
        val configFileName = getConfigFileName(item.type)
        if (!TextUtils.isEmpty(configFileName)) {
            // The download goes to a sibling such as mono_flag_config.json_tmp, so the live file
            // stays readable until the md5 check passes.
            val name = configFileName + "_tmp"
            val md5: String = item.md5
            // Compares against the live file, so a config already in use with the right md5 is
            // not fetched again.
            if (isConfigChanged(context, configFileName!!, md5)) {
                val filePath = File(Constant.getConfigPath(context), name).absolutePath
                // The config type doubles as the download id.
                Download.build().start(Downinfo(item.type.toLong(), item.fileUrl,
                        filePath, listener = DownListener(context, filePath, item)))
            }
        }
    }

    /**
     * 获取本地配置文件的MD5
     */
    private fun getLocalMd5(context: Context, fileName: String): String? {
        var md5: String? = null
        val path = "" + Constant.getConfigPath(context) + "/" + fileName
        val file = File(path)
        if (file.exists()) {
            md5 = MD5.md5(file)
        }
        return md5
    }

    /**
     * One listener is created per download; it keeps the last reported byte counts so that
     * onCompleted can tell whether the whole file arrived.
     */
    class DownListener(private val context: Context, private val filePath: String, private val body: RespondCfgItem) : DownloadListener {
        private var readBytes = 0L
        private var totalBytes = 0L
        override fun onStarted(id: Long) {
        }

        override fun onNext(id: Long, info: Downinfo) {
        }

        override fun onStoped(id: Long) {
        }

        override fun onError(id: Long, e: Throwable) {
            Logger.e(e, "download config failure")
        }

        override fun onCompleted(id: Long) {
            // Commits only when the last progress report reached the total; a download that
            // reported no progress, or stopped short, leaves the temp file untouched.
            if (readBytes == totalBytes && readBytes > 0) commitDownload()
        }

        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            this.readBytes = readBytes
            this.totalBytes = totalBytes
        }

        private fun commitDownload() {
            val file = File(filePath)
            if (file.exists()) {
                val md5 = MD5.md5(file)
                if (!TextUtils.isEmpty(md5)) {
                    if (md5 == body.md5) {
                        // Removing _tmp turns the temp path back into the live path, e.g.
                        // .../mono_flag_config.json_tmp becomes .../mono_flag_config.json.
                        val changedPath = filePath.replace("_tmp".toRegex(), "")
                        val changeFile = File(changedPath)
                        // The old file is removed first so that renameTo can take its name.
                        if (changeFile.exists()) changeFile.delete()
                        if (file.renameTo(changeFile)) {
                            Logger.d("update " + changedPath + " config ok")
                            // The helper is told to reload only after the rename has succeeded.
                            notifyConfigChanged(context, body.type)
                        }
                    } else {
                        Logger.d("update $filePath config md5 error")
                        // A hash mismatch discards the download and keeps the current live file.
                        file.delete()
                    }
                }
            }
        }

        /**
         * Types outside 1 to 9 do nothing; the numbers match getConfigFileName.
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
            }
        }
    }
}
