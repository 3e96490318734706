/*
 * Checks that FlagHelper and CountryHelper install the config files named in a server reply. Each
 * test reads the state before an update and passes a response body with the file's md5 and a URL
 * from ConfigStandIn. It then waits for the change broadcast and compares the installed file and
 * the next request body.
 */
package com.fenrorex.universal.location

import com.fenrorex.universal.config.waitUntil
import com.fenrorex.universal.entity.location.FlagResponseBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConfigStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocationUpdateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun standIn() = ConfigStandIn.install()

    /**
     * Looks up an asset file by name under ConfigStandIn.assets().
     */
    private fun served(name: String) = File(ConfigStandIn.assets(), name)

    @Test
    fun flagFileFromTheAssetThenFromTheServersReply() {
        // Before any reply the flag file holds the language_name.json asset, and that file's md5
        // goes into the request.
        val flag = FlagHelper.getDefault(app)!!
        assertArrayEquals(served("language_name.json").readBytes(), flag.readBytes())
        assertEquals(ConfigStandIn.md5(flag), FlagHelper.getRequestBody(app).md5)

        val update = served("mono_flag_config.json")
        // The download runs in the background; the broadcast awaited below marks its end.
        FlagHelper.handlerFlag(app, FlagResponseBody().apply { md5 = ConfigStandIn.md5(update); fileUrl = ConfigStandIn.url(update.name) })
        waitUntil("FlagChange") { shadowOf(app).broadcastIntents.any { it.action == FlagHelper.ACTION_FLAG_CHANGE } }
        // Same File object as before, so the update replaces the content in place; the broadcast
        // carries its path.
        assertArrayEquals(update.readBytes(), flag.readBytes())
        assertEquals(flag.path, shadowOf(app).broadcastIntents.last().getStringExtra(FlagHelper.EXTRA_FLAG))
    }

    @Test
    fun languageFileOfTheServersReplyIsInstalledWithItsLocation() {
        val before = CountryHelper.getRequestBody(app)
        // Before any reply the request asks with country CN and no md5.
        assertEquals(listOf("CN", null), listOf(before.countryCode, before.md5))

        val update = served("mono_language_config.json")
        val md5 = ConfigStandIn.md5(update)
        CountryHelper.handlerConfig(app, LangCfgResponseBody().apply { countryCode = "FR"; this.md5 = md5; fileUrl = ConfigStandIn.url(update.name) })
        waitUntil("LocationChange") { shadowOf(app).broadcastIntents.any { it.action == CountryHelper.ACTION_LOCATION_CHANGE } }
        assertEquals("FR", shadowOf(app).broadcastIntents.last().getStringExtra(CountryHelper.EXTRA_LOCATION))
        // The reply's country goes out in the broadcast, and its file becomes language.json.
        assertArrayEquals(update.readBytes(), File(app.filesDir, "language.json").readBytes())
        val after = CountryHelper.getRequestBody(app)
        assertEquals(listOf("FR", md5), listOf(after.countryCode, after.md5))
        // No language.json_tmp is left behind once the install is done.
        assertNull(File(app.filesDir, "language.json_tmp").takeIf { it.exists() })
    }
}
