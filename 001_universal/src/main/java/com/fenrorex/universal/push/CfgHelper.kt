/*
 * Stores two push configurations side by side in the private "push_config" preferences file, one
 * under mpush_ keys and one under bpush_ keys, along with a device_report flag. Each setter writes
 * url, account, devid and tags together, and the matching getter rebuilds a PushConfig from the
 * same four keys.
 */
package com.fenrorex.universal.push

import android.content.Context

/**
 * <pre>
 *     desc   : 用于保存Push的相关配置
 * </pre>
 */
object CfgHelper {

    fun setMpushConfig(context: Context, pushConfig: PushConfig) {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit().run {
            putString("mpush_url", pushConfig.url)
            putString("mpush_account", pushConfig.account)
            putString("mpush_devid", pushConfig.devid)
            putString("mpush_tags", pushConfig.tags)
            // apply updates memory at once and writes the file in the background, so a getter
            // called right after already sees the new values.
            apply()
        }
    }

    fun setBpushConfig(context: Context, pushConfig: PushConfig) {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit().run {
            putString("bpush_url", pushConfig.url)
            putString("bpush_account", pushConfig.account)
            putString("bpush_devid", pushConfig.devid)
            putString("bpush_tags", pushConfig.tags)
            apply()
        }
    }

    fun getMpushConfig(context: Context): PushConfig {
        val sp = context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
        // Keys that were never written come back as empty strings, so a PushConfig is returned
        // even before any setter has run.
        return PushConfig(
            sp.getString("mpush_url", ""),
            sp.getString("mpush_account", ""),
            sp.getString("mpush_devid", ""),
            sp.getString("mpush_tags", "")
        )
    }

    fun getBpushConfig(context: Context): PushConfig {
        val sp = context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
        return PushConfig(
            sp.getString("bpush_url", ""),
            sp.getString("bpush_account", ""),
            sp.getString("bpush_devid", ""),
            sp.getString("bpush_tags", "")
        )
    }

    fun isReportable(context: Context): Boolean {
        // Stays false until setReport stores a value.
        return context.getSharedPreferences("push_config", Context.MODE_PRIVATE).getBoolean("device_report", false)
    }

    fun setReport(context: Context, report: Boolean) {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit().putBoolean("device_report", report).apply()
    }
}
