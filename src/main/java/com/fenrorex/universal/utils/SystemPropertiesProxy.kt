/*
 * Reads and writes Android system properties through reflection on android.os.SystemProperties.
 * getProperties picks the typed getter from the default value, and the typed wrappers replace a
 * null result with their default. setProperties calls set with the value's string form. The four
 * caught reflection failures are only printed.
 */
package com.fenrorex.universal.utils

import android.content.Context
import java.lang.reflect.InvocationTargetException

/**
 * describe: getProp
 */
object SystemPropertiesProxy {
    /**
     * android.os.SystemProperties is hidden, so it is reached by reflection. The getter is chosen
     * by the type of defaultVal (get, getInt, getLong or getBoolean, with the primitive parameter),
     * and any of the four caught failures returns null.
     */
    fun <T : Any> getProperties(context: Context, key: String, defaultVal: T): T? {
        try {
            val classLoader = context.classLoader
            val loadClass = classLoader.loadClass("android.os.SystemProperties")
            //参数类型
            val method = loadClass.getMethod(
                when (defaultVal) { is Int -> "getInt"; is Long -> "getLong"; is Boolean -> "getBoolean"; else -> "get" }, *arrayOf<Class<*>>(
                    key.javaClass,
                    defaultVal::class.javaPrimitiveType ?: defaultVal.javaClass
                )
            )
            // The method is static, so reflection ignores the receiver argument.
            val value = method.invoke(loadClass, key, defaultVal)
            return value as T?
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return null
    }



    /**
     * Passes "" as the default, so a failed read gives "" rather than null despite the nullable
     * return type.
     */
    fun getString(context: Context, key: String): String? {
        return getString(context, key, "")
    }

    fun getString(context: Context, key: String, def: String): String {
        val _default: String? = getProperties(context, key, def)
        return _default ?: def
    }

    @JvmOverloads
    fun getInt(context: Context, key: String, def: Int = -1): Int {
        val value = getProperties(context, key, def)
        return value ?: def
    }

    @JvmOverloads
    fun getLong(context: Context, key: String, def: Long = -1): Long {
        val value = getProperties(context, key, def)
        return value ?: def
    }

    @JvmOverloads
    fun getBoolean(context: Context, key: String, def: Boolean = false): Boolean {
        val value = getProperties(context, key, def)
        return value ?: def
    }

    fun <T : Any> setProperties(context: Context, key: String, value: T) {
        try {
            val classLoader = context.classLoader
            val loadClass = classLoader.loadClass("android.os.SystemProperties")
            //参数类型
            val method = loadClass.getMethod(
                "set", *arrayOf<Class<*>>(
                    key.javaClass,
                    String::class.java
                )
            )
            // The value is always sent as its toString() form; for example, true becomes "true".
            // The set method looked up here takes two Strings.
            method.invoke(loadClass, key, value.toString())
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
