package com.fenrorex.universal.file

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.utils.FileUtils
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

abstract class FileRecord(private var context: Context) {

    companion object {

        /**
         * file record type
         * use stream
         */
        val TYPE_STREAM = 0

        /**
         * file record type
         * use random access
         */
        val TYPE_ACCESS = 1

        /**
         * file encode
         */
        val ENCODE: Charset = Charsets.UTF_8

        /**
         * build FileRecord by type
         * @param context Context
         * @param type the file record type
         * @return FileRecord instance
         */
        fun build(context: Context, type: Int): FileRecord {
            return when (type) {
                TYPE_ACCESS -> AccessRecord(context)
                else -> StreamRecord(context)
            }
        }
    }

    enum class MODE {
        /**
         * create file, when file exist, open failure
         */
        CREATE,
        /**
         * create file, when file exist, open and append
         */
        APPEND,
        /**
         * create file, when file exist, delete old file,
         * and create new, then open
         */
        COVER,
        /**
         * open old file or create new file
         */
        OPEN
    }

    private var spaceCheckInterval = 0

    private var checkSpaceEnabled = false

    abstract fun read(offset: Long, length: Int): ByteArray?

    abstract fun getLength(): Long

    abstract fun getReadOffset(): Long

    private var parentPath: String? = null
    private var fileSavePath: String? = null
    private var storeIsRemoved = false
    private var fileValid = false
    private val sdcardReceiver = SdcardReceiver()

    init {
        registerSdcardReceiver()
    }

