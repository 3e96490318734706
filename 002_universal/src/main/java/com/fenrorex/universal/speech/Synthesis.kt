/*
 * Sends text-to-speech requests to one of several registered engines, keyed by an integer provider
 * id, while itself acting as an ISynthesis. register routes each engine's events through one
 * internal forwarder to the caller's callback and adds the provider to NetworkDetector. Each start
 * or put asks NetworkDetector for the provider to use with the request's language and records it,
 * so later error reports name that provider and language. Settings, stop and destroy go to every
 * registered engine.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.network.NetworkDetector

object Synthesis : ISynthesis {

    /**
     * Registered engines by provider id. Registering again with the same id replaces the earlier
     * engine.
     */
    val synthesis : MutableMap<Int, ISynthesis> = mutableMapOf()

    /**
     * These hold the last choice made by selectProvider. They stay -1 until the first start or
     * put, and the error report reads them.
     */
    private var provider = -1
    private var languageId = -1

    /**
     * Every registered engine gets this same forwarder, so events from any engine reach whichever
     * userCallback is set when the event fires.
     */
    private val synthesisCallback = object : ISynthesisCallback {
        override fun onStarted(sendid: Int) {
            userCallback?.onStarted(sendid)
        }

        override fun onPaused() {
            userCallback?.onPaused()
        }

        override fun onResumed() {
            userCallback?.onResumed()
        }

        override fun onError(sendid: Int, error: Int) {
            userCallback?.onError(sendid, error)
            // 若需重新检测则启动网络检测
            if (NetworkDetector.isRedetect(error)) {
                NetworkDetector.startDetect(provider)
            }
            // 上报出错日志
            val log = StringBuilder()
            // The provider and language logged are the ones from the most recent selection, not
            // derived from sendid, so they describe the latest request.
            log.append("synthesis failure, error code : ").append(error).append(", ")
            log.append("provider : ").append(provider).append(", ")
            log.append("language : ").append(languageId).append(',')
            log.append("network info : ").append(Network.description).append(' ')
            // 保存异常信息并上报
            ExceptionManage.putException(
                ExceptionBody().apply {
                    modules = 2
                    detail = log.toString()
                })
        }

        override fun onFinished() {
            userCallback?.onFinished()
        }

        override fun onPCMAudio(audio: ByteArray) {
            userCallback?.onPCMAudio(audio)
        }

        override fun onMP3Audio(audio: ByteArray) {
            userCallback?.onMP3Audio(audio)
        }
    }

    fun register(provider: Int, synthesis : ISynthesis) {
        this.synthesis[provider] = synthesis
        (this.synthesis[provider])?.callback(synthesisCallback)
        // 注册后加入网络检测
        NetworkDetector.addDetect(provider)
    }

    fun unregister(provider: Int) {
        synthesis.remove(provider)
    }

    private var userCallback : ISynthesisCallback? = null
    override fun callback(callback: ISynthesisCallback) : ISynthesis {
        userCallback = callback
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        for ((key, target) in synthesis) {
            target.ttsAudioCallback(callback)
        }
        return this
    }

    /**
     * Like ttsAudioCallback and autoCleanPlay, this reaches only the engines registered at call
     * time, so register engines before configuring them.
     */
    override fun autoPlay(autoplay: Boolean) : ISynthesis {
        for ((key, target) in synthesis) {
            target.autoPlay(autoplay)
        }
        return this
    }

    override fun autoCleanPlay(autoplay: Boolean) : ISynthesis {
        for ((key, target) in synthesis) {
            target.autoCleanPlay(autoplay)
        }
        return this
    }

    /**
     * Returns null and reports an exception when the chosen provider has no engine. For example,
     * NetworkDetector picks 3 but only 1 and 2 are registered.
     */
    private fun findSynthesis(data: SynthesisData) : ISynthesis? {
        val provider = selectProvider(data.language)
        Logger.d("startSynthesis : " + provider + ", synthesis = " + synthesis[provider])
        val target = synthesis[provider]
        if(null == target){
            ExceptionManage.putException(
                ExceptionBody().apply {
                    modules = 2
                    detail = "Provider $provider does not support language ${data.language.id}"
                })
        }
        return target
    }

    override fun startSynthesis(data: SynthesisData) : Boolean {
        // Stops every engine first so that only the new request plays. putSynthesis skips this
        // step.
        stopSynthesis()
        return findSynthesis(data)?.startSynthesis(data) ?: false
    }

    override fun putSynthesis(data: SynthesisData) : Boolean {
        return findSynthesis(data)?.putSynthesis(data) ?: false
    }

    override fun stopSynthesis() {
        for ((key, target) in synthesis) {
            target.stopSynthesis()
        }
    }

    override fun destroy() {
        for ((key, target) in synthesis) {
            target.destroy()
        }
        synthesis.clear()
    }

    private fun selectProvider(language: Language) : Int {
        languageId = language.id
        provider = NetworkDetector.getSynthesisBest(
                language.synthesis.provider, languageId)
        return provider
    }
}
