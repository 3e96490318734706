/*
 * Turns an internal integer language id into the code string that a given translation, speech
 * synthesis or speech recognition provider expects. Each of the three public entry points picks a
 * lookup table by provider number and passes the language id through it. The entry point returns
 * null when either the provider number or the language id is not listed. The tables are stateless
 * `when` expressions, so callers need no setup and no call order. Many tables fold several
 * regional ids into one code, while others keep one code per id, so the same id can yield very
 * different strings per provider.
 */
package com.fenrorex.universal.common

import com.fenrorex.universal.entity.iso.LanguageISO

object LanguageUtil {
    /**
     * The first `when` only selects a provider table and yields a code string or null. The elvis
     * then exits early, so an unknown provider and a language missing from the chosen table both
     * give null. Example: provider 1 with id 45 reaches getIso6391Code, gets "es" and returns
     * LanguageISO(45, "es"). Provider 5 with id 2 gets null, because getLegacyLanguageCode has no
     * entry for 2.
     */
    fun getTranslateISO(translateProvider: Int, languageId: Int): LanguageISO? {
        val providerTranslateISO = when (translateProvider) {
            1 -> getIso6391Code(languageId)
            2 -> getMicrosoftNMTCode(languageId)
            3 -> getAltLanguageCode(languageId)
            // Provider 4 returns "auto" without looking at languageId, so even an id that no table
            // knows, or a negative one, produces a non-null LanguageISO.
            4 -> "auto"
            5 -> getLegacyLanguageCode(languageId)
            else -> {
                null
            }
        } ?: return null
        // Only the two-argument LanguageISO constructor is used here; voice name and the extra
        // number appear only in the synthesis tables.
        return LanguageISO(languageId, providerTranslateISO)
    }

    /**
     * Unlike the translation and recognition paths, each table here already returns a LanguageISO,
     * so there is no elvis step and a table's null passes straight through. Provider numbers are a
     * separate scheme from getTranslateISO: 0 is valid here, 3 and 5 are not. Example: provider 11
     * with id 69 returns the entry from getGoogleVoiceISO, while provider 11 with id 0 returns
     * null.
     */
    fun getSynthesisISO(synthesisProvider: Int, languageId: Int): LanguageISO? {
        return when (synthesisProvider) {
            0 -> getXunfeiVoiceISO(languageId)
            // getIso6391ISO is a separate table from getIso6391Code and does not list the same
            // ids. For example, 26 gives "af" here but null there, so a change to one does not
            // reach the other.
            1 -> getIso6391ISO(languageId)
            2 -> getMicrosoftVoiceISO(languageId)
            // Any languageId gets a non-null result with an empty code string, so callers cannot
            // use null to detect an unsupported language for this provider.
            4 -> LanguageISO(languageId, "")
            8 -> getVoiceNameISO(languageId)
            11 -> getGoogleVoiceISO(languageId)
            else -> null
        }
    }

    /**
     * Follows the same select-then-wrap steps as getTranslateISO. The provider numbers 0, 1, 2, 4
     * and 8 match those in getSynthesisISO, so the same provider pair for recognize and synthesize
     * reads from sibling tables. Example: provider 8 with id 5 returns null because
     * getIso3LocaleCode lacks 5, even though provider 1 maps 5 to "en-CA".
     */
    fun getRecognizeISO(recognizeProvider: Int, languageId: Int): LanguageISO? {
        val providerTranslateISO = when (recognizeProvider) {
            0 -> getXunfeiCode(languageId)
            1 -> getBcp47Code(languageId)
            2 -> getLocaleCode(languageId)
            // As in the translation path, "auto" is returned for every languageId without a range
            // check.
            4 -> "auto"
            8 -> getIso3LocaleCode(languageId)
            else -> {
                null
            }
        } ?: return null
        return LanguageISO(languageId, providerTranslateISO)
    }

