/*
 * Tests the stream and random-access types of FileRecord, and ASyncRecord, all writing under
 * Constant.ROOT_PATH with free space supplied by ShadowStatFs. The round-trip tests write, read
 * back, and after destroy compare with the file on disk. Another test checks each code that start
 * returns for an existing file, a blocked folder, too little space and a missing volume. The async
 * test writes on a pool and shows that a media-eject broadcast turns later writes into error 2005.
 */
package com.fenrorex.universal.file

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.record.Pcm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class FileRecordTest {

    private val context = RuntimeEnvironment.getApplication()
    private val folder = File(Constant.ROOT_PATH, "record")

    @Before
    fun storage() {
        // about 3.8 GiB free
        ShadowStatFs.registerStats(Constant.ROOT_PATH, 1_000_000, 1_000_000, 1_000_000)
    }

    /**
     * Builds a stream record with the space check on and returns start's result code, where 0
     * means success.
     */
    private fun start(path: File, mode: FileRecord.MODE) =
        FileRecord.build(context, FileRecord.TYPE_STREAM).absolutePath(path.path).checkSpace(true).start(mode)

    @Test
    fun streamAndAccessRecordsGiveWrittenBytesBack() {
        // Both record types must give the same bytes back through the same calls.
        for (type in listOf(FileRecord.TYPE_STREAM, FileRecord.TYPE_ACCESS)) {
            val path = File(folder, "new/$type.pcm").path
            val record = FileRecord.build(context, type).absolutePath(path).checkSpace(true)
            assertEquals(0, record.start(FileRecord.MODE.CREATE))
            val audio = Pcm.tone(100)
            // Writes of 3000 and 200 bytes cover the whole tone, since the read of audio.size
            // bytes below must equal it; the tone is therefore 3200 bytes long.
            assertEquals(0, record.write(audio, 0, 3000))
            assertEquals(0, record.write(audio, 3000, 200))
            assertArrayEquals(audio, record.read(0, audio.size))
            record.destroy()
            // Read only after destroy, so the bytes are checked as they reached the file.
            assertArrayEquals(audio, File(path).readBytes())
        }
    }

    @Test
    fun streamRecordReadsGoOnFromTheLastRead() {
        val record = FileRecord.build(context, FileRecord.TYPE_STREAM).absolutePath(File(folder, "parts.pcm").path)
        assertEquals(0, record.start(FileRecord.MODE.COVER))
        val audio = Pcm.tone(100)
        assertEquals(0, record.write(audio))
        assertArrayEquals(audio.copyOfRange(0, 10), record.read(0, 10))
        // The second read starts at offset 10, right after the first read's 10 bytes.
        assertArrayEquals(audio.copyOfRange(10, 20), record.read(10, 10))
        record.destroy()
    }

    @Test
    fun startAnswersExistingFileBlockedFolderAndStorageSpace() {
        val existing = File(folder, "old.pcm").apply { parentFile!!.mkdirs(); writeText("old") }
        // CREATE refuses a file that already exists with 2001.
        assertEquals(2001, start(existing, FileRecord.MODE.CREATE))
        val plain = File(folder, "plain").apply { writeText("") }
        // A plain file where a folder is needed means the folders cannot be created, giving 2003.
        assertEquals(2003, start(File(plain, "sub/a.pcm"), FileRecord.MODE.CREATE))
        // under the 50 MiB reserve of any storage
        ShadowStatFs.registerStats(Constant.ROOT_PATH, 1_000_000, 10_000, 10_000)
        assertEquals(2009, start(File(folder, "b.pcm"), FileRecord.MODE.COVER))
        // no volume under the path: taken as removed
        ShadowStatFs.reset()
        // 2005 is also the code the async record reports after an eject, as the last test shows.
        assertEquals(2005, start(File(folder, "c.pcm"), FileRecord.MODE.COVER))
        // None of the failed starts touched the existing file.
        assertEquals("old", existing.readText())
    }

    @Test
    fun aSyncRecordWritesOnThePoolUntilTheStorageIsEjected() {
        val file = File(folder, "async.txt")
        val errors = Collections.synchronizedList(mutableListOf<Int>())
        val record = ASyncRecord.build(context).filePath(file.path).checkSpace(true)
            .callback(object : ASyncRecord.Callback {
                override fun onError(code: Int) { errors += code }
            })
        assertEquals(0, record.start(FileRecord.TYPE_ACCESS))
        record.writeRecord("hello ")
        // Writes run on a pool, so the test polls until the 6 bytes of "hello " are on disk.
        Pcm.await { file.length() == 6L }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(File(Constant.ROOT_PATH))))
        // Idling the main looper delivers the eject broadcast before the next write.
        shadowOf(Looper.getMainLooper()).idle()
        record.writeRecord("lost")
        Pcm.await { errors.isNotEmpty() }
        // The write after the eject reports 2005 once, and the file keeps only the earlier text.
        assertEquals(listOf(2005), errors)
        assertEquals("hello ", file.readText())
    }
}
