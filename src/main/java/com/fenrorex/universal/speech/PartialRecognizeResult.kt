/*
 * Mutable data holder pairing nullable text with session and language ids.
 */
package com.fenrorex.universal.speech

/**
 * Only langId and text lack defaults; sessionId defaults to 0, stream to false.
 */
data class PartialRecognizeResult(var sessionId: Int = 0, var langId: Int, var text: String?, var stream: Boolean = false)
