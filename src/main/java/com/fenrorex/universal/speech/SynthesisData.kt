/*
 * Carries the text and language for one synthesis request; sessionId is copied into tags at
 * construction.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

data class SynthesisData(var language: Language, var text: String, var rdn: Boolean = false, var sessionId: Int = 0) : IndateBean() {

    init {
        tags = sessionId
    }
}