    /**
     * Unlike the other tables this one is internal rather than private, so code elsewhere in the
     * module can call it directly, bypassing getTranslateISO and its LanguageISO wrapping. Ids
     * that no branch lists, such as 26, 52 and 68, return null.
     */
    internal fun getMicrosoftNMTCode(languageId: Int): String? {
        return when (languageId) {
            0 -> "zh-Hans"
            1 -> "yue"
            2 -> "zh-Hant"
            in 3..8, 31, 32, 33, in 116..119 -> "en"
            9, in 71..84 -> "ar"
            10 -> "da"
            11, 90, 91 -> "de"
            12, 13, in 34..51 -> "es"
            // This table gives "nb" for id 60, while getIso6391Code gives "no" for the same id.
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
            92, 126, 127, 128 -> "ta"
            93 -> "bs"
            94 -> "et"
            100, 114, 115 -> "bn"
            107 -> "ht"
            122 -> "lv"
            124, 125 -> "sw"
            else -> null
        }
    }

    /**
     * This table is shorter than getMicrosoftNMTCode and uses its own spellings for some ids, e.g.
     * 2 -> "cht", 18 -> "jp". Ids present in the other tables but absent here, such as 25 or 27,
     * return null, so getTranslateISO yields null for provider 3.
     */
    private fun getAltLanguageCode(languageId: Int): String? {
        return when (languageId) {
            0 -> "zh"
            1 -> "yue"
            2 -> "cht"
            in 3..8, 31, 32, 33, in 116..119 -> "en"
            9, in 71..84 -> "ara"
            10 -> "dan"
            11, 90, 91 -> "de"
            12, 13, in 34..51 -> "spa"
            14 -> "fin"
            15, 16, 89 -> "fra"
            17 -> "it"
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
            124, 125 -> "swa"
            else -> null
        }
    }

    /**
     * This is the smallest translation table. Of the Chinese ids only 0 is listed, so 1 and 2
     * return null through provider 5.
     */
    private fun getLegacyLanguageCode(languageId: Int): String? {
        return when (languageId) {
            0 -> "zh-CHS"
            in 3..8, 31, 32, 33, in 116..119 -> "en"
            9, in 71..84 -> "ar"
            11, 90, 91 -> "de"
            12, 13, in 34..51 -> "es"
            15, 16, 89 -> "fr"
            18 -> "ja"
            19 -> "ko"
            22, 23 -> "pt"
            24 -> "ru"
            27 -> "id"
            64 -> "vi"
            else -> null
        }
    }

    /**
     * Chinese keeps a region suffix here ("zh-CN", "zh-TW") while other languages use bare codes.
     * Id 1 is absent, so provider 1 cannot translate it. This table reaches ids such as 96, 101
     * and 123 that getMicrosoftNMTCode does not list.
     */
    private fun getIso6391Code(languageId: Int): String? {
        return when (languageId) {
            0 -> "zh-CN"
            2 -> "zh-TW"
            in 3..8, 31, 32, 33, in 116..119 -> "en"
            9, in 71..84 -> "ar"
            10 -> "da"
            11, 90, 91 -> "de"
            12, 13, in 34..51 -> "es"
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
            else -> null
        }
    }

