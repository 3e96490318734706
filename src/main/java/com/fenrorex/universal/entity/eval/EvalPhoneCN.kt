package com.fenrorex.universal.entity.eval

/**
 * One evaluated phone of a syllable; every field has a default, like the other eval entities.
 */
data class EvalPhoneCN(
    var beginPos: Int = 0,
    var endPos: Int = 0,
    var content: String? = null
)
