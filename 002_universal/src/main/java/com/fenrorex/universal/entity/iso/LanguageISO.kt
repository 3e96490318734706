/*
 * Holds one language entry: id, language name, voicer and gender code.
 */
package com.fenrorex.universal.entity.iso

data class LanguageISO(
        val langId: Int, //语种编号
        val language: String, //语音
        val voicer: String = "",
        val gender: Int = 0//性别
)
