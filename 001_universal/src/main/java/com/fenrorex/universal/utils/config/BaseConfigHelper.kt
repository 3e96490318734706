/*
 * Keeps a parsed config file in memory as a SparseArray keyed by integer id, and reloads it on
 * demand. Subclasses supply the file name, the loadConfig that fills the array (usually through
 * parser) and notifyChanged. The configs getter loads when the array is null or empty or when
 * mChanged is set. configChanged sets that flag, reloads and then notifies, both under the
 * instance lock. parser reads the file from the config directory, and when no file exists there it
 * first copies the bundled asset of the same name through getDefault.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.gson.GsonFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseConfigHelper<out T>(context: Context) {
    /**
     * Weak so that a helper held in a static field does not keep the Context alive; the
     * subclasses' build methods rebind it when it has been cleared.
     */
    var contextRef: WeakReference<Context>
    /**
     * True while a reload is pending or running; the configs getter clears it after loadConfig
     * returns.
     */
    private val mChanged: AtomicBoolean = AtomicBoolean(false)
    private var mConfigs: SparseArray<@UnsafeVariance T>? = null

    val configs: SparseArray<@UnsafeVariance T>?
        @Synchronized get() {
            if (mConfigs?.size() ?: 0 <= 0 || mChanged.get()) {
                // The instance lock makes a concurrent configChanged() wait for this load before
                // it starts its own reload.
                mChanged.set(true)
                mConfigs = loadConfig()
                mChanged.set(false)
            }
            return mConfigs
        }

    init {
        //load first
        contextRef = WeakReference(context)
        // Reading the getter here triggers the first load, because mConfigs is still null.
        configs
    }

    internal abstract fun loadConfig(): SparseArray<@UnsafeVariance T>
    internal abstract fun notifyChanged()
    internal abstract val name: String               //配置文件名

    /**
     * Returns null both for an unknown id and when there is no array.
     */
    fun getConfig(id: Int): T? = configs?.get(id)                    //当获取数据时，检测是否改变了

    @Synchronized
    fun configChanged() {
        // Setting the flag makes the configs read below reload from disk; the getter clears it
        // again afterwards.
        if (mChanged.compareAndSet(false, true)) {//只通知一次
            mConfigs = configs
            notifyChanged()
        }
    }

    /**
     * Returns null when neither the config file nor an asset copy is available, or when an
     * IOException occurs; otherwise returns Gson's result for type.
     */
    internal fun <R> parser(context: Context, type: Type): R? {
        var inputStream: InputStream? = null
        var result: R? = null
        try {
            var file: File? = File(Constant.getConfigPath(context), this.name)
            // A missing file is replaced by the bundled asset, copied into the config directory.
            if (!file!!.exists()) file = getDefault(context)

            if (file != null) {
                inputStream = FileInputStream(file)
                val reader = InputStreamReader(inputStream)
                result = GsonFactory.getGson().fromJson(reader, type)
                reader.close()
            }
        } catch (e: IOException) {
            Logger.e(e, "parser config : $name")
        } finally {
            // Closes the stream on the failure path as well; on the normal path, closing the
            // reader has already closed it.
            try {
                if (inputStream != null) {
                    inputStream.close()
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

        }
        return result
    }

    private fun parserBody(reader: Reader, type: Type): T {
        val json = reader.let { GsonFactory.getGson().fromJson<T>(it, type) }
        return json.let { it }
    }

    /**
     * 获取内置的配置文件
     */
    private fun getDefault(context: Context): File? {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        var file: File? = null
        var result = false
        try {
            // The asset and the written file share this.name, so the copy lands exactly where
            // parser looked.
            inputStream = context.assets.open(this.name)
            file = File(Constant.getConfigPath(context), this.name)
            !file.exists() && file.createNewFile()
            outputStream = FileOutputStream(file)

            val buffer = ByteArray(4096)
            var length = -1
            // read returns -1 at the end of the asset, which ends the loop; each chunk is at most
            // 4096 bytes.
            while (inputStream!!.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
                outputStream.flush()
            }
            result = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // A failed copy removes its partial file, so the next parser call copies the asset again.
        if (!result) file?.delete()
        return if (result) file else null
    }
}
