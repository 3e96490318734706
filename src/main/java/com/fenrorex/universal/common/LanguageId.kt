/*
 * Holds integer ids for languages and language–region variants, as compile-time constants. Most
 * names pair a language code with a region code, while some carry only a language code. A few name
 * a country, and others, such as ID_UYGUR, ID_TIBETAN and ID_MONGOLIA, use neither kind of code.
 * All 157 constants have distinct values from 0 to 158; no constant holds 88 or 109.
 */
package com.fenrorex.universal.common

/**
 * Because these are const vals, Kotlin inlines each value at the places that use it. Changing a
 * number therefore only takes effect in code that is recompiled.
 */
object LanguageId {

    /**
     * Ids 0 to 2 are three Chinese-related variants, and English variants start at 3.
     */
    const val ID_MANDARIN = 0

    const val ID_CANTONESE = 1

    const val ID_TRADITIONAL = 2

    const val ID_EN_US = 3

    const val ID_EN_AU = 4

    const val ID_EN_CA = 5

    const val ID_EN_UK = 6

    const val ID_EN_IN = 7

    const val ID_EN_NZ = 8

    const val ID_AR_EG = 9

    const val ID_DA_DK = 10

    const val ID_DE_DE = 11

    const val ID_ES_ES = 12

    const val ID_ES_MA = 13

    const val ID_FI_FI = 14

    const val ID_FR_CA = 15

    const val ID_FR_FR = 16

    const val ID_IT_IT = 17

    const val ID_JA_JP = 18

    const val ID_KO_KR = 19

    const val ID_NL_NL = 20

    const val ID_PL_PL = 21

    const val ID_PT_BR = 22

    const val ID_PT_PT = 23

    const val ID_RU_RU = 24

    const val ID_SV_SE = 25

    const val ID_AF_ZA = 26

    const val ID_ID_ID = 27

    const val ID_MS_MY = 28

    const val ID_CA_ES = 29

    const val ID_CS_CZ = 30

    const val ID_EN_IE = 31

    const val ID_EN_PH = 32

    const val ID_EN_ZA = 33

    const val ID_ES_AR = 34

    const val ID_ES_BO = 35

    const val ID_ES_CL = 36

    const val ID_ES_CO = 37

    const val ID_ES_CR = 38

    const val ID_ES_EC = 39

    const val ID_ES_SV = 40

    const val ID_ES_US = 41

    const val ID_ES_GT = 42

    const val ID_ES_HN = 43

    const val ID_ES_NI = 44

    const val ID_ES_PA = 45

    const val ID_ES_PY = 46

    const val ID_ES_PE = 47

    const val ID_ES_PR = 48

    const val ID_ES_DO = 49

    const val ID_ES_UY = 50

    const val ID_ES_VE = 51

    const val ID_EU_ES = 52

    const val ID_FIL_PH = 53

    const val ID_GL_ES = 54

    const val ID_HR_HR = 55

    const val ID_ZU_ZA = 56

    const val ID_IS_IS = 57

    const val ID_LT_LT = 58

    const val ID_HU_HU = 59

    const val ID_NB_NO = 60

    const val ID_RO_RO = 61

    const val ID_SK_SK = 62

    const val ID_SL_SI = 63

    const val ID_VI_VN = 64

    const val ID_TR_TR = 65

    const val ID_EL_GR = 66

    const val ID_BG_BG = 67

    const val ID_SR_RS = 68

    const val ID_UK_UA = 69

    const val ID_HE_IL = 70

    const val ID_AR_IL = 71

    const val ID_AR_JO = 72

    const val ID_AR_AE = 73

    const val ID_AR_BH = 74

    const val ID_AR_DZ = 75

    const val ID_AR_SA = 76

    const val ID_AR_IQ = 77

    const val ID_AR_KW = 78

    const val ID_AR_MA = 79

    const val ID_AR_TN = 80

    const val ID_AR_OM = 81

    const val ID_AR_PS = 82

    const val ID_AR_QA = 83

    const val ID_AR_LB = 84

    const val ID_FA_IR = 85

    const val ID_HI_IN = 86

    const val ID_TH_TH = 87

    /**
     * Ids jump from 87 to 89 here; 88 is not assigned.
     */
    const val ID_FR_CH = 89

    const val ID_DE_AT = 90

    const val ID_DE_CH = 91

    const val ID_TA_IN = 92

    const val ID_BS_LATN = 93

    /**
     * ID_ET, ID_SQ, ID_AM and the ids after them carry a language code but no region code.
     */
    const val ID_ET = 94

    const val ID_SQ = 95

    const val ID_AM = 96

    const val ID_HY = 97

    const val ID_AZ_AZ = 98

    const val ID_BE = 99

    const val ID_BN = 100

    const val ID_CEB = 101

    const val ID_CO = 102

    const val ID_EO = 103

    const val ID_FY = 104

    const val ID_KA = 105

    const val ID_GU = 106

    const val ID_HT = 107

    const val ID_UYGUR = 108

    /**
     * Ids jump from 108 to 110 here; 109 is not assigned.
     */
    const val ID_LO_LA = 110

    const val ID_NE_NP = 111

    const val ID_SI_LK = 112

    /**
     * ID_HY_AM has a different value from ID_HY (97), so code comparing ids treats the two as
     * separate entries.
     */
    const val ID_HY_AM = 113

    /**
     * Both Bengali region variants differ from the bare ID_BN (100).
     */
    const val ID_BN_BD = 114

    const val ID_BN_IN = 115

    const val ID_EN_GH = 116

    const val ID_EN_KE = 117

    const val ID_EN_NG = 118

    const val ID_EN_TZ = 119

    const val ID_JV_ID = 120

    const val ID_KM_KH = 121

    const val ID_LV_LV = 122

    const val ID_SU_ID = 123

    const val ID_SW_TZ = 124

    const val ID_SW_KE = 125

    const val ID_TA_SG = 126

    const val ID_TA_LK = 127

    const val ID_TA_MY = 128

    const val ID_CN_TW = 129

    const val ID_TIBETAN = 130 // 藏语

    const val ID_MONGOLIA = 131 // 蒙语

    const val ID_UR_PK = 132 // 乌尔都语（巴基斯坦）

    const val ID_MMR = 133 //缅甸语

    const val ID_JAM = 134 //牙买加语

    /**
     * From here to ID_MCO the names are three-letter country codes, and the trailing comments name
     * countries rather than languages.
     */
    const val ID_DMA = 135 //多米尼加

    const val ID_KNA = 136 //圣基茨和尼维斯

    const val ID_FJI = 137

    const val ID_SDN = 138 //苏丹

    const val ID_MRT = 139//毛里塔尼亚

    const val ID_YEM = 140//也门

    const val ID_BLZ = 141//伯利兹

    const val ID_BHS = 142//巴哈马

    const val ID_GUY = 143//圭亚那

    const val ID_BEL = 144//比利时

    const val ID_LUX = 145//卢森堡

    const val ID_MLT = 146//马耳他

    const val ID_CYP = 147//塞浦路斯

    const val ID_MKD = 148//马其顿

    const val ID_KAZ = 149//哈萨克语

    const val ID_BRN = 150//文莱

    const val ID_MCO = 151//摩纳哥

    const val ID_UZ = 152 //乌兹别克语


    /**
     * ID_KK and ID_KAZ (149) have different values, as do ID_MK below and ID_MKD (148).
     */
    const val ID_KK = 153

    const val ID_KY = 154

    const val ID_MK = 155//马其顿语

    const val ID_MR = 156//马拉提语

    const val ID_PS = 157//普什图语

    const val ID_MNE = 158//黑山

}
