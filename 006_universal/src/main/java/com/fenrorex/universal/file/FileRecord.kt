/*
 * Writes a recording or cache file to internal storage or an SD card through a subclass chosen by
 * build, which supplies open, writeTo, close and the read methods. Callers set the path with
 * absolutePath, may enable checkSpace, then call start with a MODE. start prepares the parent
 * directory and checks free space before opening, and each step reports 0 for success or a 2xxx
 * error code. write checks storeIsRemoved and fileValid before passing data to writeTo and, when
 * space checking is on, re-checks free space only every few writes. Each instance registers an
 * SD-card receiver on construction, so destroy must run to unregister it; an eject under the
 * file's path destroys the record by itself.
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
 * 录音文件
 * 暂时只支持内置、SD卡2种存储方式
 */
abstract class FileRecord(private val context: Context) {

    companion object {

        /** 传输类型，类型：文件读取、文件传输 **/
        val TYPE_STREAM = 0
        val TYPE_ACCESS = 1

        val ENCODE: Charset = Charsets.UTF_8

        /** 创建文件处理对象 **/
        fun build(context: Context, type: Int): FileRecord {
            // Any type other than TYPE_ACCESS, including unknown values, yields a StreamRecord.
            return when(type) {
                TYPE_ACCESS -> AccessRecord(context)
                else -> StreamRecord(context)
            }
        }
    }

    /** 文件存储模式，创建模式、追加模式、覆盖模式、打开模式 **/
    enum class MODE {
        CREATE, APPEND, COVER, OPEN
    }

    /** 根据大小进行可用空间检查 **/
    private var spaceCheck = false
    /** 常规写数据时，每写一次，计数减1，当计数为0时对磁盘进行一次检查（避免频繁检查） **/
    private var remainingWrites = 0
    /** 所在存储路径，例：1、/sdcard/test.mp3 2、/mnt/care/storage/emulate/test.mp3 **/
    private var parentPath: String ?= null
    /** 文件存储绝对路径 **/
    private var fileSavePath: String ?= null
    /** 是否存储介质被移除（即存储介质被人为抽出或拔出） **/
    private var storeIsRemoved = false
    /** 文件是否有效（如已经销毁或创建不成功） **/
    private var fileValid = false

    /** 广播：用于监听SD卡状态 **/
    private val sdcardReceiver = SdcardReceiver()

    /**
     * Registration happens in the constructor, so every FileRecord, even a short-lived one, holds
     * a receiver registration until destroy runs.
     */
    init {
        registerSdcardReceiver()
    }

    private fun registerSdcardReceiver() {
        //注册BroadcastRecord on Sdcard change
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        // Media broadcasts carry a file: URI of the mount point, and without this data scheme the
        // filter would not match them; onReceive compares that URI against fileSavePath.
        intentFilter.addDataScheme("file")
        context.registerReceiver(sdcardReceiver, intentFilter)
    }

