/*
 * Keeps a persistent queue of exception reports: putException appends each report as JSON plus a
 * marker to a cache file and adds it to an in-memory Vector. The init block fills that Vector from
 * the file on an IO coroutine. Until that finishes, the list is null and new reports reach only
 * the file. heartbeat uploads a copy of the list, and a reply code of 8000 clears both the list
 * and the file. Because ENABLED_EXCEPTION_MANAGE is false, init, putException and heartbeat do
 * nothing.
 */
package com.fenrorex.universal.logger

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.utils.FileUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Vector

object ExceptionManage {
    private val EXCEPTION_PATH: String = Constant.getCachePath() + "/.exception/" + "exception.txt"

    /**
     * Separates stored records in the file; a record that contained this marker would be split and
     * then fail to parse.
     */
    private val SPLIT: String = "*#06#*"

    /**
     * 1048576 bytes is 1024 × 1024; a file at or above this size is deleted at load instead of
     * read.
     */
    private const val MAX_FILE_SIZE = 1048576 //转化成字节单位
    const val ENABLED_EXCEPTION_MANAGE = false

    // load the saved exceptions in the background
    init {
        if (ENABLED_EXCEPTION_MANAGE)
            GlobalScope.launch(Dispatchers.IO) {
                exceptionList = loadExceptions()
            }
    }

    /**
     * Stays null until the load coroutine assigns it, so every ?. call on it is skipped before
     * then.
     */
    private var exceptionList: Vector<ExceptionBody>? = null

    /**
     * copy the exception list
     * @return the copy, or null when there is nothing to copy
     */
    private fun copyExceptionList(): ArrayList<ExceptionBody>? {
        var exceptions: ArrayList<ExceptionBody>? = null
        // Returns null for both a missing and an empty list, so callers need only one check.
        if (null != exceptionList && exceptionList!!.isNotEmpty()) {
            // The upload sends this snapshot rather than the live Vector, which putException may
            // still be adding to.
            exceptions = ArrayList()
            for (exceptionBody in exceptionList!!) {
                exceptions.add(exceptionBody)
            }
        }
        return exceptions
    }

    internal fun clearExceptions() {
        exceptionList?.clear()
        // Writing empty bytes truncates the file, so later loads start with no records.
        FileUtils.bytesToFile(EXCEPTION_PATH, "".toByteArray())
    }

    /**
     * upload exception list to server
     */
    internal fun submitExceptions() {
        val exceptions = copyExceptionList()
        if (exceptions == null || exceptions.isEmpty()) return
        IUpload.service.reportException(BaseMsg(exceptions))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(object : Observer<BaseReply<String>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(reply: BaseReply<String>) {
                        // Only code 8000 clears the stored reports; any other code or an error
                        // leaves them for the next heartbeat.
                        if (reply.code != null && reply.code == 8000)
                        {
                            Logger.i("post exception to server ok")
                            clearExceptions()
                        }
                            else
                            Logger.w("post exception to server failure, ${reply.code}")
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("post exception to server exception : ${e.message}")
                    }

                })
    }

    private fun getFileSize(path: String): Int {
        val file = File(path)
        var size = 0
        if (file.exists()) {
            var fis: FileInputStream?  = null
            try {
                fis = FileInputStream(file)
                // available() is taken as the file size; the method returns 0 when the file is
                // missing or cannot be opened.
                size = fis.available()
            } catch (e1: IOException) {
                e1.printStackTrace()
            } finally {
                try {
                    fis?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return size
    }


    internal fun loadExceptions(): Vector<ExceptionBody> {
        // For example, a 2 MB file is deleted here, so the read below finds no file and the list
        // comes back empty.
        if (getFileSize(EXCEPTION_PATH) >= MAX_FILE_SIZE) {
            try {
                val file = File(EXCEPTION_PATH)
                if (file.exists())
                    file.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val list = Vector<ExceptionBody>()
        val bytes = FileUtils.fileToBytes(EXCEPTION_PATH)
        bytes?.let {
            if (bytes.isNotEmpty()) {
                // Each record ends with the marker, so the last piece after splitting is empty and
                // is skipped below.
                val strings = String(bytes).split(SPLIT)
                for (str in strings) {
                    if (str.isNotEmpty()) {
                        // Records that fail to parse come back as null and are dropped.
                        parseExceptionBody(str)?.let { list.add(it) }
                    }
                }
            }
        }
        return list
    }


    private fun parseExceptionBody(jsonStr: String): ExceptionBody? {
        try {
            return GsonFactory.getGson().fromJson(jsonStr, object : TypeToken<ExceptionBody>(){}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun putException(exception: ExceptionBody) {
        if (!ENABLED_EXCEPTION_MANAGE)
            return
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The list is updated before the file is written, and the record is appended with
                // its trailing marker.
                exceptionList?.add(exception)
                val json = GsonFactory.getGson().toJson(exception)
                val appendFile = FileUtils.appendToFile(EXCEPTION_PATH, json + SPLIT)
                Logger.i("append to file state : $appendFile")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * on heartbeat, upload the saved exceptions
     */
    internal fun heartbeat() {
        if (ENABLED_EXCEPTION_MANAGE)
            GlobalScope.launch(Dispatchers.IO) {
                submitExceptions()
            }
    }
}
