package com.fenrorex.universal.start

import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.FenrorexApplication
import com.fenrorex.universal.common.Constant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start command (README: ./start): Robolectric boots FenrorexApplication from the manifest as
 * the host would, and this prints what the library does. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as FenrorexApplication
        say("booted ${app.javaClass.name}; component ${app.appComponent.javaClass.simpleName}, " +
                "context ${app.appComponent.context().javaClass.simpleName}")
        Logger.i("universal started")
        File(Constant.PATH_LOGGER).listFiles()?.forEach { say("log file ${it.name}: ${it.readText().trim()}") }
    }

    private fun say(text: String) = println("[start] $text")
}
