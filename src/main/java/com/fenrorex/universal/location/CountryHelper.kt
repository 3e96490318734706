/*
 * Works out the device's current country code and keeps a downloaded language configuration file
 * in step with the server. getCountry picks a source by network type: on mobile data it tries SIM
 * data first and falls back to an IP lookup through IService, and elsewhere it uses the IP lookup
 * alone. It caches the result in country for five minutes, or until the Network callback reports a
 * reconnection. For the language file, getRequestBody describes the local state and handlerConfig
 * compares the server's md5 with the file on disk. When they differ, downloadConfig fetches a
 * temporary copy that DownListener checks, renames into place, records in preferences and
 * announces with a broadcast.
 */
package com.fenrorex.universal.location

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.support.annotation.RequiresApi
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.location.LangCfgRequestBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import com.fenrorex.universal.entity.location.Location
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

object CountryHelper {
    /**
     * Guards getCountry so only one caller at a time performs a lookup; concurrent callers skip
     * the lookup and get the cached country straight away.
     */
    private val requesting = AtomicBoolean(false)
    /**
     * Uptime of the last lookup that produced a plausible code; SystemClock.uptimeMillis stops
     * during deep sleep, so sleep time does not count toward the timeout.
     */
    private var lastRefreshTime = 0L
    private const val LOCATION_CACHE_TIMEOUT_MS = 5 * 60 * 1000

    /**
     * Starts true so the first getCountry always looks up; only getCountry clears it, after
     * storing a plausible code.
     */
    private var refreshLocal = true//是否重新刷新地址，cache有效时间为5 分钟

    /**
     * Written only by getCountry; null until a lookup returns something, and it may hold an empty
     * string after a refused server reply.
     */
    var country:String?=null//地址缓存
        private set

    /**
     * Action of the broadcast sent by notifyLocationChange after a new language file is installed;
     * EXTRA_LOCATION carries the response's countryCode.
     */
    val ACTION_LOCATION_CHANGE = "com.fenrorex.framework.LocationChange"
    val EXTRA_LOCATION = "location"

    private const val PREFS_NAME = "Location"
    // 国家代码
    private const val KEY_LANGUAGE_CODE = "location"

    /**
     * Preference key for the md5 of the last installed language file, written together with the
     * code under KEY_LANGUAGE_CODE.
     */
    private const val PREF_KEY_MD5 = "md5"

    private const val CONFIG_FILE_NAME = "language.json"

    /**
     * Appended to the final path while downloading, so a partial or mismatched file does not
     * replace the live config; verifyDownloadedConfig strips it after the md5 check.
     */
    private const val TEMP_SUFFIX = "_tmp"


    /**
     * Runs once, when the object is first used; any reconnection forces the next getCountry to
     * look up again, even inside the five-minute window.
     */
    init {
        val key = CountryHelper.javaClass.name
        Network.register(key,object : Network.ICallback{
            override fun onNetworkTransform(isConn: Boolean, connectType: Int) {
                if(isConn) refreshLocal = true
            }
        })
    }

