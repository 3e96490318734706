/*
 * Reads and writes Android system properties by loading android.os.SystemProperties through the
 * context's class loader and calling its methods by reflection. getProperties picks the getter
 * from the runtime type of the default value, and the typed getters wrap it, using their default
 * whenever it returns null. Failures of the four caught reflection kinds are printed and
 * swallowed, so reads fall back to defaults and writes do nothing.
 */
package com.fenrorex.universal.utils

import android.content.Context

import java.lang.reflect.InvocationTargetException

object SystemPropertiesProxy {

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getProperties(context: Context, key: String, defaultVal: T): T? {
        var value: T? = null
        try {
            val classLoader = context.classLoader
            val SystemProperties = classLoader.loadClass("android.os.SystemProperties")

            // javaPrimitiveType turns a boxed Int, Long or Boolean default into int, long or
            // boolean so the lookup matches primitive parameters; String has no primitive type and
            // keeps its own class.
            val paramTypes = arrayOf(key.javaClass, defaultVal::class.javaPrimitiveType ?: defaultVal.javaClass)
            // Any default other than Int, Long or Boolean, including a String, is read through
            // get.
            val getName = when (defaultVal) {
                is Int -> "getInt"
                is Long -> "getLong"
                is Boolean -> "getBoolean"
                else -> "get"
            }
            val get = SystemProperties.getMethod(getName, *paramTypes)

            val params = arrayOf<Any>(key, defaultVal)
            // The method is static, so the class object passed as the receiver is ignored by
            // invoke.
            value = get.invoke(SystemProperties, *params) as T?
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Stays null when one of the caught exceptions occurs, which each typed getter replaces
        // with its default.
        return value
    }

    /**
     * 获取字符串类型的系统参数，默认返回值为""
     */
    fun getString(context: Context, key: String): String? {
        return getString(context, key, "")
    }

    fun getString(context: Context, key: String, def: String): String {
        return getProperties(context, key, def) ?: def
    }

    /**
     * 获取int类型的系统参数，默认返回值为-1
     */
    fun getInt(context: Context, key: String): Int {
        return getInt(context, key, -1)
    }

    fun getInt(context: Context, key: String, def: Int): Int {
        return getProperties(context, key, def) ?: def
    }

    /**
     * 获取Long类型的系统参数，默认返回值为-1
     */
    fun getLong(context: Context, key: String): Long {
        return getLong(context, key, -1L)
    }

    fun getLong(context: Context, key: String, def: Long): Long {
        return getProperties(context, key, def) ?: def
    }

    /**
     * 获取boolean类型的系统参数，默认返回值为false
     */
    fun getBoolean(context: Context, key: String): Boolean {
        return getBoolean(context, key, false)
    }

    fun getBoolean(context: Context, key: String, def: Boolean): Boolean {
        return getProperties(context, key, def) ?: def
    }

    /**
     * 设置系统变量
     */
    fun <T : Any> setProperties(context: Context, key: String, value: T) {
        try {
            val classLoader = context.classLoader
            val SystemProperties = classLoader.loadClass("android.os.SystemProperties")

            val paramTypes = arrayOf(key.javaClass, String::class.java)
            val set = SystemProperties.getMethod("set", *paramTypes)
            // The value is always sent as text, so true is written as "true" and 5 as "5".
            val params = arrayOf<Any>(key, value.toString())
            set.invoke(SystemProperties, *params)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }
}
