/*
 * Holds one shared helper that parses the translate-pair JSON config into two forms: a SparseArray
 * keyed by list position, and a mutable list of the non-null pairs. Changes are announced by
 * broadcast.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.pair.TranslatePairBean
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference

/**
 * 翻译语言对帮助类
 */
class TranslatePairHelper private constructor(context: Context) : BaseConfigHelper<TranslatePair>(context) {

    companion object {
        private var instance: TranslatePairHelper? = null

        fun build(context: Context): TranslatePairHelper {
            if (instance == null) {
                synchronized(TranslatePairHelper::class.java) {
                    if (instance == null) {
                        instance = TranslatePairHelper(context.applicationContext)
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
        get() = "mono_translate_pair_config.json"
    private var translatePairs: MutableList<TranslatePair>? = null

    override fun loadConfig(): SparseArray<TranslatePair> {
        val pairs = SparseArray<TranslatePair>()
        contextRef?.get()?.apply {
            val translatePairBean: TranslatePairBean? = parser(
                this,
                object : TypeToken<TranslatePairBean>() {}.type
            ) as TranslatePairBean?
            translatePairBean?.config?.also { c ->
                if (c.isNotEmpty()) {
                    // The list is rebuilt only for a non-empty config. A missing, null or empty
                    // one leaves the previous translatePairs untouched and returns an empty array.
                    translatePairs = mutableListOf()
                    for ((index, pair) in c.withIndex()) {
                        pair?.run {
                            // Keys are positions in the parsed list, and null entries are skipped
                            // without renumbering: [A, null, B] gives keys 0 and 2 and a list of A
                            // and B.
                            pairs.put(index, this)
                            translatePairs?.add(this)
                        }
                    }
                }
            }
        }
        return pairs
    }

    /**
     * Unlike the shortcut helper this does no loading, so it returns null until loadConfig has run
     * over a non-empty config.
     */
    fun getTranslatePairs(): MutableList<TranslatePair>? = translatePairs

    override fun notifyChanged() {
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.TranslatePairChange"))
    }
}
