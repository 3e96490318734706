/*
 * Runs WebsocketUpload's chunked upload against UploadStandIn's websocket on port 443, and tests
 * UploadUtil's request builder on its own. For each upload, start() wires a fresh WebsocketUpload
 * to an Events callback, calls init and upload, then waits on the latch. The wait ends on
 * completion, on an error, or when progress reaches the chosen cancel offset. The first test
 * depends on its order: a cancelled upload leaves a breakpoint on the server, and a second upload
 * of the same file resumes from it. The progress values show the upload sending 10240-byte chunks.
 */
package com.fenrorex.universal.upload

import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.upload.FileInfo
import com.fenrorex.universal.entity.upload.VerifyFileReply
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.UploadStandIn
import standin.WebStandIn
import java.io.File
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class WebsocketUploadTest {

    /**
     * Records every progress value and releases the waiting test on completion, on an error, or
     * once progress reaches cancelAt; the default Long.MAX_VALUE never cancels.
     */
    private class Events(val cancelAt: Long = Long.MAX_VALUE) : IUploadCallback {
        /**
         * Set by start() before any callback can arrive, so onProgress can cancel the upload it
         * belongs to.
         */
        lateinit var upload: WebsocketUpload
        /**
         * Thread-safe list, since the callbacks may run on another thread than the one asserting
         * on it.
         */
        val progress = CopyOnWriteArrayList<Long>()
        /**
         * Whichever event ends the run counts it down; further countDowns on a latch already at
         * zero do nothing.
         */
        val done = CountDownLatch(1)
        var info: FileInfo? = null
        var error: Int? = null

        override fun onProgress(uid: String, progress: Long, total: Long) {
            this.progress.add(progress)
            // With cancelAt 20480 this fires on the third report (0, 10240, 20480), so the server
            // holds two chunks.
            if (progress >= cancelAt) {
                upload.cancel()
                done.countDown()
            }
        }

        override fun onCompleted(uid: String, info: FileInfo) {
            this.info = info
            done.countDown()
        }

        override fun onError(uid: String, code: Int) {
            error = code
            done.countDown()
        }
    }

    /**
     * Returns init's result but still calls upload() and waits, so even a failed init must end in
     * a callback within 20 s.
     */
    private fun start(path: String, events: Events): Boolean {
        events.upload = WebsocketUpload()
        events.upload.setCallback(events)
        val ok = events.upload.init(UploadInfo("uid-1", path))
        events.upload.upload()
        assertTrue(events.done.await(20, TimeUnit.SECONDS))
        return ok
    }

    @Test
    fun uploadsInChunksResumesFromTheBreakpointAndReportsAMissingFile() {
        UploadStandIn.install()
        UploadStandIn.startWebsocket(443)
        // A fixed seed gives the same bytes and md5 on every run; 35000 bytes is three full
        // 10240-byte chunks plus 4280.
        val data = Random(6).nextBytes(35000)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "speech.bin").apply { writeBytes(data) }
        // Zero-padded to 32 hex digits because BigInteger drops leading zeros; the server names
        // the stored file by this md5.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16).padStart(32, '0')

        // the first upload stops after two chunks
        val first = Events(cancelAt = 20480)
        assertTrue(start(file.path, first))
        assertEquals(listOf(0L, 10240L, 20480L), first.progress)
        val asked = CountDownLatch(1)
        var breakpoint = -1L
        first.upload.getProgress(object : IReplyCallback<Long> {
            override fun onReply(state: Int, body: Long) {
                // A failed query is stored as a negative state, so the assertion shows it instead
                // of a stale -1.
                breakpoint = if (state == 0) body else -state.toLong()
                asked.countDown()
            }
        })
        assertTrue(asked.await(10, TimeUnit.SECONDS))
        assertEquals(20480L, breakpoint)

        // the second one resumes there
        val second = Events()
        assertTrue(start(file.path, second))
        // Resumes at 20480: that chunk, then the last one from 30720 to 35000.
        assertEquals(listOf(20480L, 30720L), second.progress)
        assertEquals("${UploadStandIn.FILE_URL}/upload/$md5.bin", second.info!!.filePath)
        assertEquals(35000L, second.info!!.fileSize)
        assertEquals(md5, second.info!!.md5)
        val held = UploadStandIn.upload(md5)
        // Across both runs the server received chunks at all four offsets and joined them back
        // into the original bytes.
        assertEquals(listOf(0L, 10240L, 20480L, 30720L), held.starts)
        assertArrayEquals(data, held.bytes.toByteArray())

        val missing = Events()
        // A path with no file makes init return false, yet an error callback still ends the wait.
        assertFalse(start(File(file.parent, "gone.bin").path, missing))
        assertTrue(missing.error != null)
    }

    @Test
    fun aFailedBreakpointQueryAfterConnectingEndsInError() {
        UploadStandIn.install()
        UploadStandIn.startWebsocket(443)
        // The HTTP breakpoint query now answers 500, so the upload connects and then fails with
        // ERR_UPLOAD_REPLY_NULL_BODY before any progress.
        WebStandIn.route("www.upload-server.example", "/mono-biz-app/upload/getBreakpoint") { WebStandIn.send(it, 500, "down") }
        try {
            val file = File(RuntimeEnvironment.getApplication().cacheDir, "query.bin").apply { writeBytes(ByteArray(100)) }
            val events = Events()
            assertTrue(start(file.path, events))
            assertEquals(Error.ERR_UPLOAD_REPLY_NULL_BODY, events.error)
            assertEquals(emptyList<Long>(), events.progress)
        } finally {
            // Reinstalling restores the default routes, so the 500 route does not reach other
            // tests.
            UploadStandIn.install()
        }
    }

    @Test
    fun chunksAreMarkedFirstMiddleAndLast() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "chunks.txt").apply { writeBytes(ByteArray(25)) }
        RandomAccessFile(file, "r").use { raf ->
            fun chunk(at: Long) = UploadUtil.getUploadRequest(raf, "txt", 10, VerifyFileReply().apply { lastBreakPoint = at })
            val states = listOf(0L, 10L, 20L).map { chunk(it).body!!.parameter.run { "$breakState:$startBreakPoint-$lastBreakPoint" } }
            // breakState is 1 for the first chunk, 2 for a middle one and 3 for the last; the last
            // chunk is clipped at the file's end, 20 to 25.
            assertEquals(listOf("1:0-10", "2:10-20", "3:20-25"), states)
            // A breakpoint equal to the file length leaves nothing to send, and one past it gives
            // state 1005.
            assertEquals(Error.ERR_UPLOAD_FILE_COMPLETED, chunk(25).state)
            assertEquals(1005, chunk(26).state)
        }
        // a file of one chunk is sent as a first chunk
        RandomAccessFile(file, "r").use { raf ->
            assertEquals("1", UploadUtil.getUploadRequest(raf, "txt", 100, VerifyFileReply()).body!!.parameter.breakState)
        }
    }
}
