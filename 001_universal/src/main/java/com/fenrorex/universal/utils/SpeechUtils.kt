/*
 * Breaks text for speech into pieces of at most maxBytes characters, counted by String length
 * rather than encoded bytes. Non-empty text is cut at each punctuation or space match, and each
 * mark is glued back onto the text before it. mergeSegments then packs these pieces greedily into
 * chunks up to the limit, and splitFixedLength cuts any piece at or above the limit into fixed
 * runs, keeping input order.
 */
package com.fenrorex.universal.utils

/**
 * 处理翻译的文件太长了
 * 应该先分割标点符号
 * 在分割累积长度>maxBytes
 * 最后累积>maxBytes切割
 *
 * */
object SpeechUtils {
    private const val PUNCTUATION = "[!:;,.?！……；：。， 、？]"
    private val punctuationRegex = Regex(PUNCTUATION)

    fun splitSpeakText(text: String, maxBytes: Int): List<String> {
        // Empty input yields a one-element list holding the empty string, not an empty list.
        if (text.isEmpty()) {
            return arrayListOf(text)
        }
        return splitSentences(text, maxBytes)
    }

    private fun splitSentences(s: String, maxBytes: Int): List<String> {
        val strSplit = s.split(punctuationRegex)
        if (strSplit.isEmpty()) {
            return splitFixedLength(s, maxBytes)
        }
        val sequenceSpl = punctuationRegex.findAll(s)
        val strSpl = ArrayList<String>()
        val punSpl = ArrayList<String>()
        sequenceSpl.forEach {
            punSpl.add(it.value)
        }
        // The split yields one more piece than there are matches, so the last piece gets no mark;
        // "ab,cd." gives "ab,", "cd." and a trailing empty piece.
        for (i in strSplit.indices) {
            strSpl.add(strSplit[i] + if (i < punSpl.size) punSpl[i] else "")
        }
        return mergeSegments(strSpl, maxBytes)
    }

    private fun mergeSegments(list: List<String>, maxSize: Int): List<String> {
        val resultList = ArrayList<String>()
        var length = 0
        val sb = StringBuilder()
        list.forEach {
            // Empty pieces match neither branch and are dropped; with maxSize 4, "ab," then "cd."
            // would total 3+3, so "ab," is emitted and "cd." starts the next chunk.
            if (it.length in 1..maxSize) {
                if (length + it.length <= maxSize) {
                    sb.append(it)
                    length += it.length
                } else {
                    resultList.add(sb.toString())
                    sb.clear()
                    sb.append(it.toString())
                    length = it.length
                }
            } else if (it.length >= maxSize) {
                // Flush the pending chunk first so the output keeps input order.
                if (length > 0) {
                    resultList.add(sb.toString())
                    sb.clear()
                    length = 0
                }
                val subList = splitFixedLength(it, maxSize)
                if (subList.isNotEmpty()) {
                    subList.forEach {subStr->
                        resultList.add(subStr)
                    }
                }
            }
        }
        if (length > 0) {
            resultList.add(sb.toString())
        }
        return resultList
    }

    private fun splitFixedLength(text: String, maxBytes: Int): List<String> {
        val length = text.length
        val list = ArrayList<String>()
        //每maxBytes个字符分割一次
        val size = length / maxBytes
        //不足maxBytes的最后一个字符串
        val remain = length % maxBytes
        //第几轮截取字符串
        if (size > 0) {
            for (i in 0 until size) {
                val startIndex = i * maxBytes
                list.add(text.substring(startIndex, startIndex + maxBytes))
            }
        }
        //最后不够maxBytes的字符串
        if (remain > 0) {
            // For length 10 and maxBytes 4, size is 2 and remain is 2, so the pieces cover 0–4,
            // 4–8 and the tail from 8.
            val startIndex = length - remain
            list.add(text.substring(startIndex))
        }
        return list
    }
}
