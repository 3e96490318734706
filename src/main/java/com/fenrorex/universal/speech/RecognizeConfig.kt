/*
 * Holds the settings for one recognition session and copies sessionId into the inherited tags
 * field once, at construction; later changes to sessionId leave tags unchanged.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

data class RecognizeConfig(
        var sessionId: Int = 0,
        var language: Language,
        var recognizeMode: Int = 0,
        var audioSource: Int = 1,
        var vadeos : Int = 1800,
        var vadbos : Int  = 5000,
        var filePath : String? = null) : IndateBean() {

    init {
        tags = sessionId
    }
}
