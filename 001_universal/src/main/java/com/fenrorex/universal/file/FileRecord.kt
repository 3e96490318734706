/*
 * Writes bytes to one file set by absolutePath and returns integer status codes, with 0 meaning
 * success. It stops writing when the file's storage volume is ejected or free space runs low.
 * Callers set the path, may enable space checks, call start with a MODE, then write, and finally
 * call destroy. start prepares the parent directory and checks free space before the subclass's
 * open runs, and each write reaches the subclass's writeTo only while the fileIsValid and
 * storeRemoved flags allow it. Subclasses supply the stream handling through open, writeTo, read,
 * close and the length and offset getters.
 */
package com.fenrorex.universal.file

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.utils.FileUtils
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

/**
 * 文件写入基类，由[build]按类型创建[StreamRecord]或[AccessRecord]
 *
 * 使用前使用[MODE]模式打开文件，使用后调用[destroy]销毁资源
 */
abstract class FileRecord(private val context: Context) {

    /**
     * APPEND and OPEN both go through openAppend, which creates the file if it is absent before
     * opening it for appending.
     */
    enum class MODE {
        /**
         * 创建模式，不覆盖，文件已存在时返回 2001
         */
        CREATE,

        /**
         * 追加模式
         */
        APPEND,

        /**
         * 覆盖模式
         */
        COVER,

        /**
         * see[APPEND]
         */
        OPEN
    }

    companion object {

        val TYPE_STREAM: Int
            get() = 0

        val TYPE_ACCESS: Int
            get() = 1

        val ENCODE: Charset
            get() = Charsets.UTF_8

        /**
         * Any type other than TYPE_ACCESS, including unknown values, yields a StreamRecord.
         */
        fun build(context: Context, type: Int): FileRecord {
            return when (type) {
                TYPE_ACCESS -> AccessRecord(context)
                else -> StreamRecord(context)
            }
        }
    }

    /**
     * When enabled, write rechecks free space after a number of successful writes, and
     * writeCountdown holds how many writes remain before the next check.
     */
    private var spaceCheckEnabled: Boolean = false
    private var writeCountdown: Int = 0
    private var parentPath: String? = null
    private var fileSavePath: String? = null
    /**
     * storeRemoved makes writes return 2005 and fileIsValid gates them with 2007; each successful
     * or failed open sets the two flags to opposite values.
     */
    private var storeRemoved = false
    private var fileIsValid = false
    private val sdcardReceiver = SdcardReceiver()

