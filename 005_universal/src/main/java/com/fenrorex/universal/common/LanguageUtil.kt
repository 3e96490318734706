/*
 * Maps one shared integer language id to the code that a given translation, speech-synthesis or
 * speech-recognition provider expects, and wraps the result in a LanguageISO. Each public entry
 * point switches on an integer provider number and picks one private lookup table. Each table is a
 * `when` over langId. An id or provider that a table does not cover gives null, so callers must
 * treat null as "unsupported". All tables read the same id space but differ in coverage and in
 * code style: two-letter codes, regional locales, three-letter tags, or fixed voice names. No
 * state is kept, so the methods can be called in any order.
 */
package com.fenrorex.universal.common

import com.fenrorex.universal.entity.language.LanguageISO

/**
 * Stateless singleton whose lookups depend only on (provider, langId). The tables group ids the
 * same way, for example 3–8, 31–33 and 116–119 all give "en" in each translation table. Adding a
 * language means adding the same id to every table that should support it.
 */
object LanguageUtil {
    /** Returns the translation language code of [provider] for [langId], or null if unsupported. */
    fun getTranslateISO(provider: Int, langId: Int): LanguageISO? {
        // Provider 4 returns "auto" without reading any table, so it gives a non-null result even
        // for an id no table knows. Provider numbers outside 1–5 give null. Example:
        // getTranslateISO(2, 0) calls getTranslateCodeHans(0), which returns "zh-Hans", and the
        // result is LanguageISO(0, "zh-Hans").
        var isoCode: String? =
            when (provider) {
                1 -> getTranslateCodeGoogle(langId)
                2 -> getTranslateCodeHans(langId)
                3 -> getBingTranslateCode(langId)
                4 -> "auto"
                5 -> getTranslateCodeBasic(langId)
                else -> null
            }
        // The two-argument LanguageISO is built only when a code was found. The langId passed in
        // is stored unchanged, so callers get back the id they asked with, even when several ids
        // share one code.
        return if (isoCode != null) LanguageISO(langId, isoCode) else null
    }

    /** Returns the synthesis language and voice of [provider] for [langId], or null if unsupported. */
    fun getSynthesisISO(provider: Int, langId: Int): LanguageISO? {
        // Unlike the other two entry points, each branch here returns a complete LanguageISO from
        // its table, because some providers also need a voice name and the trailing 0/1 value.
        // Provider numbers other than 0, 1, 2, 4, 8 and 11 fall through to null.
        return when (provider) {
            0  -> getSimpleVoiceIso(langId)
            1  -> getSynthesisLanguageIso(langId)
            2  -> getMicrosoftVoiceIso(langId)
            // Provider 4 answers for every langId with an empty code and never looks at the id, so
            // this branch never returns null.
            4  -> LanguageISO(langId, "")
            8  -> getNamedVoiceIso(langId)
            11 -> getStandardVoiceIso(langId)
            else -> null
        }
    }

    /** Returns the recognition language code of [provider] for [langId], or null if unsupported. */
    fun getRecognizeISO(provider: Int, langId: Int): LanguageISO? {
        // Provider 4 again returns "auto" for any id. Providers 3, 5–7, anything above 8, and
        // negative numbers give null. Example: getRecognizeISO(1, 34) gives "es-AR", while
        // getRecognizeISO(2, 34) gives null, because getRecognizeLocaleShort only covers ids 0–25,
        // 29, 60, 86 and 87.
        val isoCode: String? =
            when (provider) {
                0 -> getRecognizeSimpleCode(langId)
                1 -> getRecognizeLocaleFull(langId)
                2 -> getRecognizeLocaleShort(langId)
                4 -> "auto"
                8 -> getRecognizeLocaleThreeLetter(langId)
                else -> null
            }
        // The same null-or-wrap step as in getTranslateISO, so the stored id is always the
        // requested one.
        return if (isoCode != null) LanguageISO(langId, isoCode) else null
    }

