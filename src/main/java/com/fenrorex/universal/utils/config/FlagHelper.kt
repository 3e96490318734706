/*
 * Keeps one process-wide helper that exposes the flag config as Flag entries keyed by their id,
 * taken from the language list of the parsed FlagBean. When the config changes, it broadcasts an
 * intent on the application context so other components can reload.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.flag.Flag
import com.fenrorex.universal.entity.flag.FlagBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class FlagHelper private constructor(context: Context) : BaseConfigHelper<Flag>(context) {

    companion object {
        /**
         * Volatile together with the double null check in build ensures only one instance is
         * created across threads.
         */
        @Volatile
        private var instance: FlagHelper? = null

        fun build(context: Context): FlagHelper {
            if (instance == null) {
                synchronized(FlagHelper::class.java) {
                    if (instance == null) {
                        instance = FlagHelper(context.applicationContext)
                    }
                }
            }
            // If the weak context has been cleared, the next caller's application context replaces
            // it, so later loads and broadcasts work again.
            if(instance?.contextRef?.get()==null){
                instance?.contextRef = WeakReference(context.applicationContext)
            }
            return instance!!
        }
    }

    override fun getName(): String {
        return "mono_flag_config.json"
    }

    override fun notifyChanged() {
        val context = contextRef.get()
        context?.sendBroadcast(Intent("com.fenrorex.universal.FlagConfigChange"))
    }

    override fun loadConfig(): SparseArray<Flag> {
        // Stays empty when the context is gone or the file cannot be parsed.
        val configs = SparseArray<Flag>()
        contextRef.get()?.also{
            val type = Utils.genericType<FlagBean>()
            val flagBean = parser<FlagBean>(it, type)
            if (flagBean != null) {
                val languageList = flagBean.language
                if (languageList != null && !languageList.isEmpty()) {
                    for (flag in languageList) {
                        // If two flags share an id, the later one in the list wins.
                        configs.put(flag.id, flag)
                    }
                }
            }
        }

        return configs
    }

}