    /**
     * The entries are wrapped in LanguageISO directly, so this table is used by synthesis rather
     * than translation. The branch for 12, 13 and 34..51 sits after 30, but because no id appears
     * in two branches, `when` order does not affect any result. Id 95 is also listed here only.
     */
    private fun getIso6391ISO(languageId: Int): LanguageISO? {
        return when (languageId) {
            0 -> LanguageISO(languageId, "zh-CN")
            2 -> LanguageISO(languageId, "zh-TW")
            in 3..8, 31, 32, 33, in 116..119 -> LanguageISO(languageId, "en")
            9, in 71..84 -> LanguageISO(languageId, "ar")
            10 -> LanguageISO(languageId, "da")
            11, 90, 91 -> LanguageISO(languageId, "de")
            14 -> LanguageISO(languageId, "fi")
            15, 16, 89 -> LanguageISO(languageId, "fr")
            17 -> LanguageISO(languageId, "it")
            18 -> LanguageISO(languageId, "ja")
            19 -> LanguageISO(languageId, "ko")
            20 -> LanguageISO(languageId, "nl")
            21 -> LanguageISO(languageId, "pl")
            22, 23 -> LanguageISO(languageId, "pt")
            24 -> LanguageISO(languageId, "ru")
            25 -> LanguageISO(languageId, "sv")
            26 -> LanguageISO(languageId, "af")
            27 -> LanguageISO(languageId, "id")
            28 -> LanguageISO(languageId, "ms")
            29 -> LanguageISO(languageId, "ca")
            30 -> LanguageISO(languageId, "cs")
            12, 13, in 34..51 -> LanguageISO(languageId, "es")
            52 -> LanguageISO(languageId, "eu")
            53 -> LanguageISO(languageId, "fil")
            54 -> LanguageISO(languageId, "gl")
            55 -> LanguageISO(languageId, "hr")
            56 -> LanguageISO(languageId, "zu")
            57 -> LanguageISO(languageId, "is")
            58 -> LanguageISO(languageId, "lt")
            59 -> LanguageISO(languageId, "hu")
            60 -> LanguageISO(languageId, "no")
            61 -> LanguageISO(languageId, "ro")
            62 -> LanguageISO(languageId, "sk")
            63 -> LanguageISO(languageId, "sl")
            64 -> LanguageISO(languageId, "vi")
            65 -> LanguageISO(languageId, "tr")
            66 -> LanguageISO(languageId, "el")
            67 -> LanguageISO(languageId, "bg")
            68 -> LanguageISO(languageId, "sr")
            69 -> LanguageISO(languageId, "uk")
            70 -> LanguageISO(languageId, "he")
            85 -> LanguageISO(languageId, "fa")
            86 -> LanguageISO(languageId, "hi")
            87 -> LanguageISO(languageId, "th")
            92, 126, 127, 128 -> LanguageISO(languageId, "ta")
            93 -> LanguageISO(languageId, "bs")
            94 -> LanguageISO(languageId, "et")
            95 -> LanguageISO(languageId, "sq")
            96 -> LanguageISO(languageId, "am")
            97, 113 -> LanguageISO(languageId, "hy")
            98 -> LanguageISO(languageId, "az")
            99 -> LanguageISO(languageId, "be")
            100, 114, 115 -> LanguageISO(languageId, "bn")
            101 -> LanguageISO(languageId, "ceb")
            102 -> LanguageISO(languageId, "co")
            104 -> LanguageISO(languageId, "fy")
            105 -> LanguageISO(languageId, "ka")
            106 -> LanguageISO(languageId, "gu")
            107 -> LanguageISO(languageId, "ht")
            110 -> LanguageISO(languageId, "lo")
            111 -> LanguageISO(languageId, "ne")
            112 -> LanguageISO(languageId, "si")
            121 -> LanguageISO(languageId, "km")
            122 -> LanguageISO(languageId, "lv")
            123 -> LanguageISO(languageId, "su")
            124, 125 -> LanguageISO(languageId, "sw")
            else -> null
        }
    }

    /**
     * Keeps one language-region code per id instead of grouping them: 15 -> "fr-CA" and 16 ->
     * "fr-FR". Only ids 0 to 25 plus 29, 60, 86 and 87 are listed; any other id, e.g. 31, makes
     * getRecognizeISO return null for provider 2.
     */
    private fun getLocaleCode(languageId: Int): String? {
        return when (languageId) {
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
            else -> null
        }
    }

