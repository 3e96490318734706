/*
 * Builds the config sync request sent to a server and applies the server's response by downloading
 * changed JSON config files. getRequestBody reports device details and, for each known config
 * type, a version string and the MD5 of the local file. handlerConfig maps each returned type to a
 * file name, skips it when the server MD5 matches the live file, and otherwise downloads it into a
 * _tmp file. DownListener checks the finished download's size and MD5, swaps the tmp file in for
 * the live one and tells the matching helper to reload. The type numbers and file names must stay
 * consistent across the request builder, the response handler and the listener.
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

    fun getRequestBody(context: Context): RequestCfgBody {
        val body = RequestCfgBody()
        // Missing device info falls back to 0 for from and to -1 for the device and mark types,
        // while identification may be null.
        body.from = (Framework.getDeviceInfo()?.from ?: 0)
        body.deviceType = (Framework.getDeviceInfo()?.devType ?: -1)
        body.onlyMark = (Framework.getDeviceInfo()?.onlyMarkType ?: -1)
        body.identification = Framework.getDeviceInfo()?.identification
        body.currentCode = CountryHelper.getCountry(context)
        body.language = Utils.getSystemLanguage()
        val list = ArrayList<RequestCfgItem>()

        // Each item pairs a type number with a version and the MD5 of the local copy. The MD5 is
        // null when that file does not exist yet. Type 9 is not listed here, though handlerConfig
        // and DownListener both accept it.
        val flag = RequestCfgItem()
        flag.type = 2
        flag.version = "1.0.0"
        flag.md5 = getConfigMd5(context, "mono_flag_config.json")
        list.add(flag)

        val language = RequestCfgItem()
        language.type = 1
        language.version = "1.0.4"
        language.md5 = getConfigMd5(context, "mono_language_config.json")
        list.add(language)

        val key = RequestCfgItem()
        key.type = 3
        key.version = "1.0.0"
        key.md5 = getConfigMd5(context, "mono_key_config.json")
        list.add(key)

        val ocr = RequestCfgItem()
        ocr.type = 4
        ocr.version = "1.0.2"
        ocr.md5 = getConfigMd5(context, "mono_ocr_config.json")
        list.add(ocr)

        val local = RequestCfgItem()
        local.type = 5
        local.version = "1.0.1"
        local.md5 = getConfigMd5(context, "mono_local_language.json")
        list.add(local)

        val transPai = RequestCfgItem()
        transPai.type = 6
        transPai.version = "1.0.0"
        transPai.md5 = getConfigMd5(context, "mono_translate_pair_config.json")
        list.add(transPai)

        val image = RequestCfgItem()
        image.type = 7
        image.version = "1.0.0"
        image.md5 = getConfigMd5(context, "mono_image_config.json")
        list.add(image)

        val shortcut = RequestCfgItem()
        shortcut.type = 8
        shortcut.version = "1.0.0"
        shortcut.md5 = getConfigMd5(context, "mono_shortcut_config.json")
        list.add(shortcut)

        val iso = RequestCfgItem()
        iso.type = 10
        iso.version = "1.0.0"
        iso.md5 = getConfigMd5(context, "mono_language_iso_config.json")
        list.add(iso)


        body.requestList = list
        return body
    }

    fun handlerConfig(context: Context, body: RespondCfgBody) {
        if (body.result != null) {
            body.result?.forEach {
                // Items with an unknown type map to a null name and are skipped.
                var name: String? = when (it.type) {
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
                // Downloads go to the tmp form of the name, so an in-progress download never
                // overwrites the live config.
                if (name != null) name += "_tmp"
                if (!TextUtils.isEmpty(name)) {
                    // Example: for type 3, if mono_key_config.json exists and its MD5 equals
                    // it.md5, update becomes false and no download starts. If the live file is
                    // missing or the server MD5 is empty, the file is downloaded.
                    var update = true
                    val netMd5 = it.md5
                    val liveFile = File(Constant.getConfigPath(context), name?.removeSuffix("_tmp"))
                    if (liveFile.exists()) {
                        val liveMd5 = MD5.md5(liveFile)
                        // This compares the server MD5 with the live file, so a leftover tmp
                        // file never stops a download.
                        if (!TextUtils.isEmpty(netMd5) && netMd5 == liveMd5) {
                            update = false
                            Logger.d("config $name no change")
                        }
                    }
                    if (update) {
                        val path = File(Constant.getConfigPath(context), name)
                                .absolutePath
                        // The download id is the config type. The listener receives the tmp path
                        // and the response item so it can check and install the file when the
                        // download ends.
                        Download.build()
                                .start(Downinfo(it.type.toLong()
                                        , it.fileUrl
                                        , path
                                        , listener = DownListener(context, path, it)))
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file is absent, and whatever MD5.md5 returns otherwise.
     */
    private fun getConfigMd5(context: Context, name: String): String? {
        val path = "${Constant.getConfigPath(context)}/$name"
        val file = File(path)
        var md5: String? = null
        if (file.exists())
            md5 = MD5.md5(file)
        return md5
    }

    /**
     * Records byte counts from onProgress so onCompleted can tell whether the whole file arrived.
     * It holds the context so it can build the helper that must reload.
     */
    class DownListener(private val context: Context,
                       private val filePath: String,
                       private val body: RespondCfgItem) : DownloadListener {
        private var readBytes = 0L
        private var totalBytes = 0L

        override fun onStarted(id: Long) {}
        override fun onStoped(id: Long) {}
        override fun onNext(id: Long, info: Downinfo) {}
        override fun onError(id: Long, e: Throwable) {
            Logger.e(e, "download config failure")
        }

        override fun onCompleted(id: Long) {
            // A completion is only acted on when the last reported progress showed a complete,
            // non-empty transfer. Otherwise the tmp file is left as it is.
            if (readBytes == totalBytes && readBytes > 0) {
                val tmpFile = File(filePath)
                if (tmpFile.exists()) {
                    val md5 = MD5.md5(tmpFile)
                    if (!TextUtils.isEmpty(md5))
                        if (md5 == body.md5) {
                            // Removes every occurrence of _tmp from the path to get the live file
                            // name. The live file is deleted first and then replaced by renaming
                            // the tmp file.
                            val path = filePath.replace("_tmp".toRegex(), "")
                            val file = File(path)
                            if (file.exists())
                                file.delete()
                            if (tmpFile.renameTo(file)) {
                                Logger.d("update " + path + " config ok")
                                // Only after a successful rename is the matching helper told,
                                // through configChanged, to call its loadConfig again.
                                when (body.type) {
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
                        } else {
                            // A tmp file whose MD5 differs from the server's is deleted, and the
                            // live file stays in place.
                            Logger.d("update " + filePath + " config md5 error")
                            tmpFile.delete()
                        }
                }
            }
        }

        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            // Only the latest values are kept, and onCompleted compares them.
            this.readBytes = readBytes
            this.totalBytes = totalBytes
        }

    }
}
