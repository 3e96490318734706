/*
 * Runs resumable HTTP downloads, one per URL, through a process-wide instance obtained from
 * build(). start() creates or reuses a Retrofit service per Downinfo and requests the bytes after
 * those already saved using a Range header. It then hands the response to writeBody on an IO
 * thread, which writes it into the file and reports progress. A DownloadSubscriber keyed by URL
 * receives the result, and stop() and remove() drop that subscriber and the Downinfo entry.
 */
package com.fenrorex.universal.download

import com.fenrorex.logger.Logger
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.utils.Utils
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

/**
 * Download tool
 */
class Download private constructor() {

    /**
     * Downinfos whose Retrofit service is already built; start() reuses info.service only for
     * members of this set, so an entry removed from it gets a new client on its next start.
     */
    val downinfos = mutableSetOf<Downinfo>()

    /**
     * Keyed by url, so two Downinfo objects with the same url share one slot.
     */
    private val subscribers = mutableMapOf<String, DownloadSubscriber>()

    /**
     * The saved file and readBytes are kept, so a later start resumes from the bytes already on
     * disk.
     */
    fun stop(info: Downinfo) {
        info.state = State.STOP
        info.listener.onStoped(info.id)
        if (subscribers.containsKey(info.url)) {
            subscribers[info.url]?.unsubscribe()
            subscribers.remove(info.url)
        }
        downinfos.remove(info)
    }

    fun stopAll() {
        // stop() removes from downinfos, so iterate over a copy
        downinfos.toList().forEach { stop(it) }
        subscribers.clear()
        downinfos.clear()
    }

    /**
     * Unlike stop(), this neither unsubscribes, changes state nor calls the listener.
     */
    fun remove(info: Downinfo) {
        subscribers.remove(info.url)
        downinfos.remove(info)
    }

    fun start(info: Downinfo) {
        // A download already running for this URL is not restarted; only the subscriber's target
        // Downinfo is swapped.
        if (subscribers[info.url] != null && info.state == State.DOWNLOAD) {
            subscribers[info.url]?.apply {
                downinfo = info
            }
            Logger.d("exist downinfo, return")
            return
        }

        // Reached when no subscriber exists or the state is not DOWNLOAD; any earlier subscriber
        // is unsubscribed before its slot is replaced.
        subscribers[info.url]?.unsubscribe()
        val subscriber = DownloadSubscriber(info)
        subscribers[info.url] = subscriber
        val ins = if (downinfos.contains(info)) info.service!!
        else {
            val interceptor = DownloadInterceptor(subscriber)
            val builder = OkHttpClient.Builder().apply {
                retryOnConnectionFailure(true)
                connectTimeout(info.connTimeoutMs, TimeUnit.MILLISECONDS)
                readTimeout(info.readTimeoutMs, TimeUnit.MILLISECONDS)
                addInterceptor(interceptor)
            }
            val client = builder.build()
            Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Utils.getBasUrl(info.url))
                .build()
                .create(IService::class.java)
                .apply {
                    info.service = this
                    downinfos.add(info)
                }
        }
        try {
            // Clamps readBytes to the bytes on disk: readBytes 5000 with a 3000-byte file requests
            // bytes=3000-, and a missing file (length 0) restarts from bytes=0-.
            File(info.savePath).length().let { if (it < info.readBytes) info.readBytes = it }
            val range = "bytes=${info.readBytes}-"
            Logger.i("start downalod $range, url = ${info.url}")
            // The catch only sees exceptions raised while building the chain; failures inside
            // writeBody reach the subscriber instead.
            ins.download(range = range, url = info.url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map { writeBody(it, info) }
                .observeOn(Schedulers.io())
                .subscribeWith(subscriber)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun writeBody(body: ResponseBody, downinfo: Downinfo): Downinfo {
        val file = File(downinfo.savePath)
        var ins: InputStream? = null
        var accessFile: RandomAccessFile? = null
        try {
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            // The response holds only the remaining bytes, so 3000 saved plus a 2000-byte body
            // gives totalBytes 5000.
            downinfo.totalBytes = downinfo.readBytes + body.contentLength()
            ins = body.byteStream()
            accessFile = RandomAccessFile(file, "rw")
            val fileLength = accessFile.length()
            // The offset is checked again against the file opened here, then the write position is
            // set to it, so new data follows the saved part.
            if (fileLength < downinfo.readBytes) downinfo.readBytes = fileLength
            accessFile.seek(downinfo.readBytes)
            Logger.d("downinfo $downinfo, body : ${body.contentLength()}")
            val array = ByteArray(4096)
            var length: Int = ins.read(array)
            // read returns -1 at end of stream; readBytes grows per chunk, so an interrupted run
            // leaves a resumable offset.
            while (length > 0) {
                accessFile.write(array, 0, length)
                downinfo.readBytes += length
                downinfo.listener.onProgress(downinfo.id, downinfo.readBytes, downinfo.totalBytes)
                length = ins.read(array)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            // The nested finally closes the file even when closing the stream throws.
            try {
                try {
                    ins?.close()
                } finally {
                    accessFile?.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        }
        return downinfo
    }

    companion object {

        @Volatile
        private var instance: Download? = null

        private fun getInstance(): Download? = instance

        private fun setInstance(download: Download) {
            instance = download
        }

        /**
         * Double-checked lazy singleton; instance is volatile, so no thread sees it half built.
         */
        fun build(): Download {
            if (getInstance() == null) {
                synchronized(Download::class) {
                    if (getInstance() == null) setInstance(Download())
                }
            }
            return getInstance()!!
        }

    }



}
