/*
 * Reads OCR settings from a JSON config and indexes each entry by its langId, so callers can look
 * up the setting for a language. A single instance is shared through build, which re-points the
 * weak context when it has been cleared.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.ocr.OCRBean
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class OCRHelper private constructor(context: Context) : BaseConfigHelper<OCRConfig>(context) {
    companion object {
        private var instance: OCRHelper? = null
        /**
         *  创建ocr识别单例对象
         */
        fun build(context: Context): OCRHelper {
            if (instance == null) {
                synchronized(OCRHelper::class.java) {
                    if (instance == null)
                        instance = OCRHelper(context.applicationContext)
                }
            }
            if (instance?.contextRef?.get() == null)
                instance?.contextRef = WeakReference(context)
            return instance!!
        }
    }

    override fun getName(): String = "mono_ocr_config.json"

    override fun notifyChanged() {
        // No broadcast is sent once the context has been released.
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.OCRConfigChange"))
    }

    override fun loadConfig(): SparseArray<OCRConfig> {
        val list = SparseArray<OCRConfig>()
        val context = contextRef?.get()
        if (context != null) {
            val configs: OCRBean? = parser(context, Utils.genericType<OCRBean>())
            val ocrs = configs?.ocr
            // A null bean or an empty list yields an empty array, and of two entries with the same
            // langId only the later one is kept.
            if (ocrs != null && ocrs.isNotEmpty()) {
                for (item in ocrs)
                    list.put(item.langId, item)
            }
        }
        return list
    }

}