    /**
     * Covers fewer ids than the other translation tables; for example, it has no entry for 25–29.
     * It also uses its own spellings for the same ids, such as "jp", "kor", "spa" and "ara". Its
     * codes are therefore not interchangeable with those from getTranslateCodeHans or
     * getTranslateCodeGoogle.
     */
    private fun getBingTranslateCode(langId: Int): String? {
        return when (langId) {
            0 -> "zh"
            1 -> "yue"
            2 -> "cht"
            // These 13 ids collapse onto one code, so translation drops the region that
            // getRecognizeLocaleFull keeps (there, id 116 gives "en-GH").
            3, 4, 5, 6, 7, 8, 31, 32, 33, 116, 117, 118, 119 -> "en"
            9, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84 -> "ara"
            10 -> "dan"
            11, 90, 91 -> "de"
            // Twenty ids (12, 13 and 34–51) all yield "spa". Kotlin takes the first matching
            // branch, and no id in this list appears in any other branch.
            12, 13, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 -> "spa"
            14 -> "fin"
            15, 16, 89 -> "fra"
            17 -> "it"
            // Id 18 gives "jp" here, but "ja" in the other three translation tables.
            18 -> "jp"
            19 -> "kor"
            20 -> "nl"
            21 -> "pl"
            22, 23 -> "pt"
            24 -> "ru"
            30 -> "cs"
            59 -> "hu"
            61 -> "rom"
            63 -> "slo"
            64 -> "vie"
            66 -> "el"
            67 -> "bul"
            87 -> "th"
            94 -> "est"
            // Ids 124 and 125 share "swa". Ids not listed in this table, such as 25 or 92, reach
            // else, so getTranslateISO returns null for provider 3.
            124, 125 -> "swa"
            else -> {
                null
            }
        }
    }

    /**
     * Ids 0 and 2 get script subtags ("zh-Hans", "zh-Hant") rather than region subtags. Besides
     * getBingTranslateCode, this is the only translation table with an entry for id 1 ("yue").
     */
    private fun getTranslateCodeHans(langId: Int): String? {
        return when (langId) {
            0 -> "zh-Hans"
            1 -> "yue"
            2 -> "zh-Hant"
            3, 4, 5, 6, 7, 8, 31, 32, 33, 116, 117, 118, 119 -> "en"
            9, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84 -> "ar"
            10 -> "da"
            11, 90, 91 -> "de"
            12, 13, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 -> "es"
            14 -> "fi"
            15, 16, 89 -> "fr"
            17 -> "it"
            18 -> "ja"
            19 -> "ko"
            20 -> "nl"
            21 -> "pl"
            22, 23 -> "pt"
            24 -> "ru"
            25 -> "sv"
            27 -> "id"
            28 -> "ms"
            29 -> "ca"
            30 -> "cs"
            53 -> "fil"
            55 -> "hr"
            57 -> "is"
            58 -> "lt"
            59 -> "hu"
            // Id 60 gives "nb" here, while getTranslateCodeGoogle and getSynthesisLanguageIso give
            // "no" for the same id.
            60 -> "nb"
            61 -> "ro"
            62 -> "sk"
            63 -> "sl"
            64 -> "vi"
            65 -> "tr"
            66 -> "el"
            67 -> "bg"
            69 -> "uk"
            70 -> "he"
            85 -> "fa"
            86 -> "hi"
            87 -> "th"
            // Ids 92 and 126–128 collapse to "ta", the same grouping used by
            // getTranslateCodeGoogle and getSynthesisLanguageIso.
            92, 126, 127, 128 -> "ta"
            93 -> "bs"
            94 -> "et"
            100, 114, 115 -> "bn"
            107 -> "ht"
            122 -> "lv"
            124, 125 -> "sw"
            else -> {
                null
            }
        }
    }

    /**
     * Broadest translation table: it adds ids such as 52, 54, 56, 68, 96 and 101 that
     * getTranslateCodeHans lacks. It has no entry for id 1, so getTranslateISO(1, 1) returns null.
     */
    private fun getTranslateCodeGoogle(langId: Int): String? {
        return when (langId) {
            0 -> "zh-CN"
            2 -> "zh-TW"
            3, 4, 5, 6, 7, 8, 31, 32, 33, 116, 117, 118, 119 -> "en"
            9, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84 -> "ar"
            10 -> "da"
            11, 90, 91 -> "de"
            12, 13, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 -> "es"
            14 -> "fi"
            15, 16, 89 -> "fr"
            17 -> "it"
            18 -> "ja"
            19 -> "ko"
            20 -> "nl"
            21 -> "pl"
            22, 23 -> "pt"
            24 -> "ru"
            25 -> "sv"
            27 -> "id"
            28 -> "ms"
            29 -> "ca"
            30 -> "cs"
            52 -> "eu"
            53 -> "fil"
            54 -> "gl"
            55 -> "hr"
            56 -> "zu"
            57 -> "is"
            58 -> "lt"
            59 -> "hu"
            60 -> "no"
            61 -> "ro"
            62 -> "sk"
            63 -> "sl"
            64 -> "vi"
            65 -> "tr"
            66 -> "el"
            67 -> "bg"
            68 -> "sr"
            69 -> "uk"
            70 -> "he"
            85 -> "fa"
            86 -> "hi"
            87 -> "th"
            92, 126, 127, 128 -> "ta"
            93 -> "bs"
            94 -> "et"
            96 -> "am"
            // Ids 97 and 113 share "hy". getRecognizeLocaleFull gives 113 its own locale and
            // leaves 97 out.
            97, 113 -> "hy"
            98 -> "az"
            99 -> "be"
            100, 114, 115 -> "bn"
            101 -> "ceb"
            102 -> "co"
            104 -> "fy"
            105 -> "ka"
            106 -> "gu"
            107 -> "ht"
            110 -> "lo"
            111 -> "ne"
            112 -> "si"
            121 -> "km"
            122 -> "lv"
            123 -> "su"
            124, 125 -> "sw"
            else -> {
                null
            }
        }
    }

