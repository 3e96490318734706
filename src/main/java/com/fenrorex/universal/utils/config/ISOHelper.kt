/*
 * Holds the language ISO config as a singleton, in a three-level SparseArray. The outer key is the
 * category (0 recognize, 1 synthesis, 2 translate), then the provider, then langId, which maps to
 * a LanguageISO. Each load also switches NetworkDetector on or off from the file's enabled flag,
 * so parsing has a global side effect. The no-argument build() only returns an instance that an
 * earlier build(context) created.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.iso.ISOBean
import com.fenrorex.universal.entity.iso.ISOItem
import com.fenrorex.universal.entity.iso.LanguageISO
import com.fenrorex.universal.network.NetworkDetector
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class ISOHelper private constructor(context: Context) : BaseConfigHelper<SparseArray<SparseArray<LanguageISO>>>(context) {

    companion object {
        @Volatile
        private var helper: ISOHelper? = null

        /**
         * Returns null until build(context) has run at least once.
         */
        fun build(): ISOHelper? {
            return helper
        }

        fun build(context: Context): ISOHelper {
            if (helper == null) {
                synchronized(ISOHelper::class.java) {
                    if (helper == null) {
                        helper = ISOHelper(context.applicationContext)
                    }
                }
            }
            if (null == helper?.contextRef?.get()) {
                // Here the refreshed weak reference always holds the application context.
                helper?.contextRef = WeakReference(context.applicationContext)
            }
            return helper as ISOHelper
        }
    }

    override fun getName(): String {
        return "mono_language_iso_config.json"
    }

    override fun notifyChanged() {
        val context = contextRef?.get()
        if (context != null) {
            context.sendBroadcast(Intent("com.fenrorex.universal.LanguageISOConfigChange"))
        }
    }

    override fun loadConfig(): SparseArray<SparseArray<SparseArray<LanguageISO>>> {
        val sparseArray = SparseArray<SparseArray<SparseArray<LanguageISO>>> ()
        val context = contextRef?.get()
        if (context != null) {
            val type = Utils.genericType<ISOBean>()
            val item = parser(context, type) as ISOBean?
            if (item != null) {
                // This runs on every successful parse; any value other than 1 disables the
                // detector.
                NetworkDetector.isEnabled = item.enabled == 1
                // Categories whose list is null or empty get no key, so a lookup such as get(0)
                // returns null for them.
                var arr = toSparseArray(item.recognize)
                if (null != arr) {
                    sparseArray.put(0, arr)
                }
                arr = toSparseArray(item.synthesis)
                if (null != arr) {
                    sparseArray.put(1, arr)
                }
                arr = toSparseArray(item.translate)
                if (null != arr) {
                    sparseArray.put(2, arr)
                }
            }
        }
        return sparseArray
    }

    /**
     * Returns null for a null or empty list. Providers whose content is null or empty are left
     * out, and entries with an empty language are skipped. For duplicate langId or provider keys,
     * the last one wins. For example, provider 3 with entries langId 5 "en" and langId 6 "" gives
     * arr[3] holding only key 5.
     */
    private fun toSparseArray(list: List<out ISOItem>?) : SparseArray<SparseArray<LanguageISO>>? {
        var arr : SparseArray<SparseArray<LanguageISO>>? = null
        if (null != list && list.isNotEmpty()) {
            arr = SparseArray<SparseArray<LanguageISO>>()
            for (item in list) {
                val content = item.content
                if (null != content && content.isNotEmpty()) {
                    val sp = SparseArray<LanguageISO>()
                    for (iso in content) {
                        if (iso.language.isNotEmpty()) {
                            sp.put(iso.langId, iso)
                        }
                    }
                    arr.put(item.provider, sp)
                }
            }
        }
        return arr
    }
}
