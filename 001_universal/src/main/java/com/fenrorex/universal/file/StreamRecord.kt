/*
 * Implements the file access for FileRecord with a FileOutputStream for writing and a separate
 * FileInputStream that reads the same file sequentially. open replaces any previous streams and
 * resets both counters. writeTo flushes after every chunk, and read moves forward by skipping from
 * the current read position. The opened flag, set by open and cleared by close, gates both reads
 * and writes.
 */
package com.fenrorex.universal.file

import android.content.Context
import com.fenrorex.logger.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class StreamRecord(context: Context) : FileRecord(context) {

    private var opened = false
    private var bytesWritten: Long = 0
    private var readPosition: Long = 0
    private var input: InputStream? = null
    private var output: OutputStream? = null

    /**
     * Returns up to length bytes, or 1024 when length is not positive, trimmed to what was
     * actually read. It returns null at end of stream or when not opened. For example, length 0
     * with 300 bytes left returns a 300-byte copy and advances readPosition by 300. A positive
     * offset is treated as absolute and is reached by skipping the difference from readPosition.
     */
    override fun read(offset: Long, length: Int): ByteArray? {
        var ret: ByteArray? = null
        try {
            val inStream = input
            if (opened && inStream != null) {
                if (offset > 0L && offset != readPosition) {
                    readPosition += inStream.skip(offset - readPosition)
                }
                val len = if (length > 0) length else 1024
                val readout = ByteArray(len)
                ret = readout
                val read = inStream.read(readout, 0, len)
                if (read > 0) {
                    readPosition += read.toLong()
                }
                ret = if (read > 0) {
                    if (read != len) {
                        readout.copyOfRange(0, read)
                    } else {
                        readout
                    }
                } else {
                    null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ret
    }

    override fun open(file: File, append: Boolean): Int {
        var ret: Int = 0
        // Closing first means reopening does not keep the previous pair of streams open.
        close()
        try {
            // The output stream is opened first, so a missing file is created before it is read.
            // Non-append output truncates the file.
            output = if (append) FileOutputStream(file, append) else FileOutputStream(file)
            input = FileInputStream(file)
            // The counters restart at zero on every open, so getLength reports the bytes written
            // since this open, not the file size.
            bytesWritten = 0L
            readPosition = 0L
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ret = 2004
            // Closes whichever stream was created before the failure.
            close()
            Logger.e("open file failure, file = " + file.absolutePath)
        }
        opened = ret == 0
        return ret
    }

    /**
     * Clamps the chunk so it never runs past the array. With 10 bytes, start 4 and length 10, end
     * becomes 6 and six bytes are written. A non-positive result is only logged and still returns
     * 0, while IO errors return 2004.
     */
    override fun writeTo(data: ByteArray, start: Int, length: Int): Int {
        var ret: Int = 0
        try {
            val outStream = output
            if (opened && outStream != null) {
                val end: Int = if (data.size < start + length) data.size - start else length
                if (end > 0) {
                    outStream.write(data, start, end)
                    outStream.flush()
                    bytesWritten += end.toLong()
                } else {
                    Logger.w("write file, invalid length, bytes length = " + data.size + ", start = " + start + " length = " + length)
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            ret = 2004
        }

        return ret
    }

    override fun getLength(): Long {
        return bytesWritten
    }

    override fun getReadOffset(): Long {
        return readPosition
    }

    /**
     * opened is cleared first so that read and writeTo stop using the streams even if closing
     * throws.
     */
    override fun close() {
        opened = false
        try {
            output?.close()
            input?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
