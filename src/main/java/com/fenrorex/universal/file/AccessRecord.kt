/*
 * A FileRecord backed by a RandomAccessFile and its FileChannel, holding an exclusive whole-file
 * lock for each read or write. open places the channel at the end in append mode or at 0
 * otherwise. writeTo then writes at the channel's position, while read uses its own readOffset and
 * positional reads, so it never moves that position. close stops both and frees the handles.
 */
package com.fenrorex.universal.file

import android.content.Context

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

class AccessRecord(context: Context) : FileRecord(context) {

    private var channel : FileChannel? = null
    private var opened = false
    private var fileLock : FileLock? = null
    private var fileName : String? = null
    private var randomAccessFile : RandomAccessFile? = null
    /**
     * The sum of the byte counts the channel reported written since this object was created; open
     * does not reset it.
     */
    private var bytesWritten : Long = 0
    private var readOffset: Long = 0
    override fun getReadOffset(): Long = readOffset
    /**
     * Returns 0 when no file is open or the length query fails.
     */
    override fun getLength(): Long {
        var length = 0L
        try {
            val rf = randomAccessFile
            if (rf != null) length = rf.length()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return length
    }

    /**
     * Returns up to length bytes from readOffset, or up to 1024 when length is not positive. It
     * returns null when not open, at end of file, or on IOException. Example: with a 120-byte
     * file, read(100, 50) returns 20 bytes and sets readOffset to 120, so read(-1, 50) then gets
     * -1 and returns null.
     */
    override fun read(offset: Long, length: Int): ByteArray? {
        try {
            val ch = channel
            if (opened && ch != null) {
                fileLock = ch.lock()
                // A negative offset continues from the end of the last read.
                if (offset >= 0) {
                    if (offset != readOffset) {
                        readOffset = offset
                    }
                }
                val buffer = ByteBuffer.allocate(if (length > 0) length else 1024)
                // Read at readOffset without moving the channel, which stays where writing goes on.
                val perBytes = ch.read(buffer, readOffset)
                if (perBytes > 0) {
                    buffer.flip()
                    val remaining = buffer.remaining()
                    if (remaining > 0) {
                        val bytes = ByteArray(remaining)
                        buffer.get(bytes, 0, remaining)
                        // The next read without an offset goes on from here.
                        readOffset += remaining
                        return bytes
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileLock?.release()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun open(file: File, append: Boolean): Int {
        var result = 0
        try {
            fileName = file.name
            randomAccessFile = RandomAccessFile(file, "rw")
            // Seeking the RandomAccessFile also sets the channel position, since both share one
            // file pointer.
            val point = if (append) randomAccessFile!!.length() else 0L
            randomAccessFile!!.seek(point)
            channel = randomAccessFile!!.channel
        } catch (e: IOException) {
            e.printStackTrace()
            result = Error.ERR_RECORD_IO_EXCEPTION
        }
        // Reads and writes do nothing until open succeeds.
        opened = result == 0
        return result
    }

    override fun writeTo(data: ByteArray, start: Int, length: Int): Int {
        var result = 0
        try {
            val ch = channel
            // When not open, nothing is written and 0 is still returned.
            if (opened && ch != null) {
                fileLock = ch.lock()
                val buffer = ByteBuffer.wrap(data, start, length)
                val perBytes = ch.write(buffer)
                bytesWritten += perBytes
            }
        } catch (e: IOException) {
            e.printStackTrace()
            result = Error.ERR_RECORD_IO_EXCEPTION
        } finally {
            try {
                fileLock?.release()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    override fun close() {
        try {
            Logger.w("close file : $fileName")
            // Cleared first so that calls after close skip the channel.
            opened = false
            fileLock?.release()
            channel?.close()
            randomAccessFile?.close()
        } catch (e: IOException) {
            Logger.e("close file exception")
            e.printStackTrace()
        }
    }

}
