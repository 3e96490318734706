/*
 * Uploads one file from the logger directory to a remote service as a multipart request. The file
 * is picked by its position when the directory's files are sorted by name in descending order. It
 * is first copied into a hidden temp folder, and only that copy is sent and later deleted. A
 * concurrent map keyed by index holds an entry while an upload for that index runs. The callbacks
 * and the failure branches remove the entry so the index can be uploaded again.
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
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object UploadLogger {

    // Largest logger file accepted for upload (20 MB)
    private const val MAX_LOGGER_SIZE = 20971520

    /**
     * Overwrites body.logtime with the chosen file's name; for example, with files a, b and c,
     * index 0 sends c.
     */
    fun upload(index: Int, body: LoggerDescBody) {
        // putIfAbsent is atomic, so only one of several threads calling with the same index at once
        // starts an upload.
        if (runningUploads.putIfAbsent(index, Item(index)) == null) {

            var tmpLoggerFile: File? = null
            var loggerFile: File? = null
            // If the directory is missing, listFiles returns null, count becomes 0 and no file is
            // chosen. The isFile filter keeps the .tmp folder out of the list.
            val array = File(Constant.PATH_LOGGER).listFiles(FileFilter { file -> file.isFile })
            val count = array?.size ?: 0
            if (count > 0 && count > index) {
                // FileComparator reverses name order, so index 0 is the name that sorts last.
                loggerFile = array!!.asIterable().sortedWith(FileComparator())[index]
            }
            if (loggerFile != null && loggerFile.exists()) {
                val tempFilePath = "${Constant.PATH_LOGGER}/.tmp/${loggerFile.name}"
                tmpLoggerFile = File(tempFilePath)
                if (!tmpLoggerFile.parentFile.exists()) tmpLoggerFile.parentFile.mkdirs()
                // On a failed copy the partial copy is removed, and the null tmpLoggerFile sends
                // control to the "file is null" branch, which frees the index.
                if (!FileUtils.fileCopy(loggerFile, tmpLoggerFile)) {
                    deleteFile(tempFilePath)
                    tmpLoggerFile = null
                }
            }

            if (tmpLoggerFile != null) {
                Logger.d("upload logger index = $index path = ${tmpLoggerFile.absolutePath}")
                try {
                    // available() is used as the file size here. The stream is closed right after.
                    val fileSize = FileInputStream(tmpLoggerFile).use { it.available() }
                    if (fileSize <= MAX_LOGGER_SIZE) {
                        body.logtime = tmpLoggerFile.name
                        // The JSON form of the description goes in its own part, next to the file
                        // part.
                        val bodyStr = GsonFactory.getGson().toJson(BaseMsg(1, body))
                        val requestBody = RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            bodyStr
                        )
                        val requestFile = RequestBody.create(
                            MediaType.parse(Utils.fileMeteType(tmpLoggerFile.absolutePath)),
                            tmpLoggerFile
                        )
                        val uploadFileName = tmpLoggerFile.name
                        val uploadPart =
                            MultipartBody.Part.createFormData("file", uploadFileName, requestFile)

                        // Stores the copy's path on the map entry so the async callbacks can
                        // delete it.
                        runningUploads[index]?.path = tmpLoggerFile.absolutePath

                        // Captured once so the callbacks use this entry even after the map entry
                        // is removed.
                        val item = runningUploads[index]!!
                        Logger.i("upload $item")

                        // Runs asynchronously on the io scheduler, so upload() returns before the
                        // request finishes and the entry stays until a callback fires.
                        IUpload.service
                            .upload(requestBody, uploadPart)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeWith(object : Observer<BaseReply<String>> {
                                override fun onComplete() {
                                    Logger.d("upload logger complete")
                                    deleteFile(item.path)
                                    runningUploads.remove(item.index)
                                }

                                override fun onSubscribe(d: Disposable) {

                                }

                                // onNext and onComplete both clean up. deleteFile checks
                                // existence, and removing an absent key does nothing, so the
                                // repeat is harmless.
                                override fun onNext(reply: BaseReply<String>) {
                                    Logger.d("upload logger, $item, code = ${reply.code}, desc = ${reply.msg}")
                                    deleteFile(item.path)
                                    runningUploads.remove(item.index)

                                }

                                // A failed upload also deletes the copy and frees the index.
                                override fun onError(e: Throwable) {
                                    Logger.e("upload logger exception, $item, ${e.message}")
                                    deleteFile(item.path)
                                    runningUploads.remove(item.index)
                                }
                            })
                    } else {
                        // An oversized copy is deleted without sending anything.
                        Logger.w("logger record invalid size, size = $fileSize")
                        deleteFile(tmpLoggerFile.absolutePath)
                        runningUploads.remove(index)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    deleteFile(tmpLoggerFile?.absolutePath)
                    runningUploads.remove(index)
                }
            } else {
                Logger.d("file is null")
                runningUploads.remove(index)
            }
        } else {
            Logger.i("file is uploading ${runningUploads[index]}")
        }
    }

    /**
     * A null path or a missing file is ignored, and the result of delete is not checked.
     */
    private fun deleteFile(filePath: String?) {
        filePath?.run {
            File(this).run {
                if (exists()) delete()
            }
        }
    }

    internal val runningUploads = ConcurrentHashMap<Int, Item>()

    /**
     * The path stays null until a copy is ready to send.
     */
    class Item(var index: Int = -1, var path: String? = null) {
        override fun toString(): String {
            return "Item(index=$index, path=$path)"
        }
    }

    private class FileComparator : Comparator<File> {
        /**
         * Swapped arguments give descending name order.
         */
        override fun compare(file1: File, file2: File): Int {
            return file2.name.compareTo(file1.name)
        }
    }
}