    /**
     * Codes pair a three-letter language with a three-letter country. Ids 5, 8 and 13 are missing,
     * although neighbouring regional ids are present. Two Arabic ids keep separate codes (73 ->
     * "ara-XWW", 76 -> "ara-SAU"), while 9 keeps "ara-EGY".
     */
    private fun getIso3LocaleCode(languageId: Int): String? {
        return when (languageId) {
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
            73 -> "ara-XWW"
            76 -> "ara-SAU"
            86 -> "hin-IND"
            87 -> "tha-THA"
            else -> null
        }
    }

    /**
     * This is the widest recognition table. It gives one code per id for every id from 0 to 87,
     * then a scattered set above that. Chinese entries carry a script subtag ("cmn-Hans-CN"),
     * unlike getLocaleCode's "zh-CN". Id 120 is listed only here, so it is recognizable through
     * provider 1 but has no translation code in any table.
     */
    private fun getBcp47Code(languageId: Int): String? {
        return when (languageId) {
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
            else -> null
        }
    }

    /**
     * Every entry passes 0 as the fourth LanguageISO argument and a voice name built from the
     * locale plus a suffix. Id 69 takes a voice of a different suffix family from the rest. Ids
     * not listed, such as 5 or 13, return null, so getSynthesisISO gives null for provider 11.
     */
    private fun getGoogleVoiceISO(languageId: Int): LanguageISO? {
        return when (languageId) {
            3 -> LanguageISO(languageId, "en-US", "en-US-Standard-C", 0)
            4 -> LanguageISO(languageId, "en-AU", "en-AU-Standard-A", 0)
            6 -> LanguageISO(languageId, "en-GB", "en-GB-Standard-A", 0)
            10 -> LanguageISO(languageId, "da-DK", "da-DK-Standard-A", 0)
            11 -> LanguageISO(languageId, "de-DE", "de-DE-Standard-A", 0)
            12 -> LanguageISO(languageId, "es-ES", "es-ES-Standard-A", 0)
            15 -> LanguageISO(languageId, "fr-CA", "fr-CA-Standard-A", 0)
            16 -> LanguageISO(languageId, "fr-FR", "fr-FR-Standard-A", 0)
            17 -> LanguageISO(languageId, "it-IT", "it-IT-Standard-A", 0)
            18 -> LanguageISO(languageId, "ja-JP", "ja-JP-Standard-A", 0)
            19 -> LanguageISO(languageId, "ko-KR", "ko-KR-Standard-A", 0)
            20 -> LanguageISO(languageId, "nl-NL", "nl-NL-Standard-A", 0)
            21 -> LanguageISO(languageId, "pl-PL", "pl-PL-Standard-A", 0)
            22 -> LanguageISO(languageId, "pt-BR", "pt-BR-Standard-A", 0)
            23 -> LanguageISO(languageId, "pt-PT", "pt-PT-Standard-A", 0)
            24 -> LanguageISO(languageId, "ru-RU", "ru-RU-Standard-A", 0)
            25 -> LanguageISO(languageId, "sv-SE", "sv-SE-Standard-A", 0)
            62 -> LanguageISO(languageId, "sk-SK", "sk-SK-Standard-A", 0)
            65 -> LanguageISO(languageId, "tr-TR", "tr-TR-Standard-A", 0)
            69 -> LanguageISO(languageId, "uk-UA", "uk-UA-Wavenet-A", 0)
            else -> null
        }
    }

    /**
     * Lists only ids 0, 1 and 3. The strings match the code field of getXunfeiVoiceISO for the
     * same ids, so recognition and synthesis under provider 0 agree on the code.
     */
    private fun getXunfeiCode(languageId: Int): String? {
        return when (languageId) {
            0 -> "mandarin"
            1 -> "cantonese"
            3 -> "en_us"
            else -> null
        }
    }

    /**
     * Covers exactly the same three ids as getXunfeiCode, each with its own fixed voice name and 0
     * as the last argument.
     */
    private fun getXunfeiVoiceISO(languageId: Int): LanguageISO? {
        return when (languageId) {
            0 -> LanguageISO(languageId, "mandarin", "xiaoyan", 0)
            1 -> LanguageISO(languageId, "cantonese", "xiaomei", 0)
            3 -> LanguageISO(languageId, "en_us", "aiscatherine", 0)
            else -> null
        }
    }

