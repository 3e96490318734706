/*
 * Describes text to translate into dstLang, with an optional srcLang and prefix.
 */
package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

data class TransRequest(
    var session: Int = 0
    , var srcLang: Language? = null
    , var dstLang: Language
    , var text: String
    , var prefix: String? = null

) : IndateBean() {
    init {
        // The session is copied into the inherited tags field only once, so changing session later
        // leaves tags unchanged.
        tags = session
    }
}
