/*
 * Routes speech recognition across engines registered by provider id. One shared forwarding
 * callback is attached to each engine, and its events pass through to whichever outer callback was
 * set last. startRecognition and languageSwitcher ask NetworkDetector for the best provider for
 * the language, start only that engine and stop any other that is running. Audio writes and mode
 * queries go to the engine under mProvider. The recognizing flag is set by start and cleared by
 * stop and destroy, and it decides whether a language switch also changes the running engine.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.network.NetworkDetector

/**
 * Description : 语音识别智能路由
 */
object Recognition : IRecognition {
    val recognitions: MutableMap<Int, IRecognition> = mutableMapOf()

    private var recognizing = false
    /**
     * Stays -1 until the first start or language switch. While no engine is registered under it,
     * audio writes are dropped and getRecognitionMode returns -1.
     */
    private var mProvider = -1
    private var mCallback: IRecognitionCallback? = null
    private val recognizeCallback = object : IRecognitionCallback {
        override fun onError(code: Int) {
            mCallback?.onError(code)
            // Error codes that NetworkDetector.isRedetect accepts start a new detection for the
            // current provider, after the outer callback has already seen the error.
            if (NetworkDetector.isRedetect(code)) {
                NetworkDetector.startDetect(mProvider)
            }
        }

        override fun onResult(result: RecognitionResult) {
            mCallback?.onResult(result)
        }

        override fun onVolume(volume: Int) {
            mCallback?.onVolume(volume)
        }

        override fun onBeginSpeech() {
            mCallback?.onBeginSpeech()
        }

        override fun onEndSpeech() {
            mCallback?.onEndSpeech()
        }

        override fun onFinished() {
            mCallback?.onFinished()
        }

        override fun onException(exception: Int) {
            mCallback?.onException(exception)
        }

        override fun onAudio(audio: ByteArray) {
            mCallback?.onAudio(audio)
        }
    }

    fun register(provider: Int, recognition: IRecognition) {
        // Registering the same provider id again replaces the earlier engine, and the new engine
        // gets the shared forwarding callback.
        recognitions[provider] = recognition
        recognitions[provider]?.callback(recognizeCallback)
    }

    fun unregister(provider: Int) {
        recognitions.remove(provider)
    }

    override fun callback(callback: IRecognitionCallback): IRecognition {
        mCallback = callback
        return this
    }

    override fun audioSourceBy(source: Int): IRecognition {
        super.audioSourceBy(source)
        recognitions.values.forEach { it.audioSourceBy(source) }
        return this
    }

    // 根据网络状况选出该语言最合适的识别引擎
    private fun bestProvider(language: Language): Int {
        return NetworkDetector.getRecognizeBest(language.recognition.provider, language.id)
    }

    override fun languageSwitcher(language: Language): IRecognition {
        mProvider = bestProvider(language)
        recognitions.forEach { (k, v) ->
            v.languageSwitcher(language)
            // Every engine receives the new language, but engines are started or stopped only
            // while a recognition is in progress. The chosen engine, if idle, starts in its own
            // current mode.
            if (recognizing) {
                if (k == mProvider) {
                    if (!v.isRecognition()) {
                        v.startRecognition(v.getRecognitionMode(), language)
                    }
                } else if (v.isRecognition()) v.stopRecognition()
            }
        }
        return this
    }

    override fun startRecognition(mode: Int, language: Language) {
        recognizing = true
        mProvider = bestProvider(language)
        recognitions.forEach { (k, v) ->
            if (k == mProvider) {
                Logger.i(" startRecognition provider $k")
                v.startRecognition(mode, language)
            } else if (v.isRecognition()) v.stopRecognition()
        }
    }

    override fun stopRecognition() {
        recognizing = false
        // Every engine is stopped, not only the one under mProvider.
        recognitions.values.forEach { v -> v.stopRecognition() }
    }

    override fun getRecognitionMode(): Int {
        return recognitions[mProvider]?.getRecognitionMode() ?: -1
    }

    override fun isRecognition(): Boolean {
        return recognizing
    }

    override fun writeShortAudio(state: Int, session: Int, audio: ByteArray?) {
        recognitions[mProvider]?.writeShortAudio(state, session, audio)
    }

    override fun writeStreamAudio(audio: ByteArray) {
        recognitions[mProvider]?.writeStreamAudio(audio)
    }

    override fun writeFileAudio(session: Int, audioFile: String) {
        recognitions[mProvider]?.writeFileAudio(session, audioFile)
    }

    override fun destroy() {
        recognizing = false
        recognitions.values.forEach { value -> value.destroy() }
        // After clearing, register must be called again before any engine can be routed to.
        recognitions.clear()
    }
}
