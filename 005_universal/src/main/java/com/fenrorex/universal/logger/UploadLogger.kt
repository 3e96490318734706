/*
 * Uploads a log file picked by index from the logger directory: the file is copied to a hidden
 * temp folder, checked against a size limit and sent as a multipart request. A concurrent map from
 * index to Item marks which indices are in flight, so a second call for the same index only logs
 * while the first is still running. Every exit path removes the map entry and deletes the temp
 * copy, never the original log: an early return, an I/O failure, a network error or completion.
 */
package com.fenrorex.universal.logger

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.LoggerDescBody
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.Utils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import java.util.Comparator
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * UploadLogger
 *
 * 上传日志类
 */
object UploadLogger {

    /**
     * Sorts names in descending order, so with files a, b and c, index 0 picks c and index 2 picks
     * a.
     */
    private class FileComparator : Comparator<File> {
        override fun compare(file1: File, file2: File) = file2.name.compareTo(file1.name)
    }

    /**
     * Keyed by log index; an entry exists from the moment an upload is claimed until it finishes
     * or fails.
     */
    private val runningUploads = ConcurrentHashMap<Int, Item>()

    fun upload(index: Int, body: LoggerDescBody) {
        // putIfAbsent returns null only for the caller that claims the index, which makes the
        // check and the claim a single atomic step.
        if (runningUploads.putIfAbsent(index, Item(index, null)) == null) {

            val file = copyLogToTemp(index) ?: run {
                Logger.d("file is null")
                runningUploads.remove(index)
                return@upload
            }

            Logger.d("upload logger index = $index path = ${file.absolutePath}")
            try {
                // The stream is only used for the size check and is closed right after it.
                val size = FileInputStream(file).use { it.available() }
                // 日志文件最大 20MB
                if (size > 20971520) {
                    Logger.w("logger record invalid size, size = $size")
                    deleteFile(file.absolutePath)
                    runningUploads.remove(index)
                    return@upload
                }

                // The temp copy keeps the original file name, and that name is what is sent as the
                // log time.
                body.logtime = file.name

                val description = BaseMsg(1, body)
                val requestDescription = RequestBody.create(
                    MediaType.parse("multipart/form-data"), GsonFactory.getGson().toJson(description))
                val requestFile = RequestBody.create(
                    MediaType.parse(Utils.fileMeteType(file.absolutePath)), file)
                val files = MultipartBody.Part.createFormData("file", file.name, requestFile)

                // The path is recorded only at this point, so removeItem deletes the temp copy
                // after the request ends; the earlier exits delete it themselves.
                runningUploads[index]?.path = file.absolutePath
                uploadPart(runningUploads[index]!!, requestDescription, files)
            } catch (e: IOException) {
                e.printStackTrace()
                deleteFile(file.absolutePath)
                runningUploads.remove(index)
            }
        } else {
            Logger.i("file is uploading " + runningUploads[index])
        }
    }

    /**
     * Runs the request on the IO scheduler and returns at once. The reply body is ignored, and
     * error and completion clean up the same way.
     */
    private fun uploadPart(item: Item, description: RequestBody, files: MultipartBody.Part) {
        Logger.i("upload $item")
        IUpload
            .getService()
            .upload(description, files)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeWith(object : Observer<BaseReply<String>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(reply: BaseReply<String>) {
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    removeItem(item)
                }

                override fun onComplete() {
                    removeItem(item)
                }
            })
    }

    private fun removeItem(item: Item) {
        deleteFile(item.path)
        runningUploads.remove(item.index)
    }

    private fun deleteFile(path: String?) {
        path?.let {
            val file = File(it)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Returns the copy in the .tmp folder under the logger path. It returns null when the index
     * has no file or the copy fails, and in that case any partial copy is deleted.
     */
    private fun copyLogToTemp(index: Int): File? {
        return getFileByIndex(index)?.takeIf {
            it.exists()
        }?.let {
            val pathTemp = Constant.PATH_LOGGER + "/.tmp/" + it.name
            File(pathTemp).also { tmp ->
                if (!tmp.parentFile.exists()) {
                    tmp.parentFile.mkdirs()
                }
            }.takeIf { tmp ->
                FileUtils.fileCopy(it, tmp)
            } ?: run {
                deleteFile(pathTemp)
                null
            }
        }
    }

    private fun getFileByIndex(index: Int): File? {
        var file: File? = null
        val list = File(Constant.PATH_LOGGER).listFiles(FileFilter { it.isFile })
        val count = list?.size ?: 0
        // An index equal to or above the file count yields null, as does an empty or unreadable
        // directory.
        if (count > 0 && count > index) {
            val items = list.toMutableList()
            Collections.sort(items, FileComparator())
            file = items[index]
        }
        return file
    }

    private class Item(
        var index: Int = -1,
        var path: String? = null) {

        override fun toString(): String {
            return "Item(index=$index, path=$path)"
        }
    }
}
