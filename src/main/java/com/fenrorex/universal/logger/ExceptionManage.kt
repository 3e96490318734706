/*
 * Keeps a record of reported exceptions in memory and in an append-only local file, and uploads
 * them from time to time. On first use the object loads the file into a Vector on a one-thread
 * dispatcher, so puts queued later on that dispatcher run after the load. putException adds each
 * new record to the list and appends it to the file. Every twentieth heartbeat with a network
 * starts submit, and a successful upload removes the records it sent and rewrites the file with
 * the rest. List and file access is guarded by the object's monitor.
 */
package com.fenrorex.universal.logger

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.FileUtils
import com.google.gson.reflect.TypeToken

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Vector

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Description: 异常管理类
 *
 */
object ExceptionManage {

    /** exception local file */
    private val EXCEPTION_PATH = Constant.PATH_INTERNAL + "/.Exception/exception.txt"

    /**
     * Written after every JSON record, so the file holds records back to back with a trailing
     * separator, and loadFromLocal splits on it.
     */
    private const val SPLIT = "*#06#*"

    /** local file is dropped once it reaches 1M */
    private const val MAX_FILE_SIZE = 1024 * 1024

    /**
     * Only its value modulo 20 is used.
     */
    private var heartbeatCount = 0

    /** exception list */
    private var exceptionList: Vector<ExceptionBody>? = null
    /**
     * Only an exception equal to the one just before it is dropped; an equal one seen earlier but
     * not last is stored again.
     */
    private var lastException :ExceptionBody? = null

    /**
     * load exception list
     */
    /** runs the load and the puts one at a time, in the order they were asked for */
    private val serial = Dispatchers.Default.limitedParallelism(1)

    /**
     * Until this load finishes exceptionList is null, so a submit in that window finds nothing to
     * send.
     */
    init {
        GlobalScope.launch(serial) {
            synchronized(this@ExceptionManage) {
                exceptionList = loadFromLocal()
            }
        }
    }

    /**
     * record exception in memory and in the local file
     */
    fun putException(exception: ExceptionBody) {
        // isEqual is true only for a consecutive duplicate, which returns before logging or
        // writing.
        if(lastException?.isEqual(exception)== true){
            return
        }

        Logger.i("put exception : $exception")
        // Set before the write is queued, so a repeat arriving while the write is pending is still
        // dropped.
        lastException = exception
        GlobalScope.launch(serial) {
            try {
                synchronized(this@ExceptionManage) {
                    exceptionList?.add(exception)

                    val json = GsonFactory.getGson().toJson(exception)
                    val state = FileUtils.appendToFile(EXCEPTION_PATH, json + SPLIT)
                    Logger.i("append to file state : $state")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * cycle exception manage
     */
    internal fun heartbeat() {

        // Calls 20, 40, 60 and so on pass the check below.
        heartbeatCount++

        if (heartbeatCount % 20 == 0) {
            if (Network.hasNetwork) {
                // Runs on GlobalScope's default dispatcher, not on serial, so it can overlap a
                // pending put.
                GlobalScope.launch {
                    submit()
                }
            }
        }
    }

    /**
     * get files size
     */
    private fun getFileSize(path: String): Int {

        var file = File(path)
        var fis: InputStream? = null
        var size = 0

        if (file.exists()) {
            try {
                fis = FileInputStream(file)
                // available() on a file stream gives the remaining bytes, here the whole length;
                // size stays 0 when the file is missing or opening fails.
                size = fis.available()
            } catch (e: IOException) {
                e.printStackTrace()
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

    /**
     * loadFromLocal : load exception Vector
     */
    private fun loadFromLocal(): Vector<ExceptionBody> {

        var fileSize = getFileSize(EXCEPTION_PATH)
        // At 1,048,576 bytes or more the file is deleted before reading, so the returned list
        // starts empty and those records are gone.
        if (fileSize >= MAX_FILE_SIZE) {
            try {
                var file = File(EXCEPTION_PATH)
                if (file.exists()) file.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /* read from local exception file */
        var bodyList = Vector<ExceptionBody>()
        val data = FileUtils.fileToBytes(EXCEPTION_PATH)
        if (data != null && data.isNotEmpty()) {
            val str = String(data)
            // The trailing separator leaves an empty last piece, which the isNotEmpty check skips.
            val json = str.split(SPLIT)
            if (json.isNotEmpty()) {
                for (item in json) {
                    if(item.isNotEmpty()){
                        // A piece that fails to parse yields null and is left out rather than
                        // failing the load.
                        parseException(item)?.apply {
                            bodyList.add(this)
                        }
                    }
                }
            }
        }
        return bodyList
    }

    /**
     * fromJson for Exception
     */
    private fun parseException(json: String): ExceptionBody? {
        try {
            return GsonFactory.getGson().fromJson(json, object : TypeToken<ExceptionBody>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * submitException API
     */
    private fun submit() {

        // A copy of the list, so the upload works on a fixed set while puts keep adding to
        // exceptionList.
        var list :ArrayList<ExceptionBody>? = null

        exceptionList?.apply {
            if(isNotEmpty()){
                list = arrayListOf()
                for (item in this) {
                    list?.add(item)
                }
            }
        }

        if(list?.isNotEmpty() == true){

            IUpload.service.reportException(BaseMsg(list))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(object : Observer<BaseReply<String>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}

                    override fun onNext(reply: BaseReply<String>) {
                        when (reply.code == Error.HTTP_SUCCESS) {
                            true -> {
                                Logger.i("post exception to server ok")
                                // The same snapshot is passed back, so only the records actually
                                // sent are removed.
                                cleanExceptionList(list!!)
                            }
                            // On a non-success code nothing is removed, and the records are sent
                            // again at a later twentieth heartbeat.
                            false -> Logger.w("post exception to server failure, ${reply.code}")
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("post exception to server exception : ${e.message}")
                    }
                })
        }
    }

    /**
     * cleanExceptionList: removes the sent records only, so records put during the upload stay
     */
    private fun cleanExceptionList(sent: List<ExceptionBody>) {
        synchronized(this) {
            // Removal is by identity, so a record put during the upload that equals a sent one is
            // kept.
            exceptionList?.removeAll { record -> sent.any { it === record } }
            val rest = exceptionList?.joinToString("") { GsonFactory.getGson().toJson(it) + SPLIT } ?: ""
            // Rewrites the file with the rest, zero bytes when nothing is left, instead of deleting
            // it (FileUtils.bytesToFile writes nothing for an empty array).
            File(EXCEPTION_PATH).run { if (exists()) writeBytes(rest.toByteArray()) }
        }
    }
}
