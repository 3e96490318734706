package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

/**
 * Description : 语音识别结果
 */
data class RecognitionResult(var language: Language, var text: String, var session: Int, var stream: Boolean, var last: Boolean)
