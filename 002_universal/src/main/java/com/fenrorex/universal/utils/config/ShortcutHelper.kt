/*
 * Exposes the shortcut config file as a lazily built singleton on top of BaseConfigHelper.
 * loadConfig parses the file through the base parser into a ShortcutBean, stores both the bean and
 * its list, and returns the items keyed by their index. Reading shortcutList first calls
 * getConfigs() and then returns the list that loadConfig last stored. notifyChanged announces an
 * update with a broadcast through whatever context the weak reference still holds.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.entity.shortcut.ShortcutBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class ShortcutHelper private constructor(context: Context) : BaseConfigHelper<Shortcut>(context) {
    companion object {
        private var instance: ShortcutHelper? = null

        fun build(context: Context): ShortcutHelper {
            if (instance == null) {
                synchronized(ShortcutHelper::class.java) {
                    if (instance == null) {
                        instance = ShortcutHelper(context.applicationContext)
                    }
                }
            }
            // When the weak reference has been cleared, it is refilled with the caller's context
            // exactly as passed, not with its application context.
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String {
        return "mono_shortcut_config.json"
    }

    override fun notifyChanged() {
        val context = contextRef?.get()
        context?.sendBroadcast(Intent("com.fenrorex.universal.ShortcutChange"))
    }

    override fun loadConfig(): SparseArray<Shortcut> {
        val sparseArray = SparseArray<Shortcut>()
        val context = contextRef?.get()
        if (context != null) {
            val type = Utils.genericType<ShortcutBean>().type
            val shortcutBean = parser(context, type) as ShortcutBean?
            this.shortcutBean = shortcutBean
            if (shortcutBean != null) {
                configList = shortcutBean.config
                // On a null bean, configList keeps its previous value; a null or empty list
                // returns an empty array.
                if (!configList.isNullOrEmpty()) {
                    for (item in configList!!) {
                        // SparseArray.put replaces existing keys, so when two items share an index
                        // the later one wins.
                        sparseArray.put(item.index, item)
                    }
                } else {
                    Logger.w("shortcuts config is null")
                }
            } else {
                Logger.w("shortcuts bean is null")
            }
        } else {
            Logger.w("shortcuts context is null")
        }
        return sparseArray
    }

    private var configList: List<Shortcut>? = null

    /**
     * configList is only set by loadConfig, so getConfigs() is called before it is read.
     */
    val shortcutList: List<Shortcut>?
        get() {
            getConfigs()
            return configList
        }

    var shortcutBean: ShortcutBean? = null
        private set
}
