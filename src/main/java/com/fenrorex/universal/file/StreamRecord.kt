package com.fenrorex.universal.file

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class StreamRecord(context: Context) : FileRecord(context) {

    private var opened = false
    private var length = 0L
    override fun getLength(): Long {
        return length
    }

    private var readOffset = 0L
    override fun getReadOffset(): Long {
        return readOffset
    }

    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    /**
     * open file by append or not
     * @param append Boolean, if true, append; otherwise, cover other
     * @return result code
     */
    override fun open(file: File, append: Boolean): Int {
        var code = 0
        close()
        try {
            if (append) {
                outputStream = FileOutputStream(file, append)
            } else {
                outputStream = FileOutputStream(file)
            }
            inputStream = FileInputStream(file)
            // Length counts only bytes written through this instance, not bytes already in an
            // appended file.
            length = 0
            readOffset = 0
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Logger.e("open file failure, file = ${file.absolutePath}")
            code = Error.ERR_RECORD_IO_EXCEPTION
            close()
        }
        opened = (code == 0)
        return code
    }

    /**
     * write bytes to file
     * @param data bytes
     * @return result code
     */
    override fun writeTo(data: ByteArray, start: Int, length: Int): Int {
        var ret = 0
        try {
            var len = length
            if (opened && outputStream != null) {
                val dataLength = data.size
                // A range past the end of the array is clipped; for a 10-byte array, start 4 and
                // length 10 write 6 bytes.
                if (dataLength < start + length) {
                    len = dataLength - start
                }
                if (len > 0) {
                    outputStream!!.write(data, start, len)
                    // Flushed on every write so the data read back through the input stream
                    // includes it.
                    outputStream!!.flush()
                    this.length += len
                } else {
                    Logger.w("write file, invalid length, bytes length = $dataLength, start = $start length = $length")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ret = Error.ERR_RECORD_IO_EXCEPTION
        }
        return ret
    }

    /**
     * read bytes from pos
     * @param offset Long, read offset position
     * @param length Int, read length
     * @return ByteArray? if null, read failure
     */
    override fun read(offset: Long, length: Int): ByteArray? {
        var bytes: ByteArray? = null
        try {
            if (opened && inputStream != null) {
                // Skip is relative to the current stream position, tracked by readOffset, so the
                // distance skipped is the gap to the requested offset; offset 0 never skips.
                if (offset > 0 && offset != readOffset) {
                    val skipLen = inputStream!!.skip(offset - readOffset)
                    readOffset += skipLen
                }
                // A length of zero or less reads up to 1024 bytes.
                var len = if (length > 0) length else 1024
                val buffer = ByteArray(len)
                bytes = buffer
                len = inputStream!!.read(buffer, 0, len)
                if (len > 0) {
                    readOffset += len
                    if (len != buffer.size) {
                        bytes = buffer.copyOfRange(0, len)
                    }
                } else {
                    // Null means end of file or nothing read, the same as a failed read.
                    bytes = null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bytes
    }

    override fun close() {
        opened = false
        try {
            // If closing the output stream throws, the input stream is left open.
            outputStream?.close()
            inputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
