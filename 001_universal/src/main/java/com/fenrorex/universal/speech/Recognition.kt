/*
 * Routes speech recognition to one of several registered engines keyed by an integer provider id,
 * so callers deal with a single IRecognition. Configuration calls fan out to every engine
 * registered at that moment, so engines must be registered before callback and audioSourceBy are
 * set. Starting, or switching language, takes the provider from the language's recognition
 * settings, runs that engine and stops the others; audio writes go only to that engine. The
 * recognizing flag and currentProvider are the shared state that links these steps.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language

object Recognition : IRecognition {

    val recognitions: MutableMap<Int, IRecognition> = mutableMapOf()
    private var recognizing = false
    /**
     * This stays -1 until a language is chosen, so audio writes and mode queries find no engine
     * before the first start or switch.
     */
    private var currentProvider = -1

    fun register(provider: Int, recognition: IRecognition) {
        recognitions[provider] = recognition
    }

    fun unregister(provider: Int) {
        recognitions.remove(provider)
    }


    override fun callback(callback: IRecognitionCallback): IRecognition {
        recognitions.forEach { recognition ->
            recognition.value.callback(callback)
        }
        return this
    }

    override fun audioSourceBy(source: Int): IRecognition {
        super.audioSourceBy(source)
        recognitions.forEach { recognition ->
            recognition.value.audioSourceBy(source)
        }
        return this
    }

    private fun providerFor(language: Language): Int = language.recognition.provider


    /**
     * Every engine receives the new language, but engines are started or stopped only while
     * recognizing. Example: engine 1 is running and the switch is to a language whose provider is
     * 2. Engine 2 then starts with its own current mode, and engine 1 is stopped.
     */
    override fun languageSwitcher(language: Language): IRecognition {
        currentProvider = providerFor(language)
        recognitions.forEach { recognition ->
            val provider = recognition.key
            val rec = recognition.value
            rec.languageSwitcher(language)
            if (recognizing) {
                if (provider == currentProvider) {
                    if (!rec.isRecognition()) rec.startRecognition(rec.getRecognitionMode(), language)
                } else {
                    if (rec.isRecognition()) rec.stopRecognition()
                }
            }

        }
        return this
    }

    override fun startRecognition(mode: Int, language: Language) {
        recognizing = true
        currentProvider = providerFor(language)
        recognitions.forEach { recognition ->
            val provider = recognition.key
            val rec = recognition.value

            if (provider == currentProvider) {
                Logger.i(" startRecognition provider $provider")

                rec.startRecognition(mode, language)
            } else {

                //如果 该识别器 正在识别中
                if (rec.isRecognition()) {
                    //则停止
                    rec.stopRecognition()
                }
            }
        }
    }

    override fun stopRecognition() {
        recognizing = false
        recognitions.forEach { recognition ->
            val rec = recognition.value
            rec.stopRecognition()
        }
    }

    /**
     * Returns -1 when no engine is registered under the current provider.
     */
    override fun getRecognitionMode(): Int = recognitions[currentProvider]?.getRecognitionMode() ?: -1

    override fun isRecognition(): Boolean = recognizing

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
        recognitions.forEach { recognition ->
            val rec = recognition.value
            rec.destroy()
        }
        recognitions.clear()
    }

}
