/*
 * Loads OCR settings from the JSON file named by getName and indexes each OCRConfig by its langId.
 * build hands out one shared instance and replaces its weak context reference when the old context
 * has been collected. notifyChanged broadcasts an intent while a context is held.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.ocr.OCRBean
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class OCRHelper private constructor(ctx: Context) : BaseConfigHelper<OCRConfig>(ctx) {

    companion object {
        @Volatile
        private var instance: OCRHelper? = null
        fun build(context: Context): OCRHelper {
            if (instance == null) {
                synchronized(OCRHelper::class.java) {
                    if (instance == null) {
                        instance = OCRHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String = "mono_ocr_config.json"

    override fun notifyChanged() {
        contextRef.get()?.run {
            sendBroadcast(Intent("com.fenrorex.universal.OCRConfigChange"))
        }
    }

    /**
     * A missing context, a null bean or an empty list all give an empty array.
     */
    override fun loadConfig(): SparseArray<OCRConfig> {
        val configArray = SparseArray<OCRConfig>()
        val context = contextRef.get()
        context?.run {
            val type = Utils.genericType<OCRBean>()
            val bean = parser(this, type) as OCRBean?
            bean?.let {
                val ocrConfigs = it.ocr
                if (!ocrConfigs.isNullOrEmpty()) {
                    ocrConfigs.forEach {
                        // A later config with the same langId replaces the earlier one.
                        configArray.put(it.langId, it)
                    }
                }
            }
        }
        return configArray
    }
}
