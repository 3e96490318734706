/*
 * Runs resumable HTTP downloads through one shared instance: start() builds or reuses a Retrofit
 * service for a Downinfo, requests the bytes from readBytes onward with a Range header, and
 * streams the body into the save file on an RxJava io thread. The subscribers map holds at most
 * one DownloadSubscriber per URL, and downinfos records which infos already have a built service.
 * stop() and stopAll() cancel subscribers and drop both records, while remove() drops them without
 * cancelling. Progress and stop events reach callers through info.listener.
 */
package com.fenrorex.universal.download

import com.fenrorex.logger.Logger
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.utils.Utils
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class Download private constructor(){
    /**
     * start() checks membership here to decide whether info.service can be reused, so lookups
     * depend on Downinfo's equals and hashCode.
     */
    val downinfos : MutableSet<Downinfo> = mutableSetOf()
    /**
     * Keyed by URL, not by info, so two infos with the same url share one slot and starting the
     * second replaces the first's subscriber.
     */
    private val subscribers : MutableMap<String, DownloadSubscriber> = mutableMapOf()

    companion object {
        @Volatile
        private var instance : Download? = null
        // Double-checked creation under a class lock; instance is volatile.
        fun build(): Download {
            if (instance == null){
                synchronized(Download::class) {
                    if (instance == null){
                        instance = Download()
                    }
                }
            }
            return instance!!
        }
    }

    fun stop(info: Downinfo){
        info.state = com.fenrorex.universal.download.State.STOP
        // The listener is told before any cancelling, so it hears about the stop even when no
        // subscriber exists for that URL.
        info.listener.onStoped(info.id)
        if (subscribers.containsKey(info.url)) {
            val downloadSubscriber = subscribers[info.url]
            downloadSubscriber?.unsubscribe()
            subscribers.remove(info.url)
        }
        // Dropping the info here means a later start() builds a fresh client and service for it.
        downinfos.remove(info)
    }

    fun stopAll(){
        // stop() removes from downinfos, so iterate over a copy
        for (info in downinfos.toList()){
            stop(info)
        }
        // Subscribers whose URL had no matching info in downinfos are dropped here without being
        // unsubscribed.
        subscribers.clear()
        downinfos.clear()
    }

    /**
     * Only forgets the records; it neither unsubscribes nor changes state, so a running transfer
     * keeps going untracked.
     */
    fun remove(info: Downinfo){
        subscribers.remove(info.url)
        downinfos.remove(info)
    }

    fun start(info: Downinfo) {
        // A download already running for this URL is not restarted; the existing subscriber is
        // just pointed at the new info object.
        if (subscribers[info.url] != null && info.state == com.fenrorex.universal.download.State.DOWNLOAD) {
            subscribers[info.url]?.downinfo = info
            Logger.d("exist downinfo, return")
            return
        }
        // Any older subscriber for the URL is cancelled before the new request is made.
        subscribers[info.url]?.unsubscribe()
        val subscriber = DownloadSubscriber(info)
        subscribers[info.url] = subscriber
        val baseUrl = info.url
        val iservice : IService
        // A reused service still carries the DownloadInterceptor built for the first subscriber,
        // not the one created above.
        if (downinfos.contains(info)) iservice = info.service!! else {
            val interceptor = DownloadInterceptor(subscriber)
            val builder = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(info.connTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(info.readTimeoutMs, TimeUnit.MILLISECONDS)
                    .addInterceptor(interceptor)
            // The full info.url serves both as the base URL, via Utils.getBasUrl, and as the
            // download path argument.
            iservice = Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(Utils.getBasUrl(baseUrl))
                    .build()
                    .create(IService::class.java)
            info.service = iservice
            downinfos.add(info)
        }
        try {
            // If the saved file is shorter than the recorded count, ask from its real end instead.
            val savedLength = File(info.savePath).length()
            if (savedLength < info.readBytes) {
                info.readBytes = savedLength
            }
            // Open-ended range from the resume point; readBytes 1000 gives "bytes=1000-", and 0
            // requests the whole file.
            val range = "bytes=" + info.readBytes.toString() + "-"
            Logger.i("start downalod $range, url = $baseUrl")
            iservice.download(range, baseUrl)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map { responseBody -> saveBody(responseBody, info) }
                    .observeOn(Schedulers.io())
                    .subscribeWith(subscriber)
        } catch (e: Exception) {
            // Only errors raised while building the chain land here; exceptions thrown inside
            // saveBody travel down the Rx chain to the subscriber instead.
            e.printStackTrace()
        }
    }

    // Writes the body to the save file, resuming at the bytes already read
    private fun saveBody(body: ResponseBody, downinfo: Downinfo): Downinfo {
        val saveFile = File(downinfo.savePath)
        var ism: InputStream? = null
        var stream: RandomAccessFile? = null

        try {
            if (!saveFile.parentFile.exists()) {
                saveFile.parentFile.mkdirs()
            }
            // Assumes the server honoured the range, so contentLength is only the remaining part:
            // readBytes 1000 plus a 4000-byte body gives 5000; an unknown length of -1 leaves the
            // total one below readBytes.
            downinfo.totalBytes = downinfo.readBytes + body.contentLength()
            ism = body.byteStream()
            stream = RandomAccessFile(saveFile, "rw")
            val fileLength = stream.length()
            if (fileLength < downinfo.readBytes) {
                downinfo.readBytes = fileLength
            }
            // Writing starts exactly at readBytes, so bytes already on disk are kept and anything
            // past that point is overwritten.
            stream.seek(downinfo.readBytes)
            Logger.d("downinfo $downinfo, body : ${body.contentLength()}")
            val buffer = ByteArray(4096)
            var length: Int
            length = ism.read(buffer)
            // Stops when read returns -1 at end of stream; readBytes grows before each onProgress
            // call, so the listener sees cumulative counts on the io thread.
            while (length > 0) {
                stream.write(buffer, 0, length)
                downinfo.readBytes += length
                downinfo.listener.onProgress(downinfo.id, downinfo.readBytes, downinfo.totalBytes)
                length = ism.read(buffer)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Rethrown so the Rx map turns it into an error delivered to the subscriber.
            throw e
        } finally {
            try {
                // Nested so the file is still closed even if closing the input stream throws.
                try {
                    ism?.close()
                } finally {
                    stream?.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        }
        return downinfo
    }
}
