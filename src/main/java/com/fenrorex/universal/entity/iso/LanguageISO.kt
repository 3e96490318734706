package com.fenrorex.universal.entity.iso

/**
 * 多语言转换实体
 */
data class LanguageISO constructor(
        val langId: Int,
        val language: String,
        val voicer: String = "",
        val gender: Int = 0,
        var tag: String? = null,
        val accent: String? = "",
        val niche: Int = 0
)