    /**
     * Smallest translation table, with 12 distinct codes. Of ids 0–2 only 0 is covered, as
     * "zh-CHS", so ids 1 and 2 give null for provider 5.
     */
    private fun getTranslateCodeBasic(langId: Int): String? {
        return when (langId) {
            0 -> "zh-CHS"
            3, 4, 5, 6, 7, 8, 31, 32, 33, 116, 117, 118, 119 -> "en"
            9, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84 -> "ar"
            11, 90, 91 -> "de"
            12, 13, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 -> "es"
            15, 16, 89 -> "fr"
            18 -> "ja"
            19 -> "ko"
            22, 23 -> "pt"
            24 -> "ru"
            27 -> "id"
            64 -> "vi"
            else -> {
                null
            }
        }
    }

    // The last argument is the voice gender: 0 or 1.
    private fun getMicrosoftVoiceIso(langId: Int): LanguageISO? {
        // Each entry carries a locale, a full voice name and the 0/1 value. In every entry the
        // locale inside the voice name equals the second argument, so edit both together. Ids
        // missing here, such as 8, 26 and 32, give null for synthesis provider 2, even where
        // getSynthesisLanguageIso has a code.
        return when (langId) {
            0 -> LanguageISO(langId, "zh-CN", "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)", 0)
            1 -> LanguageISO(langId, "zh-HK", "Microsoft Server Speech Text to Speech Voice (zh-HK, Tracy, Apollo)", 0)
            2 -> LanguageISO(langId, "zh-TW", "Microsoft Server Speech Text to Speech Voice (zh-TW, Yating, Apollo)", 0)
            3 -> LanguageISO(langId, "en-US", "Microsoft Server Speech Text to Speech Voice (en-US, ZiraRUS)", 0)
            4 -> LanguageISO(langId, "en-AU", "Microsoft Server Speech Text to Speech Voice (en-AU, Catherine)", 0)
            5 -> LanguageISO(langId, "en-CA", "Microsoft Server Speech Text to Speech Voice (en-CA, Linda)", 0)
            6 -> LanguageISO(langId, "en-GB", "Microsoft Server Speech Text to Speech Voice (en-GB, Susan, Apollo)", 0)
            7 -> LanguageISO(langId, "en-IN", "Microsoft Server Speech Text to Speech Voice (en-IN, Heera, Apollo)", 0)
            9 -> LanguageISO(langId, "ar-EG", "Microsoft Server Speech Text to Speech Voice (ar-EG, Hoda)", 0)
            10 -> LanguageISO(langId, "da-DK", "Microsoft Server Speech Text to Speech Voice (da-DK, HelleRUS)", 0)
            11 -> LanguageISO(langId, "de-DE", "Microsoft Server Speech Text to Speech Voice (de-DE, Hedda)", 0)
            12 -> LanguageISO(langId, "es-ES", "Microsoft Server Speech Text to Speech Voice (es-ES, Laura, Apollo)", 0)
            13 -> LanguageISO(langId, "es-MX", "Microsoft Server Speech Text to Speech Voice (es-MX, HildaRUS)", 0)
            14 -> LanguageISO(langId, "fi-FI", "Microsoft Server Speech Text to Speech Voice (fi-FI, HeidiRUS)", 0)
            15 -> LanguageISO(langId, "fr-CA", "Microsoft Server Speech Text to Speech Voice (fr-CA, Caroline)", 0)
            16 -> LanguageISO(langId, "fr-FR", "Microsoft Server Speech Text to Speech Voice (fr-FR, Julie, Apollo)", 0)
            // First entry with 1. From 27 onward the two values are mixed (29 and 60 use 0, their
            // neighbours use 1), so the value cannot be derived from the id.
            17 -> LanguageISO(langId, "it-IT", "Microsoft Server Speech Text to Speech Voice (it-IT, Cosimo, Apollo)", 1)
            18 -> LanguageISO(langId, "ja-JP", "Microsoft Server Speech Text to Speech Voice (ja-JP, Ayumi, Apollo)", 0)
            19 -> LanguageISO(langId, "ko-KR", "Microsoft Server Speech Text to Speech Voice (ko-KR, HeamiRUS)", 0)
            20 -> LanguageISO(langId, "nl-NL", "Microsoft Server Speech Text to Speech Voice (nl-NL, HannaRUS)", 0)
            21 -> LanguageISO(langId, "pl-PL", "Microsoft Server Speech Text to Speech Voice (pl-PL, PaulinaRUS)", 0)
            22 -> LanguageISO(langId, "pt-BR", "Microsoft Server Speech Text to Speech Voice (pt-BR, HeloisaRUS)", 0)
            23 -> LanguageISO(langId, "pt-PT", "Microsoft Server Speech Text to Speech Voice (pt-PT, HeliaRUS)", 0)
            24 -> LanguageISO(langId, "ru-RU", "Microsoft Server Speech Text to Speech Voice (ru-RU, Irina, Apollo)", 0)
            25 -> LanguageISO(langId, "sv-SE", "Microsoft Server Speech Text to Speech Voice (sv-SE, HedvigRUS)", 0)
            27 -> LanguageISO(langId, "id-ID", "Microsoft Server Speech Text to Speech Voice (id-ID, Andika)", 1)
            28 -> LanguageISO(langId, "ms-MY", "Microsoft Server Speech Text to Speech Voice (ms-MY, Rizwan)", 1)
            29 -> LanguageISO(langId, "ca-ES", "Microsoft Server Speech Text to Speech Voice (ca-ES, HerenaRUS)", 0)
            30 -> LanguageISO(langId, "cs-CZ", "Microsoft Server Speech Text to Speech Voice (cs-CZ, Jakub)", 1)
            31 -> LanguageISO(langId, "en-IE", "Microsoft Server Speech Text to Speech Voice (en-IE, Sean)", 1)
            55 -> LanguageISO(langId, "hr-HR", "Microsoft Server Speech Text to Speech Voice (hr-HR, Matej)", 1)
            59 -> LanguageISO(langId, "hu-HU", "Microsoft Server Speech Text to Speech Voice (hu-HU, Szabolcs)", 1)
            60 -> LanguageISO(langId, "nb-NO", "Microsoft Server Speech Text to Speech Voice (nb-NO, HuldaRUS)", 0)
            61 -> LanguageISO(langId, "ro-RO", "Microsoft Server Speech Text to Speech Voice (ro-RO, Andrei)", 1)
            62 -> LanguageISO(langId, "sk-SK", "Microsoft Server Speech Text to Speech Voice (sk-SK, Filip)", 1)
            63 -> LanguageISO(langId, "sl-SI", "Microsoft Server Speech Text to Speech Voice (sl-SI, Lado)", 1)
            64 -> LanguageISO(langId, "vi-VN", "Microsoft Server Speech Text to Speech Voice (vi-VN, An)", 1)
            65 -> LanguageISO(langId, "tr-TR", "Microsoft Server Speech Text to Speech Voice (tr-TR, SedaRUS)", 0)
            66 -> LanguageISO(langId, "el-GR", "Microsoft Server Speech Text to Speech Voice (el-GR, Stefanos)", 1)
            67 -> LanguageISO(langId, "bg-BG", "Microsoft Server Speech Text to Speech Voice (bg-BG, Ivan)", 1)
            76 -> LanguageISO(langId, "ar-SA", "Microsoft Server Speech Text to Speech Voice (ar-SA, Naayf)", 1)
            87 -> LanguageISO(langId, "th-TH", "Microsoft Server Speech Text to Speech Voice (th-TH, Pattara)", 1)
            89 -> LanguageISO(langId, "fr-CH", "Microsoft Server Speech Text to Speech Voice (fr-CH, Guillaume)", 1)
            90 -> LanguageISO(langId, "de-AT", "Microsoft Server Speech Text to Speech Voice (de-AT, Michael)", 1)
            91 -> LanguageISO(langId, "de-CH", "Microsoft Server Speech Text to Speech Voice (de-CH, Karsten)", 1)
            92 -> LanguageISO(langId, "ta-IN", "Microsoft Server Speech Text to Speech Voice (ta-IN, Valluvar)", 1)
            else -> null
        }
    }

