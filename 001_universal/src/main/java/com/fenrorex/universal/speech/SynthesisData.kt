/*
 * Holds one synthesis request's language, text and flags, and passes its session id to the
 * inherited setTags when constructed.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

/**
 * Description: 合成数据
 */
data class SynthesisData (
        var language: Language,
        var text: String,
        var rdn: Boolean = false,
        var sessionId: Int = 0
): IndateBean() {

    init {
        this.setTags(sessionId)
    }

}
