/*
 * Turns one shared integer language id into the language code that a given speech-recognition,
 * speech-synthesis or translation provider expects. The result comes back in a LanguageISO, or as
 * null when that provider has no entry for the id. LanguageUtil is a stateless object with three
 * independent lookups; each one picks a table by provider number and then a code by langId, so no
 * state is shared and no call order is needed. The tables share one id numbering: 3 is US English
 * in every table and 18 is Japanese. Regional ids often collapse to one code in the bare-code
 * tables.
 */
package com.fenrorex.universal.common

import com.fenrorex.universal.entity.iso.LanguageISO

/**
 *    desc   : 语言工具类
 */
object LanguageUtil {

    /**
     * 获取不同语音识别厂商, 对于当前语言对应的ID
     *
     * @param provider 识别引擎类型
     * @param langId 原文语言id
     * @return 转换为对应引擎的语言标识；若为空，则不支持该语种的识别
     */
    fun getRecognizeISO(provider: Int, langId: Int): LanguageISO? {
        // Stays null unless exactly one case below assigns it, so any provider and langId pair
        // with no matching case falls through to a null result. For example, provider 0 with
        // langId 2 matches none of its cases 0, 1 or 3.
        var iso:String? = null
        // The outer switch picks the provider table; the providers handled here are 0, 1, 2, 4 and
        // 8. Any other number reaches the else branch and gives null, and a langId without a case
        // in the chosen table also leaves iso null.
        when(provider) {
            // Provider 0 supports only ids 0, 1 and 3, using plain lowercase words rather than
            // region tags. These are the same strings provider 0's synthesis table uses for those
            // ids, so recognition and synthesis agree for this provider.
            0 -> {
                when (langId) {
                    0 -> iso = "mandarin"     //中文
                    1 -> iso = "cantonese"    //粤语
                    3 -> iso = "en_us"        //英文
                }
            }
            // Provider 1 has the widest table: ids 0 through 87 without gaps, then sparse ids from
            // 92 up to 128, all as language-region tags. Example: getRecognizeISO(1, 13) sets iso
            // to "es-MX" and returns LanguageISO(13, "es-MX").
            1 -> {
                when (langId) {
                    // Ids 0 and 2 are both Mandarin but differ in script and region subtags
                    // (Hans/CN versus Hant/TW), while id 1 is Cantonese; callers must keep these
                    // three ids apart.
                    0 -> iso = "cmn-Hans-CN"    // 普通话(中国大陆）
                    1 -> iso = "yue-Hant-HK"    // 中文-粤语-港澳台
                    2 -> iso = "cmn-Hant-TW"    // 普通话(中国台湾）
                    3 -> iso = "en-US"          // 英语(美国)
                    4 -> iso = "en-AU"          // 英语(澳大利亚)
                    5 -> iso = "en-CA"          // 英语(加拿大)
                    6 -> iso = "en-GB"          // 英语(英国)
                    7 -> iso = "en-IN"          // 英语(印度)
                    8 -> iso = "en-NZ"          // 英语(新西兰)
                    9 -> iso = "ar-EG"          // 阿拉伯语(埃及)
                    10 -> iso = "da-DK"         // 丹麦语
                    11 -> iso = "de-DE"         // 德语
                    12 -> iso = "es-ES"         // 西班牙语(西班牙)
                    13 -> iso = "es-MX"         // 西班牙语(墨西哥)
                    14 -> iso = "fi-FI"         // 芬兰语
                    15 -> iso = "fr-CA"         // 法语(加拿大)
                    16 -> iso = "fr-FR"         // 法语（法国)
                    17 -> iso = "it-IT"         // 意大利语
                    18 -> iso = "ja-JP"         // 日语
                    19 -> iso = "ko-KR"         // 韩语
                    20 -> iso = "nl-NL"         // 荷兰语
                    21 -> iso = "pl-PL"         // 波兰语
                    22 -> iso = "pt-BR"         // 葡萄牙语（巴西)
                    23 -> iso = "pt-PT"         // 葡萄牙语(葡萄牙)
                    24 -> iso = "ru-RU"         // 俄语
                    25 -> iso = "sv-SE"         // 瑞典语
                    26 -> iso = "af-ZA"         // 南非阿非利卡
                    27 -> iso = "id-ID"         // 印度尼西亚
                    28 -> iso = "ms-MY"         // 马来西亚
                    29 -> iso = "ca-ES"         // 加泰罗尼亚
                    30 -> iso = "cs-CZ"         // 捷克
                    31 -> iso = "en-IE"         // 爱尔兰
                    32 -> iso = "en-PH"         // 菲律宾
                    33 -> iso = "en-ZA"         // 南非
                    34 -> iso = "es-AR"         // 阿根廷
                    35 -> iso = "es-BO"         // 玻利维亚
                    36 -> iso = "es-CL"         // 智利
                    37 -> iso = "es-CO"         // 哥伦比亚
                    38 -> iso = "es-CR"         // 哥斯达黎加
                    39 -> iso = "es-EC"         // 厄瓜多尔
                    40 -> iso = "es-SV"         // 萨尔瓦多
                    41 -> iso = "es-US"         // 美国西班牙语
                    42 -> iso = "es-GT"         // 危地马拉
                    43 -> iso = "es-HN"         // 洪都拉斯
                    44 -> iso = "es-NI"         // 尼加拉瓜
                    45 -> iso = "es-PA"         // 巴拿马
                    46 -> iso = "es-PY"         // 巴拉圭
                    47 -> iso = "es-PE"         // 秘鲁
                    48 -> iso = "es-PR"         // 波多黎各
                    49 -> iso = "es-DO"         // 多米尼加共和国
                    50 -> iso = "es-UY"         // 乌拉圭
                    51 -> iso = "es-VE"         // 委内瑞拉
                    52 -> iso = "eu-ES"         // 巴斯克
                    53 -> iso = "fil-PH"        // 菲律宾
                    54 -> iso = "gl-ES"         // 加利西亚
                    55 -> iso = "hr-HR"         // 克罗地亚
                    56 -> iso = "zu-ZA"         // 祖鲁语
                    57 -> iso = "is-IS"         // 冰岛
                    58 -> iso = "lt-LT"         // 立陶宛
                    59 -> iso = "hu-HU"         // 匈牙利
                    60 -> iso = "nb-NO"         // 挪威
                    61 -> iso = "ro-RO"         // 罗马尼亚
                    62 -> iso = "sk-SK"         // 斯洛伐克
                    63 -> iso = "sl-SI"         // 斯洛文尼亚
                    64 -> iso = "vi-VN"         // 越南语
                    65 -> iso = "tr-TR"         // 土耳其语
                    66 -> iso = "el-GR"         // 希腊语
                    67 -> iso = "bg-BG"         // 保加利亚
                    68 -> iso = "sr-RS"         // 塞尔维亚（拉丁)
                    69 -> iso = "uk-UA"         // 乌克兰
                    70 -> iso = "he-IL"         // 希伯来语
                    71 -> iso = "ar-IL"         // 阿拉伯语(以色列)
                    72 -> iso = "ar-JO"         // 阿拉伯语(约旦）
                    73 -> iso = "ar-AE"         // 阿拉伯语(阿联酋)
                    74 -> iso = "ar-BH"         // 阿拉伯语(巴林)
                    75 -> iso = "ar-DZ"         // 阿拉伯语(阿尔及利亚)
                    76 -> iso = "ar-SA"         // 阿拉伯语(沙特阿拉伯)
                    77 -> iso = "ar-IQ"         // 阿拉伯语(伊拉克)
                    78 -> iso = "ar-KW"         // 阿拉伯语(科威特)
                    79 -> iso = "ar-MA"         // 阿拉伯语(摩洛哥)
                    80 -> iso = "ar-TN"         // 阿拉伯语(突尼斯)
                    81 -> iso = "ar-OM"         // 阿拉伯语(阿曼)
                    82 -> iso = "ar-PS"         // 阿拉伯语(巴勒斯坦)
                    83 -> iso = "ar-QA"         // 阿拉伯语(卡塔尔)
                    84 -> iso = "ar-LB"         // 阿拉伯语(黎巴嫩)
                    85 -> iso = "fa-IR"         // 波斯语
                    86 -> iso = "hi-IN"         // 印地语
                    87 -> iso = "th-TH"         // 泰语
                    // The numbering jumps from 87 to 92 here. Ids 89 to 91 are used by the
                    // synthesis and translation tables for Swiss French and Austrian and Swiss
                    // German, so with provider 1 they give null for recognition.
                    92 -> iso = "ta-IN"         // 泰米尔语
                    96 -> iso = "am-ET"         // 阿姆哈拉语
                    98 -> iso = "az-AZ"         // 阿塞拜疆
                    105-> iso = "ka-GE"         // 乔治亚
                    106-> iso = "gu-IN"         // 古吉拉特
                    110-> iso = "lo-LA"         // 老挝
                    111-> iso = "ne-NP"         // 尼泊尔
                    112-> iso = "si-LK"         // 僧伽罗
                    113-> iso = "hy-AM"         // 亚美尼亚
                    114-> iso = "bn-BD"         // 班加拉语-孟加拉国
                    115-> iso = "bn-IN"         // 班加拉语-印度
                    116-> iso = "en-GH"         // 英语-加纳
                    117-> iso = "en-KE"         // 英语-肯尼亚
                    118-> iso = "en-NG"         // 英语-尼日利亚
                    119-> iso = "en-TZ"         // 英语-坦桑尼亚
                    120-> iso = "jv-ID"         // 爪哇岛-印度尼西亚
                    121-> iso = "km-KH"         // 柬埔寨
                    122-> iso = "lv-LV"         // 拉脱维亚语
                    123-> iso = "su-ID"         // 印度尼西亚
                    124-> iso = "sw-TZ"         // 斯瓦希里语-坦桑尼亚
                    125-> iso = "sw-KE"         // 斯瓦希里语-肯尼亚
                    126-> iso = "ta-SG"         // 泰米尔语-新加坡
                    127-> iso = "ta-LK"         // 泰米尔语-斯里兰卡
                    128-> iso = "ta-MY"         // 泰米尔语-马来西亚
                }
            }
            //微软-2
            2 -> {
                // Provider 2 covers ids 0 to 25 plus 29, 60, 86 and 87. For Chinese it uses zh-CN,
                // zh-HK and zh-TW rather than provider 1's cmn and yue forms, so a code from one
                // provider's table cannot be reused for another.
                when (langId) {
                    // Example: getRecognizeISO(2, 1) gives "zh-HK", while the same id under
                    // provider 1 gives "yue-Hant-HK"; the provider number must match the engine
                    // the code is sent to.
                    0 -> iso = "zh-CN"  // 普通话(中国大陆）
                    1 -> iso = "zh-HK"  // 中文-粤语-港澳台
                    2 -> iso = "zh-TW"  // 普通话(中国台湾）
                    3 -> iso = "en-US"  // 英语(美国)
                    4 -> iso = "en-AU"  // 英语(澳大利亚)
                    5 -> iso = "en-CA"  // 英语(加拿大)
                    6 -> iso = "en-GB"  // 英语(英国)
                    7 -> iso = "en-IN"  // 英语(印度)
                    8 -> iso = "en-NZ"  // 英语(新西兰)
                    9 -> iso = "ar-EG"  // 阿拉伯语(埃及)
                    10 -> iso = "da-DK" // 丹麦语
                    11 -> iso = "de-DE" // 德语
                    12 -> iso = "es-ES" // 西班牙语(西班牙)
                    13 -> iso = "es-MX" // 西班牙语(墨西哥)
                    14 -> iso = "fi-FI" // 芬兰语
                    15 -> iso = "fr-CA" // 法语(加拿大)
                    16 -> iso = "fr-FR" // 法语（法国)
                    17 -> iso = "it-IT" // 意大利语
                    18 -> iso = "ja-JP" // 日语
                    19 -> iso = "ko-KR" // 韩语
                    20 -> iso = "nl-NL" // 荷兰语
                    21 -> iso = "pl-PL" // 波兰语
                    22 -> iso = "pt-BR" // 葡萄牙语（巴西)
                    23 -> iso = "pt-PT" // 葡萄牙语(葡萄牙)
                    24 -> iso = "ru-RU" // 俄语
                    25 -> iso = "sv-SE" // 瑞典语
                    29 -> iso = "ca-ES" // 加泰罗尼亚
                    60 -> iso = "nb-NO" // 挪威
                    86 -> iso = "hi-IN" // 印地语
                    87 -> iso = "th-TH" // 泰语
                }
            }
            // Provider 4 ignores langId entirely and always yields "auto". getRecognizeISO(4, x)
            // is therefore non-null for every x, including ids that no other table knows.
            4 -> iso = "auto"

            // Provider 8 uses three-letter language and three-letter region codes such as
            // "cmn-CHN". Its cases are not in numeric order, but each constant appears once, so
            // the order does not change which branch matches.
            8 -> {
                when (langId) {
                    0 -> iso = "cmn-CHN"    //普通话
                    1 -> iso = "yue-CHN"    //粤语
                    2 -> iso = "cmn-TWN"    //台湾话
                    // This table has no case for id 5 or id 8, so those two English variants give
                    // null here, while 4, 6 and 7 are mapped.
                    3 -> iso = "eng-USA"    //英语
                    4 -> iso = "eng-AUS"    //澳大利亚
                    6 -> iso = "eng-GBR"    //英国
                    7 -> iso = "eng-IND"    //印度
                    70 -> iso = "heb-ISR"      //希伯来语
                    76 -> iso = "ara-SAU"      //阿拉伯语（沙特阿拉伯）
                    // Id 9 gets "ara-EGY" and id 73 gets "ara-XWW" in this table. Provider 8's
                    // synthesis table sends both 9 and 73 to "ara-XWW".
                    9 -> iso = "ara-EGY"      //阿拉伯语（埃及）
                    73 -> iso = "ara-XWW"      //阿拉伯语
                    11 -> iso = "deu-DEU"      //德语
                    17 -> iso = "ita-ITA"      //意大利语
                    12 -> iso = "spa-ESP"      //西班牙语
                    14 -> iso = "fin-FIN"      //芬兰语
                    15 -> iso = "fra-CAN"      //法语（加拿大）
                    16 -> iso = "fra-FRA"      //法语（法国）
                    10 -> iso = "dan-DNK"      //丹麦语
                    18 -> iso = "jpn-JPN"      //日语
                    19 -> iso = "kor-KOR"      //韩语
                    20 -> iso = "nld-NLD"      //荷兰语
                    // Id 60 becomes "nor-NOR" here, whereas providers 1 and 2 use "nb-NO" for the
                    // same id.
                    60 -> iso = "nor-NOR"      //挪威语
                    21 -> iso = "pol-POL"      //波兰语
                    22 -> iso = "por-BRA"      //葡萄牙语（巴西）
                    23 -> iso = "por-PRT"      //葡萄牙语（葡萄牙）
                    24 -> iso = "rus-RUS"      //俄语
                    25 -> iso = "swe-SWE"      //瑞典语
                    27 -> iso = "ind-IDN"      //印度尼西亚
                    64 -> iso = "vie-VNM"      //越南语
                    87 -> iso = "tha-THA"      //泰语
                    28 -> iso = "zlm-MYS"      //马来西亚
                    69 -> iso = "ukr-UKR"      //乌克兰
                    86 -> iso = "hin-IND"      //印地语
                    59 -> iso = "hun-HUN"      //匈牙利
                    30 -> iso = "ces-CZE"      //捷克
                    62 -> iso = "slk-SVK"      //斯洛伐克
                    66 -> iso = "ell-GRC"      //希腊语
                    65 -> iso = "tur-TUR"      //土耳其语
                    61 -> iso = "ron-ROU"      //罗马尼亚
                    29 -> iso = "cat-ESP"      //加泰罗尼亚
                    55 -> iso = "hrv-HRV"      //克罗地亚
                }
            }

            else -> iso = null
        }

        // When iso is non-null, the return inside let leaves the function with LanguageISO(langId,
        // iso), so the elvis branch is reached only when iso is null. The caller's langId is
        // passed through as given: for example, provider 8 with id 3 gives LanguageISO(3,
        // "eng-USA").
        iso?.let {
            return LanguageISO(langId, it)
        }?:return null
    }

