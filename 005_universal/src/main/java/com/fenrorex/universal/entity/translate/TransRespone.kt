/*
 * Translation reply matched to its request by session number; every field has a default, so
 * languages and text may be null.
 */
package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.language.Language

data class TransRespone(var session: Int = 0,
                        var srcLang: Language? = null,
                        var dstLang: Language? = null,
                        var text: String? = null)