    /**
     * Returns three-letter language-country tags, each with one voice name, and every entry passes
     * 0 as the last argument. The tags have the same form as getRecognizeLocaleThreeLetter but not
     * always the same value: id 9 gives "ara-XWW" here and "ara-EGY" there.
     */
    private fun getNamedVoiceIso(langId: Int): LanguageISO? {
        return when (langId) {
            0 -> LanguageISO(langId, "cmn-CHN", "Tian-Tian", 0)
            1 -> LanguageISO(langId, "yue-CHN", "Sin-Ji", 0)
            2 -> LanguageISO(langId, "cmn-TWN", "Mei-Jia", 0)
            3 -> LanguageISO(langId, "eng-USA", "Ava", 0)
            4 -> LanguageISO(langId, "eng-AUS", "Karen", 0)
            6 -> LanguageISO(langId, "eng-GBR", "Kate", 0)
            7 -> LanguageISO(langId, "eng-IND", "Veena", 0)
            // Two ids share one tag and voice. Each still gets a LanguageISO carrying its own
            // langId, so 73 is returned as 73, not 9.
            9, 73 -> LanguageISO(langId, "ara-XWW", "Laila", 0)
            10 -> LanguageISO(langId, "dan-DNK", "Ida", 0)
            11 -> LanguageISO(langId, "deu-DEU", "Anna-ML", 0)
            12 -> LanguageISO(langId, "spa-ESP", "Monica", 0)
            13 -> LanguageISO(langId, "spa-MEX", "Angelica", 0)
            14 -> LanguageISO(langId, "fin-FIN", "Satu", 0)
            15 -> LanguageISO(langId, "fra-CAN", "Amelie", 0)
            16 -> LanguageISO(langId, "fra-FRA", "Audrey-ML", 0)
            17 -> LanguageISO(langId, "ita-ITA", "Alice-ML", 0)
            18 -> LanguageISO(langId, "jpn-JPN", "Kyoko", 0)
            19 -> LanguageISO(langId, "kor-KOR", "Sora", 0)
            20 -> LanguageISO(langId, "nld-NLD", "Claire", 0)
            21 -> LanguageISO(langId, "pol-POL", "Ewa", 0)
            22 -> LanguageISO(langId, "por-BRA", "Luciana", 0)
            23 -> LanguageISO(langId, "por-PRT", "Catarina", 0)
            24 -> LanguageISO(langId, "rus-RUS", "Katya", 0)
            25 -> LanguageISO(langId, "swe-SWE", "Alva", 0)
            27 -> LanguageISO(langId, "ind-IDN", "Damayanti", 0)
            29 -> LanguageISO(langId, "cat-ESP", "Montserrat", 0)
            30 -> LanguageISO(langId, "ces-CZE", "Iveta", 0)
            33 -> LanguageISO(langId, "eng-ZAF", "Tessa", 0)
            // Ids 52 and 54 exist here but not in getRecognizeLocaleThreeLetter. Synthesis
            // provider 8 therefore returns a voice for them, while recognition provider 8 returns
            // null.
            52 -> LanguageISO(langId, "baq-ESP", "Miren", 0)
            54 -> LanguageISO(langId, "glg-ESP", "Carmela", 0)
            59 -> LanguageISO(langId, "hun-HUN", "Mariska", 0)
            60 -> LanguageISO(langId, "nor-NOR", "Nora", 0)
            61 -> LanguageISO(langId, "ron-ROU", "Ioana", 0)
            62 -> LanguageISO(langId, "slk-SVK", "Laura", 0)
            65 -> LanguageISO(langId, "tur-TUR", "Yelda", 0)
            66 -> LanguageISO(langId, "ell-GRC", "Melina", 0)
            70 -> LanguageISO(langId, "heb-ISR", "Carmit", 0)
            86 -> LanguageISO(langId, "hin-IND", "Lekha", 0)
            87 -> LanguageISO(langId, "tha-THA", "Kanya", 0)
            else -> null
        }
    }

