/*
 * Keeps a set of downloadable JSON config files in step with a server. getRequestBody reports each
 * tracked config as a type code, a fixed version string and the MD5 of the current local file.
 * handlerConfig takes the server's reply and, for each item, starts a download into a "_tmp" file,
 * but only when the type maps to a known file name and the reply's MD5 differs from the live copy.
 * DownListener then checks the finished temp file against the reply's MD5, renames it over the
 * live file and tells the helper for that type to reload.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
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
     * Device fields fall back to -1 (identification to null) when no device info is available. The
     * md5 of an item is null when its file does not exist yet. Type 9 is not sent here, although
     * getConfigFileName and notifyConfigChanged both handle it.
     */
    fun getRequestBody(context: Context): RequestCfgBody {
        val body = RequestCfgBody()
        val info = Framework.getDeviceInfo()
        body.deviceType = info?.devType ?: -1
        body.onlyMark = info?.onlyMarkType ?: -1
        body.identification = info?.identification
        body.currentCode = CountryHelper.getCountry(context)
        body.language = Utils.getSystemLanguage()
        val list = ArrayList<RequestCfgItem>()
        list.add(RequestCfgItem().apply {
            type = 2
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_flag_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 1
            version = "1.0.3"
            md5 = getConfigMd5(context, "mono_language_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 3
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_key_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 4
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_ocr_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 5
            version = "1.0.1"
            md5 = getConfigMd5(context, "mono_local_language.json")
        })

        list.add(RequestCfgItem().apply {
            type = 6
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_translate_pair_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 7
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_image_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 8
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_shortcut_config.json")
        })

        list.add(RequestCfgItem().apply {
            type = 10
            version = "1.0.0"
            md5 = getConfigMd5(context, "mono_language_iso_config.json")
        })

        body.requestList = list
        return body
    }

    /**
     * A null result list does nothing; otherwise each reply item goes through downloadConfig in
     * order.
     */
    fun handlerConfig(context: Context, body: RespondCfgBody) {
        if (body.result != null) {
            for (item in body.result!!) {
                downloadConfig(context, item)
            }
        }
    }

    /**
     * Defaults to "changed", so a missing local file or an empty expected md5 always leads to a
     * download. Only an exact, case-sensitive string match with MD5.md5 of the file returns false.
     */
    private fun isConfigChanged(context: Context, fileName: String, md5: String): Boolean {
        var isChanged = true
        val file = File(Constant.getConfigPath(context), fileName)
        if (file.exists() && !md5.isNullOrEmpty()) {
            val fileMd5 = MD5.md5(file)
            if (md5 == fileMd5) {
                isChanged = false
                Logger.d("config $fileName no change")
            }
        }
        return isChanged
    }

    /**
     * These type-to-file mappings must match the ones in getRequestBody and notifyConfigChanged.
     * An unknown type yields null, and downloadConfig then skips the item.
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
            10 -> "mono_language_iso_config.json"
            else -> null
        }
    }

    private fun downloadConfig(context: Context, item: RespondCfgItem) {
        val configName = getConfigFileName(item.type)
        if (!configName.isNullOrEmpty()) {
            // The download goes to a side file such as mono_key_config.json_tmp, so the live file
            // stays untouched until the temp copy passes the MD5 check.
            val fileName = configName + "_tmp"
            val md5 = item.md5
            // The comparison is against the live config, so the download is skipped only when
            // the live config already matches.
            if (isConfigChanged(context, configName, md5)) {
                val filePath = File(Constant.getConfigPath(context), fileName).absolutePath
                // The config type doubles as the download id, and the listener keeps the temp path
                // and reply item it needs to finish the swap.
                Download.build().start(Downinfo(item.type.toLong(), item.fileUrl, filePath, listener = DownListener(context, filePath, item)))
            }
        }
    }

    /**
     * Returns null rather than throwing when the file is absent, and that null is sent as the
     * item's md5.
     */
    private fun getConfigMd5(context: Context, fileName: String): String? {
        var md5: String? = null
        val file = File(Constant.getConfigPath(context) + "/" + fileName)
        if (file.exists()) {
            md5 = MD5.md5(file)
        }
        return md5
    }

    /**
     * Each download gets its own instance, so the progress counters and the expected MD5 belong to
     * that one file.
     */
    class DownListener(private val context: Context, private val filePath: String, private val respondItem: RespondCfgItem) : DownloadListener {
        private var bytesRead: Long = 0
        private var bytesTotal: Long = 0
        override fun onStarted(id: Long) {
        }

        override fun onStoped(id: Long) {
        }

        override fun onNext(id: Long, info: Downinfo) {
        }

        override fun onError(id: Long, e: Throwable) {
            Logger.e(e, "download config failure")
        }

        override fun onCompleted(id: Long) {
            // The update is applied only if the last progress report showed every byte read. If
            // onProgress never fired, both counters are still 0 and nothing is applied.
            if (bytesRead == bytesTotal && bytesRead > 0) {
                applyDownloadedConfig()
            }
        }

        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            bytesRead = readBytes
            bytesTotal = totalBytes
        }

        private fun applyDownloadedConfig() {
            val file = File(filePath)
            if (!file.exists()) {
                return
            }
            val md5 = MD5.md5(file)
            if (!md5.isNullOrEmpty()) {
                // Stripping "_tmp" gives the live path, e.g. .../mono_key_config.json_tmp becomes
                // .../mono_key_config.json.
                val newPath = filePath.replace("_tmp".toRegex(), "")
                // On a match, the old live file is deleted before the rename. If renameTo then
                // returns false, no notification is sent. On a mismatch the temp file is deleted,
                // while an empty computed md5 leaves it in place.
                if (md5 == respondItem.md5) {
                    val newFile = File(newPath)
                    if (newFile.exists()) {
                        newFile.delete()
                    }
                    if (file.renameTo(newFile)) {
                        Logger.d("update $newPath config ok")
                        notifyConfigChanged(context, respondItem.type)
                    }
                } else {
                    Logger.d("update $filePath config md5 error")
                    file.delete()
                }
            }
        }

        /**
         * Types outside 1..10 match no branch and notify nothing.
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
                10 -> ISOHelper.build(context).configChanged()
            }
        }
    }
}
