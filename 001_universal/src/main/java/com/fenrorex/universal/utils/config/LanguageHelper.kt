/*
 * Reads the language list from a JSON config and indexes it by language id for the inherited
 * config machinery. It also keeps the list in its original order for getLanguages. A single
 * instance is shared through build, which also refreshes the weak context when it has been
 * cleared.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.language.LangBean
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class LanguageHelper private constructor(context: Context) : BaseConfigHelper<Language>(context) {
    companion object {
        private var instance: LanguageHelper? = null
        /**
         * 构建单例对象
         */
        fun build(context: Context): LanguageHelper {
            if (instance == null) {
                synchronized(LanguageHelper::class.java) {
                    if (instance == null)
                        instance = LanguageHelper(context.applicationContext)
                }
            }
            if (instance?.contextRef?.get() == null)
                instance?.contextRef = WeakReference(context)
            return instance!!
        }
    }

    /**
     * Set only by loadConfig. A null parsed bean leaves the previous value in place, while a
     * parsed bean replaces it, even with a null list.
     */
    private var languageList: List<Language>? = null

    override fun getName() = "mono_language_config.json"

    override fun notifyChanged() {
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.LanguageConfigChange"))
    }

    override fun loadConfig(): SparseArray<Language> {
        val list = SparseArray<Language>()
        val context = contextRef?.get()
        if (context != null) {
            val languageBean: LangBean? = parser(context, Utils.genericType<LangBean>())
            if (languageBean != null) {
                languageList = languageBean.language
                if (languageList != null && languageList!!.isNotEmpty()) {
                    for (language in languageList!!)
                        // Entries with the same id overwrite each other in the array but all
                        // remain in languageList.
                        list.put(language.id, language)
                }
            }
        }
        return list
    }

    fun getLanguages(): List<Language>? {
        configs
        return languageList
    }

}
