/*
 * Maps the app's own integer language ids to java.util.Locale objects and to short language code
 * strings, and has a third method that turns such a code string back into a number. getLocal and
 * getMicrosoftMTLang both switch on the same id constants, so an id added here needs a branch in
 * each of them. getLocal gives a full language-plus-country Locale, while getMicrosoftMTLang
 * merges regional variants into one code. The object has no state, and its methods can be called
 * in any order.
 */
package com.fenrorex.universal.utils

import java.util.Locale

object LanguageUtil {

    // 简体中文
    const val ZH_CN = 0
    // 繁体中文 粤语
    const val ZH_HK = 1
    // 英语 美国
    const val EN_US = 3
    // 英语 澳大利亚
    const val EN_AU = 4
    // 英语 加拿大
    const val EN_CA = 5
    /**
     * The id values are neither contiguous nor declared in ascending order, and 2 matches no
     * constant, so getLocal(2) falls back to the device's default locale.
     */
    const val EN_UK = 6
    const val EN_IN = 7
    const val EN_NZ = 8
    // 阿拉伯语 埃及
    const val AR_EG = 9
    // 阿拉伯语 沙特
    const val AR_SA = 76
    // 丹麦语
    const val DA_DK = 10
    // 德语
    const val DE_DE = 11
    // 西班牙语 西班牙
    const val ES_ES = 12
    // 西班牙语 墨西哥
    const val ES_MX = 13
    // 芬兰语
    const val FI_FI = 14
    // 法语 加拿大
    const val FR_CA = 15
    // 法语 法国
    const val FR_FR = 16
    const val IT_IT = 17
    const val JA_JP = 18
    const val KO_KR = 19
    const val NL_NL = 20
    const val PL_PL = 21
    // 葡萄牙语 巴西
    const val PT_BR = 22
    // 葡萄牙语 欧洲
    const val PT_PT = 23
    const val RU_RU = 24
    const val SV_SE = 25
    // 印度尼西亚语
    const val ID_ID = 27
    // 捷克语
    const val CS_CZ = 30
    // 匈牙利语
    const val HU_HU = 59
    // 罗马尼亚语
    const val RO_RO = 61
    /**
     * TH_TH is out of numeric order (87) among neighbours in the 20s to 60s, so the order of
     * declaration says nothing about the id values.
     */
    const val TH_TH = 87
    // 越南
    const val VI_VN = 64
    // 印度语
    const val HI_IN = 86
    // 泰米尔语
    const val TA_IN = 92

    /**
     * Ids with no branch return Locale.getDefault() as it is at call time, so the same unknown id
     * can give different locales on different devices. A few branches use the JDK's predefined
     * constants, and the rest build a Locale from a language and a country code.
     */
    fun getLocal(langId: Int): Locale = when (langId) {
        ZH_CN -> Locale.CHINA
        ZH_HK -> Locale("zh", "HK")
        EN_US -> Locale.US
        EN_AU -> Locale("en", "AU")
        EN_CA -> Locale("en", "CA")
        EN_UK -> Locale.UK
        EN_IN -> Locale("en", "IN")
        EN_NZ -> Locale("en", "NZ")
        AR_EG -> Locale("ar", "EG")
        DA_DK -> Locale("da", "DK")
        DE_DE -> Locale.GERMANY
        ES_ES -> Locale("es", "ES")
        ES_MX -> Locale("es", "MX")
        FI_FI -> Locale("fi", "FI")
        FR_CA -> Locale("fr", "CA")
        FR_FR -> Locale.FRANCE
        IT_IT -> Locale.ITALY
        JA_JP -> Locale.JAPAN
        KO_KR -> Locale.KOREA
        NL_NL -> Locale("nl", "NL")
        PL_PL -> Locale("pl", "PL")
        PT_BR -> Locale("pt", "BR")
        PT_PT -> Locale("pt", "PT")
        RU_RU -> Locale("ru", "RU")
        SV_SE -> Locale("sv", "SE")
        ID_ID -> Locale("id", "ID")
        CS_CZ -> Locale("cs", "CZ")
        VI_VN -> Locale("vi", "VN")
        AR_SA -> Locale("ar", "SA")
        HU_HU -> Locale("hu", "HU")
        RO_RO -> Locale("ro", "RO")
        HI_IN -> Locale("hi", "IN")
        TH_TH -> Locale("th", "TH")
        TA_IN -> Locale("ta", "IN")
        else -> Locale.getDefault()
    }

    fun getMicrosoftMTCode(lang: String): Int {
        // Recognised codes and unknown ones all yield 0.
        when (lang) {
            "zh-Hans", "yue", "ar", "da", "de", "es", "fi", "fr", "it", "ja", "ko", "nl", "pl", "pt",
            "ru", "sv", "id", "cs", "hu", "ro", "vi", "th", "hi", "ta", "en" -> {
            }
        }
        return 0
    }

    fun getMicrosoftMTLang(langId: Int): String {
        // Regional variants collapse to a single code: EN_AU (4) and EN_NZ (8) both give "en", and
        // PT_BR (22) and PT_PT (23) both give "pt". Any id not listed gives an empty string, which
        // callers need to check for before using the code.
        return when (langId) {
            ZH_CN -> "zh-Hans"
            ZH_HK -> "yue" // 粤语
            EN_US, EN_AU, EN_CA, EN_UK, EN_IN, EN_NZ-> "en" // 英语
            AR_EG, AR_SA -> "ar" // 阿拉伯语
            DA_DK -> "da" // 丹麦语
            DE_DE -> "de" // 德语
            ES_ES, ES_MX -> "es" // 西班牙语
            FI_FI -> "fi" // 芬兰语
            FR_CA, FR_FR -> "fr" // 法语
            IT_IT -> "it"
            JA_JP -> "ja"
            KO_KR -> "ko"
            NL_NL -> "nl"
            PL_PL -> "pl"
            PT_BR, PT_PT -> "pt"
            RU_RU -> "ru"
            SV_SE -> "sv"
            ID_ID -> "id" // 印度尼西亚语
            CS_CZ -> "cs"
            RO_RO -> "ro" // 罗马尼亚语
            HU_HU -> "hu" // 匈牙利语
            TH_TH -> "th"
            VI_VN -> "vi" // 越南
            HI_IN -> "hi" // 印度语
            TA_IN -> "ta"
            else -> ""
        }
    }
}