    /**
     * 获取不同语音合成厂商, 对于当前语言对应的ID
     *
     * @param provider 语音合成引擎类型
     * @param langId 原文语言id
     * @return 转换为对应引擎的语言标识；若为空，则不支持该语种的合成
     */
    fun getSynthesisISO(provider: Int, langId: Int): LanguageISO? {
        // Unlike getRecognizeISO, each provider branch returns directly, so no shared variable is
        // needed and a branch can pass more constructor arguments. The providers handled here are
        // 0, 1, 2, 4, 8 and 11; any other number falls out of the when and reaches the final
        // return null.
        when(provider) {
            // Provider 0 supports ids 0, 1 and 3 with the same codes as its recognition table, and
            // each entry adds a third string argument; any other id returns null.
            0 -> {
                return when (langId) {
                    0 -> LanguageISO(0, "mandarin", "xiaoyan") //普通话
                    1 -> LanguageISO(1, "cantonese", "xiaomei")//粤语
                    3 -> LanguageISO(3, "en_us", "aiscatherine") //英语
                    else -> null
                }
            }

            // Provider 1 uses a two-argument LanguageISO with bare language codes, so many
            // regional ids collapse to one code. Ids 3 to 8, 31 to 33 and 116 to 119 all give
            // "en", and the Arabic ids 9 and 71 to 84 all give "ar". Each entry still passes its
            // own id, so the results can be told apart by langId even though the code is the same.
            1 -> {
                return when (langId) {
                    // Id 1 has no case in this table, so Cantonese synthesis with provider 1
                    // returns null, while ids 0 and 2 are supported.
                    0 -> LanguageISO(0, "zh-CN")           //中文
                    2 -> LanguageISO(2, "zh-TW")           //中文 - 台湾
                    3 -> LanguageISO(3, "en")              //英文
                    4 -> LanguageISO(4, "en")              //英文 - 澳大利亚 (英语(澳大利亚))
                    5 -> LanguageISO(5, "en")              //英文 - 加拿大 (英语（加拿大）)
                    6 -> LanguageISO(6, "en")              //英文 - 英国 (英语（英国）)
                    7 -> LanguageISO(7, "en")              //英文 - 印度(英语（印度）)
                    8 -> LanguageISO(8, "en")              //英文 - 新西兰(英语（新西兰）)
                    9 -> LanguageISO(9, "ar")              //阿拉伯语 (阿拉伯语(埃及)）
                    71 -> LanguageISO(71, "ar")              //阿拉伯语(以色列)
                    72 -> LanguageISO(72, "ar")              //阿拉伯语(约旦）
                    73 -> LanguageISO(73, "ar")              //阿拉伯语(阿联酋)
                    74 -> LanguageISO(74, "ar")              //阿拉伯语(巴林)
                    75 -> LanguageISO(75, "ar")              //阿拉伯语(阿尔及利亚)
                    76 -> LanguageISO(76, "ar")              //阿拉伯语(沙特阿拉伯)
                    77 -> LanguageISO(77, "ar")              //阿拉伯语(伊拉克)
                    78 -> LanguageISO(78, "ar")              //阿拉伯语(科威特)
                    79 -> LanguageISO(79, "ar")              //阿拉伯语(摩洛哥)
                    80 -> LanguageISO(80, "ar")              //阿拉伯语(突尼斯)
                    81 -> LanguageISO(81, "ar")              //阿拉伯语(阿曼)
                    82 -> LanguageISO(82, "ar")              //阿拉伯语(巴勒斯坦)
                    83 -> LanguageISO(83, "ar")              //阿拉伯语(卡塔尔)
                    84 -> LanguageISO(84, "ar")              //阿拉伯语(黎巴嫩)
                    10 -> LanguageISO(10, "da")          //丹麦语
                    11 -> LanguageISO(11, "de")          //德语
                    90 -> LanguageISO(90, "de")          //德语 - 奥地利 (德语（奥地利）)
                    91 -> LanguageISO(91, "de")          //德语 - 瑞士 (德语（瑞士）)
                    // This combined case matches 12, 13 and every id from 34 through 49, and it
                    // passes langId rather than a literal. For example, getSynthesisISO(1, 40)
                    // returns LanguageISO(40, "es"). The range stops at 49, so 50 and 51 are
                    // matched by the separate cases that follow.
                    12, 13, in 34..49 -> LanguageISO(langId, "es")          //西班牙语
                    50 -> LanguageISO(50, "es")              //西班牙语 - 乌拉圭 (西班牙语（乌拉圭）)
                    51 -> LanguageISO(51, "es")          //西班牙语 - 委内瑞拉 (西班牙语（委内瑞拉）)
                    14 -> LanguageISO(14, "fi")          //芬兰语
                    15 -> LanguageISO(15, "fr")          //法语 - 加拿大 (法语（加拿大）)
                    16 -> LanguageISO(16, "fr")          //法语
                    89 -> LanguageISO(89, "fr")          //法语 - 瑞士 (法语（瑞士）)
                    17 -> LanguageISO(17, "it")          //意大利语
                    18 -> LanguageISO(18, "ja")          //日语
                    19 -> LanguageISO(19, "ko")          //韩语
                    20 -> LanguageISO(20, "nl")          //荷兰语
                    21 -> LanguageISO(21, "pl")          //波兰语
                    22 -> LanguageISO(22, "pt")          //葡萄牙语
                    23 -> LanguageISO(23, "pt")          //葡萄牙语
                    24 -> LanguageISO(24, "ru")          //俄语
                    25 -> LanguageISO(25, "sv")          //瑞典语
                    26 -> LanguageISO(26, "af")          //南非阿非利卡
                    27 -> LanguageISO(27, "id")          //印度尼西亚语
                    28 -> LanguageISO(28, "ms")          //马来语
                    29 -> LanguageISO(29, "ca")          //加泰隆语
                    30 -> LanguageISO(30, "cs")          //捷克语
                    52 -> LanguageISO(52, "eu")          //巴斯克文
                    53 -> LanguageISO(53, "fil")          //菲律宾
                    54 -> LanguageISO(54, "gl")          //加利西亚
                    55 -> LanguageISO(55, "hr")          //克罗地亚语
                    56 -> LanguageISO(56, "zu")          //祖鲁
                    57 -> LanguageISO(57, "is")          //冰岛文
                    58 -> LanguageISO(58, "lt")          //立陶宛文
                    59 -> LanguageISO(59, "hu")          //匈牙利
                    60 -> LanguageISO(60, "no")          //挪威语
                    61 -> LanguageISO(61, "ro")          //罗马尼亚语
                    62 -> LanguageISO(62, "sk")          //斯洛伐克语
                    63 -> LanguageISO(63, "sl")          //斯洛文尼亚
                    64 -> LanguageISO(64, "vi")          //越南
                    65 -> LanguageISO(65, "tr")          //土耳其
                    66 -> LanguageISO(66, "el")          //希腊语
                    67 -> LanguageISO(67, "bg")          //保加利亚语
                    68 -> LanguageISO(68, "sr")          //塞尔维亚语
                    69 -> LanguageISO(69, "uk")          //乌克兰语
                    70 -> LanguageISO(70, "he")          //希伯来语
                    85 -> LanguageISO(85, "fa")          //波斯语
                    86 -> LanguageISO(86, "hi")          //印地语
                    87 -> LanguageISO(87, "th")          //泰语
                    92 -> LanguageISO(92, "ta")          //坦米尔
                    93 -> LanguageISO(93, "bs")          //波斯尼亚文
                    94 -> LanguageISO(94, "et")          //爱沙尼亚
                    95 -> LanguageISO(95, "sq")          //阿尔巴尼亚语
                    96 -> LanguageISO(96, "am")          //阿姆哈拉语
                    105-> LanguageISO(105, "ka")         //格鲁吉亚
                    106-> LanguageISO(106, "gu")         //古吉拉特
                    110-> LanguageISO(110, "lo")         //老挝
                    111-> LanguageISO(111, "ne")         //尼泊尔
                    112-> LanguageISO(112, "si")         //僧伽罗
                    113-> LanguageISO(113, "hy")         //亚美尼亚文
                    114-> LanguageISO(114, "bn")         //班加拉语-孟加拉国
                    115-> LanguageISO(115, "bn")         //班加拉语-印度
                    116-> LanguageISO(116, "en")         //英文
                    117-> LanguageISO(117, "en")         //英文
                    118-> LanguageISO(118, "en")         //英文
                    119-> LanguageISO(119, "en")         //英文
                    // Id 97 gets the same "hy" code as id 113, so two ids yield one code but
                    // different langIds.
                    97-> LanguageISO(97, "hy")          //亚美尼亚语(与亚美尼亚文编码相同）
                    98 -> LanguageISO(98, "az")          //阿塞拜疆
                    99 -> LanguageISO(99, "be")          //白俄罗斯语
                    101 -> LanguageISO(101, "ceb")        //宿务
                    102-> LanguageISO(102, "co")         //科西嘉语
                    // Id 100 gets "bn", like 114 and 115 above. Cases here are out of numeric
                    // order, which does not matter because each id appears only once in this
                    // table.
                    100-> LanguageISO(100, "bn")         //孟加拉国
                    104-> LanguageISO(104, "fy")         //弗里西语
                    107-> LanguageISO(107, "ht")         //海地克里奥尔语
                    31-> LanguageISO(31, "en")         //爱尔兰
                    32-> LanguageISO(32, "en")         //菲律宾
                    33-> LanguageISO(33, "en")         //南非
                    123 -> LanguageISO(123, "su")         //印度尼西亚
                    121 -> LanguageISO(121, "km")         //柬埔寨
                    122 -> LanguageISO(122, "lv")         //拉脱维亚语
                    125-> LanguageISO(125, "sw")         //斯瓦希里语-肯尼亚
                    124 -> LanguageISO(124, "sw")         //斯瓦希里语-坦桑尼亚
                    126 -> LanguageISO(126, "ta")         //泰米尔语-新加坡
                    127 -> LanguageISO(127, "ta")         //泰米尔语-斯里兰卡
                    128 -> LanguageISO(128, "ta")         //泰米尔语-马来西亚
                    else -> null
                }
            }
            // Provider 2 passes four arguments: the region tag, a long descriptive string, and an
            // integer. That integer is 0 for most entries and 1 for ids 17, 27, 28, 30, 31, 55,
            // 59, 61 to 64, 66, 67, 76, 87 and 89 to 92. Ids without a case, such as 8 and 26,
            // return null.
            2 -> {
                //微软-2
                return when (langId) {
                    // The third argument embeds the same region tag as the second (here "zh-CN"
                    // appears in both), so editing one without the other leaves the pair
                    // inconsistent.
                    0 -> LanguageISO(0, "zh-CN", "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)", 0)        //普通话
                    1 -> LanguageISO(1, "zh-HK", "Microsoft Server Speech Text to Speech Voice (zh-HK, Tracy, Apollo)", 0)    //粤语
                    2 -> LanguageISO(2, "zh-TW", "Microsoft Server Speech Text to Speech Voice (zh-TW, Yating, Apollo)", 0)    //中文(台湾)
                    3 -> LanguageISO(3, "en-US", "Microsoft Server Speech Text to Speech Voice (en-US, ZiraRUS)", 0)          // 英语(美国)
                    4 -> LanguageISO(4, "en-AU", "Microsoft Server Speech Text to Speech Voice (en-AU, Catherine)", 0)          // 英语(澳大利亚)
                    5 -> LanguageISO(5, "en-CA", "Microsoft Server Speech Text to Speech Voice (en-CA, Linda)", 0)          // 英语(加拿大)
                    6 -> LanguageISO(6, "en-GB", "Microsoft Server Speech Text to Speech Voice (en-GB, Susan, Apollo)", 0)          // 英语(英国)
                    7 -> LanguageISO(7, "en-IN", "Microsoft Server Speech Text to Speech Voice (en-IN, Heera, Apollo)", 0)          // 英语(印度)
                    9 -> LanguageISO(9, "ar-EG", "Microsoft Server Speech Text to Speech Voice (ar-EG, Hoda)", 0)                // 阿拉伯语(埃及)
                    10 -> LanguageISO(10, "da-DK", "Microsoft Server Speech Text to Speech Voice (da-DK, HelleRUS)", 0)             // 丹麦语
                    11 -> LanguageISO(11, "de-DE", "Microsoft Server Speech Text to Speech Voice (de-DE, Hedda)", 0)                // 德语
                    12 -> LanguageISO(12, "es-ES", "Microsoft Server Speech Text to Speech Voice (es-ES, Laura, Apollo)", 0)               // 西班牙语(西班牙)
                    13 -> LanguageISO(13, "es-MX", "Microsoft Server Speech Text to Speech Voice (es-MX, HildaRUS)", 0)                // 西班牙语(墨西哥)
                    14 -> LanguageISO(14, "fi-FI", "Microsoft Server Speech Text to Speech Voice (fi-FI, HeidiRUS)", 0)                // 芬兰语
                    15 -> LanguageISO(15, "fr-CA", "Microsoft Server Speech Text to Speech Voice (fr-CA, Caroline)", 0)                // 法语(加拿大)
                    16 -> LanguageISO(16, "fr-FR", "Microsoft Server Speech Text to Speech Voice (fr-FR, Julie, Apollo)", 0)                // 法语（法国)
                    // Id 17 is the first entry whose fourth argument is 1 rather than 0. This
                    // method only passes that value through and does not read it.
                    17 -> LanguageISO(17, "it-IT", "Microsoft Server Speech Text to Speech Voice (it-IT, Cosimo, Apollo)", 1)                // 意大利语
                    18 -> LanguageISO(18, "ja-JP", "Microsoft Server Speech Text to Speech Voice (ja-JP, Ayumi, Apollo)", 0)                // 日语
                    19 -> LanguageISO(19, "ko-KR", "Microsoft Server Speech Text to Speech Voice (ko-KR, HeamiRUS)", 0)                // 韩语
                    20 -> LanguageISO(20, "nl-NL", "Microsoft Server Speech Text to Speech Voice (nl-NL, HannaRUS)", 0)                 // 荷兰语
                    21 -> LanguageISO(21, "pl-PL", "Microsoft Server Speech Text to Speech Voice (pl-PL, PaulinaRUS)", 0)                   // 波兰语
                    22 -> LanguageISO(22, "pt-BR", "Microsoft Server Speech Text to Speech Voice (pt-BR, HeloisaRUS)", 0)                 // 葡萄牙语（巴西)
                    23 -> LanguageISO(23, "pt-PT", "Microsoft Server Speech Text to Speech Voice (pt-PT, HeliaRUS)", 0)                 // 葡萄牙语(葡萄牙)
                    24 -> LanguageISO(24, "ru-RU", "Microsoft Server Speech Text to Speech Voice (ru-RU, Irina, Apollo)", 0)                // 俄语
                    25 -> LanguageISO(25, "sv-SE", "Microsoft Server Speech Text to Speech Voice (sv-SE, HedvigRUS)", 0)                // 瑞典语
                    27 -> LanguageISO(27, "id-ID", "Microsoft Server Speech Text to Speech Voice (id-ID, Andika)", 1)       //     印度尼西亚语
                    28 -> LanguageISO(28, "ms-MY", "Microsoft Server Speech Text to Speech Voice (ms-MY, Rizwan)", 1)         // 马来语
                    29 -> LanguageISO(29, "ca-ES", "Microsoft Server Speech Text to Speech Voice (ca-ES, HerenaRUS)", 0)         // 加泰隆语
                    30 -> LanguageISO(30, "cs-CZ", "Microsoft Server Speech Text to Speech Voice (cs-CZ, Jakub)", 1)           // 捷克语
                    31 -> LanguageISO(31, "en-IE", "Microsoft Server Speech Text to Speech Voice (en-IE, Sean)", 1)             // 英文
                    55 -> LanguageISO(55, "hr-HR", "Microsoft Server Speech Text to Speech Voice (hr-HR, Matej)", 1)             // 克罗地亚语
                    59 -> LanguageISO(59, "hu-HU", "Microsoft Server Speech Text to Speech Voice (hu-HU, Szabolcs)", 1)       // 匈牙利语
                    60 -> LanguageISO(60, "nb-NO", "Microsoft Server Speech Text to Speech Voice (nb-NO, HuldaRUS)", 0)               // 挪威语
                    61 -> LanguageISO(61, "ro-RO", "Microsoft Server Speech Text to Speech Voice (ro-RO, Andrei)", 1)       // 罗马尼亚语
                    62 -> LanguageISO(62, "sk-SK", "Microsoft Server Speech Text to Speech Voice (sk-SK, Filip)", 1)       // 斯洛伐克语
                    63 -> LanguageISO(63, "sl-SI", "Microsoft Server Speech Text to Speech Voice (sl-SI, Lado)", 1)       // 斯洛文尼亚
                    64 -> LanguageISO(64, "vi-VN", "Microsoft Server Speech Text to Speech Voice (vi-VN, An)", 1)       // 越南语
                    65 -> LanguageISO(65, "tr-TR", "Microsoft Server Speech Text to Speech Voice (tr-TR, SedaRUS)", 0)         // 土耳其语
                    66 -> LanguageISO(66, "el-GR", "Microsoft Server Speech Text to Speech Voice (el-GR, Stefanos)", 1)            // 希腊语
                    67 -> LanguageISO(67, "bg-BG", "Microsoft Server Speech Text to Speech Voice (bg-BG, Ivan)", 1)            // 保加利亚语
                    76 -> LanguageISO(76, "ar-SA", "Microsoft Server Speech Text to Speech Voice (ar-SA, Naayf)", 1)            // 沙特阿拉伯语
                    87 -> LanguageISO(87, "th-TH", "Microsoft Server Speech Text to Speech Voice (th-TH, Pattara)", 1)            // 泰语
                    // Ids 89, 90 and 91 get the region tags fr-CH, de-AT and de-CH here, whereas
                    // provider 1's synthesis table sends them to plain "fr" and "de".
                    89 -> LanguageISO(89, "fr-CH", "Microsoft Server Speech Text to Speech Voice (fr-CH, Guillaume)", 1)            // 法语（瑞士）
                    90 -> LanguageISO(90, "de-AT", "Microsoft Server Speech Text to Speech Voice (de-AT, Michael)", 1)           // 德语（奥地利）
                    91 -> LanguageISO(91, "de-CH", "Microsoft Server Speech Text to Speech Voice (de-CH, Karsten)", 1)            // 德语（瑞士）
                    92 -> LanguageISO(92, "ta-IN", "Microsoft Server Speech Text to Speech Voice (ta-IN, Valluvar)", 1)            // 坦米尔语
                    else -> null
                }
            }
            // Provider 4 returns a non-null LanguageISO for every langId, with an empty code
            // string, so this branch never reports an id as unsupported.
            4 -> return LanguageISO(langId, "")
            // Provider 8 mostly reuses the three-letter codes from its recognition table and adds
            // a third string to each entry. It maps some ids that the recognition table lacks,
            // such as 13 ("spa-MEX"), 33, 52 and 54. It also lacks some ids that recognition has,
            // such as 64 and 69, which return null here.
            8 -> return when(langId){
                0 -> LanguageISO(0, "cmn-CHN", "Tian-Tian")
                1 -> LanguageISO(1, "yue-CHN", "Sin-Ji")
                2 -> LanguageISO(2, "cmn-TWN", "Mei-Jia")
                3 -> LanguageISO(3, "eng-USA", "Ava")
                4 -> LanguageISO(4, "eng-AUS", "Karen")
                6 -> LanguageISO(6, "eng-GBR", "Kate")
                7 -> LanguageISO(7, "eng-IND", "Veena")

                //阿拉伯语
                9, 73 -> LanguageISO(langId, "ara-XWW", "Laila")
                // The combined case just above sends both Arabic ids 9 and 73 to "ara-XWW" and
                // passes langId, so getSynthesisISO(8, 9) and getSynthesisISO(8, 73) return
                // results with the same code but their own ids.
                10 -> LanguageISO(10, "dan-DNK", "Ida")           //丹麦语
                11 -> LanguageISO(11, "deu-DEU", "Anna-ML")        //德语
                12 -> LanguageISO(12, "spa-ESP", "Monica")          //西班牙语
                13 -> LanguageISO(13, "spa-MEX", "Angelica")        //西班牙语（墨西哥）
                14 -> LanguageISO(14, "fin-FIN", "Satu")             //芬兰语

                15 -> LanguageISO(15, "fra-CAN", "Amelie")          //法语（加拿大）
                16 -> LanguageISO(16, "fra-FRA", "Audrey-ML")             //法语

                17 -> LanguageISO(17, "ita-ITA", "Alice-ML")             //意大利语
                18 -> LanguageISO(18, "jpn-JPN", "Kyoko")             //日语
                19 -> LanguageISO(19, "kor-KOR", "Sora")             //韩语

                20 -> LanguageISO(20, "nld-NLD", "Claire")      //荷兰语
                21-> LanguageISO(21, "pol-POL", "Ewa")                //波兰语
                22 -> LanguageISO(22, "por-BRA", "Luciana")         //葡萄牙语
                23 -> LanguageISO(23, "por-PRT", "Catarina")         //葡萄牙语
                24 -> LanguageISO(24, "rus-RUS", "Katya")          //俄语

                25 -> LanguageISO(25, "swe-SWE", "Alva")           //瑞典语
                27 -> LanguageISO(27, "ind-IDN", "Damayanti")         //印度尼西亚
                29 -> LanguageISO(29, "cat-ESP", "Montserrat")         //加泰罗尼亚
                30 -> LanguageISO(30, "ces-CZE", "Iveta")          //捷克语
                33 -> LanguageISO(33, "eng-ZAF", "Tessa")         //英语（南非）
                52 -> LanguageISO(52, "baq-ESP", "Miren")           //巴斯克语
                54 -> LanguageISO(54, "glg-ESP", "Carmela")            //加利西亚语
                59 -> LanguageISO(59, "hun-HUN", "Mariska")            //匈牙利语
                60 -> LanguageISO(60, "nor-NOR", "Nora")             //挪威语
                61 -> LanguageISO(61, "ron-ROU", "Ioana")           //罗马尼亚语
                62 -> LanguageISO(62, "slk-SVK", "Laura")           //斯洛伐克语
                65 -> LanguageISO(65, "tur-TUR", "Yelda")             //土耳其语

                66 -> LanguageISO(66, "ell-GRC", "Melina")           //希腊语
                70 -> LanguageISO(70, "heb-ISR", "Carmit")           //希伯来语
                86 -> LanguageISO(86, "hin-IND", "Lekha")         //印地语

                87 -> LanguageISO(87, "tha-THA", "Kanya")             //泰语

                else -> null
            }
            // Provider 11 covers only 20 ids, and none of them is Chinese, so ids 0 to 2 return
            // null. Each third string is the region tag plus a suffix: "-Standard-A" in most
            // cases, "-Standard-C" for id 3, and a different middle part for id 69.
            11 -> {
                return when (langId) {
                    // Example: getSynthesisISO(11, 3) returns LanguageISO(3, "en-US",
                    // "en-US-Standard-C").
                    3 -> LanguageISO(3, "en-US", "en-US-Standard-C")
                    4 -> LanguageISO(4, "en-AU", "en-AU-Standard-A")
                    6 -> LanguageISO(6, "en-GB", "en-GB-Standard-A")
                    10 -> LanguageISO(10, "da-DK", "da-DK-Standard-A")
                    11 -> LanguageISO(11, "de-DE", "de-DE-Standard-A")
                    12 -> LanguageISO(12, "es-ES", "es-ES-Standard-A")
                    15 -> LanguageISO(15, "fr-CA", "fr-CA-Standard-A")
                    16 -> LanguageISO(16, "fr-FR", "fr-FR-Standard-A")
                    17 -> LanguageISO(17, "it-IT", "it-IT-Standard-A")
                    18 -> LanguageISO(18, "ja-JP", "ja-JP-Standard-A")
                    19 -> LanguageISO(19, "ko-KR", "ko-KR-Standard-A")
                    20 -> LanguageISO(20, "nl-NL", "nl-NL-Standard-A")
                    21 -> LanguageISO(21, "pl-PL", "pl-PL-Standard-A")
                    22 -> LanguageISO(22, "pt-BR", "pt-BR-Standard-A")
                    23 -> LanguageISO(23, "pt-PT", "pt-PT-Standard-A")
                    24 -> LanguageISO(24, "ru-RU", "ru-RU-Standard-A")
                    25 -> LanguageISO(25, "sv-SE", "sv-SE-Standard-A")
                    62 -> LanguageISO(62, "sk-SK", "sk-SK-Standard-A")
                    65 -> LanguageISO(65, "tr-TR", "tr-TR-Standard-A")
                    69 -> LanguageISO(69, "uk-UA", "uk-UA-Wavenet-A")
                    else -> null
                }
            }
    }
    // Reached only when provider matches none of the branches above, because every branch returns
    // from inside the when.
    return null
    }

