/*
 * Covers small helpers: preference round trips, the persisted UUID, the key debounce, the language
 * code tables by provider, and how the config helpers react to an unreadable cached file. Each
 * test calls the helper directly on the Robolectric application and checks the returned values.
 */
package com.fenrorex.universal.utils

import com.fenrorex.universal.common.LanguageId
import com.fenrorex.universal.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.Locale
import com.fenrorex.universal.common.LanguageUtil as IsoUtil

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun preferencesGiveBackWhatWasSet() {
        // Ints, strings, booleans and floats are stored; each read passes a default of the same
        // type, returned when the key is absent.
        PrefsUtil.setPrefs(app, "volume", 7)
        PrefsUtil.setPrefs(app, "region", "FR")
        assertEquals(7, PrefsUtil.getPrefs(app, "volume", -1))
        assertEquals("FR", PrefsUtil.getPrefs(app, "region", ""))
        Preferences.setValue(app, "auto", true)
        Preferences.setValue(app, "speed", 1.5f)
        assertEquals(true, Preferences.getValue(app, "auto", false))
        assertEquals(1.5f, Preferences.getValue(app, "speed", 1f))
    }

    @Test
    fun uuidIsStableAcrossCalls() {
        val uuid = UUIDHelper.getUUID(app)
        // 32 lower-case hex digits, and a second call returns the same value.
        assertTrue(uuid.matches(Regex("[0-9a-f]{32}")))
        assertEquals(uuid, UUIDHelper.getUUID(app))
    }

    @Test
    fun keyAntiShakeRefusesASecondPressInsideItsWindow() {
        // Key 701's first press passes, and a second at the same clock time counts as a double
        // click; 501 ms later it passes again.
        assertFalse(KeyAntiShake.isFastDoubleClick(701))
        assertTrue(KeyAntiShake.isFastDoubleClick(701))
        ShadowSystemClock.advanceBy(Duration.ofMillis(501))
        assertFalse(KeyAntiShake.isFastDoubleClick(701))
    }

    @Test
    fun languageLookups() {
        assertEquals(Locale("pt", "BR"), LanguageUtil.getLocal(LanguageUtil.PT_BR))
        assertEquals("yue", LanguageUtil.getMicrosoftMTLang(LanguageUtil.ZH_HK))
        // Language id 2 has no Microsoft translation code and yields an empty string.
        assertEquals("", LanguageUtil.getMicrosoftMTLang(2))
        // The first argument picks the provider's table; provider 0 has no entry for German and
        // gives null.
        assertEquals("en", IsoUtil.getTranslateISO(2, LanguageId.ID_EN_UK)?.language)
        assertEquals("auto", IsoUtil.getRecognizeISO(4, LanguageId.ID_DE_DE)?.language)
        assertNull(IsoUtil.getTranslateISO(0, LanguageId.ID_DE_DE))
    }

    @Test
    fun providerCodesNameTheRightLanguage() {
        assertEquals("es", IsoUtil.getSynthesisISO(1, LanguageId.ID_ES_ES)?.language)
        assertEquals("fil", IsoUtil.getSynthesisISO(1, LanguageId.ID_FIL_PH)?.language)
        // Provider 2's synthesis code carries the region, unlike provider 1's codes.
        assertEquals("ar-EG", IsoUtil.getSynthesisISO(2, LanguageId.ID_AR_EG)?.language)
        assertEquals("swa", IsoUtil.getTranslateISO(3, LanguageId.ID_SW_TZ)?.language)
    }

    @Test
    fun aMalformedCachedConfigKeepsWhatTheHelpersHadLoaded() {
        // Each helper loads its config when built, and all four lookups must find an entry.
        val flags = FlagHelper.build(app)
        val languages = LanguageHelper.build(app)
        val keys = KeyHelper.build(app)
        val ocr = OCRHelper.build(app)
        val loaded = listOf(flags.getFlag(18), languages.getLanguage(0), keys.getConfig(1), ocr.getConfig(0))
        assertTrue(loaded.all { it != null })
        // Overwrites each cached mono_<kind>_config.json with invalid JSON.
        listOf("flag", "language", "key", "ocr").forEach { File(app.cacheDir, "mono_${it}_config.json").writeText("{ not json") }
        flags.configChanged()
        languages.configChanged()
        keys.configChanged()
        ocr.configChanged()
        // After configChanged the lookups return equal entries, so a failed parse keeps the data
        // already loaded.
        assertEquals(loaded, listOf(flags.getFlag(18), languages.getLanguage(0), keys.getConfig(1), ocr.getConfig(0)))
    }
}
