/*
 * Queues writes to a file record on the record thread pool, so callers never wait on disk I/O. The
 * setters configure the path, the space check and the callback, then start creates and opens the
 * FileRecord. Each later writeRecord becomes a pool task that writes only if start returned 0.
 * Failures reach Callback on the pool thread.
 */
package com.fenrorex.universal.file

import android.content.Context

import com.fenrorex.universal.common.Error
import com.fenrorex.universal.thread.ExecutorManager

import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes records asynchronously on the record thread pool.
 */
class ASyncRecord private constructor(private val context: Context) {

    private lateinit var absolutePath : String
    private var spaceCheck : Boolean = false
    private var mRecord : FileRecord? = null
    private var mCallback : Callback? = null
    private val started = AtomicBoolean(false)

    fun filePath(filePath : String) : ASyncRecord {
        absolutePath = filePath
        return this
    }

    fun checkSpace(check : Boolean) : ASyncRecord {
        spaceCheck = check
        return this
    }

    fun callback(callback : Callback) : ASyncRecord {
        mCallback = callback
        return this
    }

    @JvmOverloads
    fun start(type : Int, mode: FileRecord.MODE = FileRecord.MODE.CREATE): Int{
        // filePath must be called first, because otherwise reading the lateinit absolutePath
        // throws.
        val record = FileRecord.build(context, type).checkSpace(spaceCheck)
        mRecord = record.absolutePath(absolutePath)
        val result = mRecord!!.start(mode)
        // Only a 0 result enables writes; any other code leaves queued writes reporting
        // ERR_RECORD_FILE_NON_OPEN.
        started.set(result==0)
        return result
    }

    val recordPath: String
        get() = mRecord?.getAbsolutePath() ?: ""

    val length: Long
        get() = mRecord?.getLength() ?: 0L

    fun destroy(){
        ExecutorManager.build().shutdownRecordThread()
        mRecord?.destroy()
    }

    fun writeRecord(text: String){
        writeRecord(text.toByteArray(FileRecord.ENCODE))
    }

    fun writeRecord(bytes: ByteArray) {
        getExecutor().execute {
            var code = Error.ERR_RECORD_FILE_NON_OPEN
            val file = mRecord
            if(started.get() && file != null){
                code = file.write(bytes)
            }
            if(code != 0){
                // On this code the pool is shut down and the record destroyed before the error is
                // reported.
                if(code == Error.ERR_RECORD_LOWER_STORE_SPACE){
                    destroy()
                }
                mCallback?.onError(code)
            }
        }
    }

    /**
     * True when the completed task count has caught up with the submitted count, for example 5 of
     * 5.
     */
    fun isCompleted(): Boolean =
        getExecutor().let { it.completedTaskCount >= it.taskCount }

    private fun getExecutor(): ThreadPoolExecutor {
        return ExecutorManager.build().recordThread
    }

    companion object {
        fun build(context: Context): ASyncRecord {
            return ASyncRecord(context)
        }
    }

    interface Callback{
        fun onError(code: Int)
    }
}
