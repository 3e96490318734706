/*
 * Downloads files over HTTP with resume support through a singleton manager. For each new
 * Downinfo, start builds a Retrofit service whose OkHttp client carries a DownloadInterceptor. It
 * then sends a ranged request from the bytes already read and writes the body into the save file
 * on an io thread before a DownloadSubscriber receives the Downinfo. Subscribers are keyed by URL
 * and active Downinfos are kept in a set; stop, stopAll and remove take entries out of both.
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

class Download private constructor() {
    val downinfos: MutableSet<Downinfo> = mutableSetOf()
    /**
     * One subscriber per URL, so Downinfos sharing a URL share an entry, and stopping one
     * unsubscribes it for all of them.
     */
    private val subscribers = mutableMapOf<String, DownloadSubscriber>()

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
        for (info in downinfos.toList()) {
            stop(info)
        }
        subscribers.clear()
        // Also drops any subscriber whose URL no longer had a matching Downinfo in the set.
        downinfos.clear()
    }

    fun remove(info: Downinfo) {
        // Unlike stop, this neither unsubscribes, changes state nor notifies the listener.
        subscribers.remove(info.url)
        downinfos.remove(info)
    }

    fun start(info: Downinfo) {
        var subscriber = subscribers[info.url]
        if (subscriber != null) {
            // maybe same url downloading
            for (downinfo in downinfos) {
                if (downinfo.url == info.url && downinfo.state == State.DOWNLOAD) {
                    // Another Downinfo with this URL is already in DOWNLOAD state, so the new one
                    // goes to the running subscriber instead of starting a second request.
                    subscriber.setDowninfo(info)
                    Logger.d("exist downinfo, return")
                    return
                }
            }
        }
        subscriber?.unsubscribe()
        subscriber = DownloadSubscriber(info)
        subscribers[info.url] = subscriber
        val url: String = info.url
        val service: IService
        // A Downinfo in the set got its service when it was added below, so a restart reuses that
        // client.
        if (downinfos.contains(info)) {
            //downloading
            service = info.service!!
        } else {
            val interceptor = DownloadInterceptor(subscriber)
            val builder = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(info.connTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(info.readTimeoutMs, TimeUnit.MILLISECONDS)
                    .addInterceptor(interceptor)
            val basUrl = Utils.getBasUrl(url)
            Logger.i("base url : $basUrl")
            service = Retrofit.Builder().client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(basUrl)
                    .build().create(IService::class.java)
            info.service = service
            downinfos.add(info)
        }
        try {
            // The base part is cut off the URL, and the remainder is passed to download as the
            // path.
            val realUrl = url.replace(Utils.getBasUrl(url), "")
            // Open-ended Range header that resumes from readBytes; with readBytes 0 the whole file
            // is requested. A saved file shorter than readBytes is resumed from its real end.
            File(info.savePath).length().let { if (it < info.readBytes) info.readBytes = it }
            val range = "bytes=" + info.readBytes + "-"
            Logger.i("start downalod $range, length: ${info.totalBytes}, url = $realUrl")
            // The network call and writeBody both run on io threads; the subscriber receives the
            // finished Downinfo or the error.
            service.download(range, realUrl)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .map{t -> writeBody(t, info)}
            .observeOn(Schedulers.io())
            .subscribeWith(subscriber)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun writeBody(body: ResponseBody, downinfo: Downinfo): Downinfo {
        var input: InputStream? = null
        var raf: RandomAccessFile? = null
        val file = File(downinfo.savePath)
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Example: resuming at 3000 with a 7000-byte body gives totalBytes 10000.
            downinfo.totalBytes = downinfo.readBytes + body.contentLength()
            input = body.byteStream()
            raf = RandomAccessFile(file, "rw")
            val fileLength = raf.length()
            if (fileLength < downinfo.readBytes) {
                downinfo.readBytes = fileLength;
            }
            raf.seek(downinfo.readBytes)
            Logger.d("downinfo $downinfo, body : ${body.contentLength()}")
            val bytes = ByteArray(1024 * 4)
            var read = 0;
            // Reads in 4 KiB chunks until the stream ends, reporting progress from the io thread
            // after every chunk.
            while ((input.read(bytes).also { read = it }) > 0) {
                raf.write(bytes, 0, read);
                downinfo.readBytes += read;
                downinfo.listener.onProgress(downinfo.id, downinfo.readBytes, downinfo.totalBytes)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Rethrown so the Rx map turns it into an error for the subscriber.
            throw e
        } finally {
            try {
                try {
                    input?.close()
                } finally {
                    raf?.close()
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
        fun build(): Download {
            // Double-checked locking; @Volatile makes the instance written inside the lock visible
            // to threads doing the unlocked check.
            if (instance == null) {
                synchronized(Download::class) {
                    if (instance == null) instance = Download()
                }
            }
            return instance!!
        }
    }
}
