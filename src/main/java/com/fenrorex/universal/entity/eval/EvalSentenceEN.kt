/*
 * Holds a sentence's begin and end positions, text, index, four float scores and word count, with
 * its words as a nullable mutable list.
 */
package com.fenrorex.universal.entity.eval

data class EvalSentenceEN(
    var beginPos: Int = 0,
    var endPos: Int = 0,
    var content: String? = null,
    var index: Int = 0,
    var accuracyScore: Float = 0.toFloat(),
    var fluencyScore: Float = 0.toFloat(),
    var standardScore: Float = 0.toFloat(),
    var score: Float = 0.toFloat(),
    var wordCount: Int = 0,
    var words: MutableList<EvalWordEN>? = null
)
