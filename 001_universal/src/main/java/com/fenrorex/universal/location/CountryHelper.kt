/*
 * Works out the device's country code and keeps the local language.json config in step with the
 * server. getRequestBody gathers the saved code, the current code (SIM country on mobile networks,
 * otherwise an IP lookup), the MD5 of the local file and device info; a response is then given to
 * handlerConfig, which downloads a new file only when the MD5 differs. The download goes to a
 * temporary path, and DownListener checks its MD5, renames it over language.json, stores the
 * country code and MD5 in the "Location" preferences and sends an ACTION_LOCATION_CHANGE
 * broadcast.
 */
package com.fenrorex.universal.location

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.location.LangCfgRequestBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils
import java.io.File
import java.io.IOException

/**
 * 国家配置助手，通过SIM卡或者IP获取地区，并远程下载更新语言配置文件
 */
object CountryHelper {
    /**
     * Preference file and keys are written only by saveCountryCode, after a verified download.
     */
    private const val SHARED_PREFS_NAME = "Location"
    private const val KEY_COUNTRY_CODE = "location"
    private const val KEY_MD5 = "md5"
    private const val LANGUAGE_CONFIG_FILE = "language.json"

    val EXTRA_LOCATION = "location"
    val ACTION_LOCATION_CHANGE
        get() = "com.fenrorex.framework.LocationChange"

    private fun createService(baseUrl: String): IService {
        return IService.Creator.newService(baseUrl)
    }

    /**
     * 从SIM卡获取ISO_3166国家地区代码
     * @param context
     * @return Return the ISO 3166-1 alpha-2 country code equivalent of the SIM provider's country code.
     */
    fun getCountryBySIM(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.simCountryIso
    }

    /**
     * 调用API通过IP地址获取ISO_3166国家地区代码
     * @param baseUrl
     * @return Return the ISO 3166-1 alpha-2 country code of the current IP address, or null on failure.
     */
    fun getCountryByIP(baseUrl: String): String? {
        var location: String? = null
        // execute() runs the request synchronously on the calling thread; a missing body or
        // country code yields null.
        val call = createService(baseUrl).getLocation()
        // Only IOException is caught, so other exceptions from the call reach the caller.
        try {
            location = call.execute()?.body()?.countryCode
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return location
    }

    /**
     * Uses the SIM country on a mobile network and falls back to the IP lookup when that is null
     * or empty; on any other network type only the IP lookup is tried, so the result can be null.
     */
    fun getCountry(context: Context): String? {
        var location: String?
        if (NetworkUtils.hasNetworkType(context) == NetworkUtils.NETWORK_CLASS_MOBILE) {
            //通过sim卡获取
            location = getCountryBySIM(context)
            if (TextUtils.isEmpty(location)) location = getCountryByIP("http://ip-api.com")
        } else {
            //通过ip地址获取
            location = getCountryByIP("http://ip-api.com")
        }
        return location
    }

    private fun saveCountryCode(context: Context, countryCode: String, md5: String) {
        // Both values are written in one edit, so the stored MD5 belongs to the file saved with
        // that country code; apply() writes asynchronously.
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_COUNTRY_CODE, countryCode)
                .putString(KEY_MD5, md5)
                .apply()
    }

