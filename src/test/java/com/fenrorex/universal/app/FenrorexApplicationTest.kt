/*
 * Boots the Robolectric application and checks that its component hands back that same application
 * and its context. It then checks that the logger writes an info line to one file named by date,
 * while a line logged with d, below the write level, stays out.
 */
package com.fenrorex.universal.app

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FenrorexApplicationTest {

    @Test
    fun bootBuildsComponentAndLoggerWritesDatedFile() {
        val app = RuntimeEnvironment.getApplication() as FenrorexApplication
        val component = app.appComponent
        assertSame(app, component.application())
        assertSame(app.applicationContext, component.context())
        assertSame(app.applicationContext, FenrorexApplication.getFenrorexContext())

        // The format argument is applied before writing, so the file holds the expanded text
        // rather than the pattern.
        Logger.i("boot line %d", 42)
        Logger.d("below the write level")
        val files = File(Constant.PATH_LOGGER).listFiles()!!.filter { it.isFile }
        assertEquals(1, files.size)
        assertTrue(files[0].name.matches(Regex("\\d{4}-\\d{2}-\\d{2}\\.log")))
        val text = files[0].readText()
        assertTrue(text.contains("boot line 42"))
        assertTrue(!text.contains("below the write level"))
    }
}
