package com.fenrorex.universal.speech

import com.fenrorex.universal.app.FenrorexApplication
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.dagger.module.ClientModule
import com.fenrorex.universal.dagger.module.ClientModule_ProvideLanguagesFactory
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.network.NetworkDetector
import com.fenrorex.universal.utils.ConfigUtils
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Where the speech, translate, offline and OCR jobs start: the booted FenrorexApplication, the config
 * loaded by ConfigUtils.initConfigs from the bundled files, and a ClientModule on the component's
 * context that hands out the routers and the language table.
 */
object SpeechHost {

    fun boot(): ClientModule {
        val app = RuntimeEnvironment.getApplication() as FenrorexApplication
        ConfigUtils.initConfigs(app)
        // initConfigs parses on its own thread, and the routers read the ISO table without a context.
        check(await { ConfigUtils.getTranslateISO(1, 3) != null }) { "ISO config not loaded" }
        // Reachability found by other tests in this JVM must not pick the providers here.
        detectEnabled = NetworkDetector.isEnabled
        NetworkDetector.isEnabled = false
        return ClientModule(app.appComponent.context())
    }

    private var detectEnabled = true

    fun release() {
        NetworkDetector.isEnabled = detectEnabled
    }

    fun language(module: ClientModule, id: Int): Language =
        ClientModule_ProvideLanguagesFactory.create(module).get().get(id)

    /** True once ExceptionManage has written an entry holding text to its file. */
    fun exceptionLogged(text: String): Boolean = await {
        File(Constant.PATH_INTERNAL + "/.Exception/exception.txt").let { it.exists() && it.readText().contains(text) }
    }

    fun await(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
        return true
    }
}