    /**
     * The fourth LanguageISO argument is 0 for some entries and 1 for others, varying per entry
     * rather than per language group. Copy it from the intended entry when editing. Unlike the
     * translation tables, ids 89, 90 and 91 keep their own regional codes ("fr-CH", "de-AT",
     * "de-CH") here. Id 8 and the Spanish range 34..51 return null.
     */
    private fun getMicrosoftVoiceISO(languageId: Int): LanguageISO? {
        return when (languageId) {
            0 -> LanguageISO(
                languageId,
                "zh-CN",
                "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)",
                0
            )
            1 -> LanguageISO(
                languageId,
                "zh-HK",
                "Microsoft Server Speech Text to Speech Voice (zh-HK, Tracy, Apollo)",
                0
            )
            2 -> LanguageISO(
                languageId,
                "zh-TW",
                "Microsoft Server Speech Text to Speech Voice (zh-TW, Yating, Apollo)",
                0
            )
            3 -> LanguageISO(languageId, "en-US", "Microsoft Server Speech Text to Speech Voice (en-US, ZiraRUS)", 0)
            4 -> LanguageISO(languageId, "en-AU", "Microsoft Server Speech Text to Speech Voice (en-AU, Catherine)", 0)
            5 -> LanguageISO(languageId, "en-CA", "Microsoft Server Speech Text to Speech Voice (en-CA, Linda)", 0)
            6 -> LanguageISO(languageId, "en-GB", "Microsoft Server Speech Text to Speech Voice (en-GB, Susan, Apollo)", 0)
            7 -> LanguageISO(languageId, "en-IN", "Microsoft Server Speech Text to Speech Voice (en-IN, Heera, Apollo)", 0)
            9 -> LanguageISO(languageId, "ar-EG", "Microsoft Server Speech Text to Speech Voice (ar-EG, Hoda)", 0)
            10 -> LanguageISO(languageId, "da-DK", "Microsoft Server Speech Text to Speech Voice (da-DK, HelleRUS)", 0)
            11 -> LanguageISO(languageId, "de-DE", "Microsoft Server Speech Text to Speech Voice (de-DE, Hedda)", 0)
            12 -> LanguageISO(languageId, "es-ES", "Microsoft Server Speech Text to Speech Voice (es-ES, Laura, Apollo)", 0)
            13 -> LanguageISO(languageId, "es-MX", "Microsoft Server Speech Text to Speech Voice (es-MX, HildaRUS)", 0)
            14 -> LanguageISO(languageId, "fi-FI", "Microsoft Server Speech Text to Speech Voice (fi-FI, HeidiRUS)", 0)
            15 -> LanguageISO(languageId, "fr-CA", "Microsoft Server Speech Text to Speech Voice (fr-CA, Caroline)", 0)
            16 -> LanguageISO(languageId, "fr-FR", "Microsoft Server Speech Text to Speech Voice (fr-FR, Julie, Apollo)", 0)
            // The last argument here is 1, while the surrounding entries from 0 to 29 mostly pass
            // 0.
            17 -> LanguageISO(languageId, "it-IT", "Microsoft Server Speech Text to Speech Voice (it-IT, Cosimo, Apollo)", 1)
            18 -> LanguageISO(languageId, "ja-JP", "Microsoft Server Speech Text to Speech Voice (ja-JP, Ayumi, Apollo)", 0)
            19 -> LanguageISO(languageId, "ko-KR", "Microsoft Server Speech Text to Speech Voice (ko-KR, HeamiRUS)", 0)
            20 -> LanguageISO(languageId, "nl-NL", "Microsoft Server Speech Text to Speech Voice (nl-NL, HannaRUS)", 0)
            21 -> LanguageISO(languageId, "pl-PL", "Microsoft Server Speech Text to Speech Voice (pl-PL, PaulinaRUS)", 0)
            22 -> LanguageISO(languageId, "pt-BR", "Microsoft Server Speech Text to Speech Voice (pt-BR, HeloisaRUS)", 0)
            23 -> LanguageISO(languageId, "pt-PT", "Microsoft Server Speech Text to Speech Voice (pt-PT, HeliaRUS)", 0)
            24 -> LanguageISO(languageId, "ru-RU", "Microsoft Server Speech Text to Speech Voice (ru-RU, Irina, Apollo)", 0)
            25 -> LanguageISO(languageId, "sv-SE", "Microsoft Server Speech Text to Speech Voice (sv-SE, HedvigRUS)", 0)
            27 -> LanguageISO(languageId, "id-ID", "Microsoft Server Speech Text to Speech Voice (id-ID, Andika)", 1)
            28 -> LanguageISO(languageId, "ms-MY", "Microsoft Server Speech Text to Speech Voice (ms-MY, Rizwan)", 1)
            29 -> LanguageISO(languageId, "ca-ES", "Microsoft Server Speech Text to Speech Voice (ca-ES, HerenaRUS)", 0)
            30 -> LanguageISO(languageId, "cs-CZ", "Microsoft Server Speech Text to Speech Voice (cs-CZ, Jakub)", 1)
            31 -> LanguageISO(languageId, "en-IE", "Microsoft Server Speech Text to Speech Voice (en-IE, Sean)", 1)
            55 -> LanguageISO(languageId, "hr-HR", "Microsoft Server Speech Text to Speech Voice (hr-HR, Matej)", 1)
            59 -> LanguageISO(languageId, "hu-HU", "Microsoft Server Speech Text to Speech Voice (hu-HU, Szabolcs)", 1)
            60 -> LanguageISO(languageId, "nb-NO", "Microsoft Server Speech Text to Speech Voice (nb-NO, HuldaRUS)", 0)
            61 -> LanguageISO(languageId, "ro-RO", "Microsoft Server Speech Text to Speech Voice (ro-RO, Andrei)", 1)
            62 -> LanguageISO(languageId, "sk-SK", "Microsoft Server Speech Text to Speech Voice (sk-SK, Filip)", 1)
            63 -> LanguageISO(languageId, "sl-SI", "Microsoft Server Speech Text to Speech Voice (sl-SI, Lado)", 1)
            64 -> LanguageISO(languageId, "vi-VN", "Microsoft Server Speech Text to Speech Voice (vi-VN, An)", 1)
            65 -> LanguageISO(languageId, "tr-TR", "Microsoft Server Speech Text to Speech Voice (tr-TR, SedaRUS)", 0)
            66 -> LanguageISO(languageId, "el-GR", "Microsoft Server Speech Text to Speech Voice (el-GR, Stefanos)", 1)
            67 -> LanguageISO(languageId, "bg-BG", "Microsoft Server Speech Text to Speech Voice (bg-BG, Ivan)", 1)
            76 -> LanguageISO(languageId, "ar-SA", "Microsoft Server Speech Text to Speech Voice (ar-SA, Naayf)", 1)
            87 -> LanguageISO(languageId, "th-TH", "Microsoft Server Speech Text to Speech Voice (th-TH, Pattara)", 1)
            89 -> LanguageISO(languageId, "fr-CH", "Microsoft Server Speech Text to Speech Voice (fr-CH, Guillaume)", 1)
            90 -> LanguageISO(languageId, "de-AT", "Microsoft Server Speech Text to Speech Voice (de-AT, Michael)", 1)
            91 -> LanguageISO(languageId, "de-CH", "Microsoft Server Speech Text to Speech Voice (de-CH, Karsten)", 1)
            92 -> LanguageISO(languageId, "ta-IN", "Microsoft Server Speech Text to Speech Voice (ta-IN, Valluvar)", 1)
            else -> null
        }
    }

