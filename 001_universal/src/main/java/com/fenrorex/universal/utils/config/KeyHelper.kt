/*
 * Loads per-provider key sets from a JSON config and hands out copies whose credential fields are
 * decrypted. loadConfig parses the file through the inherited parser. mapConfigs and copyConfig
 * then copy each entry, and copyKey decrypts appid, key and secret with that entry's own pdk. The
 * result is indexed by provider. One shared instance lives in the companion, and its weak context
 * reference is needed both for parsing and for the change broadcast.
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
 *@desc :  语音识别、语音合成、文字翻译、OCR文档识别 key 读取
 */
class KeyHelper private constructor(context: Context) : BaseConfigHelper<KeyConfig>(context) {
    companion object {
        private var instance: KeyHelper? = null
        /**
         * 创建实例对象
         */
        fun build(context: Context): KeyHelper {
            if (instance == null) {
                synchronized(KeyHelper::class.java) {
                    if (instance == null)
                        instance = KeyHelper(context.applicationContext)
                }
            }
            // If the weak reference has been cleared, it is re-pointed at the context passed in
            // this call, not at its application context.
            if (instance?.contextRef?.get() == null)
                instance?.contextRef = WeakReference(context)
            return instance!!
        }
    }

    override val name = "mono_key_config.json"

    override fun notifyChanged() {
        // Nothing is sent once the context reference is gone.
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.KeyConfigChange"))
    }

    override fun loadConfig(): SparseArray<KeyConfig> {
        val list = SparseArray<KeyConfig>()
        val context = contextRef?.get()
        if (context != null) {
            val keyBean: KeyBean? = parser(context, Utils.genericType<KeyBean>())
            val configs = mapConfigs(keyBean?.key)
            // A missing or empty list yields an empty array, and entries sharing a provider
            // overwrite each other, so the last one wins.
            if (configs != null && configs.isNotEmpty()) {
                for (config in configs) {
                    list.put(config.provider, config)
                }
            }
        }
        return list
    }

    /**
     * copy list
     */
    private fun mapConfigs(list: List<KeyConfig>?): List<KeyConfig>? {
        // A null list gives count 0, so the method returns null rather than an empty list; null
        // entries are skipped.
        val count = list?.size ?: 0
        var result: ArrayList<KeyConfig>? = null
        if (count > 0) {
            result = ArrayList()
            for (unit in 0 until count) {
                val newConfig = copyConfig(list?.get(unit))
                if (newConfig != null)
                    result.add(newConfig)
            }
        }
        return result
    }

    /**
     * copy config
     */
    private fun copyConfig(config: KeyConfig?): KeyConfig? {
        var newConfig: KeyConfig? = null
        if (config != null) {
            newConfig = KeyConfig()
            newConfig.provider = config.provider
            newConfig.recognizer = copyKey(config.recognizer)
            newConfig.synthesis = copyKey(config.synthesis)
            newConfig.translate = copyKey(config.translate)
            newConfig.ocr = copyKey(config.ocr)
        }
        return newConfig
    }

    /**
     * decrypt key
     */
    private fun copyKey(key: Key?): Key? {
        var newKey: Key? = null
        if (key != null) {
            // A Key is returned even when pdk is empty, but then none of its fields are set; pdk
            // itself is never copied.
            newKey = Key()
            val pdk = key.pdk
            if (!TextUtils.isEmpty(pdk)) {
                val appid = key.appid
                // Each field is decrypted on its own: with pdk, appid and key set but secret
                // empty, the copy gets decrypted appid and key and leaves secret unset.
                if (!TextUtils.isEmpty(appid))
                    newKey.appid = decrypt(pdk!!, appid!!)
                val keyval = key.key
                if (!TextUtils.isEmpty(keyval))
                    newKey.key = decrypt(pdk!!, keyval!!)
                val secret = key.secret
                if (!TextUtils.isEmpty(secret))
                    newKey.secret = decrypt(pdk!!, secret!!)
            }
        }
        return newKey
    }

    private fun decrypt(pdk: String, content: String) = Security.decryptAES(content, pdk)
}
