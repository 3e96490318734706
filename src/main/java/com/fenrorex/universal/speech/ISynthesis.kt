package com.fenrorex.universal.speech

/**
 * Chainable synthesis engine, registered by provider id; the setters return the receiver.
 */
interface ISynthesis {

    /** set callback to get synthesis events and audio */
    fun callback(callback: ISynthesisCallback): ISynthesis

    fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis

    /** play the synthesized audio when it arrives */
    fun autoPlay(autoPlay: Boolean): ISynthesis

    /** drop audio still queued for playing when a new synthesis starts */
    fun autoCleanPlay(clean: Boolean): ISynthesis

    /** false when the synthesis could not start */
    fun startSynthesis(data: SynthesisData): Boolean

    /** queue data behind the running synthesis */
    fun putSynthesis(data: SynthesisData): Boolean

    fun stopSynthesis()

    fun destroy()
}
