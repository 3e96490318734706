/*
 * Holds a language id and name, plus an optional voicer, gender and tag.
 */
package com.fenrorex.universal.entity.iso

data class LanguageISO(val langId: Int, val language: String, val voicer: String = "", val gender: Int = 0, var tag: String? = null)