    /**
     * Covers 20 ids, all with 0 as the last argument. Voice names follow
     * <locale>-Standard-<letter>, except id 69, whose middle part differs.
     */
    private fun getStandardVoiceIso(langId: Int): LanguageISO? {
        return when (langId) {
            3 -> LanguageISO(langId, "en-US", "en-US-Standard-C", 0)
            4 -> LanguageISO(langId, "en-AU", "en-AU-Standard-A", 0)
            6 -> LanguageISO(langId, "en-GB", "en-GB-Standard-A", 0)
            10 -> LanguageISO(langId, "da-DK", "da-DK-Standard-A", 0)
            11 -> LanguageISO(langId, "de-DE", "de-DE-Standard-A", 0)
            12 -> LanguageISO(langId, "es-ES", "es-ES-Standard-A", 0)
            15 -> LanguageISO(langId, "fr-CA", "fr-CA-Standard-A", 0)
            16 -> LanguageISO(langId, "fr-FR", "fr-FR-Standard-A", 0)
            17 -> LanguageISO(langId, "it-IT", "it-IT-Standard-A", 0)
            18 -> LanguageISO(langId, "ja-JP", "ja-JP-Standard-A", 0)
            19 -> LanguageISO(langId, "ko-KR", "ko-KR-Standard-A", 0)
            20 -> LanguageISO(langId, "nl-NL", "nl-NL-Standard-A", 0)
            21 -> LanguageISO(langId, "pl-PL", "pl-PL-Standard-A", 0)
            22 -> LanguageISO(langId, "pt-BR", "pt-BR-Standard-A", 0)
            23 -> LanguageISO(langId, "pt-PT", "pt-PT-Standard-A", 0)
            24 -> LanguageISO(langId, "ru-RU", "ru-RU-Standard-A", 0)
            25 -> LanguageISO(langId, "sv-SE", "sv-SE-Standard-A", 0)
            62 -> LanguageISO(langId, "sk-SK", "sk-SK-Standard-A", 0)
            65 -> LanguageISO(langId, "tr-TR", "tr-TR-Standard-A", 0)
            69 -> LanguageISO(langId, "uk-UA", "uk-UA-Wavenet-A", 0)
            else -> null
        }
    }