    private fun registerSdcardReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        intentFilter.addDataScheme("file")
        context.registerReceiver(sdcardReceiver, intentFilter)
    }

    private fun unregisterSdcardReceiver() {
        try {
            context.unregisterReceiver(sdcardReceiver)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * must call the method to close file,
     */
    fun destroy() {
        Logger.w("destroy file record")
        // Cleared before close so no write reaches writeTo while the streams are shutting down.
        fileValid = false
        close()
        unregisterSdcardReceiver()
    }

    fun checkSpace(check: Boolean): FileRecord {
        checkSpaceEnabled = check
        return this
    }

    /**
     * set file absolute path
     * @param path String, file absolute path
     * @return this
     */
    fun absolutePath(path: String): FileRecord {
        fileSavePath = path
        // Parent path is cached here for the periodic space checks made while writing.
        parentPath = File(fileSavePath).parentFile.absolutePath
        return this
    }

    /**
     * get file absolute path
     */
    fun getAbsolutePath(): String? {
        return fileSavePath
    }

    /**
     * start action by mode
     * @return result code
     */
    fun start(mode: MODE): Int {
        // Directory and free space are checked before any mode opens the file; on failure the file
        // is left untouched and that code is returned.
        var ret = validatePath()
        if (ret == 0) {
            ret = when (mode) {
                MODE.CREATE -> openCreate()
                MODE.APPEND -> openAppend()
                MODE.COVER -> openCover()
                // OPEN behaves exactly like APPEND, creating the file when it is missing.
                MODE.OPEN -> openAppend()
            }
        } else {
            Logger.w("file record, file path invalid")
        }
        Logger.i("file record start : ${ret}")
        return ret
    }

    /**
     * append file or create new and append.
     * when file not exist, create new file, (create new mode)
     * when file exist, open and append (append mode)
     * @return result code
     */
    private fun openAppend(): Int {
        var ret = 0
        try {
            val file = File(fileSavePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            ret = open(file, true)
            fileValid = (ret == 0)
            if (!fileValid) {
                Logger.w("append file failure, ret = $ret")
            }
            // A failed open also marks the store removed, so writes then return 2005 rather than
            // 2007.
            storeIsRemoved = !fileValid
        } catch (e: IOException) {
            e.printStackTrace()
            ret = Error.ERR_RECORD_IO_EXCEPTION
        }
        return ret
    }

    /**
     * cover file or create new and cover.
     * when file not exist, create new file, (create new mode)
     * when file exist, delete, create new and open (cover other mode)
     * @return result code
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
            fileValid = (ret == 0)
            if (!fileValid) {
                Logger.w("cover file failure, ret = $ret")
            }
            storeIsRemoved = !fileValid
        } catch (e: IOException) {
            e.printStackTrace()
            ret = Error.ERR_RECORD_IO_EXCEPTION
        }
        return ret
    }

    /**
     * create new file.
     * when file not exist, create new.  (create new mode)
     * when file exist, open failure.  (open new mode)
     * @return result code
     */
    private fun openCreate(): Int {
        var ret = 0
        try {
            val file = File(fileSavePath)
            if (file.exists()) {
                ret = Error.ERR_RECORD_FILE_EXISTS
                Logger.w("create file failure, file exist")
            } else {
                file.createNewFile()
                ret = open(file, false)
                fileValid = (ret == 0)
                if (!fileValid) {
                    Logger.w("open file failure, ret = $ret")
                }
                storeIsRemoved = !fileValid
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.e(e, "create file record failure")
            ret = Error.ERR_RECORD_IO_EXCEPTION
        }
        return ret
    }

    /**
     * open file by append or not
     * @param append Boolean, if true, append; otherwise, cover other
     * @return result code
     */
    abstract fun open(file: File, append: Boolean): Int

    /**
     * write bytes to file
     * @param data bytes
     * @return result code
     */
    abstract fun writeTo(data: ByteArray, start: Int, length: Int): Int

    /**
     * write bytes to file
     * @param text text
     * @return result code
     */
    fun write(text: String): Int {
        val bytes = text.toByteArray(ENCODE)
        return write(bytes)
    }

    /**
     * write bytes to file
     * @param data bytes, or null
     * @return result code
     */
    fun write(data: ByteArray?): Int {
        // A null array is reported as 2008 without touching the file.
        var ret = Error.ERR_RECORD_INVALID_DATA
        if (data != null) {
            ret = write(data, 0, data.size)
        }
        return ret
    }

    /**
     * write bytes to file
     * @param bytes bytes
     * @return result code
     */
    fun write(bytes: ByteArray, start: Int, length: Int): Int {
        var ret: Int
        if (!storeIsRemoved) {
            if (fileValid) {
                ret = writeTo(bytes, start, length)
            } else {
                ret = Error.ERR_RECORD_FILE_NON_OPEN
                Logger.w("fileIsValid $fileValid")
            }
        } else {
            ret = Error.ERR_RECORD_INVALID_SDCARD
        }
        if (checkSpaceEnabled && ret == 0) {
            // Countdown between space checks; hasEnoughSpace resets it to 30, 20 or 5 writes
            // depending on how much room is left, so checks get more frequent as space shrinks.
            if (spaceCheckInterval-- <= 0) {
                spaceCheckInterval = 0
                if (!hasEnoughSpace(parentPath!!)) {
                    ret = Error.ERR_RECORD_LOWER_STORE_SPACE
                    // After reporting no space once, checking stops, so later writes return 0
                    // until checkSpace is enabled again.
                    checkSpaceEnabled = false
                }
            }
        }
        return ret
    }

    abstract fun close()

    private fun validatePath(): Int {
        var ret = 0
        if (!TextUtils.isEmpty(fileSavePath)) {
            val parentFile = File(fileSavePath).parentFile
            if (parentFile.exists()) {
                // A plain file sitting where the directory should be is deleted so the directory
                // can be created.
                if (!parentFile.isDirectory) {
                    parentFile.delete()
                }
            }
            if (!parentFile.exists()) {
                parentFile.mkdirs()
                Logger.d("create new directory : ${parentFile.absolutePath}")
            }
            if (!parentFile.exists()) {
                Logger.e("create directory failure, path = ${parentFile.absolutePath}")
                ret = Error.ERR_RECORD_INVALID_PATH
            } else {
                // A total size of zero or less is treated the same as removed storage.
                if (FileUtils.getTotalSize(parentFile.absolutePath) <= 0) {
                    ret = Error.ERR_RECORD_INVALID_SDCARD
                } else {
                    if (!hasEnoughSpace(parentFile.absolutePath)) {
                        ret = Error.ERR_RECORD_LOWER_STORE_SPACE
                    }
                }
            }
        } else {
            ret = Error.ERR_RECORD_INVALID_PATH
        }
        return ret
    }

    private fun hasEnoughSpace(path: String): Boolean {
        val availableSize = FileUtils.getAvailableSize(path)
        // Reserve is 300 MiB on internal storage and 50 MiB elsewhere; internally, 900 MiB or more
        // free means a check every 30 writes, and under 300 MiB means no room.
        val freeSizeToDelete = if (FileUtils.isInternalStored(path)) (300*1024*1024).toLong() else (50*1024*1024).toLong()
        // Range bounds overlap at exact multiples; the first matching branch wins, so exactly
        // three times the reserve takes the 30-write interval.
        return when (availableSize) {
            in freeSizeToDelete * 3..Long.MAX_VALUE -> {
                spaceCheckInterval = 30
                true
            }
            in freeSizeToDelete * 2..freeSizeToDelete * 3 -> {
                spaceCheckInterval = 20
                true
            }
            in freeSizeToDelete..freeSizeToDelete * 2 -> {
                spaceCheckInterval = 5
                true
            }
            else -> {
                false
            }
        }
    }

    inner class SdcardReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_MEDIA_EJECT == intent?.action) {
                val dataString = intent?.dataString
                val path = dataString?.replace("file://", "")
                // Only an eject of the volume that holds this file matters; the URI scheme is
                // stripped so the mount path can be prefix-matched against the save path.
                if (path != null && fileSavePath?.startsWith(path) == true) {
                    storeIsRemoved = true
                    // Marks the store removed before destroy so writes made after this return 2005
                    // instead of touching the file.
                    destroy()
                }
            }
        }

    }
}
