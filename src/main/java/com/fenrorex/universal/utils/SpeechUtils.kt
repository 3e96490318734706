/*
 * Splits text for speech synthesis into pieces no longer than a given limit. The text is cut at
 * punctuation, each mark is reattached to the piece before it, and mergeSegments joins
 * neighbouring pieces up to the limit. Pieces longer than the limit are cut into fixed-size slices
 * by splitByLength. Limits are compared against String.length, so they count UTF-16 chars.
 */
package com.fenrorex.universal.utils

object SpeechUtils {
    //特殊字符分隔符
    /**标点字符,逗句号,叹号,分号,问号**/
    private const val PUNCTUATION_CHARS = "[!:;,.?！……；：。， 、？]"
        /**
         * This is the same set as PUNCTUATION_CHARS without the space, so a piece whose attached
         * mark is a space never triggers the early flush in mergeSegments.
         */
        private const val SENTENCE_END_CHARS = "[!:;,.?！……；：。，、？]"
    private val PUNCTUATION_REGEX = Regex(PUNCTUATION_CHARS)


    /**
     * 切分需要合成的文本
     * @param text 需要TTS的文本
     * @return 切分后的文本段列表
     */
    fun splitSpeakText(text: String, maxBytes: Int): List<String> {
        val textLen = text.length
        //长度不满足条件
        if (textLen <= 0 || Int.MAX_VALUE < textLen) {
            val result = arrayListOf<String>()
            result.add(text)
            return result
        }
        //先截取中间多个切割点包括逗号句号
        var segments = text.split(PUNCTUATION_REGEX)
        val segNum = segments.size
        //结果为空
        if (segNum <= 0 || Integer.MAX_VALUE < segNum) {
            return splitByLength(text, maxBytes)
        }
        var i = 0
        val matchers = PUNCTUATION_REGEX.findAll(text)
        val newSegments = arrayListOf<String>()
        val splitChars = arrayListOf<String>()
        //添加标点字符
        for (mc in matchers) {
            splitChars.add(mc.value)
        }
        // The i-th match follows the i-th piece, so "a,b。c" becomes "a,", "b。", "c". Text ending
        // in punctuation leaves a trailing empty piece, which mergeSegments drops because its
        // length is 0.
        for (segment in segments) {
            newSegments.add(segment.plus(if (i < splitChars.size) splitChars[i] else ""))
            i++
        }
        return mergeSegments(newSegments, maxBytes)
    }

    /**
     * 根据每段保存的多个截取，进行不同情况的截取
     * @param segments 标点初步截取的list结果
     * @return 截取后的文本段列表
     */
    private fun mergeSegments(segments: List<String>, bytesLimit: Int): List<String> {
        val result = arrayListOf<String>()
        //当前长度
        var segLen = 0
        //超过此段长度有必要强制截取
        val checkSegLen = ((bytesLimit shl 1)) / 3
        var segmentStrBuilder = StringBuilder()
        for (segment in segments) {
            val segmentLen = segment.length
            //每段字节数满足条件
            if (1 <= segmentLen && bytesLimit >= segmentLen) {
                segLen += segment.length
                //长度超过限制，直接做一次截取
                if (1 > segLen || bytesLimit < segLen) {
                    result.add(segmentStrBuilder.toString())
                    segmentStrBuilder = StringBuilder()
                    segmentStrBuilder.append(segment)
                    segLen = segment.length
                    continue
                }
                //段落末尾截取
                if (segment.contains(Regex(SENTENCE_END_CHARS))) {
                    if (segLen >= checkSegLen) {
                        segmentStrBuilder.append(segment)
                        result.add(segmentStrBuilder.toString())
                        segmentStrBuilder = StringBuilder()
                        segLen = 0
                        continue
                    }
                }
                segmentStrBuilder.append(segment)
            } else if (segmentLen > bytesLimit && Integer.MAX_VALUE >= segmentLen) {
                if (segLen > 0) {
                    result.add(segmentStrBuilder.toString())
                    segmentStrBuilder = StringBuilder()
                    segLen = 0
                }
                splitByLength(segment, bytesLimit).forEach {
                    result.add(it)
                }
            }
        }
        if (segLen > 0) result.add(segmentStrBuilder.toString())
        return result
    }



    /**
     * 切分长字符串的逻辑
     * @param now 需要切割的字符串
     * @return 切分后的结果集
     */
    private fun splitByLength(now: String, bytesLimit: Int): List<String> {
        val len = now.length
        val result = arrayListOf<String>()
        // bytesLimit must be positive, because zero throws ArithmeticException here. For example,
        // 25 chars with a limit of 10 give two 10-char slices and a 5-char tail.
        val srcBody = len / bytesLimit
        val dstBody = len % bytesLimit
        if (srcBody > 0) {
            for (index in 0 until srcBody) {
                result.add(
                    now.substring(
                        index * bytesLimit,
                        (index * bytesLimit) + bytesLimit
                    )
                )
            }
        }
        if (dstBody > 0) {
            result.add(now.substring(len - dstBody))
        }
        return result
    }
}
