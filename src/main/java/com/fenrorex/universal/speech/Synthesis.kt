/*
 * Routes text-to-speech requests to one of several ISynthesis providers keyed by an Int, and
 * passes configuration calls on to all of them. register stores a provider and attaches the shared
 * synthesisCallback, which forwards events to the single outer callback; on an error it can also
 * start network redetection and log an exception. Each start or put asks NetworkDetector for the
 * best provider for the request's language, records that provider and language id for error
 * reports, and delegates to it. Configuration calls reach only the providers registered at that
 * moment.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.network.NetworkDetector

object Synthesis : ISynthesis {
    private val synthesisMap: MutableMap<Int, ISynthesis> = mutableMapOf()
    /**
     * These hold the most recent pick, and the error callback reads them, so a report names the
     * last chosen provider and language.
     */
    private var mProvider: Int = -1
    private var mCallback: ISynthesisCallback? = null
    private var mLanguageId: Int = -1

    /**
     * Returns the backing map itself rather than a copy.
     */
    val synthesis: MutableMap<Int, ISynthesis>
        get() = synthesisMap

    private val synthesisCallback = object : ISynthesisCallback {
        override fun onStarted(guid: Int) = mCallback?.onStarted(guid) ?: Unit

        override fun onPaused() = mCallback?.onPaused() ?: Unit

        override fun onResumed() = mCallback?.onResumed() ?: Unit

        override fun onError(guid: Int, error: Int) {
            mCallback?.onError(guid,error)
            if(NetworkDetector.isRedetect(error)) NetworkDetector.startDetect(mProvider)
            ExceptionManage.putException(ExceptionBody().apply { modules = Constant.MODULE_TTS;detail = "synthesis failure, error code : ${error}, provider : $mProvider, language : $mLanguageId,${"network info : ${Network.description} "}" })
        }

        override fun onFinished() = mCallback?.onFinished() ?: Unit
        override fun onPCMAudio(audio: ByteArray) = mCallback?.onPCMAudio(audio) ?: Unit
        override fun onMP3Audio(audio: ByteArray) = mCallback?.onMP3Audio(audio) ?: Unit
    }

    fun register(provider: Int, synthesis: ISynthesis) {
        synthesisMap[provider] = synthesis
        // Provider events reach the outer callback only through synthesisCallback, so callback()
        // can be set before or after registration.
        synthesisMap[provider]?.callback(synthesisCallback)
        NetworkDetector.addTTSDetect(provider)
        Logger.d("synthesis, register : $provider , object = ${synthesis.hashCode()}")
    }

    fun unregister(provider: Int) {
        // Removes the entry without calling stopSynthesis or destroy on it.
        synthesisMap.remove(provider)
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis = apply { mCallback = callback }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        synthesisMap.forEach { it.value.ttsAudioCallback(callback) }
        return this
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        synthesisMap.forEach { it.value.autoPlay(autoPlay) }
        return this
    }

    override fun autoCleanPlay(clean: Boolean): ISynthesis {
        synthesisMap.forEach { it.value.autoCleanPlay(clean) }
        return this
    }

    // Chooses the best registered provider for the data's language and reports when none is registered
    private fun pickSynthesis(data: SynthesisData) : ISynthesis?{
        data.language.apply {
            mLanguageId = id
            // Inside apply, synthesis resolves on the Language receiver, not on this object's map
            // property.
            mProvider = NetworkDetector.getSynthesisBest(synthesis.provider,mLanguageId)
            Logger.d("start synthesis : $mProvider, synthesis = ${synthesisMap[mProvider]?.hashCode()}")
        }

        val synthesis2Return = synthesisMap[mProvider]
        if(synthesis2Return==null){
            ExceptionManage.putException(ExceptionBody().apply { modules = Constant.MODULE_TTS;detail = "Provider ${mProvider} does not support language ${data.language.id}" })
        }

        return synthesis2Return
    }

    override fun startSynthesis(data: SynthesisData): Boolean {
        // Every provider is stopped first, so a new request cuts off output from whichever
        // provider was active before.
        stopSynthesis()
        return pickSynthesis(data)?.startSynthesis(data) ?: false
    }

    /**
     * Unlike startSynthesis, this does not stop current output; it returns false when the picked
     * provider is not registered.
     */
    override fun putSynthesis(data: SynthesisData) = pickSynthesis(data)?.putSynthesis(data) ?: false

    override fun stopSynthesis() = synthesisMap.forEach { it.value.stopSynthesis() }

    override fun destroy() {
        // Afterwards the map is empty, so start and put return false until providers are
        // registered again.
        synthesisMap.forEach { it.value.destroy() }
        synthesisMap.clear()
    }
}
