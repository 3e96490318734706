/*
 * Downloads a file over HTTP with resume support through one shared manager. start builds or
 * reuses a Retrofit service for a Downinfo, then requests the bytes from readBytes onward. On an
 * io thread saveBody writes the response into the save file at that offset, updates progress and
 * reports it to the listener, and the DownloadSubscriber receives the finished Downinfo or the
 * error. The subscribers map (keyed by url) and the downinfos set are shared by start, stop,
 * stopAll and remove.
 */
package com.fenrorex.universal.download

import com.fenrorex.logger.Logger
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.OkHttpDns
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
 * The constructor is private, so build is the only way to get an instance.
 */
class Download private constructor() {

    companion object {
        /**
         * Volatile makes a thread that reads instance outside the lock see the fully constructed
         * object.
         */
        @Volatile
        private var instance: Download? = null

        /**
         * Double-checked locking: the second null check inside the lock stops two racing threads
         * from each creating an instance.
         */
        fun build(): Download {
            if (instance == null) {
                synchronized(Download::class) {
                    if (instance == null) {
                        instance = Download()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Holds the Downinfos whose service has already been built; start reuses info.service only for
     * entries in this set.
     */
    val downinfos = mutableSetOf<Downinfo>()
    /**
     * Holds one subscriber per url; a later start for the same url replaces it.
     */
    private val subscribers = mutableMapOf<String, DownloadSubscriber?>()

    fun start(info: Downinfo) {

        //同一url正在下载时，只更新已有订阅者的下载信息并返回
        if (subscribers[info.url] != null && info.state == State.DOWNLOAD) {
            subscribers[info.url]?.downinfo = info//更新一下
            Logger.d("exist downinfo, return")
            return
        }
        // Cancels any previous subscription for this url before the new subscriber takes its
        // place.
        subscribers[info.url]?.unsubscribe()
        val subscriber = DownloadSubscriber(info) //每次重构对象，更换监听器
        subscribers[info.url] = subscriber

        val fileUrl = info.url
        val service = if (downinfos.contains(info)) {
            info.service!!
        } else {
            val interceptor = DownloadInterceptor(subscriber)
            val dns = OkHttpDns.build()
            val builder = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(info.connTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(info.readTimeoutMs, TimeUnit.MILLISECONDS)
                    .addInterceptor(interceptor)
            // OkHttpDns.build can return null, and then OkHttp keeps its default resolver.
            if (dns != null) {
                builder.dns(dns)
            }
            val baseUrl = Utils.getBasUrl(fileUrl)
            Logger.i("base url : $baseUrl")
            val retrofit = Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(
                            GsonConverterFactory.create(GsonFactory.newGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build()
            // Stores the service on the info and registers the info, so the next start for it
            // skips this build.
            retrofit.create(IService::class.java).apply {
                info.service = this
                downinfos.add(info)
            }
        }
        try {
            // Strips the base url, so the service gets only the path relative to the Retrofit base
            // url.
            val suffixUrl = fileUrl.replace(Utils.getBasUrl(fileUrl), "")
            // Open-ended HTTP Range header, e.g. readBytes = 5000 gives "bytes=5000-", asking the
            // server for everything after the first 5000 bytes. A saved file shorter than readBytes
            // is resumed from its real end.
            File(info.savePath).length().let { if (it < info.readBytes) info.readBytes = it }
            val start = "bytes=${info.readBytes}-"
            Logger.i("start downalod $start, length: ${info.totalBytes}, url = $suffixUrl")
            service.download(start, suffixUrl)
                    .subscribeOn(Schedulers.io())   //在新线程中执行下载任务
                    .unsubscribeOn(Schedulers.io())
                    .map { responseBody -> saveBody(responseBody, info) }
                    .observeOn(Schedulers.io())
                    .subscribeWith(subscriber)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The listener is told of the stop even when no subscriber exists for the url.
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
        // Iterates over a copy because stop removes entries from downinfos during the loop.
        downinfos.toList().forEach { stop(it) }

        subscribers.clear()
        downinfos.clear()
    }

    /**
     * Unlike stop, this neither unsubscribes nor notifies the listener.
     */
    fun remove(info: Downinfo) {
        subscribers.remove(info.url)
        downinfos.remove(info)
    }

    private fun saveBody(body: ResponseBody, downinfo: Downinfo): Downinfo {
        val file = File(downinfo.savePath)
        var targetFile: RandomAccessFile? = null
        var inputStream: InputStream? = null
        try {
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            // When contentLength is known, this gives the full size, e.g. readBytes 5000 plus a
            // 3000-byte body gives 8000.
            downinfo.totalBytes = downinfo.readBytes + body.contentLength() //每次本地的读写的时候，先存好总长度
            inputStream = body.byteStream()
            // Mode "rw" creates the file if it does not exist.
            targetFile = RandomAccessFile(file, "rw")
            val f = targetFile.length()
            // If the file on disk is shorter than the recorded progress, the response starts at the
            // wrong offset; record the file's real end and fail so the next request resumes from there.
            if (f < downinfo.readBytes) {
                downinfo.readBytes = f
                throw IOException("local file shorter than recorded progress")
            }
            targetFile.seek(downinfo.readBytes) //将写指针移动到指定位置,实现断点下载

            Logger.d("downinfo $downinfo, body : ${body.contentLength()}")

            //开启IO流，进行File写入操作
            val buffers = ByteArray(1024 * 4)
            var len = inputStream.read(buffers)
            while (len > 0) {
                targetFile.write(buffers, 0, len)
                // Progress advances per chunk, so an interrupted download leaves readBytes at the
                // last byte written.
                downinfo.readBytes += len
                downinfo.listener.onProgress(downinfo.id, downinfo.readBytes, downinfo.totalBytes)
                len = inputStream.read(buffers)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Rethrowing sends the failure on to the Rx subscriber.
            throw e
        } finally {
            // The nested finally closes the file even if closing the stream throws; close errors
            // are only logged.
            try {
                try {
                    inputStream?.close()
                } finally {
                    targetFile?.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return downinfo
    }
}
