package com.fenrorex.universal.record

/**
 * Events from Recorder; onAudio and onFinish come on the read thread.
 */
interface IRecordCallback {

    fun onStarted()

    /** one chunk of 16 kHz mono 16-bit PCM, trimmed to the bytes read */
    fun onAudio(audio: ByteArray)

    fun onError(code: Int)

    fun onFinish()
}
