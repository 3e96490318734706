/*
 * Maps the app's numeric language ids onto a java.util.Locale and onto Microsoft Translator
 * language codes. The ids are fixed constants, not a contiguous range: gaps such as 2 and 26 are
 * unassigned, and Thai is 87. Every constant declared here has a branch in both getLocal and
 * getMicrosoftMTLang, so a new constant is resolved by each method only once a branch is added to
 * it.
 */
package com.fenrorex.universal.utils

import java.util.Locale

/**
 * Description : 语言工具
 */
object LanguageUtil {
    ///////////////////////////////////////////////////////////////////////////////
    // 语言常量
    ///////////////////////////////////////////////////////////////////////////////

    //中文(简体)
    const val ZH_CN = 0
    //中文(繁体)-香港
    const val ZH_HK = 1
    //英语-美国
    const val EN_US = 3
    //英语(国际)-澳大利亚
    const val EN_AU = 4
    //英语(国际)-加拿大
    const val EN_CA = 5
    //英语(国际)-英国
    const val EN_UK = 6
    //英语(国际)-印度
    const val EN_IN = 7
    //英语(国际)-新西兰
    const val EN_NZ = 8
    //阿拉伯语-埃及
    const val AR_EG = 9
    //丹麦语
    const val DA_DK = 10
    //德语
    const val DE_DE = 11
    //西班牙语-西班牙
    const val ES_ES = 12
    //西班牙语(国际)-墨西哥
    const val ES_MX = 13
    //芬兰语
    const val FI_FI = 14
    //法语-加拿大
    const val FR_CA = 15
    //法语-法国
    const val FR_FR = 16
    //意大利语
    const val IT_IT = 17
    //日语
    const val JA_JP = 18
    //韩语
    const val KO_KR = 19
    //荷兰语
    const val NL_NL = 20
    //波兰语
    const val PL_PL = 21
    //葡萄牙语-巴西
    const val PT_BR = 22
    //葡萄牙语-葡萄牙
    const val PT_PT = 23
    //俄语
    const val RU_RU = 24
    //瑞典语
    const val SV_SE = 25
    //泰国
    const val TH_TH = 87

    //捷克语-捷克共和国
    const val CS_CZ = 30
    //罗马尼亚语-罗马尼亚
    const val RO_RO = 61
    //匈牙利语-匈牙利
    const val HU_HU = 59
    //越南语-越南
    const val VI_VN = 64
    //阿拉伯语-沙特阿拉伯
    const val AR_SA = 76
    //印度尼西亚
    const val ID_ID = 27
    //印度-泰米尔语
    const val TA_IN = 92
    //印度语(印度)
    const val HI_IN = 86

    ///////////////////////////////////////////////////////////////////////////////
    // 语言环境
    ///////////////////////////////////////////////////////////////////////////////

    /**
     *  获取Locale
     *  @return Default Locale
     */
    fun getLocal(langId: Int): Locale {
        // Predefined JDK constants such as Locale.CHINA or Locale.UK are used where they exist,
        // and the other locales are built from a language and country pair. Any unlisted id, for
        // example 2 or 26, falls back to Locale.getDefault(), so an unknown id silently yields the
        // device locale instead of failing.
        return when (langId) {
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
            CS_CZ -> Locale("cs", "CZ")
            RO_RO -> Locale("ro", "RO")
            HU_HU -> Locale("hu", "HU")
            VI_VN -> Locale("vi", "VN")
            AR_SA -> Locale("ar", "SA")
            ID_ID -> Locale("id", "ID")
            TA_IN -> Locale("ta", "IN")
            HI_IN -> Locale("hi", "IN")
            TH_TH -> Locale("th", "TH")
            else  -> Locale.getDefault()
        }
    }

    /**
     * [ProviderUtil.MICROSOFT]
     * @param lang 语言代码
     */
    fun getMicrosoftMTCode(lang: String): Int {
        return when (lang) {
            "zh-Hans"       -> 0
            "yue"           -> 0
            "ar"            -> 0
            "da"            -> 0
            "de"            -> 0
            "en"            -> 0
            "es"            -> 0
            "fi"            -> 0
            "fr"            -> 0
            "hu"            -> 0
            "hi"            -> 0
            "it"            -> 0
            "ja"            -> 0
            "ko"            -> 0
            "nl"            -> 0
            "pl"            -> 0
            "pt"            -> 0
            "ru"            -> 0
            "sv"            -> 0
            "th"            -> 0
            "cs"            -> 0
            "ro"            -> 0
            "vi"            -> 0
            "id"            -> 0
            "ta"            -> 0
            else            -> 0
        }
    }

    /**
     * [ProviderUtil.MICROSOFT]
     * @param langId 语言ID
     */
    fun getMicrosoftMTLang(langId: Int): String {
        // Regional variants collapse onto one code. EN_US through EN_NZ (ids 3 to 8) all give
        // "en", and AR_EG/AR_SA, ES_ES/ES_MX, FR_CA/FR_FR and PT_BR/PT_PT each share one code, so
        // a result cannot be mapped back to a single id. ZH_HK maps to "yue", the Cantonese
        // language code, rather than to a script-based code like the "zh-Hans" used for ZH_CN. Ids
        // with no branch return an empty string.
        return when (langId) {
            ZH_CN   -> "zh-Hans"
            ZH_HK   -> "yue"
            EN_US   -> "en"
            EN_AU   -> "en"
            EN_CA   -> "en"
            EN_UK   -> "en"
            EN_IN   -> "en"
            EN_NZ   -> "en"
            AR_EG, AR_SA -> "ar"
            DA_DK   -> "da"
            DE_DE   -> "de"
            ES_ES, ES_MX -> "es"
            FI_FI   -> "fi"
            FR_CA, FR_FR -> "fr"
            IT_IT   -> "it"
            JA_JP   -> "ja"
            KO_KR   -> "ko"
            NL_NL   -> "nl"
            PL_PL   -> "pl"
            PT_BR, PT_PT -> "pt"
            RU_RU   -> "ru"
            SV_SE   -> "sv"
            HU_HU   -> "hu"
            TH_TH   -> "th"
            CS_CZ   -> "cs"
            RO_RO   -> "ro"
            VI_VN   -> "vi"
            ID_ID   -> "id"
            TA_IN   -> "ta"
            HI_IN   -> "hi"
            else    -> ""
        }
    }
}
