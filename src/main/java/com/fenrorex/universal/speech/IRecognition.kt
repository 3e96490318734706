/*
 * Contract that each recognition engine implements, and that the Recognition dispatcher implements
 * too. Setters return the instance for chaining, and audio can arrive as short chunks, as a stream
 * or as a file.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

interface IRecognition {

    /** set callback to get result and error */
    fun callback(callback: IRecognitionCallback): IRecognition

    fun languageSwitcher(language: Language): IRecognition

    /** set audio source */
    fun audioSourceBy(source: Int): IRecognition {
        return this
    }

    fun startRecognition(mode: Int, language: Language)

    fun stopRecognition()


    fun writeShortAudio(state: Int, session: Int, audio: ByteArray?)

    fun writeStreamAudio(audio: ByteArray)

    fun writeFileAudio(session: Int, audioFile: String)

    fun getRecognitionMode(): Int

    fun isRecognition(): Boolean

    fun destroy()
}
