package com.fenrorex.universal.speech

/**
 * Events from a recognition engine; onError and onException both carry an int code.
 */
interface IRecognitionCallback {
    /** on recognized audio error */
    fun onError(code: Int)

    /** on recognized audio success*/
    fun onResult(result: RecognitionResult)

    /** on user speech volume changed */
    fun onVolume(volume: Int)

    /** on user begin to speech */
    fun onBeginSpeech()

    /** on user end speech */
    fun onEndSpeech()

    fun onFinished()

    fun onException(code: Int)

    fun onAudio(audio: ByteArray)

}