    /**
     * Codes use the same three-letter language-country form as getIso3LocaleCode, the recognition
     * table for the same provider number 8, but the two do not match id for id. Id 9 gives
     * "ara-XWW" here but "ara-EGY" there. Ids 13, 33, 52 and 54 appear only here, and 7, 27, 29
     * and 30 share codes in both.
     */
    private fun getVoiceNameISO(languageId: Int): LanguageISO? {
        return when (languageId) {
            0 -> LanguageISO(languageId, "cmn-CHN", "Tian-Tian", 0)
            1 -> LanguageISO(languageId, "yue-CHN", "Sin-Ji", 0)
            2 -> LanguageISO(languageId, "cmn-TWN", "Mei-Jia", 0)
            3 -> LanguageISO(languageId, "eng-USA", "Ava", 0)
            4 -> LanguageISO(languageId, "eng-AUS", "Karen", 0)
            6 -> LanguageISO(languageId, "eng-GBR", "Kate", 0)
            7 -> LanguageISO(languageId, "eng-IND", "Veena", 0)
            // Ids 9 and 73 share the same code and voice, so they produce equal LanguageISO values
            // apart from the id field.
            9, 73 -> LanguageISO(languageId, "ara-XWW", "Laila", 0)
            10 -> LanguageISO(languageId, "dan-DNK", "Ida", 0)
            11 -> LanguageISO(languageId, "deu-DEU", "Anna-ML", 0)
            12 -> LanguageISO(languageId, "spa-ESP", "Monica", 0)
            13 -> LanguageISO(languageId, "spa-MEX", "Angelica", 0)
            14 -> LanguageISO(languageId, "fin-FIN", "Satu", 0)
            15 -> LanguageISO(languageId, "fra-CAN", "Amelie", 0)
            16 -> LanguageISO(languageId, "fra-FRA", "Audrey-ML", 0)
            17 -> LanguageISO(languageId, "ita-ITA", "Alice-ML", 0)
            18 -> LanguageISO(languageId, "jpn-JPN", "Kyoko", 0)
            19 -> LanguageISO(languageId, "kor-KOR", "Sora", 0)
            20 -> LanguageISO(languageId, "nld-NLD", "Claire", 0)
            21 -> LanguageISO(languageId, "pol-POL", "Ewa", 0)
            22 -> LanguageISO(languageId, "por-BRA", "Luciana", 0)
            23 -> LanguageISO(languageId, "por-PRT", "Catarina", 0)
            24 -> LanguageISO(languageId, "rus-RUS", "Katya", 0)
            25 -> LanguageISO(languageId, "swe-SWE", "Alva", 0)
            27 -> LanguageISO(languageId, "ind-IDN", "Damayanti", 0)
            29 -> LanguageISO(languageId, "cat-ESP", "Montserrat", 0)
            30 -> LanguageISO(languageId, "ces-CZE", "Iveta", 0)
            33 -> LanguageISO(languageId, "eng-ZAF", "Tessa", 0)
            52 -> LanguageISO(languageId, "baq-ESP", "Miren", 0)
            54 -> LanguageISO(languageId, "glg-ESP", "Carmela", 0)
            59 -> LanguageISO(languageId, "hun-HUN", "Mariska", 0)
            60 -> LanguageISO(languageId, "nor-NOR", "Nora", 0)
            61 -> LanguageISO(languageId, "ron-ROU", "Ioana", 0)
            62 -> LanguageISO(languageId, "slk-SVK", "Laura", 0)
            65 -> LanguageISO(languageId, "tur-TUR", "Yelda", 0)
            66 -> LanguageISO(languageId, "ell-GRC", "Melina", 0)
            70 -> LanguageISO(languageId, "heb-ISR", "Carmit", 0)
            86 -> LanguageISO(languageId, "hin-IND", "Lekha", 0)
            87 -> LanguageISO(languageId, "tha-THA", "Kanya", 0)
            else -> null
        }
    }
}
