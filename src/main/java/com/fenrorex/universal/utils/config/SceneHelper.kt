/*
 * Loads scene configs from the JSON file named by getName and indexes each SceneConfig by
 * provider. build returns one shared instance and replaces the weak context reference when the old
 * context has been collected. notifyChanged broadcasts an intent while a context is held. Unlike
 * the other helpers the constructor is public, so instances can also be made outside build.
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
 * function:场景支持的provider类型
 */
class SceneHelper(context: Context) : BaseConfigHelper<SceneConfig>(context) {
    companion object {
        @Volatile
        private var instance: SceneHelper? = null
        fun build(context: Context): SceneHelper {
            if (instance == null) {
                synchronized(SceneHelper::class.java) {
                    if (instance == null) {
                        instance = SceneHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String = "mono_scene_config.json"

    override fun notifyChanged() {
        contextRef.get()?.run {
            sendBroadcast(Intent("com.fenrorex.universal.SceneConfigChange"))
        }
    }

    override fun loadConfig(): SparseArray<SceneConfig> {
        val configArray = SparseArray<SceneConfig>()
        val context = contextRef.get()
        context?.run {
            val type = Utils.genericType<SceneBean>()
            val bean = parser(this, type) as SceneBean?
            bean?.let {
                val sceneConfigs = it.config
                if (!sceneConfigs.isNullOrEmpty()) {
                    sceneConfigs.forEach {
                        // A later config with the same provider replaces the earlier one.
                        configArray.put(it.provider, it)
                    }
                } else {
                    Logger.w("scene config is null")
                }
            }
        }
        return configArray
    }

}