    /**
     * Covers only ids 0, 1 and 3, the same ids and language strings as getRecognizeSimpleCode.
     * These are lowercase names rather than locale tags, each with a fixed voice.
     */
    private fun getSimpleVoiceIso(langId: Int): LanguageISO? {
        return when (langId) {
            0 -> LanguageISO(langId, "mandarin", "xiaoyan", 0)
            1 -> LanguageISO(langId, "cantonese", "xiaomei", 0)
            3 -> LanguageISO(langId, "en_us", "aiscatherine", 0)
            else -> null
        }
    }

    /**
     * Written as a `when` statement that assigns langCode instead of returning a value. It has no
     * else branch, so an unmatched id leaves langCode null and the function returns null. Its
     * codes largely follow getTranslateCodeGoogle, plus ids 26 ("af") and 95 ("sq"), which no
     * translation table covers.
     */
    private fun getSynthesisLanguageIso(langId: Int): LanguageISO? {
        var langCode: String? = null

        when (langId) {
            0 -> langCode = "zh-CN"
            2 -> langCode = "zh-TW"
            3, 4, 5, 6, 7, 8, 31, 32, 33, 116, 117, 118, 119 -> langCode = "en"
            9, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84 -> langCode = "ar"
            10 -> langCode = "da"
            11, 90, 91 -> langCode = "de"
            14 -> langCode = "fi"
            15, 16, 89 -> langCode = "fr"
            17 -> langCode = "it"
            18 -> langCode = "ja"
            19 -> langCode = "ko"
            20 -> langCode = "nl"
            21 -> langCode = "pl"
            22, 23 -> langCode = "pt"
            24 -> langCode = "ru"
            25 -> langCode = "sv"
            26 -> langCode = "af"
            27 -> langCode = "id"
            28 -> langCode = "ms"
            29 -> langCode = "ca"
            30 -> langCode = "cs"
            // This branch sits after 30 rather than in numeric order. Branch order does not change
            // the result, because none of these ids appears in another branch.
            12, 13, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 -> langCode = "es"
            52 -> langCode = "eu"
            53 -> langCode = "fil"
            54 -> langCode = "gl"
            55 -> langCode = "hr"
            56 -> langCode = "zu"
            57 -> langCode = "is"
            58 -> langCode = "lt"
            59 -> langCode = "hu"
            60 -> langCode = "no"
            61 -> langCode = "ro"
            62 -> langCode = "sk"
            63 -> langCode = "sl"
            64 -> langCode = "vi"
            65 -> langCode = "tr"
            66 -> langCode = "el"
            67 -> langCode = "bg"
            68 -> langCode = "sr"
            69 -> langCode = "uk"
            70 -> langCode = "he"
            85 -> langCode = "fa"
            86 -> langCode = "hi"
            87 -> langCode = "th"
            92, 126, 127, 128 -> langCode = "ta"
            93 -> langCode = "bs"
            94 -> langCode = "et"
            95 -> langCode = "sq"
            96 -> langCode = "am"
            97, 113 -> langCode = "hy"
            98 -> langCode = "az"
            99 -> langCode = "be"
            100, 114, 115 -> langCode = "bn"
            101 -> langCode = "ceb"
            102 -> langCode = "co"
            104 -> langCode = "fy"
            105 -> langCode = "ka"
            106 -> langCode = "gu"
            107 -> langCode = "ht"
            110 -> langCode = "lo"
            111 -> langCode = "ne"
            112 -> langCode = "si"
            121 -> langCode = "km"
            122 -> langCode = "lv"
            123 -> langCode = "su"
            124, 125 -> langCode = "sw"
        }
        // Uses the two-argument LanguageISO, unlike the voice tables, which also pass a name and
        // the 0/1 value.
        return if (langCode != null) LanguageISO(langId, langCode) else null
    }

