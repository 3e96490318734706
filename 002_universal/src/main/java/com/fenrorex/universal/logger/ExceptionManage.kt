/*
 * Keeps a file-backed queue of exception records and uploads it in batches. Each put adds the
 * record to an in-memory Vector and appends its JSON plus the separator to a file. At startup the
 * file is parsed back into that list. Every 20th heartbeat with a network, submit posts a copy of
 * the list. On reply code 8000, the posted records are removed and the file is rewritten from what
 * remains. The load and the puts share one serial dispatcher and the object's lock, so a put never
 * runs before the load has filled the list.
 */
package com.fenrorex.universal.logger

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.Utils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Vector

object ExceptionManage {

    private val EXCEPTION_PATH = Constant.PATH_INTERNAL + "/.Exception/exception.txt"
    private var heartbeatCount: Int = 0

    // separator between the JSON records stored in the exception file
    private val SPLIT = "*#06#*"

    /**
     * Null until the init load finishes, so the safe calls on it do nothing before then; after the
     * load it is never null, because loadExceptions always returns a Vector.
     */
    private var exceptionList: Vector<ExceptionBody>? = null

    /** runs the load and the puts one at a time, in the order they were asked for */
    private val serial = Dispatchers.Default.limitedParallelism(1)

    /**
     * Runs on first access to the object, queuing the load ahead of any put on the serial
     * dispatcher.
     */
    init {
        GlobalScope.launch(serial) {
            synchronized(this@ExceptionManage) {
                exceptionList = loadExceptions()
            }
        }
    }

    fun putException(exception: ExceptionBody) {
        GlobalScope.launch(serial) {
            try {
                synchronized(this@ExceptionManage) {
                    exceptionList?.add(exception)

                    val json = GsonFactory.getGson().toJson(exception)
                    // Every record is followed by SPLIT, so the file always ends with one and
                    // splitting yields a trailing empty piece.
                    val appendState = FileUtils.appendToFile(EXCEPTION_PATH, json + SPLIT)
                    Logger.i("append to file state : " + appendState)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun heartbeat() {
        // Calls 20, 40, 60… hit the modulo; on other calls this only counts.
        heartbeatCount++
        // submit on every 20th heartbeat
        if (heartbeatCount % 20 == 0 && Network.hasNetwork) {
            GlobalScope.launch {
                submit()
            }
        }
    }

    /**
     * Copies the list so that the request body and the later identity removal see a fixed set
     * while puts keep adding; returns null when the list is empty or not yet loaded.
     */
    private fun snapshotExceptions(): MutableList<ExceptionBody>? {
        exceptionList?.takeIf { it.isNotEmpty() }?.let {
            val exceptions = mutableListOf<ExceptionBody>()
            it.forEach {
                exceptions.add(it)
            }
            return exceptions
        }

        return null
    }

    internal fun clearExceptions() {
        exceptionList?.clear()
        FileUtils.bytesToFile(EXCEPTION_PATH, "".toByteArray())
    }

    private fun removeExceptions(sent: List<ExceptionBody>) {
        synchronized(this@ExceptionManage) {
            val remaining = exceptionList ?: return
            // Matches by identity, not equality, so an equal record put while the upload was in
            // flight stays queued.
            remaining.removeAll { record -> sent.any { it === record } }
            // Records that failed to parse at load were never in the list, so this rewrite drops
            // them from the file.
            val text = remaining.joinToString("") { GsonFactory.getGson().toJson(it) + SPLIT }
            // File.writeBytes, as FileUtils.bytesToFile writes nothing for an empty array and would
            // leave the sent records in the file.
            File(EXCEPTION_PATH).run { if (exists()) writeBytes(text.toByteArray()) }
        }
    }

    internal fun submit() {
        val exceptions = snapshotExceptions()
        if (exceptions.isNullOrEmpty()) {
            return
        }

        IUpload.getService().reportException(BaseMsg(exceptions))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(object : Observer<BaseReply<String>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(reply: BaseReply<String>) {
                        when (reply.code) {
                            // Only code 8000 counts as delivered; other codes and onError keep
                            // every record for the next submit.
                            8000 -> {
                                Logger.i("post exception to server ok")
                                removeExceptions(exceptions)
                            }
                            else -> {
                                Logger.w("post exception to server failure, ${reply.code}")
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("post exception to server exception : ${e.message}")
                    }
                })
    }

    private fun loadExceptions(): Vector<ExceptionBody> {
        val exceptions = Vector<ExceptionBody>()
        FileUtils.fileToBytes(EXCEPTION_PATH)?.takeIf { it.isNotEmpty() }?.let {
            // For example, "A*#06#*B*#06#*" splits into "A", "B" and "", and the empty last piece
            // is skipped below.
            val bodies = String(it).split(SPLIT)
            if (bodies.isNullOrEmpty()) {
                return@let
            }

            for (body in bodies) {
                if (body.isEmpty()) continue
                val result = toExceptionBody(body)
                result?.let { exceptions.add(it) }
            }
        }

        return exceptions
    }

    /**
     * Returns null for malformed JSON after printing the stack trace, so one bad record does not
     * stop the load.
     */
    private fun toExceptionBody(json: String): ExceptionBody? {
        var exception: ExceptionBody? = null
        try {
            exception = GsonFactory.getGson().fromJson(json, Utils.genericType<ExceptionBody>())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return exception
    }

}
