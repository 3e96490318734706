/*
 * Holds float scores, integer counts and positions, a rejection flag, optional text and an
 * optional EvalSentenceEN list, all mutable.
 */
package com.fenrorex.universal.entity.eval

/**
 * Every parameter has a default, so a no-argument constructor is available on the JVM.
 */
data class EvalResultEN(
        var accuracySocre: Float = 0f,
        var standardScore: Float = 0f,
        var totalScore: Float = 0f,
        var fluencyScore: Float = 0f,
        var integrityScore: Float = 0f,
        var wordCount: Int = 0,
        var phoneScore: Float = 0f,
        var speekingSpeedval: Int = 0,
        var beginPos: Int = 0,
        var content: String? = null,
        var endPos: Int = 0,
        var exceptInfo: Int = 0,
        var isRejected: Boolean = false,
        var sentences: List<EvalSentenceEN>? = null)
