/*
 * Reads scene settings from a JSON config and indexes each entry by provider. Unlike the other
 * helpers, its constructor is public, so build is the shared path but not the only way to get an
 * instance.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.scene.SceneBean
import com.fenrorex.universal.entity.scene.SceneConfig
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 *@desc :  场景工具类
 */
class SceneHelper(context: Context) : BaseConfigHelper<SceneConfig>(context) {

    companion object {
        private var instance: SceneHelper? = null
        /**
         * 构建实例对象
         */
        fun build(context: Context): SceneHelper {
            if (instance == null) {
                synchronized(SceneHelper::class.java) {
                    if (instance == null)
                        instance = SceneHelper(context.applicationContext)
                }
            }
            // A cleared weak reference is replaced with the caller's context, not its application
            // context.
            if (instance?.contextRef?.get() == null)
                instance?.contextRef = WeakReference(context)
            return instance!!
        }
    }

    override fun getName() = "mono_scene_config.json"

    override fun notifyChanged() {
        contextRef?.get()?.sendBroadcast(Intent("com.fenrorex.universal.SceneConfigChange"))
    }

    override fun loadConfig(): SparseArray<SceneConfig> {
        val list = SparseArray<SceneConfig>()
        val context = contextRef?.get()
        if (context != null) {
            val configs: SceneBean? = parser(context, Utils.genericType<SceneBean>())
            // The warning is logged only when a bean was parsed but its config list is null or
            // empty; a null bean returns an empty array without a log.
            if (configs != null) {
                val newListData = configs.config
                if (newListData != null && newListData.isNotEmpty()) {
                    for (item in newListData)
                        // Later entries with the same provider replace earlier ones.
                        list.put(item.provider, item)
                } else
                    Logger.w("scene config is null")
            }
        }
        return list
    }

}
