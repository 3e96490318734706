/*
 * Decides whether a provider id can handle a language for recognition, synthesis or translation,
 * and holds three fixed, ordered lists of engine endpoints. The support checks answer true at once
 * for a few provider ids; for any other id they require an entry from ConfigUtils' context-free
 * ISO lookups, so the answer depends on what ISOHelper.build() returns at call time. Each list
 * entry pairs a provider id with two host/port pairs, its own AtomicBoolean lock and a priority
 * that rises with its position in the list.
 */
package com.fenrorex.universal.utils

import com.fenrorex.universal.network.Item

import java.util.concurrent.atomic.AtomicBoolean

object Engine {

    /**
     * Provider 20 is accepted without lookup only here, not in the synthesis or translate checks.
     * For example, provider 3 with langId 5 is supported only if ISO table 0 has an entry for 3
     * and then 5.
     */
    fun isRecognizeSupport(provider: Int, langId: Int): Boolean {
        return when (provider) {
            // these providers need no ISO lookup
            16, 4, 20, 17 -> true
            else -> {
                val iso = ConfigUtils.getRecognizeISO(provider, langId)
                iso != null
            }
        }
    }

    /**
     * Reads ISO table 1 for every provider other than 16, 4 and 17.
     */
    fun isSynthesisSupport(provider: Int, langId: Int): Boolean {
        return when (provider) {
            16, 4, 17 -> true
            else -> {
                val iso = ConfigUtils.getSynthesisISO(provider, langId)
                iso != null
            }
        }
    }

    /**
     * Both language ids must have an entry in ISO table 2 for the provider. For example, if the
     * source has an entry but the destination has none, the result is false. The destination is
     * checked only when the source entry exists.
     */
    fun isTranslateSupport(provider: Int, srcLangId: Int, dstLangId: Int): Boolean {
        return when (provider) {
            16, 4, 17 -> true
            else -> {
                ConfigUtils.getTranslateISO(provider, srcLangId) != null
                        && ConfigUtils.getTranslateISO(provider, dstLangId) != null
            }
        }
    }

    /**
     * Priorities here start at 0, while the other two lists start at 1. Provider ids 16, 4 and 17
     * also appear here, so the check above answers true for them without an ISO lookup.
     */
    val translateEngines: List<Item> = mutableListOf(
            Item(7, "", 443, "api.hcicloud.com", 8888, lock = AtomicBoolean(false), priority = 0)
            , Item(1, "www.googleapis.com", 443, "translation.googleapis.com", 443, lock = AtomicBoolean(false), priority = 1)
            , Item(2, "", 443, "api.cognitive.microsofttranslator.com", 443, lock = AtomicBoolean(false), priority = 2)
            , Item(5, "", 443, "openapi.youdao.com", 443, lock = AtomicBoolean(false), priority = 3)
            , Item(3, "", 443, "fanyi-api.baidu.com", 443, lock = AtomicBoolean(false), priority = 4)
            , Item(17, "", 443, "gateway.relay.example", 9999, lock = AtomicBoolean(false), priority = 5)
            , Item(16, "", 443, "translate-api.vendor.example", 443, lock = AtomicBoolean(false), priority = 6)
            , Item(4, "www.speech.relay.example", 80, "hk.speech.relay.example", 80, lock = AtomicBoolean(false), priority = 7)
            , Item(14, "", 443, "nmt.xmu.edu.cn", 443, lock = AtomicBoolean(false), priority = 8)
            , Item(13, "", 443, "translate.classiii.info", 443, lock = AtomicBoolean(false), priority = 9)
            , Item(15, "", 443, "gcp.mirai-api.net", 443, lock = AtomicBoolean(false), priority = 10)
            , Item(18, "", 443, "api.open.newtranx.com", 443, lock = AtomicBoolean(false), priority = 11)
    )
    /**
     * Providers 21 and 20 use the same host/port pairs as provider 4, yet each entry keeps its own
     * lock and priority.
     */
    val recognizeEngines: List<Item> = mutableListOf(
            Item(0, "", 443, "openapi.openspeech.cn", 80, lock = AtomicBoolean(false), priority = 1)
            //Baidu Recognition
            , Item(3, "", 443, "vop.baidu.com", 80, lock = AtomicBoolean(false), priority = 2)
            , Item(1, "www.googleapis.com", 443, "speech.googleapis.com", 443, lock = AtomicBoolean(false), priority = 3)
            , Item(21, "www.speech.relay.example", 80, "hk.speech.relay.example", 80, lock = AtomicBoolean(false), priority = 4)
            , Item(20, "www.speech.relay.example", 80, "hk.speech.relay.example", 80, lock = AtomicBoolean(false), priority = 5)
            , Item(2, "", 443, "eastasia.stt.speech.microsoft.com", 443, lock = AtomicBoolean(false), priority = 6)
            , Item(17, "", 443, "gateway.relay.example", 9999, lock = AtomicBoolean(false), priority = 7)
            , Item(16, "", 443, "stt-api.vendor.example", 443, lock = AtomicBoolean(false), priority = 8)
            , Item(4, "www.speech.relay.example", 80, "hk.speech.relay.example", 80, lock = AtomicBoolean(false), priority = 9)
            , Item(15, "", 80, "gcp.mirai-api.net", 443, lock = AtomicBoolean(false), priority = 10)
            , Item(7, "", 443, "api.hcicloud.com", 8888, lock = AtomicBoolean(false), priority = 11)
    )
    /**
     * Every lock flag starts as false. Each Item has its own AtomicBoolean, so the same
     * provider id appearing in different lists does not share that state.
     */
    val synthesisEngines: List<Item> = mutableListOf(
            Item(0, "", 443, "openapi.openspeech.cn", 80, lock = AtomicBoolean(false), priority = 1)
            , Item(3, "", 443, "vop.baidu.com", 80, lock = AtomicBoolean(false), priority = 2)
            , Item(1, "www.googleapis.com", 443, "translate.google.com", 443, lock = AtomicBoolean(false), priority = 3)
            , Item(2, "eastasia.api.cognitive.microsoft.com", 443, "eastasia.tts.speech.microsoft.com", 443, lock = AtomicBoolean(false), priority = 4)
            , Item(17, "", 443, "gateway.relay.example", 9999, lock = AtomicBoolean(false), priority = 5)
            , Item(16, "", 443, "tts-api.vendor.example", 443, lock = AtomicBoolean(false), priority = 6)
            , Item(4, "www.speech.relay.example", 80, "hk.speech.relay.example", 80, lock = AtomicBoolean(false), priority = 7)
            , Item(15, "", 80, "gcp.mirai-api.net", 443, lock = AtomicBoolean(false), priority = 8)
            , Item(7, "", 443, "api.hcicloud.com", 8888, lock = AtomicBoolean(false), priority = 9)
    )
}
