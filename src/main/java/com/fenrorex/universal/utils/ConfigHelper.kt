/*
 * Keeps four JSON config files in the app cache directory in step with a server. getRequestBody
 * reports the device fields, the country and the MD5 of each cached file, keyed by a type code.
 * handlerConfig takes the server reply and, for each item, maps the type to a file name. It skips
 * the item when the cached MD5 equals the server's, and otherwise downloads the file to a "_tmp"
 * sibling. DownListener records progress, and when the byte counts match it verifies the temp
 * file's MD5, replaces the old file with it and notifies the matching helper. The type codes 1 to
 * 4 must stay consistent across getRequestBody, getConfigFileName and notifyConfigChanged.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.config.RequestCfgBody
import com.fenrorex.universal.entity.config.RequestCfgItem
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.config.RespondCfgItem
import com.fenrorex.universal.location.CountryHelper
import java.io.File

/**
 * 配置文件工具类
 */
object ConfigHelper {

    /**
     * 获取配置文件请求信息
     */
    fun getRequestBody(context: Context): RequestCfgBody {
        val requestCfgBody = RequestCfgBody()
        // When device info is absent, both numeric fields fall back to -1 and identification stays
        // null.
        requestCfgBody.deviceType = Framework.deviceInfo?.devType ?: -1
        requestCfgBody.onlyMark = Framework.deviceInfo?.onlyMarkType ?: -1
        requestCfgBody.identification = Framework.deviceInfo?.identification
        requestCfgBody.currentCode = CountryHelper.getCountry(context)
        val requestList = ArrayList<RequestCfgItem>()
        //国旗图配置信息
        val flagInfo = RequestCfgItem()
        flagInfo.type = 2
        flagInfo.version = "1.0.0"
        // md5 is null when this file has never been cached, so the request tells the server no
        // copy exists locally.
        flagInfo.md5 = getCachedConfigMd5(context, "mono_flag_config.json")
        requestList.add(flagInfo)
        //语言列表配置信息
        val langInfo = RequestCfgItem()
        langInfo.type = 1
        langInfo.version = "1.0.1"
        langInfo.md5 = getCachedConfigMd5(context, "mono_language_config.json")
        requestList.add(langInfo)
        //密钥配置信息
        val trsInfo = RequestCfgItem()
        trsInfo.type = 3
        trsInfo.version = "1.0.0"
        trsInfo.md5 = getCachedConfigMd5(context, "mono_key_config.json")
        requestList.add(trsInfo)
        //OCR配置信息
        val ocrInfo = RequestCfgItem()
        ocrInfo.type = 4
        ocrInfo.version = "1.0.0"
        ocrInfo.md5 = getCachedConfigMd5(context, "mono_ocr_config.json")
        requestList.add(ocrInfo)

        requestCfgBody.requestList = requestList

        return requestCfgBody
    }

    /**
     * 开始下载配置文件
     */
    fun handlerConfig(context: Context, body: RespondCfgBody) {
        // A null result list does nothing, and each item starts its own download.
        body.result?.forEach { downloadConfig(context, it) }
    }

    /**
     * 判断是否需要下载
     */
    private fun shouldDownloadConfig(context: Context, fileName: String, netMd5: String): Boolean {
        // Starts as true, so a missing file or an empty server MD5 always leads to a download.
        var downFlag = true
        val config = File(context.cacheDir, fileName)
        if (config.exists()) {
            val md5 = MD5.md5(config)
            if (!TextUtils.isEmpty(netMd5) && netMd5 == md5) {
                downFlag = false
                Logger.d("config $fileName no change")
            }
        }
        return downFlag
    }

    /**
     * 获取配置文件名字
     */
    private fun getConfigFileName(type: Int): String {
        // Any type other than 1 to 4 returns an empty string, and downloadConfig then ignores that
        // item.
        var filePath = ""
        when (type) {
            1 -> filePath = "mono_language_config.json"
            2 -> filePath = "mono_flag_config.json"
            3 -> filePath = "mono_key_config.json"
            4 -> filePath = "mono_ocr_config.json"
        }
        return filePath
    }

    /**
     * 下载配置文件
     */
    private fun downloadConfig(context: Context, item: RespondCfgItem) {
        val baseName = getConfigFileName(item.type)
        if (TextUtils.isEmpty(baseName)) return
        // Downloads to a name such as "mono_flag_config.json_tmp", so a partial or mismatched file
        // is never read as the live config.
        val fileName = baseName + "_tmp"
        if (shouldDownloadConfig(context, baseName, item.md5)) {
            val filePath = File(context.cacheDir, fileName).absolutePath
            // The item's type is reused as the download id, and the listener gets the temp path to
            // check later.
            Download.build().start(Downinfo(item.type.toLong(), item.fileUrl, filePath, listener = DownListener(context, filePath, item)))
        }
    }

    /**
     * 获取已下载配置文件的md5值
     */
    private fun getCachedConfigMd5(context: Context, fileName: String): String? {
        var filePath: String? = null
        val path = "${context.cacheDir}/$fileName"//拼装路径
        val file = File(path)
        if (file.exists()) filePath = MD5.md5(file)
        return filePath
    }

    /**
     * 配置文件下载监听
     */
    class DownListener(private val context: Context, private val filePath: String, private val body: RespondCfgItem) : DownloadListener {
        /**
         * Holds the last values from onProgress; both stay 0 if no progress arrives, and
         * onCompleted then skips the update.
         */
        private var readBytes = 0L
        private var totalBytes = 0L

        override fun onNext(id: Long, info: Downinfo) {}
        override fun onStarted(id: Long) {}
        override fun onStoped(id: Long) {}
        override fun onError(id: Long, e: Throwable) {Logger.e("download config failure, ${e.message}")}

        override fun onCompleted(id: Long) {
            // For example, 2048 of 2048 bytes goes on to the check, while 1000 of 2048, or 0 of 0,
            // leaves the temp file as it is.
            if (readBytes == totalBytes && readBytes > 0) {//下载完成且符合预期
                updateConfig()
            }
        }

        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            this.readBytes = readBytes
            this.totalBytes = totalBytes
        }

        /**
         * 校验下载文件并替换旧配置
         */
        private fun updateConfig() {
            val file = File(filePath)
            if (file.exists()) {
                val downMd5 = MD5.md5(file)
                if (!TextUtils.isEmpty(downMd5)) {
                    if (downMd5 == body.md5) {//下载的文件md5匹配
                        //重命名
                        val newPath = filePath.replace(Regex("_tmp"), "")
                        val oldCfg = File(newPath)//判断是否存在旧的配置文件
                        // The old file is deleted before renameTo; if the rename then fails, no
                        // notification is sent.
                        if (oldCfg.exists()) oldCfg.delete()//存在，则删除
                        if (file.renameTo(oldCfg)) {//更新配置文件
                            Logger.d("update $newPath config ok")
                            notifyConfigChanged(context, body.type)
                        }
                    } else {
                        Logger.d("update $filePath config md5 error")
                        // A file whose hash does not match is deleted, so the next request reports
                        // the old cached MD5 again.
                        file.delete()
                    }
                }
            }
        }

        /**
         * 通知配置变更
         */
        private fun notifyConfigChanged(context: Context, type: Int) {
            // Uses the same codes as getConfigFileName: 1 language, 2 flag, 3 key, 4 OCR; any
            // other value notifies no helper.
            when (type) {
                1 -> LanguageHelper.build(context).configChanged()
                2 -> FlagHelper.build(context).configChanged()
                3 -> KeyHelper.build(context).configChanged()
                4 -> OCRHelper.build(context).configChanged()
            }
        }
    }

}
