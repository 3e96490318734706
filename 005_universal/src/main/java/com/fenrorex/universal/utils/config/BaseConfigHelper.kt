/*
 * Loads one JSON config file into an int-keyed SparseArray, caches it, and reloads it when the
 * cache is empty or a change is flagged. Subclasses supply the file name, the parsing in
 * loadConfig and the change notification. The parser method reads the file from the app's config
 * directory. If that file is absent, it first copies a bundled asset there, trying the one under
 * app/ before the top-level one. configChanged raises the change flag, reloads through getConfigs,
 * and only then calls notifyChanged. The first load runs in the base constructor, before any
 * subclass property initializers.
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

abstract class BaseConfigHelper<T>(context: Context) {

    /**
     * Null until the first load; every reload replaces the whole array rather than merging
     * entries.
     */
    private var mConfigs: SparseArray<T>? = null
    /**
     * Weak, so the helper does not keep a Context alive; loadConfig in the subclasses yields an
     * empty array while it is cleared.
     */
    var contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * True while a reload is pending or running, and it is what makes getConfigs reload a
     * non-empty cache.
     */
    private val mChanged = AtomicBoolean(false)

    init {
        getConfigs()
    }

    /**
     * get mConfigs, reloading them when empty or changed
     */
    @Synchronized
    fun getConfigs(): SparseArray<T>? {
        // An empty array counts as not loaded, so a missing or unparsable file is retried on every
        // call. For example, size 0 reloads, while size 8 with the flag false returns the cache.
        if ((mConfigs?.size()?:0) <= 0 || mChanged.get()) {
            // The instance lock makes a concurrent configChanged wait for this load before it
            // starts its own reload.
            mChanged.set(true)
            mConfigs = loadConfig()
            mChanged.set(false)
        }
        return mConfigs
    }

    /**
     * get single Config
     *
     * @param id config key
     */

    fun getConfig(id: Int): T? {
        // Yields null both when the id is absent and when getConfigs returns null.
        return getConfigs()?.get(id)
    }

    /**
     * config changed
     */

    @Synchronized
    fun configChanged() {
        // If the flag is already true, nothing happens. Otherwise the flag stays true so the
        // getConfigs call below takes its reload branch, which clears it, and listeners are told
        // only after that.
        if (mChanged.compareAndSet(false, true)) {
            mConfigs = getConfigs()
            notifyChanged()
        }
    }

    /**
     * load config
     */
    internal abstract fun loadConfig(): SparseArray<T>

    /**
     * notify config changed
     *
     */
    internal abstract fun notifyChanged()

    /**
     * get config file name
     *
     * @return file name
     */
    internal abstract fun getName(): String

    @Suppress("UNCHECKED_CAST")
    private fun parserBody(reader: Reader, type: Type): T {
        return GsonFactory.getGson().fromJson(reader, type) as T
    }

    /**
     * parser config file
     *
     * @param type    Config type
     */
    internal fun <R : Any?> parser(context: Context, type: Type): R? {
        var inputStream: InputStream? = null
        var result:R? = null
        try {
            // The copy in the config directory takes precedence over the bundled assets.
            val file = File(Constant.getConfigPath(context), getName())

            // getDefault writes the asset to this same path, so after one successful fallback
            // later calls read the file directly.
            val lastFile = if (file.exists()) file else getDefault(context)

            if (lastFile != null) {
                inputStream = FileInputStream(lastFile)
                val fileReader = InputStreamReader(inputStream)
                // When no file is found, the result stays null. Only IOException is caught here,
                // so a Gson parse exception reaches the caller.
                result =  GsonFactory.getGson().fromJson(fileReader, type)
                fileReader.close()
            }
        } catch (ex: IOException) {
            Logger.e(ex, "parser config : ${getName()}")
        }finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * The chosen asset ends up at the config path whichever asset location it came from.
     */
    private fun getDefault(context: Context): File? {
        var lastFile: File? = null
        //load config from the assets app dir
        val appFile = getDefault(context, "app/${getName()}")
        lastFile = if (appFile == null) {
            //load config from assets
            Logger.i("default load from assets")
            getDefault(context, getName())
        } else {
            Logger.i("default load from app")
            appFile
        }
        return lastFile
    }

    /**
     * Overwrites any existing config file with the asset at the given path, and returns the file
     * only when the copy ran to the end of the stream.
     */
    private fun getDefault(context: Context, path: String): File? {
        var input: InputStream? = null
        var output: OutputStream? = null
        var success = false
        var outFile: File? = null
        try {
            input = context.assets.open(path)
            outFile = File(Constant.getConfigPath(context), getName())
            if (!outFile.exists()) {
                outFile.createNewFile()
            }
            output = FileOutputStream(outFile)
            val buffer = ByteArray(4096)
            var readNum: Int = input.read(buffer)
            // read returns -1 at end of stream, which ends the loop. The data moves in chunks of
            // at most 4096 bytes.
            while (readNum > 0) {
                output.write(buffer, 0, readNum)
                output.flush()
                readNum = input.read(buffer)
            }
            success = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                output?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // A failed copy removes its partial file, so the next parser call copies the asset again.
        if (!success) {
            outFile?.delete()
        }
        return if (success) outFile else null
    }

}
