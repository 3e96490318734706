/*
 * Holds one shared helper that parses the shortcut JSON config into two forms: a SparseArray keyed
 * by each shortcut's index, and the parsed list, which loadConfig fills as a side effect. Changes
 * are announced by broadcast.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.entity.shortcut.ShortcutBean
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference

/**
 * 快捷键配置帮助类
 */
class ShortcutHelper private constructor(context: Context) : BaseConfigHelper<Shortcut>(context) {

    companion object {
        private var instance: ShortcutHelper? = null

        /**
         * The instance is created once from the application context. A later call swaps in its own
         * context only when the held weak reference has been cleared.
         */
        fun build(context: Context): ShortcutHelper {
            if (instance == null) {
                synchronized(ShortcutHelper::class.java) {
                    if (instance == null) {
                        instance = ShortcutHelper(context.applicationContext)
                    }
                }
            }
            // 仅在原有 context 已被回收时才替换
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override val name: String
        get() = "mono_shortcut_config.json"
    private var shortcuts: List<Shortcut>? = null

    override fun loadConfig(): SparseArray<Shortcut> {
        val pairs = SparseArray<Shortcut>()
        contextRef?.get()?.apply {
            val shortcutBean: ShortcutBean? = parser(
                this,
                object : TypeToken<ShortcutBean>() {}.type
            ) as ShortcutBean?
            if (shortcutBean != null) {
                // The field is replaced even when config is null or empty, so reloading an empty
                // file clears the previous list.
                shortcuts = shortcutBean.config
                if (shortcuts?.isNotEmpty() == true) {
                    for (shortcut in shortcuts!!) {
                        // Equal index values collide: entries with indexes 3 and 3 leave one key
                        // in pairs, with the later entry winning, while shortcuts still holds
                        // both.
                        pairs.put(shortcut.index, shortcut)
                    }
                } else {
                    Logger.w("shortcuts config is null")
                }
            } else {
                Logger.w("shortcuts bean is null")
            }
        } ?: Logger.w("shortcuts context is null")
        return pairs
    }

    fun getShortcutList(): List<Shortcut>? {
        getConfigs() // 确保初始化
        return shortcuts
    }

    override fun notifyChanged() {
        this.contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.ShortcutChange"))
    }
}
