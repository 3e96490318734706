/*
 * Holds one evaluated Chinese word: its start and end frames in the audio, combined error types,
 * text, duration, and per-syllable results.
 */
package com.fenrorex.universal.entity.eval

data class EvalWordCN(
        var beginPos: Int = 0, // 音频中字的开始帧
        var endPos: Int = 0, // 音频中字的结束帧
        var symbol: String? = null,// 错误类型，多个错误拼接在一起
        var content: String? = null,
        var timeLength: Int = 0,// 时长
        var sylls: MutableList<EvalSyllCN>? = null
) {
    /**
     * Gives the same text a data class generates by default; the syllable list prints through each
     * element's own toString.
     */
    override fun toString(): String {
        return "EvalWordCN(beginPos=$beginPos, endPos=$endPos, symbol=$symbol, content=$content, timeLength=$timeLength, sylls=$sylls)"
    }
}