    private fun getSavedCountryCode(context: Context): String? {
        // Falls back to "CN" when no code has been saved yet.
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_COUNTRY_CODE, "CN")
    }

    private fun computeConfigMd5(context: Context): String? {
        //获取已存在的语言配置文件的MD5
        var md5: String? = null
        val path = "${Constant.getConfigPath(context)}/$LANGUAGE_CONFIG_FILE"
        val lastConfig = File(path)
        if (lastConfig.exists()) {
            md5 = MD5.md5(lastConfig)
        }

        return md5
    }

    fun getRequestBody(context: Context): LangCfgRequestBody {
        val countryCode = getSavedCountryCode(context)
        // getCountry may make a blocking network call, so this method must not run on the main
        // thread.
        val currentCode = getCountry(context)
        val md5 = computeConfigMd5(context)
        val requestBody = LangCfgRequestBody()
        requestBody.countryCode = countryCode
        requestBody.currentCode = currentCode
        requestBody.md5 = md5
        // The device fields default to -1 when Framework returns no device info; identification
        // stays null then.
        requestBody.deviceType = Framework.getDeviceInfo()?.devType ?: -1
        requestBody.onlyMark = Framework.getDeviceInfo()?.onlyMarkType ?: -1
        requestBody.identification = Framework.getDeviceInfo()?.identification
        return requestBody
    }

    fun handlerConfig(context: Context, body: LangCfgResponseBody) {
        //判断是否下载最新的配置文件
        val path = "${Constant.getConfigPath(context)}/$LANGUAGE_CONFIG_FILE"
        // Starts as true, so a missing file, an empty local MD5 or a mismatch all lead to a
        // download; only an equal, non-empty MD5 skips it.
        var change = true
        val lastConfig = File(path)
        if (lastConfig.exists()) {
            val md5 = MD5.md5(lastConfig)
            if (!TextUtils.isEmpty(md5) && md5 == body.md5) {
                change = false
                Logger.d("language config no change")
            }
        }
        if (change) {
            Logger.d("language config change")
            //下载文件
            downloadConfig(context, path, body)
        }
    }

    private fun downloadConfig(context: Context, path: String, body: LangCfgResponseBody) {
        // The new file is written to language.json_tmp, so the current language.json stays in use
        // until the download is verified.
        val tmpPath = path + TEMP_SUFFIX
        val listener = DownListener(context, tmpPath, body)

        val info = Downinfo(url = body.fileUrl, filePath = tmpPath, downloadListener = listener)
        Download.build().start(info)
    }

    private fun notifyConfigChanged(context: Context, path: String) {
        val intent = Intent(ACTION_LOCATION_CHANGE)
        intent.putExtra(EXTRA_LOCATION, path)
        context.sendBroadcast(intent)
        Logger.d("notify config update")
    }

    private const val TEMP_SUFFIX = "_tmp"

    /**
     * filePath is the temporary path; onProgress keeps the latest byte counts that onCompleted
     * checks.
     */
    class DownListener(private val context: Context, private val filePath: String, private val responseBody: LangCfgResponseBody) : DownloadListener {
        private var bytesTotal: Long = 0
        private var bytesRead: Long = 0

        override fun onStarted(id: Long) {
            Logger.d("start download language config")
        }

        override fun onNext(id: Long, info: Downinfo) {

        }


        override fun onStoped(id: Long) {
        }

        override fun onError(id: Long, e: Throwable) {
            Logger.e("download config failure, ${e.message}")
        }

        override fun onCompleted(id: Long) {
            Logger.i("onCompleted")
            // Applies only a full download: progress 1000 of total 1000 passes, while 500 of 1000,
            // or no onProgress call at all (0 of 0), is ignored.
            if (bytesRead == bytesTotal && bytesRead > 0) {
                verifyAndApply()
            }
        }

        override fun onProgress(id: Long, progress: Long, total: Long) {
            bytesRead = progress
            bytesTotal = total

        }

        private fun verifyAndApply() {
            Logger.i("start verfiy language config")
            val file = File(filePath)
            if (file.exists()) {
                //验证md5
                val md5 = MD5.md5(file)
                // An empty MD5 returns without touching either file.
                if (TextUtils.isEmpty(md5))
                    return

                if (md5 == responseBody.md5) {
                    //验证成功
                    val realFile = File(filePath.replace(TEMP_SUFFIX, ""))
                    // The old file is deleted first because File.renameTo may fail when the target
                    // exists on some platforms.
                    if (realFile.exists()) realFile.delete()

                    // If the rename fails, nothing is saved or broadcast.
                    if (file.renameTo(realFile)) {
                        Logger.d("update config ok")
                        //保存国家代码并通知配置文件发生变化
                        saveCountryCode(context, responseBody.countryCode, responseBody.md5)
                        // The broadcast's EXTRA_LOCATION value is the response's country code.
                        notifyConfigChanged(context, responseBody.countryCode)
                    }
                } else {
                    //验证失败
                    Logger.d("update config md5 error")
                    // A mismatched download is removed, so the next handlerConfig starts from the
                    // unchanged live file.
                    file.delete()
                }
            }
        }
    }
}
