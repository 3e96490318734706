/*
 * Keeps one process-wide helper for the image config. It exposes entries keyed by their key field
 * and also keeps the parsed list in file order. A change is announced by a broadcast intent.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.image.Image
import com.fenrorex.universal.entity.image.ImageBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class ImageHelper private constructor(context: Context) : BaseConfigHelper<Image>(context) {

    /**
     * Keeps the list order that the SparseArray loses; it is replaced only when a parse returns a
     * bean.
     */
    private var imageList: List<Image>? = null

    companion object {
        @Volatile
        private var instance: ImageHelper? = null

        fun build(context: Context): ImageHelper {
            if (instance == null) {
                synchronized(ImageHelper::class.java) {
                    if (instance == null) {
                        instance = ImageHelper(context.applicationContext)
                    }
                }
            }

            if (instance?.contextRef?.get() == null) {
                // Unlike construction, this stores the caller's context as given rather than its
                // application context.
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName(): String {
        return "mono_image_config.json"
    }

    override fun notifyChanged() {
        val context = contextRef.get()
        context?.sendBroadcast(Intent("com.fenrorex.universal.ImageChange"))
    }

    override fun loadConfig(): SparseArray<Image> {
        val configs = SparseArray<Image>()
        contextRef.get()?.also {
            val type = Utils.genericType<ImageBean>()
            val imageBean = parser<ImageBean>(it, type)
            if (imageBean != null) {
                imageList = imageBean.config
                if (imageList != null && !imageList!!.isEmpty()) {
                    for (lan in imageList!!) {
                        // If two entries share a key, the array keeps the later one while
                        // imageList keeps both.
                        configs.put(lan.key, lan)
                    }
                }
            }
        }
        return configs
    }

    fun getImageList(): List<Image>? {
        // Reloads first when the cache is empty or flagged changed, so the list matches the latest
        // load.
        getConfigs()
        return this.imageList
    }


}
