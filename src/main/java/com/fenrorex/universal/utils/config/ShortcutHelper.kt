/*
 * Loads shortcut entries from the JSON file named by getName and indexes each Shortcut by its
 * index field. Each load also stores the parsed bean in shortcutBean and its list in shortcuts,
 * which getShortcutList returns after calling getConfigs. build returns one shared instance and
 * refreshes its weak context reference once the old context is collected. loadConfig logs a
 * warning for a missing context, bean or list.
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

class ShortcutHelper private constructor(ctx: Context) : BaseConfigHelper<Shortcut>(ctx) {

    private var shortcuts: List<Shortcut>? = null

    companion object {
        @Volatile
        private var instance: ShortcutHelper? = null
        fun build(context: Context): ShortcutHelper {
            if (instance == null) {
                synchronized(ShortcutHelper::class.java) {
                    if (instance == null) {
                        instance = ShortcutHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String = "mono_shortcut_config.json"

    override fun notifyChanged() {
        contextRef.get()?.run {
            sendBroadcast(Intent("com.fenrorex.universal.ShortcutChange"))
        }
    }

    override fun loadConfig(): SparseArray<Shortcut> {
        val configArray = SparseArray<Shortcut>()
        val context = contextRef.get()
        context?.run {
            val type = Utils.genericType<ShortcutBean>()
            val bean = parser(this, type) as ShortcutBean?
            shortcutBean = bean
            bean?.let {
                shortcuts = it.config
                if (!shortcuts.isNullOrEmpty()) {
                    shortcuts!!.forEach {
                        // Keys come from each shortcut's index field, not its list position; a
                        // repeated index keeps the later shortcut.
                        configArray.put(it.index, it)
                    }
                } else {
                    Logger.w("shortcuts config is null")
                }
            } ?: Logger.w("shortcuts bean is null")
        } ?: Logger.w("shortcuts context is null")
        return configArray
    }

    fun getShortcutList() = run {
        getConfigs()
        shortcuts
    }

    var shortcutBean: ShortcutBean? = null
        private set

}
