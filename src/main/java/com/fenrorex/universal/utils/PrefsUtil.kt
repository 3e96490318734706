/*
 * Typed wrappers that store and read simple values in a single private SharedPreferences file;
 * every method opens that file by the same name. Each setPrefs overload writes one key with
 * apply(). Each getPrefs overload reads it back with a caller-supplied default. A key should
 * always be read with the same type it was written with.
 */
package com.fenrorex.universal.utils

import android.content.Context

object PrefsUtil {
    /** 存储简单数据 -- Boolean */
    fun setPrefs(context: Context, name: String, value: Boolean) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getPrefs call made right after already sees the new value. Writing the same name with a
        // different overload replaces the old value and its type.
        context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).edit().putBoolean(name, value).apply()
    }

    /** 存储简单数据 -- Int */
    fun setPrefs(context: Context, name: String, value: Int) {
        context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).edit().putInt(name, value).apply()
    }

    /** 存储简单数据 -- String */
    fun setPrefs(context: Context, name: String, value: String) {
        context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).edit().putString(name, value).apply()
    }

    /** 存储简单数据 -- Long */
    fun setPrefs(context: Context, name: String, value: Long) {
        context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).edit().putLong(name, value).apply()
    }

    /** 存储简单数据 -- Float */
    fun setPrefs(context: Context, name: String, value: Float) {
        context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).edit().putFloat(name, value).apply()
    }

    /** 获取简单数据 -- Boolean */
    fun getPrefs(context: Context, name: String, defaultValue: Boolean): Boolean {
        // SharedPreferences throws ClassCastException when the stored value under this name has a
        // different type, for example a key written with the Int overload and read here.
        return context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).getBoolean(name, defaultValue)
    }

    /** 获取简单数据 -- Int */
    fun getPrefs(context: Context, name: String, defaultValue: Int): Int {
        return context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).getInt(name, defaultValue)
    }

    /** 获取简单数据 -- String */
    fun getPrefs(context: Context, name: String, default: String): String {
        // With a non-null default, getString returns the default for a missing key. The elvis
        // operator turns any null that the platform still returns into an empty string, so the
        // non-null return type holds.
        return context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).getString(name, default) ?: ""
    }

    /** 获取简单数据 -- Long */
    fun getPrefs(context: Context, name: String, defaultValue: Long): Long {
        return context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).getLong(name, defaultValue)
    }

    /** 获取简单数据 -- Float */
    fun getPrefs(context: Context, name: String, defaultValue: Float): Float {
        return context.getSharedPreferences(".fenrorex_config.xml",
                Context.MODE_PRIVATE).getFloat(name, defaultValue)
    }
}
