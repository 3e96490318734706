/*
 * Reads the language list from the JSON file named by getName and indexes each Language by its id
 * in a SparseArray. build hands out one shared instance and replaces its weak context reference
 * once the old context is collected. loadConfig also keeps the raw list in languageList, which
 * getLanguages returns after calling getConfigs.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.language.LangBean
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class LanguageHelper private constructor(ctx: Context) : BaseConfigHelper<Language>(ctx) {

    /**
     * Assigned only in loadConfig, as the parsed list itself, so it keeps file order and any
     * duplicate ids that the id-keyed array collapses.
     */
    private var languageList: List<Language>? = null

    companion object {
        @Volatile
        private var instance: LanguageHelper? = null
        fun build(context: Context): LanguageHelper {
            if (instance == null) {
                synchronized(LanguageHelper::class.java) {
                    if (instance == null) {
                        instance = LanguageHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String = "mono_language_config.json"

    override fun notifyChanged() {
        contextRef.get()?.run {
            sendBroadcast(Intent("com.fenrorex.universal.LanguageConfigChange"))
        }
    }

    override fun loadConfig(): SparseArray<Language> {
        val configArray = SparseArray<Language>()
        val context = contextRef.get()
        context?.run {
            val type = Utils.genericType<LangBean>()
            val bean = parser(this, type) as LangBean?
            bean?.let {
                languageList = it.language
                if (!languageList.isNullOrEmpty()) {
                    languageList!!.forEach {
                        configArray.put(it.id, it)
                    }
                }
            }
        }
        return configArray
    }

    /**
     * 获取语种列表
     */
    fun getLanguages() = run {
        // languageList stays null until loadConfig has run on a parsed bean.
        getConfigs()
        languageList
    }

}
