/*
 * Reads local language entries from a JSON config and indexes them by their position in the file's
 * list, not by any field of the entry. A single instance is shared through build, and its weak
 * context is used for parsing and for the change broadcast.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.language.LocalBean
import com.fenrorex.universal.entity.language.LocalLanguage
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class LocalHelper private constructor(context: Context) : BaseConfigHelper<LocalLanguage>(context) {
    companion object {
        private var instance: LocalHelper? = null
        fun build(context: Context): LocalHelper {
            if (instance == null) {
                synchronized(LocalHelper::class.java) {
                    if (instance == null)
                        instance = LocalHelper(context.applicationContext)
                }
            }
            // A cleared reference is replaced with the context of this call, which may be an
            // activity rather than the application context.
            if (instance?.contextRef?.get() == null)
                instance?.contextRef = WeakReference(context)
            return instance!!

        }
    }

    override fun getName(): String = "mono_local_language.json"

    override fun notifyChanged() {
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.LocalLanguageChange"))
    }

    override fun loadConfig(): SparseArray<LocalLanguage> {
        val list = SparseArray<LocalLanguage>()
        val context = contextRef?.get()
        if (context != null) {
            val localBean: LocalBean? = parser(context, Utils.genericType<LocalBean>())
            val locals = localBean?.language
            // For a list of three entries the keys are 0, 1 and 2; a missing or empty list gives
            // an empty array.
            if (locals != null && locals.isNotEmpty()) {
                // keyed by position in the list
                for ((unit, language) in locals.withIndex())
                    list.put(unit, language)
            }
            return list
        }
        return list
    }
}
