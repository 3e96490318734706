/*
 * Holds a syllable's positions, symbol, text, node type and time length, with its phones as a
 * nullable mutable list.
 */
package com.fenrorex.universal.entity.eval

data class EvalSyllCN(
    var beginPos: Int = 0,
    var endPos: Int = 0,
    var dpMessage: Int = 0,
    var symbol: String? = null,
    var content: String? = null,
    var recNodeType: String? = null,
    var timeLength: Int = 0,
    var phones: MutableList<EvalPhoneCN>? = null
)
