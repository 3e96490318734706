/*
 * Builds a provider-indexed table of decrypted service keys from the JSON file named by getName.
 * loadConfig parses the file into a KeyBean with the inherited parser. copyConfigs rebuilds each
 * KeyConfig through copyConfig, and copyKey decrypts appid, key and secret with that entry's pdk,
 * so only the decrypted copies reach the SparseArray. build keeps one shared instance, and
 * notifyChanged broadcasts an intent only while its context is still held.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.universal.entity.key.Key
import com.fenrorex.universal.entity.key.KeyBean
import com.fenrorex.universal.entity.key.KeyConfig
import com.fenrorex.universal.secure.Security
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 * @desc 配置文件key加载器
 */
class KeyHelper private constructor(ctx: Context) : BaseConfigHelper<KeyConfig>(ctx) {
    companion object {
        @Volatile
        private var instance: KeyHelper? = null
        /**
         * Double-checked locking on the volatile field means concurrent first calls create just
         * one helper, built on the application context.
         */
        fun build(context: Context): KeyHelper {
            if (instance == null) {
                synchronized(KeyHelper::class.java) {
                    if (instance == null) {
                        instance = KeyHelper(context.applicationContext)
                    }
                }
            }
            // When the weakly held context has been collected, the caller's context takes its
            // place so later loads and broadcasts can run.
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String = "mono_key_config.json"

    override fun notifyChanged() {
        contextRef.get()?.run {
            sendBroadcast(Intent("com.fenrorex.universal.KeyConfigChange"))
        }
    }

    /**
     * Returns an empty array if the context is gone, parsing gives null or no configs survive
     * copying; configs sharing a provider overwrite each other, so the last one wins.
     */
    override fun loadConfig(): SparseArray<KeyConfig> {
        val configArray = SparseArray<KeyConfig>()
        val context = contextRef.get()
        context?.run {
            val type = Utils.genericType<KeyBean>()
            val bean = parser(this, type) as KeyBean?
            bean?.let {
                val copy = copyConfigs(it.key)
                if (!copy.isNullOrEmpty()) {
                    copy!!.forEach {
                        configArray.put(it.provider, it)
                    }
                }
            }
        }
        return configArray
    }

    /**
     * Gives null for a null or empty source, otherwise the copies in source order, skipping null
     * entries.
     */
    private fun copyConfigs(source: List<KeyConfig>?): List<KeyConfig>? {
        //去除json配置中未加密的key
        var result: MutableList<KeyConfig>? = null
        val size = source?.size ?: 0
        if (size > 0) {
            result = mutableListOf()
            (0 until size).forEach {
                copyConfig(source?.get(it))?.run {
                    result.add(this)
                }
            }
        }
        return result
    }

    private fun copyConfig(config: KeyConfig?): KeyConfig? {
        return config?.run {
            KeyConfig().apply {
                provider = config.provider
                recognizer = copyKey(config.recognizer)
                synthesis = copyKey(config.synthesis)
                translate = copyKey(config.translate)
                ocr = copyKey(config.ocr)
            }
        }
    }

    /**
     * Nothing is decrypted when pdk is empty, so such a key comes back as a fresh Key with appid,
     * key and secret unset; with pdk set, an empty secret likewise stays unset while the other
     * values are decrypted.
     */
    private fun copyKey(key: Key?): Key? {
        return key?.run {
            val newKey = Key()
            val pdk = key.pdk
            if (!TextUtils.isEmpty(pdk)) {
                val appid = key.appid
                if (!TextUtils.isEmpty(appid)) {
                    newKey.appid = decryptValue(pdk, appid)
                }
                val keyval = key.key
                if (!TextUtils.isEmpty(keyval)) {
                    newKey.key = decryptValue(pdk, keyval)
                }
                val secret = key.secret
                if (!TextUtils.isEmpty(secret)) {
                    newKey.secret = decryptValue(pdk, secret)
                }
            }
            return newKey
        }
    }

    private fun decryptValue(pdk: String, value: String): String {
        return Security.decryptAES(value, pdk)
    }
}