    /**
     * The receiver is registered as soon as the object exists, so each instance must reach destroy
     * to unregister it.
     */
    init {
        registerReceiver()
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        // Media broadcasts carry a file URI as their data, so the filter needs the file scheme for
        // them to match.
        intentFilter.addDataScheme("file")
        context.registerReceiver(sdcardReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        try {
            context.unregisterReceiver(sdcardReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears fileIsValid before closing so that later writes are rejected instead of reaching
     * closed streams; the eject receiver also calls this.
     */
    fun destroy() {
        fileIsValid = false
        close()
        unregisterReceiver()
    }

    fun checkSpace(check: Boolean): FileRecord {
        spaceCheckEnabled = check
        return this
    }

    /**
     * Also caches the parent directory, which the periodic space check in write uses, so the path
     * must have a parent.
     */
    fun absolutePath(path: String): FileRecord {
        fileSavePath = path
        parentPath = File(fileSavePath).parentFile.absolutePath
        return this
    }

    fun getAbsolutePath(): String? {
        return fileSavePath
    }

    /**
     * Directory errors are returned without opening anything; otherwise the result of the mode's
     * open helper is returned.
     */
    fun start(mode: MODE): Int {
        var ret = prepareDirectory()
        if (ret == 0) {
            ret = when (mode) {
                MODE.CREATE -> openCreate()
                MODE.COVER -> openCover()
                MODE.APPEND -> openAppend()
                MODE.OPEN -> openAppend()
            }
        }
        return ret
    }

    /**
     * If open fails, storeRemoved is set, so later writes return 2005 rather than 2007.
     */
    private fun openAppend(): Int {
        var ret: Int = 0
        try {
            val file = File(fileSavePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            ret = open(file, true)
            fileIsValid = ret == 0
            storeRemoved = !fileIsValid
        } catch (e: IOException) {
            e.printStackTrace()
            ret = 2004
        }
        return ret
    }

    /**
     * Deletes any existing file and recreates it empty before opening it without append.
     */
    private fun openCover(): Int {
        var ret = 0
        try {
            val file = File(fileSavePath)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            ret = open(file, false)
            fileIsValid = ret == 0
            storeRemoved = !fileIsValid
        } catch (e: IOException) {
            e.printStackTrace()
            ret = 2004
        }
        return ret
    }

    private fun openCreate(): Int {
        var ret = 0
        try {
            val file = File(fileSavePath)
            if (!file.exists()) {
                file.createNewFile()
                ret = open(file, false)
                fileIsValid = ret == 0
                storeRemoved = !fileIsValid
            } else {
                ret = 2001
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ret = 2004
        }
        return ret
    }

    fun write(text: String): Int {
        return write(text.toByteArray(ENCODE))
    }

    /**
     * A null array returns 2008 without touching the file.
     */
    fun write(bytes: ByteArray?): Int {
        var ret: Int = 2008
        if (bytes != null) {
            ret = write(bytes, 0, bytes.size)
        }
        return ret
    }

    /**
     * A removed store takes precedence with 2005, then an invalid file gives 2007; only a
     * successful writeTo goes on to the space check.
     */
    fun write(bytes: ByteArray, start: Int, length: Int): Int {
        var ret: Int = if (!storeRemoved) {
            if (fileIsValid) {
                writeTo(bytes, start, length)
            } else {
                Logger.w("fileIsValid $fileIsValid")
                2007
            }
        } else {
            2005
        }
        // The countdown is compared before it is decremented. If hasEnoughSpace set it to 30,
        // thirty successful writes bring it to 0, and the thirty-first write triggers a fresh
        // check. A failed check returns 2009 once and turns checking off.
        if (spaceCheckEnabled && ret == 0 && writeCountdown-- <= 0) {
            writeCountdown = 0
            if (!hasEnoughSpace(parentPath!!)) {
                ret = 2009
                spaceCheckEnabled = false
            }
        }
        return ret
    }

    abstract fun read(offset: Long, length: Int): ByteArray?

    abstract fun open(file: File, append: Boolean): Int

    abstract fun writeTo(data: ByteArray, start: Int, length: Int): Int

    abstract fun getLength(): Long

    abstract fun getReadOffset(): Long

    abstract fun close()

    /**
     * Returns 0 only when the path is set, the parent exists or could be created as a directory,
     * the volume reports a positive total size, and hasEnoughSpace passes. That last call also
     * seeds writeCountdown. A regular file sitting where the directory should be is deleted first.
     */
    private fun prepareDirectory(): Int {
        var ret: Int = 0
        if (!TextUtils.isEmpty(fileSavePath)) {
            val parentFile = File(fileSavePath).parentFile
            if (parentFile.exists() && !parentFile.isDirectory) {
                parentFile.delete()
            }
            if (!parentFile.exists()) {
                parentFile.mkdirs()
                Logger.d("create new directory : " + parentFile.absolutePath)
            }
            if (!parentFile.exists()) {
                Logger.e("create directory failure, path = " + parentFile.absolutePath)
                ret = 2003
            } else {
                if (FileUtils.getTotalSize(parentFile.absolutePath) <= 0) {
                    ret = 2005
                } else if (!hasEnoughSpace(parentFile.absolutePath)) {
                    ret = 2009
                }
            }
        } else {
            ret = 2003
        }
        return ret
    }

    /**
     * The limit is 300 MB on internal storage and 50 MB elsewhere. More headroom spaces the checks
     * further apart. For example, 120 MB free on external storage is below 150 but at least 100,
     * so the countdown becomes 20. Less than one limit returns false.
     */
    private fun hasEnoughSpace(path: String): Boolean {
        var ret = true
        val available = FileUtils.getAvailableSize(path)
        val MB = 1024 * 1024
        val limit = if (FileUtils.isInternalStored(path)) (300 * MB).toLong() else (50 * MB).toLong()
        if (3 * limit <= available && Long.MAX_VALUE >= available) {
            writeCountdown = 30
        } else if (2 * limit <= available && 3 * limit >= available) {
            writeCountdown = 20
        } else if (limit <= available && 2 * limit >= available) {
            writeCountdown = 5
        } else {
            ret = false
        }
        return ret
    }

    inner class SdcardReceiver : BroadcastReceiver() {

        /**
         * Stripping the scheme from the mount's file URI leaves a path, and a prefix match means
         * the target file lives on the ejected volume. Calling destroy here also unregisters this
         * receiver.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (Intent.ACTION_MEDIA_EJECT == action) {
                val uriStr = intent?.dataString
                val path = uriStr?.replace("file://", "")
                if (path != null && fileSavePath != null && fileSavePath!!.startsWith(path)) {
                    storeRemoved = true
                    destroy()
                }
            }
        }
    }

}