    /**
     * Same three ids and strings as getSimpleVoiceIso, so recognition provider 0 and synthesis
     * provider 0 accept exactly the same ids.
     */
    private fun getRecognizeSimpleCode(langId: Int): String? {
        return when (langId) {
            0 -> "mandarin"
            1 -> "cantonese"
            3 -> "en_us"
            else -> null
        }
    }

    /**
     * Two-part locale tags for 30 ids. Id 1 gives "zh-HK" here but "yue-Hant-HK" in
     * getRecognizeLocaleFull, so recognition providers 1 and 2 receive different tags for the same
     * id.
     */
    private fun getRecognizeLocaleShort(langId: Int): String? {
        return when (langId) {
            0 -> "zh-CN"
            1 -> "zh-HK"
            2 -> "zh-TW"
            3 -> "en-US"
            4 -> "en-AU"
            5 -> "en-CA"
            6 -> "en-GB"
            7 -> "en-IN"
            8 -> "en-NZ"
            9 -> "ar-EG"
            10 -> "da-DK"
            11 -> "de-DE"
            12 -> "es-ES"
            13 -> "es-MX"
            14 -> "fi-FI"
            15 -> "fr-CA"
            16 -> "fr-FR"
            17 -> "it-IT"
            18 -> "ja-JP"
            19 -> "ko-KR"
            20 -> "nl-NL"
            21 -> "pl-PL"
            22 -> "pt-BR"
            23 -> "pt-PT"
            24 -> "ru-RU"
            25 -> "sv-SE"
            29 -> "ca-ES"
            60 -> "nb-NO"
            86 -> "hi-IN"
            87 -> "th-TH"
            else -> {
                null
            }
        }
    }