    private fun createService(baseUrl: String): IService {
        return IService.Creator.newService(baseUrl)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun getSubscriptionInfo(context: Context, slotId: Int): SubscriptionInfo? {
        val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        var info: SubscriptionInfo? = null
        try {
            // Reading the active list can throw SecurityException without the phone-state
            // permission; that case, a null list and an empty list all give null.
            val subsList = sm.activeSubscriptionInfoList
            if (subsList != null && !subsList.isEmpty()) {
                // The loop does not stop at the first match, so if several entries share slotId
                // the last one wins.
                for (sub in subsList) {
                    if (sub.simSlotIndex == slotId) {
                        info = sub
                    }
                }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        return info
    }

    /**
     * Get subscription country iso
     * @param context
     * @param slotId index start from 0
     * @return
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun getSubscriptionCountryIso(context: Context, slotId: Int): String? {
        val info = getSubscriptionInfo(context, slotId)
        return info?.countryIso
    }

    //通过sim获取country
    fun getCountryBySIM(context: Context): String? {
        val devType = Framework.deviceInfo?.devType
        var simCountryIso:String? = null
        // Only DEV_TRAVEL_2 devices read slot 0 through SubscriptionManager; every other device,
        // including one whose device info is not yet known, uses TelephonyManager's SIM country.
        if (devType == null || devType != Constant.DEV_TRAVEL_2) {
            Logger.d("other device get country iso")
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            simCountryIso = telephonyManager.simCountryIso
        } else {
            val iso = getSubscriptionCountryIso(context, 0)
            // The IP lookup works as a gate here and its own value is dropped: the SIM code is
            // returned only if the lookup gave a non-null result, so a transport failure makes
            // this branch return null even when the SIM reports a country.
            val location = getCountryByIP("https://location.example/webapi/")
            if (location != null) {
                simCountryIso = iso
            }
            Logger.d("t2 get country iso : $simCountryIso")
        }
        return simCountryIso
    }


    //通过ip获取country
    fun getCountryByIP(baseUrl: String):String?{
        // Stays null when the request throws IOException or gives no response; a reply whose code
        // is not Error.HTTP_SUCCESS yields an empty string instead, so callers can tell a server
        // refusal from a transport failure.
        var code:String? = null
        val call = createService(baseUrl).getLocation(BaseMsg())
        try {
            // execute() runs the request synchronously, so this blocks the calling thread for up
            // to the client's connect and read timeouts.
            val response = call.execute()
            if (response != null) {
                val reply = response.body()
                if(reply?.code == Error.HTTP_SUCCESS){
                    code = reply.body?.countryCode
                }else {
                    code = ""
                }
                Logger.i("location : " + code)
            } else {
                Logger.i("location response is null")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return code
    }


    //获取国家信息
    fun getCountry(context: Context):String?{
        // If another thread holds the flag, the lookup is skipped and the currently cached value
        // is returned, which may be stale or null.
        if (requesting.compareAndSet(false, true)) {
            try {
            // Example: with refreshLocal false and the last refresh at uptime 1000 ms, a call at
            // 200000 ms (199000 elapsed) returns the cache, while a call at 301000 ms (300000
            // elapsed) looks up again.
            if (refreshLocal || SystemClock.uptimeMillis() - lastRefreshTime >= LOCATION_CACHE_TIMEOUT_MS) {
                // Shadows the property; the method's final return reads the property, not this
                // local.
                var country: String? = null
                if (NetworkUtils.hasNetworkType(context) == NetworkUtils.NETWORK_CLASS_MOBILE) {
                    Logger.d("get country iso by sim")
                    country = getCountryBySIM(context)
                    if(TextUtils.isEmpty(country)){
                        country = getCountryByIP("https://location.example/webapi/")
                    }
                } else {
                    Logger.d("get country iso by network")
                    country = getCountryByIP("https://location.example/webapi/")
                }
                Logger.i("country iso : " + country)
                if(country != this.country){
                    this.country = country
                    // Null and empty results fail this range check, so the timer is not started
                    // and the next call retries; a code such as "US" (length 2) marks the cache
                    // fresh for five minutes.
                    if(country?.length in 2..10){
                        refreshLocal = false
                        lastRefreshTime = SystemClock.uptimeMillis()
                    }
                }
            }
            } finally {
                // Released in finally so an exception during a lookup does not block all later
                // refreshes.
                requesting.set(false)
            }
        }
        return country
    }


    //////////////////////////  MC 获取语言信息  ////////////////////////////////////

    /**
     * save to sharedpreferences
     */
    private fun saveLocationPrefs(c: Context, lan: String,md5:String) {
        val sp = c.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
        sp.edit().putString(KEY_LANGUAGE_CODE, lan)
                .putString(PREF_KEY_MD5, md5)
                .apply()
    }

    /**
     * get last save language
     */
    private fun loadSavedCountry(c: Context): String? {
        val sp = c.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
        // Falls back to a fixed default code until a language file has been installed at least
        // once.
        return sp.getString(KEY_LANGUAGE_CODE, "CN")
    }


    /**
     * get current config md5, if config directory is not exists, then return null
     */
    private fun getConfigFileMd5(c: Context): String? {
        // Same path that handlerConfig compares and verifyDownloadedConfig writes, so the md5 sent
        // to the server describes the file actually in use.
        val path = "${Constant.getConfigPath(c)}/$CONFIG_FILE_NAME"
        val file = File(path)
        var md5: String? = null
        if (file.exists()) {
            md5 = MD5.md5(file)
        }
        return md5
    }

    /**
     * create network request body
     */
    fun getRequestBody(context: Context): LangCfgRequestBody {
        // The saved code comes from the last installed language file, while currentCode is the
        // freshly detected country; getCountry may do network I/O, so building the body can block.
        val language = loadSavedCountry(context)
        val country = getCountry(context)
        val md5 = getConfigFileMd5(context)
        val requestBody = LangCfgRequestBody()
        requestBody.countryCode = language
        requestBody.currentCode = country
        requestBody.md5 = md5
        requestBody.deviceType = Framework.deviceInfo?.devType?: -1
        requestBody.onlyMark = Framework.deviceInfo?.onlyMarkType?: -1
        requestBody.identification = Framework.deviceInfo?.identification
        return requestBody
    }


    /**
     * handler config logic
     * @param context Context
     * @param body response config info
     */
    fun handlerConfig(context: Context, body: LangCfgResponseBody) {
        val path = "${Constant.getConfigPath(context)}/$CONFIG_FILE_NAME"
        val file = File(path)

        var reDownload = true
        // A missing file, an empty md5 or a differing md5 all lead to a download.
        if (file.exists()) { // file exists
            val currentMd5 = MD5.md5(file) // current file md5
            if (!TextUtils.isEmpty(currentMd5) &&
                    currentMd5 == body.md5) { // same md5
                // if md5 same, config is not change
                reDownload = false
                Logger.d("language config no change")
            }
        }

        if (reDownload) {
            Logger.d("language config change")
            // download new config file
            downloadConfig(context, path, body)
        }
    }

    private fun downloadConfig(c: Context,
                               path: String,
                               responseBody: LangCfgResponseBody) {
        // Downloading to path plus TEMP_SUFFIX leaves the current file intact until the new one
        // passes its md5 check.
        val newPath = "${path}$TEMP_SUFFIX"
        val downinfo = Downinfo(
                0,
                responseBody.fileUrl,
                newPath,
                listener = DownListener(c, newPath, responseBody))
        Download.build().start(downinfo)
    }


    private fun notifyLocationChange(c: Context, cc: String) {
        val intent = Intent(ACTION_LOCATION_CHANGE)
        intent.putExtra(EXTRA_LOCATION, cc)
        c.sendBroadcast(intent)
        Logger.d("notify config update")

    }

    class DownListener(private val context: Context,
                       private val filePath: String,
                       body: LangCfgResponseBody) : DownloadListener {

        /**
         * Updated on each progress callback; onCompleted compares the last reported values to
         * decide whether the download finished fully.
         */
        private var currentRead: Long = 0
        private var totalRead: Long = 0
        private val responseBody = body

        override fun onNext(id: Long, info: Downinfo) {

        }

        override fun onStarted(id: Long) {
            Logger.d("start download language config")
        }

        override fun onStoped(id: Long) {

        }

        override fun onError(id: Long, e: Throwable) {
            Logger.e("download config failure, " + e.message)
        }

        override fun onCompleted(id: Long) {
            Logger.i("onCompleted")
            // Verification runs only when the last progress report had current equal to total and
            // above zero; for example, 0 of 0 or 512 of 1024 leaves the temporary file unverified.
            if (currentRead == totalRead &&
                    currentRead > 0) {
                verifyDownloadedConfig()
            }
        }

        override fun onProgress(id: Long, current: Long, total: Long) {
            currentRead = current
            totalRead = total
        }

        private fun verifyDownloadedConfig() {
            Logger.i("start verfiy language config")
            val file = File(filePath)
            if (file.exists()) {
                val md5 = MD5.md5(file)
                if (!TextUtils.isEmpty(md5)) {
                    // A match means the bytes are what the server described; a mismatch deletes
                    // the temporary file so a later download starts clean.
                    if (md5 == responseBody.md5) { // download success
                        // rename file
                        val fullPath = filePath.replace(TEMP_SUFFIX, "")
                        val full = File(fullPath)
                        // if we have same file, delete it first
                        if (full.exists()) {
                            full.delete()
                        }
                        // rename to full file
                        if (file.renameTo(full)) {
                            Logger.d("update config ok")
                            // save new location info
                            saveLocationPrefs(context, responseBody.countryCode,responseBody.md5!!)
                            // notify location change
                            notifyLocationChange(context, responseBody.countryCode)
                        }
                    } else {
                        Logger.d("update config md5 error")
                        file.delete()
                    }


                }
            }

        }
    }
}
