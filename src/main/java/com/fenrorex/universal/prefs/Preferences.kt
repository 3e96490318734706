/*
 * Wraps one private SharedPreferences file with generic get and set calls that choose the typed
 * accessor from the runtime type of the value passed in.
 */
package com.fenrorex.universal.prefs

import android.content.Context

/**
 * <pre>
 *     desc   : sp工具类封装，提供更加方便的泛型操作
 * </pre>
 */
object Preferences {

    private const val PREF_FILE_NAME = "fenrorex_prefrences.xml"

    /**
     * 获取保存的数据
     *
     * @param context
     * @param key
     * @param defaultVal
     * @return instance of the value you saved.
     */
    fun <T> getValue(context: Context, key: String, defaultVal: T?): T? {
        val sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        // The default decides which type is read: getValue(ctx, key, 0) calls getInt, so a key
        // stored as a Long throws ClassCastException from SharedPreferences. A null default, or
        // any other type, returns null without reading.
        return when (defaultVal) {
            is Int -> {
                sp.getInt(key, defaultVal) as T
            }
            is Long -> {
                sp.getLong(key, defaultVal) as T
            }
            is Boolean -> {
                sp.getBoolean(key, defaultVal) as T
            }
            is Float -> {
                sp.getFloat(key, defaultVal) as T
            }
            is String -> {
                sp.getString(key, defaultVal) as T
            }
            else -> {
                null
            }
        }
    }

    /**
     * 保存数据的方法，拿到数据保存数据的基本类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param value
     */
    fun <T> setValue(context: Context, key: String, value: T?) {
        val sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // Null or unsupported types match no branch, so apply runs with an empty edit and nothing
        // is stored.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> {

            }
        }
        editor.apply()
    }
}