    /**
     * The widest table, and the only one that keeps regional variants apart. Ids that translation
     * collapses get their own region here; for example, 34–51 run from "es-AR" to "es-VE" instead
     * of one "es". Id 120 ("jv-ID") appears in no other table. Ids 88–91, 93–95, 97, 99–104 and
     * 107–109 are absent, so recognition provider 1 returns null for them.
     */
    private fun getRecognizeLocaleFull(langId: Int): String? {
        return when (langId) {
            // Ids 0–2 use language-script-region tags, unlike the two-part tags that
            // getRecognizeLocaleShort returns for the same ids.
            0 -> "cmn-Hans-CN"
            1 -> "yue-Hant-HK"
            2 -> "cmn-Hant-TW"
            3 -> "en-US"
            4 -> "en-AU"
            5 -> "en-CA"
            6 -> "en-GB"
            7 -> "en-IN"
            8 -> "en-NZ"
            9 -> "ar-EG"
            10 -> "da-DK"
            11 -> "de-DE"
            12 -> "es-ES"
            13 -> "es-MX"
            14 -> "fi-FI"
            15 -> "fr-CA"
            16 -> "fr-FR"
            17 -> "it-IT"
            18 -> "ja-JP"
            19 -> "ko-KR"
            20 -> "nl-NL"
            21 -> "pl-PL"
            22 -> "pt-BR"
            23 -> "pt-PT"
            24 -> "ru-RU"
            25 -> "sv-SE"
            26 -> "af-ZA"
            27 -> "id-ID"
            28 -> "ms-MY"
            29 -> "ca-ES"
            30 -> "cs-CZ"
            31 -> "en-IE"
            32 -> "en-PH"
            33 -> "en-ZA"
            34 -> "es-AR"
            35 -> "es-BO"
            36 -> "es-CL"
            37 -> "es-CO"
            38 -> "es-CR"
            39 -> "es-EC"
            40 -> "es-SV"
            41 -> "es-US"
            42 -> "es-GT"
            43 -> "es-HN"
            44 -> "es-NI"
            45 -> "es-PA"
            46 -> "es-PY"
            47 -> "es-PE"
            48 -> "es-PR"
            49 -> "es-DO"
            50 -> "es-UY"
            51 -> "es-VE"
            52 -> "eu-ES"
            53 -> "fil-PH"
            54 -> "gl-ES"
            55 -> "hr-HR"
            56 -> "zu-ZA"
            57 -> "is-IS"
            58 -> "lt-LT"
            59 -> "hu-HU"
            60 -> "nb-NO"
            61 -> "ro-RO"
            62 -> "sk-SK"
            63 -> "sl-SI"
            64 -> "vi-VN"
            65 -> "tr-TR"
            66 -> "el-GR"
            67 -> "bg-BG"
            68 -> "sr-RS"
            69 -> "uk-UA"
            70 -> "he-IL"
            71 -> "ar-IL"
            72 -> "ar-JO"
            73 -> "ar-AE"
            74 -> "ar-BH"
            75 -> "ar-DZ"
            76 -> "ar-SA"
            77 -> "ar-IQ"
            78 -> "ar-KW"
            79 -> "ar-MA"
            80 -> "ar-TN"
            81 -> "ar-OM"
            82 -> "ar-PS"
            83 -> "ar-QA"
            84 -> "ar-LB"
            85 -> "fa-IR"
            86 -> "hi-IN"
            87 -> "th-TH"
            92 -> "ta-IN"
            96 -> "am-ET"
            98 -> "az-AZ"
            105 -> "ka-GE"
            106 -> "gu-IN"
            110 -> "lo-LA"
            111 -> "ne-NP"
            112 -> "si-LK"
            113 -> "hy-AM"
            114 -> "bn-BD"
            115 -> "bn-IN"
            116 -> "en-GH"
            117 -> "en-KE"
            118 -> "en-NG"
            119 -> "en-TZ"
            120 -> "jv-ID"
            121 -> "km-KH"
            122 -> "lv-LV"
            123 -> "su-ID"
            124 -> "sw-TZ"
            125 -> "sw-KE"
            126 -> "ta-SG"
            127 -> "ta-LK"
            128 -> "ta-MY"
            else -> {
                null
            }
        }
    }

    /**
     * Covers 41 ids with three-letter language plus three-letter country tags. Ids such as 5, 8
     * and 13 are absent, so recognition provider 8 returns null for them, even though
     * getRecognizeLocaleShort covers them.
     */
    private fun getRecognizeLocaleThreeLetter(langId: Int): String? {
        return when (langId) {
            0 -> "cmn-CHN"
            1 -> "yue-CHN"
            2 -> "cmn-TWN"
            3 -> "eng-USA"
            4 -> "eng-AUS"
            6 -> "eng-GBR"
            7 -> "eng-IND"
            9 -> "ara-EGY"
            10 -> "dan-DNK"
            11 -> "deu-DEU"
            12 -> "spa-ESP"
            14 -> "fin-FIN"
            15 -> "fra-CAN"
            16 -> "fra-FRA"
            17 -> "ita-ITA"
            18 -> "jpn-JPN"
            19 -> "kor-KOR"
            20 -> "nld-NLD"
            21 -> "pol-POL"
            22 -> "por-BRA"
            23 -> "por-PRT"
            24 -> "rus-RUS"
            25 -> "swe-SWE"
            27 -> "ind-IDN"
            // Id 28 has a tag here but no voice in getNamedVoiceIso, so provider 8 can recognize
            // this id but not synthesize it.
            28 -> "zlm-MYS"
            29 -> "cat-ESP"
            30 -> "ces-CZE"
            55 -> "hrv-HRV"
            59 -> "hun-HUN"
            60 -> "nor-NOR"
            61 -> "ron-ROU"
            62 -> "slk-SVK"
            64 -> "vie-VNM"
            65 -> "tur-TUR"
            66 -> "ell-GRC"
            69 -> "ukr-UKR"
            70 -> "heb-ISR"
            // Id 73 gets a tag separate from id 9's "ara-EGY". In getNamedVoiceIso both ids share
            // one tag and voice.
            73 -> "ara-XWW"
            76 -> "ara-SAU"
            86 -> "hin-IND"
            87 -> "tha-THA"
            else -> {
                null
            }
        }
    }
}
