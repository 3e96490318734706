/*
 * Reads the next slice of a local file from a resume offset and wraps it as a Base64-encoded
 * upload request. getUploadRequest takes the offset from the VerifyFileReply's lastBreakPoint and
 * asks getFileContent for up to length bytes from there. A successful read becomes an UploadFile
 * whose parameter records the slice bounds, the total size and a break state. Each result is a
 * Reply whose state is 0 on success or an error code, so callers can tell a finished file
 * (ERR_UPLOAD_FILE_COMPLETED) from a bad offset.
 */
package com.fenrorex.universal.upload

import cn.hutool.core.codec.Base64
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.upload.UploadFile
import com.fenrorex.universal.entity.upload.UploadParameter
import com.fenrorex.universal.entity.upload.VerifyFileReply
import java.io.RandomAccessFile

object UploadUtil {

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the dot is
     * the first or last character; e.g. "a.tar.gz" gives "gz", while ".bashrc" and "note." give
     * "".
     */
    fun getNameSuffix(name: String): String {
        var suffix = ""
        val index = name.lastIndexOf(".")
        if (index > 0 && index < name.length - 1) {
            suffix = name.substring(index + 1)
        }
        return suffix
    }

    /**
     * Reads at most length bytes starting at position, clamped to the bytes left in the file; for
     * a 10-byte file, position 8 and length 4 read 2 bytes. The state is 0 on a successful read,
     * ERR_UPLOAD_FILE_COMPLETED when position equals the file length, and ERR_INVALID_PARAMS when
     * position is negative or past the end, in which case the reported total length stays 0 for a
     * negative position.
     */
    fun getFileContent(randomAccessFile: RandomAccessFile,
                       position: Long, length: Long): Reply<ByteArray?> {
        var code = 0
        var data: ByteArray? = null
        var totalLength = 0L
        if (position >= 0) {
            totalLength = randomAccessFile.length()
            var readLength = totalLength - position
            if (readLength > length) {
                readLength = length
            }
            if (readLength > 0) {
                randomAccessFile.seek(position)
                val tmpData = ByteArray(readLength.toInt())
                // A single read may return fewer bytes than requested, so the data is trimmed to
                // the count actually read.
                val lengthRead = randomAccessFile.read(tmpData)
                if (lengthRead > 0) {
                    data = ByteArray(lengthRead)
                    System.arraycopy(tmpData, 0, data, 0, lengthRead)
                } else {
                    code = 2008
                    Logger.i("upload read file error, read length : $lengthRead")
                }
            } else if (readLength == 0L) {
                code = Error.ERR_UPLOAD_FILE_COMPLETED
            } else {
                code = Error.ERR_INVALID_PARAMS
                Logger.w("upload invalid file index, start position : $position, "
                                + "file length : $totalLength")
            }
        } else {
            code = Error.ERR_INVALID_PARAMS
            Logger.w("upload invalid file position : $position")
        }
        return Reply(code, data, totalLength)
    }

    /** default length is 1M, 1024 * 1024 = 1048576 */
    fun getUploadRequest(randomAccessFile: RandomAccessFile, contentType: String,
                         breakpoint: VerifyFileReply): Reply<UploadFile?> {
        return getUploadRequest(randomAccessFile, contentType, 1048576L, breakpoint)
    }

    /**
     * Builds the request for the slice beginning at breakpoint.lastBreakPoint; the reply's state
     * is passed through from getFileContent, and its body is null unless that read succeeded.
     */
    fun getUploadRequest(randomAccessFile: RandomAccessFile, contentType: String,
                         length: Long, breakpoint: VerifyFileReply): Reply<UploadFile?> {
        val totalLength = randomAccessFile.length()
        val position: Long = breakpoint.lastBreakPoint
        val readState = getFileContent(randomAccessFile, position, length)
        val code : Int = readState.state

        var uploadFile: UploadFile? = null
        if (code == 0) {
            val data : ByteArray? = readState.body
            if (data != null) {
                uploadFile = UploadFile()

                uploadFile.file = Base64.encode(data)

                var parameter = UploadParameter()
                parameter.md5 = breakpoint.md5
                parameter.size = totalLength
                parameter.startBreakPoint = position
                parameter.contentType = contentType
                // The end offset is exclusive and becomes the next call's start: a 1048576-byte
                // read from position 0 gives lastBreakPoint 1048576.
                parameter.lastBreakPoint = data.size + position

                // Break state 1 marks the first slice (start offset 0), 3 a later slice that
                // reaches the end of the file, and 2 any slice in between; a file that fits in one
                // slice is sent as 1 because the start check comes first.
                var breakState : String = "2"

                if (position == 0L) {
                    breakState = "1"
                } else if (parameter.size == parameter.lastBreakPoint) {
                    breakState = "3"
                }
                parameter.breakState = breakState

                uploadFile.parameter = parameter

            } else {
                Logger.i("upload file finish")
            }

        } else if (code != Error.ERR_UPLOAD_FILE_COMPLETED) {
            Logger.i("upload file, read file content failure")
        }

        return Reply(readState.state, uploadFile)
    }
}
