/*
 * Holds a session number plus optional languages, text and srcText, all with defaults.
 */
package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.language.Language

data class TransRespone(
    var session: Int = 0
    , var srcLang: Language? = null
    , var dstLang: Language? = null
    , var text: String? = null
    , var srcText: String? = null
)
