package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

/**
 * session : also stored as the bean's tags
 * srcLang : src msg language can be null
 */
data class TransRequest(var session: Int = 0,
                        var srcLang: Language? = null,
                        var dstLang: Language,
                        var text: String,
                        var prefix: String? = null) : IndateBean() {

    /**
     * Runs once at construction; later changes to session do not update tags.
     */
    init {
        tags = session
    }
}
