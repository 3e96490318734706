/*
 * Keeps an in-memory SparseArray of config entries for each subclass, filled lazily by the
 * subclass's loadConfig and reloaded when marked changed. The parser method reads a JSON file
 * named by getName from the config directory. When that file is absent, parser first copies a
 * default from the app assets into that directory, trying an app/ subfolder and then the assets
 * root. configChanged sets the change flag, forces a reload through getConfigs and then calls the
 * subclass's notifyChanged.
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
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseConfigHelper<T>(context: Context) {
    private var mConfigs: SparseArray<T>? = null
    var contextRef: WeakReference<Context> = WeakReference(context)
    private val mChanged = AtomicBoolean(false)

    /**
     * The first load runs during construction, so loadConfig is called before any subclass
     * property initializer or init block has run.
     */
    init {
        getConfigs()
    }

    internal abstract fun getName(): String

    internal abstract fun loadConfig(): SparseArray<T>

    internal abstract fun notifyChanged()

    @Synchronized
    fun getConfigs(): SparseArray<T>? {
        val config = mConfigs
        // A reload happens when nothing is cached, when the cache is empty, or when the change
        // flag is set. An empty result from loadConfig is therefore loaded again on every call.
        if ((config?.size() ?: 0) <= 0 || mChanged.get()) {
            mChanged.set(true)
            mConfigs = loadConfig()
            mChanged.set(false)
        }
        return mConfigs
    }

    fun getConfig(id: Int): T? {
        val configs = getConfigs()
        return configs?.get(id)
    }

    @Synchronized
    fun configChanged() {
        // compareAndSet makes the flag true, and that is what forces getConfigs to call loadConfig
        // again. getConfigs then clears the flag, so notifyChanged runs only after the fresh data
        // is in place.
        if (mChanged.compareAndSet(false, true)) {
            val config = getConfigs()
            mConfigs = config
            notifyChanged()
        }
    }

    private fun parserBody(reader: Reader, type: Type): T? {
        return GsonFactory.getGson().fromJson<T>(reader, type)
    }

    internal fun <R> parser(context: Context, type: Type): R? {
        var inputStream: InputStream? = null
        var result: R? = null
        try {
            val path = File(Constant.getConfigPath(context), getName())
            // Example: if getName() returns mono_key_config.json and no such file exists in the
            // config directory, the asset is copied there first and the copy is parsed. If neither
            // asset exists, file is null and result stays null.
            val file = if (path.exists()) path else getDefault(context)
            if (file != null) {
                inputStream = FileInputStream(file)
                val reader = InputStreamReader(inputStream!!)
                result = GsonFactory.getGson().fromJson<R>(reader, type)
                reader.close()
            }
        } catch (e: Exception) {
            Logger.e(e, "parser config : " + getName())
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    private fun getDefault(context: Context): File? {
        val name1 = "app/" + getName()
        var file = getDefault(context, name1)
        if (file == null) {
            val name2 = getName()
            Logger.i("default load from assets")
            file = getDefault(context, name2)
        } else
            Logger.i("default load from app")
        return file
    }

    /**
     * Copies one asset to the config file in 4096-byte chunks and returns that file, or null if
     * the asset cannot be opened or copied.
     */
    private fun getDefault(context: Context, path: String): File? {
        var inputStream: InputStream? = null
        var out: OutputStream? = null
        var file: File? = null
        try {
            inputStream = context.assets.open(path)
            file = File(Constant.getConfigPath(context), getName())
            if (!file.exists()) {
                file.createNewFile()
            }
            out = FileOutputStream(file)
            val buffer = ByteArray(4096)
            var len: Int
            while (true) {
                len = inputStream!!.read(buffer)
                if (len > 0) {
                    out!!.write(buffer, 0, len)
                    out.flush()
                } else
                    break
            }
            return file
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A failed copy removes its partial file, so the next parser call copies the asset again.
        file?.delete()
        return null
    }
}
