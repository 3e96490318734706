package com.fenrorex.universal.config

import com.fenrorex.universal.utils.config.FlagHelper
import com.fenrorex.universal.utils.config.ISOHelper
import com.fenrorex.universal.utils.config.ImageHelper
import com.fenrorex.universal.utils.config.KeyHelper
import com.fenrorex.universal.utils.config.LanguageHelper
import com.fenrorex.universal.utils.config.LocalHelper
import com.fenrorex.universal.utils.config.OCRHelper
import com.fenrorex.universal.utils.config.SceneHelper
import com.fenrorex.universal.utils.config.ShortcutHelper
import com.fenrorex.universal.utils.config.TranslatePairHelper
import org.junit.Assert.assertTrue

/** Polls until the condition holds, failing after the timeout. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/**
 * The config helpers are process singletons holding the first test's application; each test
 * starts them afresh on its own application (and so its own filesDir).
 */
fun resetConfigHelpers() {
    listOf(LanguageHelper::class.java, FlagHelper::class.java, KeyHelper::class.java, OCRHelper::class.java,
            LocalHelper::class.java, ImageHelper::class.java, TranslatePairHelper::class.java,
            ShortcutHelper::class.java, SceneHelper::class.java, ISOHelper::class.java).forEach { helper ->
        val field = helper.declaredFields.first { it.type == helper }
        field.isAccessible = true
        field.set(null, null)
    }
}