    private fun unregisterSdcardReceiver() {
        try {
            // Unregistering a receiver that is no longer registered throws, so destroy can be
            // called more than once; the exception is only printed.
            context.unregisterReceiver(sdcardReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 销毁文件相关资源：此操作不可逆 **/
    fun destroy() {
        Logger.w("destroy file record")
        // fileValid is cleared before close so later writes return 2007 (or 2005 after removal)
        // instead of calling writeTo on a closed resource.
        fileValid = false
        close()
        unregisterSdcardReceiver()
    }

    /** 检查可用空间 **/
    fun checkSpace(check: Boolean): FileRecord {
        spaceCheck = check
        return this
    }

    /** 设置存储绝对路径 **/
    fun absolutePath(path: String): FileRecord {
        fileSavePath = path
        // parentPath feeds the periodic free-space check in write, which dereferences it with !!,
        // so absolutePath must run before writing with checkSpace(true).
        parentPath = File(path).parentFile.absolutePath
        return this
    }

    /** 获取文件路径 **/
    fun getAbsolutePath(): String? {
        return fileSavePath
    }

    /**
     * 打开指定目录下的指定文件
     * 返回值：0成功，其他为错误码
     */
    fun start(mode: MODE): Int {
        // Directory errors (2003, 2005, 2009) skip opening entirely and are returned as they are.
        var ret = prepareDirectory()
        if (ret == 0) {
            ret = when (mode) {
                MODE.CREATE ->  createFile()
                MODE.APPEND ->  appendFile()
                MODE.COVER ->   coverFile()
                // OPEN behaves exactly like APPEND: the file is created if missing and opened at
                // its end.
                MODE.OPEN ->    appendFile()
            }
        } else {
            Logger.w("file record, file path invalid")
        }
        Logger.i("file record start : $ret")
        return ret
    }

    /** 追加文件内容 **/
    private fun appendFile(): Int {
        var ret = 0
        try {
            val target = File(fileSavePath)
            if (!target.exists()) {
                target.createNewFile()
            }
            ret = open(target, true)
            fileValid = ret == 0
            if (!fileValid) Logger.w("append file failure, ret = $ret")
            // A failed open also marks the medium as removed, so later writes return 2005 rather
            // than 2007; coverFile and createFile follow the same rule.
            storeIsRemoved = !fileValid
        } catch (e: IOException) {
            e.printStackTrace()
            // An IOException leaves fileValid and storeIsRemoved as they were and returns 2004.
            ret = 2004
        }
        return ret
    }

    /** 替换或创建文件内容 **/
    private fun coverFile(): Int {
        var ret = 0
        try {
            val target = File(fileSavePath)
            if (target.exists()) {
                // The old file is deleted and recreated so open always starts from an empty file,
                // unlike APPEND.
                target.delete()
            }
            target.createNewFile()
            ret = open(target, false)
            fileValid = ret == 0
            if (!fileValid) Logger.w("cover file failure, ret = $ret")
            storeIsRemoved = !fileValid
        } catch (e: IOException) {
            e.printStackTrace()
            ret = 2004
        }
        return ret
    }

    /** 创建新的文件 **/
    private fun createFile(): Int {
        var ret = 0
        try {
            val target = File(fileSavePath)
            if (target.exists()) {
                // CREATE never overwrites: an existing file yields 2001 and nothing is opened.
                ret = 2001
                Logger.w("create file failure, file exist")
            } else {
                target.createNewFile()
                ret = open(target, false)
                fileValid = ret == 0
                if (!fileValid) Logger.w("open file failure, ret = $ret")
                storeIsRemoved = !fileValid
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.e(e, "create file record failure")
            ret = 2004
        }
        return ret
    }

    /** 打开文件资源（用于后续文件读写） **/
    abstract fun open(file: File, append: Boolean): Int

    /** 将文本写入文件 **/
    fun write(text: String): Int {
        return write(text.toByteArray(ENCODE))
    }

    /** 将数据写入文件 **/
    fun write(bytes: ByteArray?): Int {
        // A null array returns 2008 without touching the file or the space counter.
        var ret = 2008
        if (bytes != null) ret = write(bytes, 0, bytes.size)
        return ret
    }

    /** 将数据写入文件 **/
    fun write(bytes: ByteArray, offset: Int, length: Int): Int {
        var ret = when {
            // Removal takes priority over validity: after an SD-card eject both flags are set, and
            // the caller sees 2005.
            storeIsRemoved ->       2005
            fileValid ->            writeTo(bytes, offset, length)
            else -> { Logger.w("fileIsValid $fileValid")
                                    2007 }
        }
        // Free space is re-checked only after successful writes, once remainingWrites has counted
        // down to zero. Example: after a check sets it to 5, five writes take it from 5 down to 0
        // without checking, and the sixth sees 0 and checks again.
        if (spaceCheck && ret == 0) {
            if (remainingWrites-- <= 0) {
                // Resets the counter that the post-decrement just drove to -1; on success
                // checkAvailableSpace then sets it to 5, 20 or 30.
                remainingWrites = 0
                if (!checkAvailableSpace(parentPath!!)) {
                    // This write reports 2009 even though its data was already written, and
                    // checking is switched off so later writes return writeTo's result again.
                    ret = 2009
                    spaceCheck = false
                }
            }
        }
        return ret
    }

    /** 将字节数组写入已开启的文件资源  **/
    abstract fun writeTo(bytes: ByteArray, offset: Int, length: Int): Int

    /** 关闭资源 **/
    abstract fun close()

    /** 读文件数据（非实时，仅文件资源用）**/
    abstract fun read(offset: Long, length: Int): ByteArray?

    /** 获取文件总长度（非实时，仅文件资源用） **/
    abstract fun getLength(): Long

    /** 读取的偏移量（非实时，仅文件资源用）  **/
    abstract fun getReadOffset(): Long

    /** 准备文本存储路径：创建存储文件夹 **/
    private fun prepareDirectory(): Int {
        var ret = 0
        // An empty or null path returns 2003.
        if (!TextUtils.isEmpty(fileSavePath)) {
            val parent = File(fileSavePath).parentFile
            // 删除非文件夹的同名文件
            if (parent.exists() && !parent.isDirectory) {
                // A plain file occupying the directory's name is deleted so mkdirs can create the
                // directory.
                parent.delete()
            }
            // 创建文件夹
            if (!parent.exists()) {
                parent.mkdirs()
                Logger.d("create new directory : " + parent.absolutePath)
            }
            if (!parent.exists()) {
                Logger.e("create directory failure, path = " + parent.absolutePath)
                ret = 2003
            } else {
                // 总容量为0时视为存储介质不可用
                if (FileUtils.getTotalSize(parent.absolutePath) > 0) {
                    // This check runs regardless of checkSpace, so even a record with
                    // checkSpace(false) fails to start with 2009 when space is below the
                    // threshold.
                    if (!checkAvailableSpace(parent.absolutePath)) {
                        ret = 2009
                    }
                } else {
                    ret = 2005
                }
            }
        } else {
            ret = 2003
        }
        return ret
    }

    /** 检查可用空间 **/
    private fun checkAvailableSpace(path: String): Boolean {
        //检查可使用空间（内置：300M、SD卡：50M）
        val size = FileUtils.getAvailableSize(path)
        val available: Boolean
        // The threshold T is 300 MB for internal storage and 50 MB elsewhere.
        val intSize: Long = if (FileUtils.isInternalStored(path)) {
            300L*1024*1024
        } else {
            50L*1024*1024
        }
        // The nested conditions grade free space against T and set how many writes pass before the
        // next check: size ≥ 3T gives 30, 2T ≤ size < 3T gives 20, T ≤ size < 2T gives 5, and size
        // < T fails. Example for an SD card (T = 50 MB): 120 MB free lies in [100, 150) MB, so
        // remainingWrites becomes 20.
        available = if (3 * intSize > size || Long.MAX_VALUE < size) {
            if (2 * intSize > size || 3 * intSize < size) {
                if (intSize > size || 2 * intSize < size) {
                    false
                } else {
                    remainingWrites = 5
                    true
                }
            } else {
                remainingWrites = 20
                true
            }
        } else {
            remainingWrites = 30
            true
        }
        return available
    }

    /** 广播接收器（处理文件相关：SD卡的插拔）**/
    inner class SdcardReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only ACTION_MEDIA_EJECT is acted on; the mounted and unmounted broadcasts that the
            // filter also receives are ignored.
            val action = intent?.action
            if (Intent.ACTION_MEDIA_EJECT == action) {
                val path = intent?.dataString
                val removedPath = path?.replace("file://", "")
                val fileParent = fileSavePath
                if (fileParent != null && removedPath != null) {
                    if (fileParent.startsWith(removedPath)) {
                        // Setting storeIsRemoved before destroy makes later writes return 2005;
                        // destroy also closes the resource and unregisters this receiver from
                        // within its own callback.
                        storeIsRemoved = true
                        //文件通道有效，标记SDCard丢失
                        destroy()
                    }
                }
            }
        }

    }

}
