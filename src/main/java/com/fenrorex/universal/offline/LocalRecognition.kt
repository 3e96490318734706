/*
 * Sends recognition calls on to IRecognition engines registered by provider id, and keeps one
 * provider active at a time. Setup calls reach every engine registered at that moment. Audio
 * writes and getRecognitionMode go only to the engine for currentProvider. startRecognition and
 * languageSwitcher set currentProvider from the language. During a session, the recognizing flag
 * lets a language switch move work to a different engine. destroy stops and removes every engine,
 * so engines must be registered again before further use.
 */
package com.fenrorex.universal.offline

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback

object LocalRecognition : IRecognition {

    /**
     * Keyed by provider id. Registering the same id again replaces the earlier engine.
     * LinkedHashMap keeps registration order for every fan-out loop.
     */
    val recognitions: MutableMap<Int, IRecognition> = LinkedHashMap()

    fun register(provider: Int, recognition: IRecognition) {
        recognitions[provider] = recognition
    }

    fun unregister(provider: Int) {
        recognitions.remove(provider)
    }

    /**
     * Stays -1 until a language selects a provider. While no engine is stored under this key,
     * audio writes are dropped and getRecognitionMode returns -1.
     */
    private var currentProvider: Int = -1

    private var recognizing = false

    /**
     * Only engines registered before this call get the callback. Engines registered later never
     * receive it.
     */
    override fun callback(callback: IRecognitionCallback): IRecognition {
        recognitions.forEach { (_, recognition) ->
            recognition.callback(callback)
        }
        return this
    }

    override fun audioSourceBy(source: Int): IRecognition {
        super.audioSourceBy(source)
        recognitions.forEach { (_, recognition) ->
            recognition.audioSourceBy(source)
        }
        return this
    }

    override fun languageSwitcher(language: Language): IRecognition {
        currentProvider = language.recognition.provider
        recognitions.forEach { (provider, recognition) ->
            recognition.languageSwitcher(language)
            // Acts only while a session is on. It starts the newly selected engine if that engine
            // is idle, keeps the engine's own mode, and stops every other engine that is still
            // running.
            if (recognizing) {
                if (provider == currentProvider) {
                    if (!recognition.isRecognition())
                        recognition.startRecognition(recognition.getRecognitionMode(), language)
                } else if (recognition.isRecognition())
                    recognition.stopRecognition()
            }
        }
        return this
    }

    override fun getRecognitionMode(): Int {
        return recognitions[currentProvider]?.getRecognitionMode() ?: -1
    }

    override fun startRecognition(mode: Int, language: Language) {
        recognizing = true
        currentProvider = language.recognition.provider
        // If no engine matches the provider, no engine starts, but recognizing still reports true.
        recognitions.forEach { (provider, recognition) ->
            if (provider == currentProvider) {
                Logger.i(" startRecognition provider $provider")
                recognition.startRecognition(mode, language)
            } else if (recognition.isRecognition())
                recognition.stopRecognition()
        }
    }

    override fun stopRecognition() {
        recognizing = false
        recognitions.forEach { (_, recognition) ->
            recognition.stopRecognition()
        }
    }

    override fun isRecognition(): Boolean {
        return recognizing
    }

    override fun writeShortAudio(state: Int, session: Int, audio: ByteArray?) {
        recognitions[currentProvider]?.writeShortAudio(state, session, audio)
    }

    override fun writeStreamAudio(audio: ByteArray) {
        recognitions[currentProvider]?.writeStreamAudio(audio)
    }

    override fun writeFileAudio(session: Int, audioFile: String) {
        recognitions[currentProvider]?.writeFileAudio(session, audioFile)
    }

    override fun destroy() {
        recognizing = false
        recognitions.forEach { (_, recognition) ->
            recognition.destroy()
        }
        recognitions.clear()
    }
}
