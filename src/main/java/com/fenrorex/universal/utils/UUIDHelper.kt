/*
 * Returns one identifier per app data store: the first call that finds no saved value stores
 * Utils.UUID in the private "Uuid" preferences, and later calls return that saved value.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.text.TextUtils

object UUIDHelper {


    fun getUUID(context: Context): String {

        val sharedPreferences = context.getSharedPreferences("Uuid", Context.MODE_PRIVATE)
        var uuid = sharedPreferences.getString("Uuid", "")
        if (TextUtils.isEmpty(uuid)) {
            uuid = com.fenrorex.universal.utils.Utils.UUID
            sharedPreferences.edit().putString("Uuid", uuid).apply()

        }
        return uuid!!
    }


}
