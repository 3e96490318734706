/*
 * Routes text-to-speech requests to one of several registered synthesis engines, keyed by an
 * integer provider id. Each engine registered here reports through a single forwarding callback,
 * which relays events to the one client callback set through callback(). Settings such as
 * auto-play are passed to every engine registered at the time of the call. startSynthesis and
 * putSynthesis ask NetworkDetector for the best provider for the request's language and remember
 * it, so that a later error can restart detection for that provider.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.network.NetworkDetector

object Synthesis : ISynthesis {
    private val synthesisMap = mutableMapOf<Int, ISynthesis>()

    private var mProvider = -1

    fun register(provider: Int, synthesis: ISynthesis) {
        synthesisMap.put(provider, synthesis)
        // Engines report into the shared forwarding callback, so the client callback still
        // receives their events even if it is set after they are registered.
        synthesisMap[provider]?.callback(synthesisCallback)
    }

    fun unregister(provider: Int) {
        synthesisMap.remove(provider)
    }

    fun getSynthesis(): Map<Int, ISynthesis> {
        return synthesisMap
    }

    private var mCallback: ISynthesisCallback? = null
    private val synthesisCallback = object : ISynthesisCallback {
        override fun onStarted(session: Int) {
            mCallback?.onStarted(session)
        }

        override fun onPaused() {
            mCallback?.onPaused()
        }

        override fun onResumed() {
            mCallback?.onResumed()
        }

        override fun onError(session: Int, error: Int) {
            mCallback?.onError(session, error)
            // For errors that NetworkDetector flags for re-detection, detection restarts for the
            // provider last chosen by selectProvider; before any selection this is -1.
            if (NetworkDetector.isRedetect(error)) {
                NetworkDetector.startDetect(mProvider)
            }
        }

        override fun onFinished() {
            mCallback?.onFinished()
        }

        override fun onPCMAudio(audio: ByteArray) {
            mCallback?.onPCMAudio(audio)
        }

        override fun onMP3Audio(audio: ByteArray) {
            mCallback?.onMP3Audio(audio)
        }
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        mCallback = callback
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        synthesisMap.forEach { entry ->
            entry.value.ttsAudioCallback(callback)
        }
        return this
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        synthesisMap.forEach { entry ->
            entry.value.autoPlay(autoPlay)
        }
        return this
    }


    override fun autoCleanPlay(clean: Boolean): ISynthesis {
        synthesisMap.forEach { entry ->
            entry.value.autoCleanPlay(clean)
        }
        return this
    }

    override fun startSynthesis(data: SynthesisData): Boolean {
        // Stopping every engine first means a new request never overlaps one still running on
        // another provider.
        stopSynthesis()
        val provider = selectProvider(data.language)
        Logger.d("startSynthesis : $provider, synthesis = ${synthesisMap[provider]}")
        // Returns false when the chosen provider has no registered engine.
        return synthesisMap[provider]?.startSynthesis(data) ?: false
    }

    /**
     * Unlike startSynthesis, nothing is stopped here, so the data goes to whatever session the
     * chosen engine is running.
     */
    override fun putSynthesis(data: SynthesisData): Boolean {
        val provider = selectProvider(data.language)
        return synthesisMap[provider]?.putSynthesis(data) ?: false
    }

    override fun stopSynthesis() {
        synthesisMap.forEach { entry ->
            entry.value.stopSynthesis()
        }
    }

    override fun destroy() {
        synthesisMap.forEach { entry ->
            entry.value.destroy()
        }
        // After clearing, start and put return false until engines are registered again.
        synthesisMap.clear()
    }

    private fun selectProvider(language: Language): Int {
        // The choice is stored for onError as well as returned.
        mProvider = NetworkDetector.getSynthesisBest(language.synthesis.provider, language.id)
        return mProvider
    }
}
