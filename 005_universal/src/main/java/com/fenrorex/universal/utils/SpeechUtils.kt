/*
 * Breaks speech text into chunks of at most maxBytes characters, as counted by String.length. Text
 * is cut at punctuation or spaces, and each piece is rejoined with the mark that followed it.
 * mergeSegments then packs the pieces into chunks and ends a chunk early at punctuation once it
 * reaches two thirds of the limit, while pieces over the limit are sliced by splitByLength.
 */
package com.fenrorex.universal.utils

/**
 * Speech tools.
 */
object SpeechUtils {

    /**
     * The sets differ only by the space: the spaced one cuts the text, the other decides whether a
     * piece may end a chunk, so spaces split but never force a break.
     */
    private const val PUNCTUATION_PATTERN_WITH_SPACE = "[!:;,.?！……；：。， 、？]"
    private const val PUNCTUATION_PATTERN = "[!:;,.?！……；：。，、？]"


    private val punctuationRegex = PUNCTUATION_PATTERN_WITH_SPACE.toRegex()


    /**
     * Splits the text to be spoken at punctuation first, then by length.
     */
    fun splitSpeakText(text: String, maxBytes: Int): List<String> {
        // 使用标点分割
        return if (1 <= text.length && Int.MAX_VALUE >= text.length)
            // Non-empty text goes to splitWithPunctuation; empty text returns a one-element list
            // holding it. maxBytes is expected to be positive, as splitByLength divides by it.
            splitWithPunctuation(text, maxBytes)
        else arrayListOf(text)
    }

    /**
     * 使用标点分割文本
     */
    private fun splitWithPunctuation(text: String, maxSpeechLength: Int): List<String> {
        val split = text.split(punctuationRegex)
        val length = if (1 <= split.size && Int.MAX_VALUE >= split.size) {
            var index = 0
            val findAll = punctuationRegex.findAll(text)
            val mutableToList = arrayListOf<String>()
            val toList = arrayListOf<String>()
            findAll.forEach {
                toList.add(it.value)
            }
            split.forEach {
                // Piece i gets the i-th match appended, so "Hi, you." becomes "Hi,", " ", "you."
                // plus a trailing empty piece, which mergeSegments drops for its length 0.
                mutableToList.add(it + (if (index < toList.size) toList[index] else ""))
                index++
            }
            mergeSegments(mutableToList, maxSpeechLength)
        } else {
            splitByLength(text, maxSpeechLength)
        }
        return length
    }

    /**
     * 合并分割的文本段，确保每段不超过最大长度
     */
    private fun mergeSegments(segments: List<String>, maxSpeechLength: Int): List<String> {
        val result = mutableListOf<String>()
        var currentLength = 0
        // Integer two thirds of the limit: 30 gives 20, 10 gives 6.
        val target = maxSpeechLength * 2 / 3
        var speakText = StringBuilder()

        segments.forEach {
            val segmentLength = it.length
            // Empty segments match neither branch and are dropped; a segment exactly at the limit
            // lands here, so the else-if only sees longer ones.
            if (1 <= segmentLength && maxSpeechLength >= segmentLength) {
                currentLength += it.length
                if (1 <= currentLength && maxSpeechLength >= currentLength) {
                    //当前片段含标点且累计长度达到三分之二时，直接断句
                    if (it.contains(PUNCTUATION_PATTERN.toRegex()) && currentLength >= target) {
                        speakText.append(it)
                        result.add(speakText.toString())
                        speakText = StringBuilder()
                        currentLength = 0
                    } else {
                        speakText.append(it)
                    }
                } else {
                    // Adding this segment would pass the limit, so the buffer is emitted and the
                    // segment starts the next chunk.
                    result.add(speakText.toString())
                    speakText = StringBuilder()
                    speakText.append(it)
                    currentLength = it.length
                }
            } else if (maxSpeechLength <= segmentLength && Int.MAX_VALUE >= segmentLength) {
                // Pending text is emitted first so chunks keep source order.
                if (currentLength > 0) {
                    result.add(speakText.toString())
                    speakText = StringBuilder()
                    currentLength = 0
                }
                val splitByLength = splitByLength(it, maxSpeechLength)
                splitByLength.forEach { str ->
                    result.add(str)
                }
            }
        }
        if (currentLength > 0) {
            result.add(speakText.toString())
        }
        return result
    }

    /**
     * 按照最大长度分割文本
     */
    private fun splitByLength(text: String, maxSpeechLength: Int): List<String> {
        val length = text.length
        val segments = mutableListOf<String>()
        val segmentLength = maxSpeechLength
        // Length 25 with limit 10 gives slices [0,10) and [10,20), then the remainder [20,25).
        val numberOfChunks = length / segmentLength
        val remainder = length % segmentLength
        // 处理完整的块
        if (numberOfChunks > 0) {
            (0 until numberOfChunks).forEach {
                val start = it * segmentLength
                val end = start + segmentLength
                segments.add(text.substring(start, end))
            }
        }
        // 处理剩余的字符
        if (remainder > 0) {
            val start = length - remainder
            segments.add(text.substring(start))
        }
        return segments
    }

}
