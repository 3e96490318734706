/*
 * Keeps two parallel push configurations, prefixed "mpush" and "bpush", and a device-report flag
 * in the private "push_config" SharedPreferences file. Each setter stores url, account, devid and
 * tags under its prefix, and the matching getter reads them back into a PushConfig, using empty
 * strings for missing keys. The refresh methods rewrite the country code at the end of a stored
 * URL, so they only change something once a URL containing "currentCode=" has been saved.
 */
package com.fenrorex.universal.push

import android.annotation.SuppressLint
import android.content.Context
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.location.CountryHelper

object CfgHelper {

    /**
     * If getDeviceInfo() returns null, the concatenation inserts the text "null" as the deviceId.
     * The country code is placed last, which matches how the refresh methods cut the URL at
     * "currentCode=".
     */
    fun getPushExtendUrl(context: Context): String = "?deviceId=" + Framework.getDeviceInfo()?.identification + "&version=1.0.0&currentCode=" + CountryHelper.getCountry(context)

    @SuppressLint("ApplySharedPref")
    fun setMpushConfig(context: Context, pushConfig: PushConfig) {
        // The inner apply is the Kotlin scope function on the editor. The trailing apply() is
        // Editor.apply, which updates memory at once and writes to disk asynchronously.
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
                .edit().apply {
                    putString("mpush_url", pushConfig.url)
                    putString("mpush_account", pushConfig.account)
                    putString("mpush_devid", pushConfig.devid)
                    putString("mpush_tags", pushConfig.tags)
                }.apply()
    }

    @SuppressLint("ApplySharedPref")
    fun setBpushConfig(context: Context, pushConfig: PushConfig) {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
                .edit().apply {
                    putString("bpush_url", pushConfig.url)
                    putString("bpush_account", pushConfig.account)
                    putString("bpush_devid", pushConfig.devid)
                    putString("bpush_tags", pushConfig.tags)
                }.apply()
    }

    /**
     * 获取推送配置信息
     * url account devid tags
     */
    fun getMpushConfig(context: Context): PushConfig = context.getSharedPreferences("push_config", Context.MODE_PRIVATE).run { PushConfig(getString("mpush_url", ""), getString("mpush_account", ""), getString("mpush_devid", ""), getString("mpush_tags", "")) }

    /**
     * This mirrors getMpushConfig but reads the bpush keys, so the two configurations never
     * overwrite each other.
     */
    fun getBpushConfig(context: Context): PushConfig = context.getSharedPreferences("push_config", Context.MODE_PRIVATE).run { PushConfig(getString("bpush_url", ""), getString("bpush_account", ""), getString("bpush_devid", ""), getString("bpush_tags", "")) }

    /**
     * 更换上传国家码
     */
    fun refreshBpushCoutryIso(context: Context, coutryIso: String) {
        val cfg = context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
        // getString is nullable, so a missing key becomes an empty URL, and that empty URL is
        // stored back unchanged.
        var url = cfg.getString("bpush_url", "") ?: ""
        // Only the query part from "currentCode=" onward is replaced; anything after the country
        // code is dropped. E.g. "...&currentCode=CN&x=1" with "US" becomes "...&currentCode=US". A
        // URL without the marker is written back unchanged.
        if (url.contains("currentCode=")) {
            // indexOf finds the first marker, so any later "currentCode=" is dropped along with
            // the rest.
            url = url.substring(0, url.indexOf("currentCode=")) + "currentCode=" + coutryIso
        }
        cfg.edit().putString("bpush_url", url).apply()
    }

    /**
     * 更换上传国家码
     */
    fun refreshMpushCoutryIso(context: Context, coutryIso: String) {
        val cfg = context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
        var url = cfg.getString("mpush_url", "") ?: ""
        if (url.contains("currentCode=")) {
            url = url.substring(0, url.indexOf("currentCode=")) + "currentCode=" + coutryIso
        }
        cfg.edit().putString("mpush_url", url).apply()
    }

    /**
     * 是否已上报设备
     */
    fun isReportable(context: Context) = context.getSharedPreferences("push_config", Context.MODE_PRIVATE).getBoolean("device_report", false)

    /**
     * isReportable reads false until this stores true.
     */
    fun setReport(context: Context, report: Boolean) {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit().putBoolean("device_report", report).apply()
    }
}
