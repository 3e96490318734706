/*
 * Holds the image config from mono_image_config.json as one process-wide instance, indexed by each
 * image's key, and also keeps the parsed list in its original order. The singleton and Context
 * handling follow FlagHelper, and notifyChanged broadcasts its own intent action after a reload.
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
     * loadConfig fills this alongside the sparse array; entries with duplicate keys all stay here,
     * while the array keeps only the last one.
     */
    private var imageList: List<Image>? = null

    companion object {
        private var helper: ImageHelper? = null
        fun build(context: Context): ImageHelper {
            if (helper == null) {
                synchronized(ImageHelper::class.java) {
                    if (helper == null) {
                        helper = ImageHelper(context.applicationContext)
                    }
                }
            }
            if (helper?.contextRef?.get() == null) {
                helper?.contextRef = WeakReference(context)
            }
            return helper!!
        }
    }

    override val name: String
        get() = "mono_image_config.json"

    override fun notifyChanged() {
        contextRef.get()?.apply {
            val intent = Intent("com.fenrorex.universal.ImageChange")
            sendBroadcast(intent)
        }
    }

    override fun loadConfig(): SparseArray<Image> {
        val sparseArray = SparseArray<Image>()
        contextRef.get()?.apply {
            parser<ImageBean>(this, Utils.genericType<ImageBean>())?.let {
                imageList = it.config
                if (!imageList.isNullOrEmpty()) imageList!!.forEach { item -> sparseArray.put(item.key, item) }
            }
        }
        return sparseArray
    }

    fun getImageList(): List<Image>? {
        // Reading configs first lets a pending reload, or a reload of an empty array, run and
        // refresh imageList before it is returned.
        configs
        return imageList
    }
}
