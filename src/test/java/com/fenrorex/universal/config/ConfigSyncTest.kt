/*
 * Runs the full config sync. PushHost starts the framework with auto update on, and the config
 * request goes out over push. The test then waits for the flag config change broadcast that
 * follows a verified install.
 */
package com.fenrorex.universal.config

import com.fenrorex.universal.push.PushHost
import com.fenrorex.universal.utils.ConfigUtils
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConfigStandIn
import standin.PushStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigSyncTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun initFrameworkSyncsTheFilesThePushServerReportsChanged() {
        ConfigStandIn.install()
        resetConfigHelpers()
        val flags = File(app.filesDir, "mono_flag_config.json")
        flags.writeText("""{"language":[{"id":3,"name":"Held"}]}""")
        val heldMd5 = ConfigStandIn.md5(flags)
        val host = PushHost(app)
        host.start(PushHost.deviceInfo("config-c").setAutoUpdateConfig(true))
        host.until("flag config installed") {
            shadowOf(app).broadcastIntents.any { it.action == "com.fenrorex.universal.FlagConfigChange" }
        }

        val request = PushStandIn.received("config-c").map { JsonParser.parseString(it).asJsonObject }
                .single { it["query"].asString == ConfigStandIn.CONFIG_QUERY }
        val flagItem = request["body"].asJsonObject["requestList"].asJsonArray.map { it.asJsonObject }.single { it["type"].asInt == 2 }
        // The request must carry the held file's md5, since getRequestBody reports the hash of the
        // live file.
        assertEquals(heldMd5, flagItem["md5"].asString)
        assertArrayEquals(File(ConfigStandIn.assets(), flags.name).readBytes(), flags.readBytes())
        // Id 18 is absent from the held file, so finding it shows the flag helper reloaded the new
        // file.
        assertEquals("JP", ConfigUtils.getFlag(app, 18)!!.countryCode)
        host.stop()
    }

    @Test
    fun aLeftoverTmpFileMatchingTheServerStillReplacesTheStaleLiveFile() {
        ConfigStandIn.install()
        resetConfigHelpers()
        val flags = File(app.filesDir, "mono_flag_config.json")
        flags.writeText("""{"language":[{"id":3,"name":"Held"}]}""")
        val served = File(ConfigStandIn.assets(), flags.name).readBytes()
        // A tmp file already holding the served bytes sits beside the stale live file. Because
        // handlerConfig hashes only the live file, which differs, the download still runs and the
        // rename replaces the stale config.
        File(app.filesDir, flags.name + "_tmp").writeBytes(served)
        val host = PushHost(app)
        host.start(PushHost.deviceInfo("config-tmp").setAutoUpdateConfig(true))
        host.until("flag config replaced") {
            shadowOf(app).broadcastIntents.any { it.action == "com.fenrorex.universal.FlagConfigChange" }
        }
        // The live file now holds exactly the served bytes.
        assertArrayEquals(served, flags.readBytes())
        assertEquals("JP", ConfigUtils.getFlag(app, 18)!!.countryCode)
        host.stop()
    }
}
