/*
 * Holds a syllable's positions, text, two further integers and a nullable mutable list of phones.
 */
package com.fenrorex.universal.entity.eval

data class EvalSyllEN(
    var beginPos: Int = 0,
    var content: String? = null,
    var endPos: Int = 0,
    var errorMsg: Int = 0,
    var syllAccent: Int = 0,
    var phones: MutableList<EvalPhoneEN>? = null
)
