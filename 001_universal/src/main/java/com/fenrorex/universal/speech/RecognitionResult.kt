/*
 * Mutable recognition result holding the text, its language, the session id, and stream and last
 * flags.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

data class RecognitionResult(
        var language: Language,
        var text: String,
        var session: Int,
        var stream: Boolean,
        var last: Boolean)
