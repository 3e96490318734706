package com.fenrorex.universal.speech

/**
 * Events from a synthesis engine; session is the SynthesisData's sessionId.
 */
interface ISynthesisCallback {

    fun onStarted(session: Int)

    fun onPaused()

    fun onResumed()

    fun onError(session: Int, error: Int)

    fun onFinished()

    /** synthesized audio as 16-bit PCM */
    fun onPCMAudio(audio: ByteArray)

    /** synthesized audio as MP3 */
    fun onMP3Audio(audio: ByteArray)
}
