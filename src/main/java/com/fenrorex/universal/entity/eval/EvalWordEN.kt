package com.fenrorex.universal.entity.eval

/**
 * Mutable holder for one evaluated English word; every field has a default, giving a no-argument
 * constructor where numbers start at zero and strings and sylls at null.
 */
data class EvalWordEN(
        var beginPos: Int = 0,// 音频中字在全句中的起始帧
        var content: String? = null,
        var endPos: Int = 0,// 音频中字在全句中的结束帧
        var dpMessage: Int = 0,// 重读 轻读 正常读 的判断
        var globalIndex: Int = 0,// 词汇索引值
        var index: Int = 0,// 该词汇在句子中 指在句子中出现的位置 可用于比较该评分是不是哪个词的评分
        var property: Int = 0,// 词汇类型 特殊类型 连读词 不完整词
        var totalScore: Float = 0.toFloat(),// 单词分数
        var pitch: String? = null,// 词汇正确的发音
        var pitchBeg: Int = 0,// pitch 的开始字母
        var pitchEnd: Int = 0,// pitch 的结束字母
        var errorMsg: Int= 0,// 错误类型
        var sylls: MutableList<EvalSyllEN>? = null
) {
    /**
     * Spells out the same text the data class would generate, including nested sylls through their
     * own toString, so log output is fixed here.
     */
    override fun toString(): String {
        return "EvalWordEN(beginPos=$beginPos, content=$content, endPos=$endPos, dpMessage=$dpMessage, globalIndex=$globalIndex, index=$index, property=$property, totalScore=$totalScore, pitch=$pitch, pitchBeg=$pitchBeg, pitchEnd=$pitchEnd, errorMsg=$errorMsg, sylls=$sylls)"
    }
}
