/*
 * Holds text, integer positions and a length, four float scores and an optional EvalWordCN list,
 * all mutable with defaults.
 */
package com.fenrorex.universal.entity.eval

data class EvalSentenceCN(
        var content: String? = null,
        var beginPos: Int = 0,
        var endPos: Int = 0,
        var timeLength: Int = 0,
        var phoneScore: Float = 0f,
        var fluencyScore: Float = 0f,
        var toneScore: Float = 0f,
        var totalScore: Float = 0f,
        var words: List<EvalWordCN>? = null
)
