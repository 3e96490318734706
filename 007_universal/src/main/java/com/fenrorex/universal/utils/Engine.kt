/*
 * Holds the catalogues of translation, speech-recognition and speech-synthesis providers as three
 * shared, mutable lists of Item entries, and answers whether a provider handles given language
 * ids. The support checks accept provider ids 16, 4 and 17 outright and otherwise ask ConfigUtils
 * for an ISO code, treating null as unsupported. The support checks never read the lists.
 */
package com.fenrorex.universal.utils

import com.fenrorex.universal.network.Item
import java.util.concurrent.atomic.AtomicBoolean

object Engine {
    /**
     * Each entry gets its own AtomicBoolean starting at false, so a flag for a provider here is
     * separate from that provider's flag in the other lists; the final number runs 0 to 11 in list
     * order.
     */
    val translateEngines = mutableListOf(
            Item(7, "", 443, "api.hcicloud.com", 8888, AtomicBoolean(false), 0),
            Item(1, "www.googleapis.com", 443, "translation.googleapis.com", 443, AtomicBoolean(false), 1),
            Item(2, "", 443, "api.cognitive.microsofttranslator.com", 443, AtomicBoolean(false), 2),
            Item(5, "", 443, "openapi.youdao.com", 443, AtomicBoolean(false), 3),
            Item(3, "", 443, "fanyi-api.baidu.com", 443, AtomicBoolean(false), 4),
            Item(17, "", 443, "www.partner.relay.example", 9999, AtomicBoolean(false), 5),
            Item(16, "", 443, "translate-api.vendor.example", 443, AtomicBoolean(false), 6),
            Item(4, "www.voice.relay.example", 80, "hk.voice.relay.example", 80, AtomicBoolean(false), 7),
            Item(14, "", 443, "nmt.xmu.edu.cn", 443, AtomicBoolean(false), 8),
            Item(13, "", 443, "translate.classiii.info", 443, AtomicBoolean(false), 9),
            Item(15, "", 443, "gcp.mirai-api.net", 443, AtomicBoolean(false), 10),
            Item(18, "", 443, "api.open.newtranx.com", 443, AtomicBoolean(false), 11)
    )

    /**
     * Ids 1, 2, 4, 7, 15, 16 and 17 also appear in the translate list but as separate objects; the
     * final number runs 1, 2, 3 then 5 to 9, skipping 4.
     */
    val recognizeEngines = mutableListOf(
            Item(0, "", 443, "openapi.openspeech.cn", 80, AtomicBoolean(false), 1),
            Item(1, "www.googleapis.com", 443, "speech.googleapis.com", 443, AtomicBoolean(false), 2),
            Item(2, "", 443, "eastasia.stt.speech.microsoft.com", 443, AtomicBoolean(false), 3),
            Item(17, "", 443, "www.partner.relay.example", 9999, AtomicBoolean(false), 5),
            Item(16, "", 443, "stt-api.vendor.example", 443, AtomicBoolean(false), 6),
            Item(4, "www.voice.relay.example", 80, "hk.voice.relay.example", 80, AtomicBoolean(false), 7),
            Item(15, "", 80, "gcp.mirai-api.net", 443, AtomicBoolean(false), 8),
            Item(7, "", 443, "api.hcicloud.com", 8888, AtomicBoolean(false), 9)
    )

    /**
     * Same provider ids and final numbers as the recognize list, in the same order.
     */
    val synthesisEngines = mutableListOf(
            Item(0, "", 443, "openapi.openspeech.cn", 80, AtomicBoolean(false), 1),
            Item(1, "www.googleapis.com", 443, "translate.google.com", 443, AtomicBoolean(false), 2),
            Item(2, "eastasia.api.cognitive.microsoft.com", 443, "eastasia.tts.speech.microsoft.com", 443, AtomicBoolean(false), 3),
            Item(17, "", 443, "www.partner.relay.example", 9999, AtomicBoolean(false), 5),
            Item(16, "", 443, "tts-api.vendor.example", 443, AtomicBoolean(false), 6),
            Item(4, "www.voice.relay.example", 80, "hk.voice.relay.example", 80, AtomicBoolean(false), 7),
            Item(15, "", 80, "gcp.mirai-api.net", 443, AtomicBoolean(false), 8),
            Item(7, "", 443, "api.hcicloud.com", 8888, AtomicBoolean(false), 9)
    )

    // Providers 16, 4 and 17 are treated as supporting every language
    fun isRecognizeSupport(provider: Int, langId: Int): Boolean {
        // Any other id, even one in no list, is supported only when ConfigUtils gives a non-null
        // ISO code for this langId.
        return when (provider) {
            16, 4, 17 -> true
            else -> ConfigUtils.getRecognizeISO(provider, langId) != null
        }
    }

    fun isSynthesisSupport(provider: Int, langId: Int): Boolean {
        // This checks the synthesis mapping rather than the recognition one, so support for a
        // language is decided separately for the two.
        return when (provider) {
            16, 4, 17 -> true
            else -> ConfigUtils.getSynthesisISO(provider, langId) != null
        }
    }

    fun isTranslateSupport(provider: Int, srcLangId: Int, dstLangId: Int): Boolean {
        return when (provider) {
            // Both languages must map, and && stops early: if the source lookup gives null, the
            // destination is never looked up and the result is false.
            16, 4, 17 -> true
            else -> ConfigUtils.getTranslateISO(provider, srcLangId) != null && ConfigUtils.getTranslateISO(provider, dstLangId) != null
        }
    }
}
