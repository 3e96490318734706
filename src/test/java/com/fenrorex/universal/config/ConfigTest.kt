/*
 * Checks config loading through ConfigUtils and the config helpers under Robolectric. It covers
 * copying bundled files into filesDir without overwriting ones already there. It covers lookups of
 * language, flag, key, OCR, translate pair, offline, image, shortcut, scene and ISO entries. It
 * also checks that handlerConfig leaves the live file alone when the download's hash does not
 * match. Each test starts from resetConfigHelpers.
 */
package com.fenrorex.universal.config

import com.fenrorex.universal.dagger.module.ClientModule
import com.fenrorex.universal.dagger.module.ClientModule_ProvideLanguagesFactory
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.State
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.config.RespondCfgItem
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.Engine
import com.fenrorex.universal.utils.config.ConfigHelper
import com.fenrorex.universal.utils.config.ISOHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConfigStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshHelpers() = resetConfigHelpers()

    @Test
    fun initConfigsCopiesBundledFilesButFilesDirWins() {
        val held = File(app.filesDir, "mono_flag_config.json")
        held.writeText("""{"language":[{"id":3,"name":"Held"}]}""")
        ConfigUtils.initConfigs(app)
        // The test polls until the context-free ISOHelper.build is non-null, taken as the sign
        // that the helpers are built.
        waitUntil("helpers built") { ISOHelper.build() != null }

        val copied = File(app.filesDir, "mono_language_config.json")
        assertArrayEquals(File(ConfigStandIn.assets(), copied.name).readBytes(), copied.readBytes())
        assertEquals("English", ConfigUtils.getLanguage(app, 3)!!.name)
        // The held flag file survived: id 3 reads Held, and id 18, which the bundled file has, is
        // missing.
        assertEquals("Held", ConfigUtils.getFlag(app, 3)!!.name)
        assertNull(ConfigUtils.getFlag(app, 18))
    }

    @Test
    fun lookupsAnswerFromTheConfigFiles() {
        val languages = ClientModule_ProvideLanguagesFactory.create(ClientModule(app)).get()
        // SparseArray keys come back in ascending order, so the list is the sorted set of language
        // ids.
        assertEquals(listOf(0, 3, 16, 18), (0 until languages.size()).map { languages.keyAt(it) })
        assertEquals(5, languages[0].translate.provider)
        assertEquals("JP", ConfigUtils.getFlag(app, 18)!!.countryCode)
        assertEquals(1, ConfigUtils.getOCRConfig(app, 3)!!.provider)
        val google = ConfigUtils.getKey(app, 1)!!.recognizer
        assertEquals(listOf("google-appid", "google-key", "google-secret"), listOf(google.appid, google.key, google.secret))
        // Each pair is compared as source, destination and engine, and only the first pair is
        // checked.
        assertEquals(listOf(0, 3, 5), ConfigUtils.getTranslatePairs(app)!!.map { listOf(it.src, it.dst, it.engine) }.first())
        assertEquals(3, ConfigUtils.getOfflineConfigList(app)!!.single().to.id)
        assertEquals(listOf(1, 2), ConfigUtils.getImagesList(app)!!.map { it.key })
        assertEquals(listOf(0, 1), ConfigUtils.getShortcuts(app)!!.map { it.index })
        assertEquals(listOf(1, 2), ConfigUtils.getSceneConfig(app)!!.map { it.provider })

        // ISO: the context form builds the helper, then the context-free form serves Engine and Translate.
        assertEquals("en-US", ConfigUtils.getRecognizeISO(app, 1, 3)!!.language)
        assertEquals("zh-CHS", ConfigUtils.getTranslateISO(5, 0)!!.language)
        assertEquals("ja-JP-NanamiNeural", ConfigUtils.getSynthesisISO(2, 18)!!.voicer)
        assertTrue(Engine.isTranslateSupport(2, 0, 18))
        // The ISO tables allow translation for (2, 0, 18) but not recognition for (5, 3).
        assertFalse(Engine.isRecognizeSupport(5, 3))

        // An OCR-only language is generated with the OCR entry's translate provider.
        val ocrOnly = ConfigUtils.getLanguage(app, 40)!!
        assertEquals(listOf(40, 5, 0), listOf(ocrOnly.id, ocrOnly.translate.provider, ocrOnly.synthesis.provider))
        // The three providers asserted below equal the last three arguments, 1, 2 and 5, in that
        // order, while the name comes from language 3.
        val generated = ConfigUtils.generateLanguage(app, 3, 1, 1, 2, 5)
        assertEquals(listOf("English", 1, 2, 5), listOf(generated.name, generated.recognition.provider,
                generated.synthesis.provider, generated.translate.provider))
    }

    @Test
    fun keyWithoutPdkGivesEmptyKey() {
        val youdao = ConfigUtils.getKey(app, 5)!!
        assertEquals("youdao-appid", youdao.translate.appid)
        // Key 5 has a translate entry, but every ocr field comes back null.
        assertEquals(listOf(null, null, null), listOf(youdao.ocr.appid, youdao.ocr.key, youdao.ocr.secret))
    }

    @Test
    fun downloadWithWrongMd5IsNotInstalled() {
        ConfigStandIn.install()
        val live = File(app.filesDir, "mono_flag_config.json")
        live.writeText("""{"language":[{"id":3,"name":"Held"}]}""")
        // The item points at the served flag file but carries an md5 that is not that file's hash.
        val item = RespondCfgItem().apply { type = 2; md5 = "0".repeat(32); fileUrl = ConfigStandIn.url(live.name) }
        ConfigHelper.handlerConfig(app, RespondCfgBody().apply { result = listOf(item) })

        val tmp = live.path + "_tmp"
        // The download is done once Download lists the tmp save path in the FINISH state, and
        // DownListener then deletes the mismatched tmp file.
        waitUntil("download finished") { Download.build().downinfos.toList().any { it.savePath == tmp && it.state == State.FINISH } }
        assertFalse(File(tmp).exists())
        assertEquals("""{"language":[{"id":3,"name":"Held"}]}""", live.readText())
        // With no rename, configChanged never runs, so no flag change broadcast is sent.
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "com.fenrorex.universal.FlagConfigChange" })
    }
}
