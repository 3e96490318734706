/*
 * Holds the flag config from mono_flag_config.json as one process-wide instance, indexed by each
 * flag's id. build creates the instance once under a class lock and refreshes its weak Context
 * when the old one has been collected. loadConfig parses the file as a FlagBean, and notifyChanged
 * broadcasts an intent after a reload.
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
        private var instance: FlagHelper? = null
        fun build(context: Context): FlagHelper {
            if (instance === null) {
                // 多线程创建实例时使用同步锁
                synchronized(FlagHelper::class.java) {
                    if (instance === null) { // 再做一个“非空”判断
                        // The application context is stored, so the helper does not hold on to an
                        // Activity.
                        instance = FlagHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() === null) {
                instance?.contextRef = WeakReference(context.applicationContext)
            }
            return instance!!
        }
    }

    override val name: String
        get() = "mono_flag_config.json"

    override fun notifyChanged() {
        contextRef.get()?.apply {
            val intent = Intent("com.fenrorex.universal.FlagConfigChange")
            sendBroadcast(intent)
        }
    }

    override fun loadConfig(): SparseArray<Flag> {
        val sparseArray = SparseArray<Flag>()
        // If the Context has been collected, an empty array is returned, and the getter tries
        // again on the next read.
        contextRef.get()?.apply {
            (parser<FlagBean>(this, Utils.genericType<FlagBean>()))?.let {
                if (it.language != null && it.language.isNotEmpty()) {
                    // A later flag with the same id replaces an earlier one in the array.
                    it.language.forEach { flag -> sparseArray.put(flag.id, flag) }
                }
            }
        }
        return sparseArray
    }
}
