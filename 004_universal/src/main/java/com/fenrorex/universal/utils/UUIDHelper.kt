/*
 * Returns an identifier made once by Utils.getUUID and kept in the private "Uuid" preferences
 * file, so later calls return the same stored value.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.text.TextUtils

/**
 * describe: UUID生產工具類
 */
object UUIDHelper {
    /**
     * 获取UUID
     *
     * @param context context
     * @return UUID
     */
    fun getUUID(context: Context): String {
        val sharedPreferences = context.getSharedPreferences("Uuid", Context.MODE_PRIVATE)
        var uuid = sharedPreferences.getString("Uuid", "")

        if (TextUtils.isEmpty(uuid)) {
            uuid = Utils.getUUID()
            sharedPreferences.edit().putString("Uuid", uuid).apply()
        }

        return uuid ?: ""
    }
}