    /**
     * 获取不同翻译厂商, 对于当前语言对应的ISO码
     *
     * @param provider 翻译引擎类型
     * @param langId 原文语言id
     * @return 转换为对应引擎的ISO码标识；若为空，则不支持该语种的翻译
     */
    fun getTranslateISO(provider: Int, langId: Int): LanguageISO? {
        // Same pattern as getRecognizeISO: at most one case assigns iso, and it stays null for
        // unknown providers or ids. This includes provider 0, which has no branch in this method.
        var iso:String? = null
        // There is no else branch; an unmatched provider just leaves iso null. Translation uses
        // providers 1 to 5, a different set of numbers from the recognition and synthesis methods.
        when (provider){
            // In the same style as provider 1's synthesis table, regional variants collapse into
            // one bare code. Id 1 has no case here and returns null.
            1 -> when (langId){
                0 -> iso = "zh-CN"
                2 -> iso = "zh-TW"
                18 -> iso = "ja"                     //日本
                19 -> iso = "ko"                     //韩国
                // Every English regional id maps to "en": 3 to 8, 31 to 33 and 116 to 119. For
                // example, getTranslateISO(1, 117) returns LanguageISO(117, "en").
                3,4,5,6,7,8,31,32,33,116,117,118,119 -> iso = "en"                   //英语
                15,16,89->iso= "fr"                   //法国
                // The Spanish ids 12, 13 and 34 to 51 are listed one by one. The same id groups
                // for English, Spanish, German, French and Arabic recur in providers 2, 3 and 5,
                // so a new regional id has to be added to each copy.
                12,13,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51 -> iso =  "es"                   //西班牙语
                11,90,91 -> iso = "de"                   //德国
                9,71,72,73,74,75,76,77,78,79,80,81,82,83,84 -> iso = "ar"                  //阿拉伯语
                10 -> iso = "da"                     //丹麦语
                14 -> iso = "fi"                     //芬兰语
                17 -> iso = "it"                     //意大利语
                20 -> iso = "nl"                     //荷兰语
                21 -> iso = "pl"                     //波兰语
                22,23 -> iso = "pt"                     //葡萄牙语
                24 -> iso = "ru"                     //俄语
                25 -> iso = "sv"                     //瑞典语
                29 -> iso = "ca"                     //加泰隆语
                30 -> iso = "cs"                     //捷克语
                52 -> iso = "eu"                     //巴斯克文
                53 -> iso = "fil"                    //菲律宾
                54 -> iso = "gl"                     //加利西亚
                55 -> iso = "hr"                     //克罗地亚语
                56 -> iso = "zu"                     //祖鲁
                57 -> iso = "is"                     //冰岛文
                58 -> iso = "lt"                     //立陶宛文
                59 -> iso = "hu"                     //匈牙利
                60 -> iso = "no"                     //挪威语
                61 -> iso = "ro"                     //罗马尼亚语
                62 -> iso = "sk"                     //斯洛伐克语
                63 -> iso = "sl"                     //斯洛文尼亚
                64 -> iso = "vi"                     //越南
                65 -> iso = "tr"                     //土耳其
                66 -> iso = "el"                     //希腊语
                67 -> iso = "bg"                     //保加利亚语
                68 -> iso = "sr"                     //塞尔维亚语
                69 -> iso = "uk"                     //乌克兰语
                70 -> iso = "he"                     //希伯来语
                85 -> iso = "fa"                     //波斯语
                86 -> iso = "hi"                     //印地语
                87 -> iso = "th"                     //泰语
                // Ids 92 and 126 to 128 are all Tamil and share "ta". In the same way, 97 and 113
                // share "hy" and 100, 114 and 115 share "bn" below.
                92,126,127,128 -> iso = "ta"         //泰米尔语
                93 -> iso = "bs"                     //波斯尼亚文
                94 -> iso = "et"                     //爱沙尼亚
                96 -> iso = "am"                   //阿姆哈拉语
                112-> iso = "si"                   //僧伽罗
                105-> iso = "ka"                   //格鲁吉亚
                106-> iso = "gu"                   //古吉拉特
                110-> iso = "lo"                   //老挝
                111-> iso = "ne"                   //尼泊尔
                98-> iso = "az"                   //阿塞拜疆
                97,113-> iso = "hy"                   //亚美尼亚语
                100,114,115-> iso = "bn"             //孟加拉语
                99-> iso = "be"                   //白俄罗斯语
                107-> iso = "ht"                   //海地克里奥尔语
                101-> iso = "ceb"                  //宿务
                102-> iso = "co"                   //科西嘉语
                104-> iso = "fy"                   //弗里西语
                27 -> iso = "id"                     //印度尼西亚语
                28 -> iso = "ms"                     //马来语
                122-> iso = "lv"                   //拉脱维亚语
                124,125->iso = "sw"                //斯瓦希里语
                // Ids 123 and 121 have no trailing comment; their codes "su" and "km" are the same
                // ones the provider 1 synthesis table gives them.
                123->iso = "su"
                121->iso = "km"
            }
            // Differs from provider 1 in several codes: 0 gives "zh-Hans", 2 gives "zh-Hant" and 60
            // gives "nb". It also maps id 1 to "yue", which provider 1 does not
            // list.
            2-> when (langId) {
                0 -> iso = "zh-Hans"
                1 -> iso = "yue"
                2 -> iso = "zh-Hant"
                3,4,5,6,7,8,31,32,33,116,117,118,119 -> iso = "en"
                9,71,72,73,74,75,76,77,78,79,80,81,82,83,84 -> iso = "ar"
                10 -> iso = "da"
                11, 90, 91 -> iso = "de"
                12,13,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51 -> iso = "es"
                14 -> iso = "fi"
                15, 16, 89 -> iso = "fr"
                17 -> iso = "it"
                18 -> iso = "ja"
                19 -> iso = "ko"
                20 -> iso = "nl"
                21 -> iso = "pl"
                22, 23 -> iso = "pt"
                24 -> iso = "ru"
                25 -> iso = "sv"
                27 -> iso = "id"
                28 -> iso = "ms"
                29 -> iso = "ca"
                30 -> iso = "cs"
                // Provider 2 has no case for 52, 54, 56 or 68, which provider 1 does map, so these
                // ids return null here.
                53 -> iso = "fil"
                55 -> iso = "hr"
                57 -> iso = "is"
                58 -> iso = "lt"
                59 -> iso = "hu"
                60 -> iso = "nb"
                61 -> iso = "ro"
                62 -> iso = "sk"
                63 -> iso = "sl"
                64 -> iso = "vi"
                65 -> iso = "tr"
                66 -> iso = "el"
                67 -> iso = "bg"
                69 -> iso = "uk"
                70 -> iso = "he"
                85 -> iso = "fa"
                86 -> iso = "hi"
                87 -> iso = "th"
                92, 126, 127, 128 -> iso = "ta"
                93 -> iso = "bs"
                94 -> iso = "et"
                100, 114, 115 -> iso = "bn"
                107 -> iso = "ht"
                122 -> iso = "lv"
                124, 125 -> iso = "sw"
            }
            // Provider 3 uses its own short codes, which often differ from the two-letter forms:
            // "jp" for 18, "kor" for 19, "spa" for Spanish and "cht" for id 2. For example,
            // getTranslateISO(3, 18) returns LanguageISO(18, "jp"). Ids it lacks, such as 25, 27
            // and 28, return null.
            3 -> when (langId) {
                0 -> iso = "zh"          //中文
                1 -> iso = "yue"         //粤语
                2 -> iso = "cht"         //繁体
                3,4,5,6,7,8,31,32,33,116,117,118,119 -> iso = "en"          //英语
                9,71,72,73,74,75,76,77,78,79,80,81,82,83,84 -> iso = "ara"  //阿拉伯语
                10 -> iso = "dan"       //丹麦语
                11, 90, 91 -> iso = "de"      //德语
                12,13,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51 -> iso = "spa"  //西班牙语
                14 -> iso = "fin"          //芬兰语
                89, 15, 16 -> iso = "fra"          //法国
                17 -> iso = "it"          //意大利
                18 -> iso = "jp"          //日本
                19 -> iso = "kor"          //韩国
                20 -> iso = "nl"          //荷兰（低地语言）
                21 -> iso = "pl"          //波兰
                22, 23 -> iso = "pt"          //葡萄牙语,葡萄牙
                24 -> iso = "ru"          //俄罗斯
                // Ids 30 and 94 have no trailing comment; they give "cs" and "est", so two- and
                // three-letter forms are mixed within this one table.
                30 -> iso = "cs"
                59 -> iso = "hu"          //匈牙利
                61 -> iso = "rom"          //罗马尼亚
                63 -> iso = "slo"          //斯洛文尼亚
                64 -> iso = "vie"          //越南
                66 -> iso = "el"          //希腊
                67 -> iso = "bul"          //保加利亚
                87 -> iso = "th"          //泰国
                94 -> iso = "est"
                124, 125 -> iso = "swa"
            }
            // As in getRecognizeISO, provider 4 ignores langId and always yields "auto", so the
            // result is non-null for every id.
            4 -> iso = "auto"
            // Provider 5 is the smallest translation table. It maps Chinese only through id 0
            // ("zh-CHS"), the shared English, Arabic, Spanish, German and French groups, and ids
            // 18, 19, 22, 23, 24, 27 and 64. Ids 1 and 2 return null.
            5 -> when (langId) {
                0 -> iso = "zh-CHS"
                3,4,5,6,7,8,31,32,33,116,117,118,119 -> iso = "en" //英语
                9,71,72,73,74,75,76,77,78,79,80,81,82,83,84 -> iso = "ar" //阿拉伯语
                11,90,91 -> iso = "de" //德语
                12,13,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51 -> iso = "es" //西班牙语
                15,16,89 -> iso = "fr" //法语
                18 -> iso = "ja" //日语
                19 -> iso = "ko" //韩语
                22,23 -> iso = "pt" //葡萄牙语（巴西 葡萄牙）
                24 -> iso = "ru" //俄语
                27 -> iso = "id" //印尼语
                64 -> iso = "vi" //越南语
            }
         }
        // Same exit as in getRecognizeISO, with the caller's langId passed through. Grouped ids
        // such as 13 and 40 both yield "es", but the results can still be told apart by their ids.
        iso?.let {
            return LanguageISO(langId, it)
        }?:return null
    }

}
