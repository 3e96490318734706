/*
 * Reads local language entries from the JSON file named by getName into a SparseArray keyed by
 * each entry's position in the file. build returns one shared instance and swaps in the caller's
 * context when the weakly held one has been collected. Without that context, loadConfig returns an
 * empty array and notifyChanged sends no broadcast.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.language.LocalBean
import com.fenrorex.universal.entity.language.LocalLanguage
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class LocalHelper private constructor(ctx: Context) : BaseConfigHelper<LocalLanguage>(ctx) {

    companion object {
        @Volatile
        private var instance: LocalHelper? = null
        fun build(context: Context): LocalHelper {
            if (instance == null) {
                synchronized(LocalHelper::class.java) {
                    if (instance == null) {
                        instance = LocalHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String = "mono_local_language.json"

    override fun notifyChanged() {
        contextRef.get()?.run {
            sendBroadcast(Intent("com.fenrorex.universal.LocalLanguageChange"))
        }
    }

    override fun loadConfig(): SparseArray<LocalLanguage> {
        val configArray = SparseArray<LocalLanguage>()
        val context = contextRef.get()
        context?.run {
            val type = Utils.genericType<LocalBean>()
            val bean = parser(this, type) as LocalBean?
            bean?.let {
                val localLanguages = it.language
                if (!localLanguages.isNullOrEmpty()) {
                    // Keys run 0, 1, 2 in list order, so unlike the id-keyed helpers no entry can
                    // overwrite another; a null or empty list leaves the array empty.
                    localLanguages.forEachIndexed { index, localLanguage ->
                        configArray.put(index, localLanguage)
                    }
                }
            }
        }
        return configArray
    }
}
