/*
 * Uploads one log file from Constant.PATH_LOGGER, picked by its position among the files sorted by
 * name in descending order. upload copies the chosen file into a .tmp subfolder, checks its size
 * and builds a JSON description part and a file part. It hands both to send, which posts them
 * through IUpload on the io scheduler. runningItems tracks in-flight uploads by index, so a second
 * request for the same index is skipped until release removes the entry; release also deletes the
 * temporary copy, whether the call succeeded or failed.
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

object UploadLogger {
    /**
     * Holds an Item per index from the moment upload claims it until release or an early exit in
     * upload removes it; path is filled in only just before sending.
     */
    private val runningItems = ConcurrentHashMap<Int, Item>()

    /**
     * Only regular files count toward an index, so subfolders such as .tmp are skipped.
     */
    private val fileIndexFilter = FileFilter { it.isFile }

    fun upload(index: Int, body: LoggerDescBody) {
        // The check and the put are one atomic step, so only one concurrent call for the same index
        // sees null and uploads.
        val item = runningItems.putIfAbsent(index, Item(index))
        // On each early exit below (no file, oversized file, IOException), upload removes the
        // index itself, because send's callbacks never run on those paths.
        if (item == null) {
            val it = prepareFile(index)
            if (it != null) {
                try {
                    Logger.d("upload logger index = $index path = ${it.absolutePath}")
                    // This stream only serves the size check and is closed right after it.
                    val size = FileInputStream(it).use { s -> s.available() }
                    // files larger than 20 MB are not uploaded
                    if (size <= 20971520) {
                        // The temp copy keeps the source file's name, so logtime receives that
                        // name.
                        body.logtime = it.name
                        val path = it.absolutePath
                        // logtime is set first so that it is part of the serialized description.
                        val bodyJson = RequestBody.create(MediaType.parse("multipart/form-data"), GsonFactory.getGson().toJson(BaseMsg(1, body)))
                        val bodyTxt = RequestBody.create(MediaType.parse(Utils.fileMeteType(path)), it)
                        val filesPart = MultipartBody.Part.createFormData("file", it.name, bodyTxt)
                        // Storing the path lets release delete the temp copy once the request
                        // ends.
                        runningItems[index]?.path = it.absolutePath
                        send(runningItems[index]!!, bodyJson, filesPart)
                    } else {
                        Logger.w("logger record invalid size, size = $size")
                        // Only the temporary copy is deleted here; the original log file is left
                        // in place.
                        deleteFile(it.absolutePath)
                        runningItems.remove(index)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    deleteFile(it.absolutePath)
                    runningItems.remove(index)
                }
            } else {
                Logger.d("file is null")
                runningItems.remove(index)
            }
        } else {
            Logger.i("file is uploading $item")
        }
    }

    private fun send(item: Item, body: RequestBody, part: MultipartBody.Part) {
        Logger.i("upload $item")
        IUpload.service
                .upload(body, part)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(object : Observer<BaseReply<String>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // A successful reply reaches both onNext and onComplete, so release runs twice
                    // for it.
                    override fun onNext(t: BaseReply<String>) {
                        Logger.d("upload logger, $item, code = ${t.code}, desc = ${t.msg}")
                        release(item)
                    }

                    // A failed request also releases the item, so the same index can be uploaded
                    // again later.
                    override fun onError(e: Throwable) {
                        Logger.e("upload logger exception, $item, ${e.message}")
                        release(item)
                    }

                    override fun onComplete() {
                        Logger.d("upload logger complete")
                        release(item)
                    }

                })
    }

    private fun release(item: Item) {
        deleteFile(item.path)
        runningItems.remove(item.index)
    }

    /**
     * Null or already missing paths are ignored, so release works on an Item whose path was never
     * set.
     */
    private fun deleteFile(path: String?) {
        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * The defaults let upload create an entry from the index alone; path is assigned later.
     */
    class Item(var index: Int = -1, var path: String? = null) {

        override fun toString(): String {
            return "Item(index=$index, path=$path)"
        }
    }

    // copies the log file into a temporary folder so the upload works on a stable copy
    private fun prepareFile(index: Int): File? {
        val file = findFileByIndex(index)
        if (file != null && file.exists()) {
            // For a source named app.log, the copy path is PATH_LOGGER/.tmp/app.log; the folder is
            // created on first use.
            val path = "${Constant.PATH_LOGGER}/.tmp/${file.name}"
            val dstFile = File(path)
            if (!dstFile.parentFile.exists()) {
                dstFile.parentFile.mkdirs()
            }
            if (FileUtils.fileCopy(file, dstFile)) {
                return dstFile
            } else {
                // Any file left at the target after a failed copy is removed before null is
                // returned.
                deleteFile(path)
            }
        }
        return null
    }

    private fun findFileByIndex(index: Int): File? {
        var file: File? = null
        val dirs = File(Constant.PATH_LOGGER)
        val files: Array<File>? = dirs.listFiles(fileIndexFilter)
        // With three files, only indexes 0 to 2 select a file; index 3 or higher returns null.
        if (files != null && files.size > 0 && files.size > index) {
            val list = files.toMutableList()
            // For names log_1, log_3 and log_2, the sorted order is log_3, log_2, log_1, so index
            // 0 is the greatest name.
            Collections.sort(list, FileComparator())
            file = list[index]
        }
        return file
    }

    // sorts files by name in descending order
    private class FileComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            // Swapping the operands turns String's natural order into descending order; since the
            // comparison is character by character, log_9 sorts ahead of log_10.
            return o2.name.compareTo(o1.name)
        }
    }
}
