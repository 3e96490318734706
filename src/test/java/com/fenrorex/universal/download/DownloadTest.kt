/*
 * Drives Download against files from ConfigStandIn and checks the order of listener events and the
 * bytes saved to disk. A Recorder turns every callback into text and releases a latch on either
 * terminal event. Each test starts a download, waits on that latch, then compares the event list
 * and the target file with the source. Two tests cover resuming: one stops a transfer mid-file and
 * restarts the same Downinfo, the other starts with readBytes larger than the partial file already
 * saved. The last test checks RetryWhenException on its own, with a failing Observable.
 */
package com.fenrorex.universal.download

import com.fenrorex.universal.config.waitUntil
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import standin.ConfigStandIn
import java.io.File
import java.net.ConnectException
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * A fresh folder per test holds the targets, so a partial file from one test cannot feed
     * another test's resume.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /** Records every event as text. */
    private open class Recorder : DownloadListener {
        // Synchronized because the callbacks arrive on download threads while the test thread
        // reads and clears the list.
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        // Only onError and onCompleted count it down, and a stop leaves it closed, so the restart
        // test can wait on the same latch after resuming.
        val done = CountDownLatch(1)
        override fun onStarted(id: Long) { events.add("started") }
        override fun onNext(id: Long, info: Downinfo) { events.add("next ${info.readBytes}") }
        override fun onStoped(id: Long) { events.add("stopped") }
        // Records the HTTP status for a retrofit HttpException and "null" for any other error.
        override fun onError(id: Long, e: Throwable) { events.add("error ${(e as? HttpException)?.code()}"); done.countDown() }
        override fun onCompleted(id: Long) { events.add("completed"); done.countDown() }
        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) { events.add("progress $readBytes/$totalBytes") }
    }

    @Before
    fun standIn() = ConfigStandIn.install()

    /**
     * Drops the handler that the resume test installs, so later tests get RxJava's default
     * handling of undelivered errors again.
     */
    @After
    fun rxErrors() = RxJavaPlugins.setErrorHandler(null)

    @Test
    fun downloadReportsStartProgressNextAndCompletion() {
        val source = File(ConfigStandIn.assets(), "mono_language_iso_config.json")
        val target = File(temp.root, "iso.json")
        val recorder = Recorder()
        Download.build().start(Downinfo(7, ConfigStandIn.url(source.name), target.path, recorder))

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        val size = source.length()
        // For this small asset the whole file arrives in a single progress report, and onNext
        // carries the final byte count before completion.
        assertEquals(listOf("started", "progress $size/$size", "next $size", "completed"), recorder.events)
        assertArrayEquals(source.readBytes(), target.readBytes())
    }

    @Test
    fun restartResumesFromReadBytesWithRange() {
        val source = temp.newFile("big.bin").apply { writeBytes(Random(15).nextBytes(256 * 1024)) }
        val url = ConfigStandIn.serve("/download/big.bin", source)
        val target = File(temp.root, "big.part")
        val progressed = CountDownLatch(1)
        var writer: Thread? = null
        // The first read waits until the stop reaches the writer (its disposal interrupts the
        // writing thread, later and on another thread), so the stop lands mid-file.
        val recorder = object : Recorder() {
            override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
                super.onProgress(id, readBytes, totalBytes)
                // Only the first progress call blocks; later ones just record, so the resumed
                // download runs freely.
                if (progressed.count == 0L) return
                // Kept so the test can watch the writing thread's stack after the stop.
                writer = Thread.currentThread()
                progressed.countDown()
                // The sleep ends when the stop interrupts this thread; the flag is set again so
                // the writer still sees the interrupt and quits.
                try { Thread.sleep(10000) } catch (e: InterruptedException) { Thread.currentThread().interrupt() }
            }
        }
        RxJavaPlugins.setErrorHandler { } // a stopped read's error may find no observer left
        val info = Downinfo(8, url, target.path, recorder)
        Download.build().start(info)
        assertTrue(progressed.await(10, TimeUnit.SECONDS))
        Download.build().stop(info)
        // Waits until no writeBody frame is left on that thread, so the restart does not overlap a
        // write still running on the same target file.
        waitUntil("the stopped writer to quit") { writer!!.stackTrace.none { it.methodName == "writeBody" } }
        assertTrue(recorder.events.contains("stopped"))

        val resumedFrom = info.readBytes
        // With 256 * 1024 = 262144 bytes, a stop anywhere from 1 to 262143 shows the transfer
        // paused partway, which the resume needs.
        assertTrue("stopped at $resumedFrom", resumedFrom in 1 until source.length())
        // Cleared so the check below sees only the resumed run's events.
        recorder.events.clear()
        Download.build().start(info)
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        // A 206 from the offset makes readBytes + Content-Length the file's size.
        assertEquals("progress ${source.length()}/${source.length()}", recorder.events.last { it.startsWith("progress") })
        assertArrayEquals(source.readBytes(), target.readBytes())
    }

    @Test
    fun aSavedFileShorterThanReadBytesResumesFromTheFileEnd() {
        val source = File(ConfigStandIn.assets(), "mono_language_iso_config.json")
        val target = File(temp.root, "iso.part").apply { writeBytes(source.readBytes().copyOf(100)) }
        val recorder = Recorder()
        // The file holds 100 bytes but readBytes claims 1000; completing with an identical file
        // shows the download resumes from the 100 bytes actually saved.
        val info = Downinfo(10, ConfigStandIn.url(source.name), target.path, recorder).apply { readBytes = 1000 }
        Download.build().start(info)

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        assertEquals("completed", recorder.events.last())
        assertArrayEquals(source.readBytes(), target.readBytes())
    }

    @Test
    fun serverErrorReachesOnError() {
        val recorder = Recorder()
        // No progress, next or completed event may appear, only started and the 404 status.
        Download.build().start(Downinfo(9, "http://files.example/config/missing.json", File(temp.root, "missing").path, recorder))
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("started", "error 404"), recorder.events)
    }

    @Test
    fun retryWhenExceptionEndsInTheErrorOnceTheRetriesRunOut() {
        val tries = AtomicInteger()
        val observer = Observable.defer { tries.incrementAndGet(); Observable.error<Int>(ConnectException("refused")) }
            .retryWhen(RetryWhenException(3, 10, 10))
            .test()
        assertTrue(observer.await(5, TimeUnit.SECONDS))
        observer.assertError(ConnectException::class.java)
        // One subscription plus three retries gives 4 tries before the ConnectException reaches
        // the observer.
        assertEquals(4, tries.get())
    }
}
