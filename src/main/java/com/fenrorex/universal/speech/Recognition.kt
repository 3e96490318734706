/*
 * Sends speech recognition to one of several registered recognizers, keyed by provider id, while
 * itself acting as an IRecognition. register routes each recognizer's events through one forwarder
 * to the caller's callback and adds the provider to NetworkDetector's recognition checks.
 * Starting, or switching language, asks NetworkDetector for the best provider, runs that
 * recognizer and stops the others. Audio writes and mode queries then go only to that provider.
 * The recognizing flag records the caller's request and decides whether a language switch restarts
 * recognition.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.network.NetworkDetector

object Recognition : IRecognition {

    val recognitions : MutableMap<Int, IRecognition> = mutableMapOf()

    /**
     * startRecognition sets this and stop or destroy clears it. isRecognition returns it without
     * asking the recognizers, and it stays true even when no recognizer matched.
     */
    private var recognizing : Boolean = false
    private var provider : Int = -1
    private var languageId : Int = -1

    private val recognizeCallback = object : IRecognitionCallback {
        // Only onError can restart network detection. onException reports the failure but does not
        // restart detection.
        override fun onError(error: Int) {
            userCallback?.onError(error)
            // 若需重新检测则启动网络检测
            if (NetworkDetector.isRedetect(error)) {
                NetworkDetector.startDetect(provider)
            }
            // 上报出错日志
            reportFailure(error)
        }

        override fun onResult(result: RecognitionResult) {
            userCallback?.onResult(result)
        }

        override fun onVolume(volume: Int) {
            userCallback?.onVolume(volume)
        }

        override fun onBeginSpeech() {
            userCallback?.onBeginSpeech()
        }

        override fun onEndSpeech() {
            userCallback?.onEndSpeech()
        }

        override fun onFinished() {
            userCallback?.onFinished()
        }

        override fun onException(errorCode: Int) {
            userCallback?.onException(errorCode)
            // 上报出错日志
            reportFailure(errorCode)
        }

        override fun onAudio(audio: ByteArray) {
            userCallback?.onAudio(audio)
        }
    }

    fun register(provider: Int, recognition : IRecognition) {
        recognitions[provider] = recognition
        (recognitions[provider])?.callback(recognizeCallback)
        // 注册后加入网络检测
        NetworkDetector.addASRDetect(provider)
    }

    fun unregister(provider: Int) {
        recognitions.remove(provider)
    }

    private var userCallback : IRecognitionCallback? = null
    override fun callback(callback: IRecognitionCallback) : IRecognition {
        userCallback = callback
        return this
    }

    /**
     * Calls the interface's own audioSourceBy first, then passes the source to each registered
     * recognizer.
     */
    override fun audioSourceBy(source: Int) : IRecognition {
        super.audioSourceBy(source)
        for ((key, value) in recognitions) {
            value.audioSourceBy(source)
        }
        return this
    }

    private fun selectProvider(language: Language): Int {
        languageId = language.id
        provider = NetworkDetector.getRecognizeBest(language.recognition.provider, languageId)
        return provider
    }

    /**
     * Every recognizer gets the new language. While recognizing, the chosen provider starts with
     * its own current mode if it is idle, and any other running recognizer stops. For example, if
     * 1 is running and the best provider for the new language is 2, then 1 stops and 2 starts.
     */
    override fun languageSwitcher(language : Language) : IRecognition {
        provider = selectProvider(language)
        for ((key, value) in recognitions) {
            value.languageSwitcher(language)
            if (recognizing) {
                if (key == provider) {
                    if (!value.isRecognition()) {
                        value.startRecognition(value.getRecognitionMode(), language)
                    }
                } else {
                    if (value.isRecognition()) {
                        value.stopRecognition()
                    }
                }
            }
        }
        return this
    }

    /**
     * Marks recognition as requested before selecting, then starts only the selected provider and
     * stops any others that are running. If no registered key equals the provider, an exception is
     * reported and nothing starts.
     */
    override fun startRecognition(mode: Int, language: Language){
        recognizing = true
        provider = selectProvider(language)
        var result = false
        for ((key, value) in recognitions) {
            if (key == provider) {
                result = true
                Logger.i(" startRecognition provider $key")
                value.startRecognition(mode, language)
            } else {
                if (value.isRecognition()) {
                    value.stopRecognition()
                }
            }
        }
        if(!result){
            ExceptionManage.putException(
                ExceptionBody().apply {
                    modules = Constant.MODULE_ASR
                    detail = "Provider $provider does not support language ${language.id}"
                })
        }
    }

    override fun stopRecognition() {
        recognizing = false
        for ((key, value) in recognitions) {
            value.stopRecognition()
        }
    }

    /**
     * Returns -1 when no recognizer is registered for the current provider.
     */
    override fun getRecognitionMode(): Int {
        return recognitions[provider]?.getRecognitionMode() ?: -1
    }

    override fun isRecognition(): Boolean {
        return recognizing;
    }

    /**
     * Audio for a provider with no registered recognizer is dropped silently, including -1 before
     * any start.
     */
    override fun writeShortAudio(state: Int, session: Int, audio: ByteArray?) {
        recognitions[provider]?.writeShortAudio(state, session, audio)
    }

    override fun writeStreamAudio(audio : ByteArray) {
        recognitions[provider]?.writeStreamAudio(audio)
    }

    override fun writeFileAudio(session: Int, audioFile: String) {
        recognitions[provider]?.writeFileAudio(session, audioFile)
    }

    /**
     * After this the map is empty, so writes are dropped and starts report an exception until
     * recognizers are registered again.
     */
    override fun destroy() {
        recognizing = false
        for ((key, value) in recognitions) {
            value.destroy()
        }
        recognitions.clear()
    }

    /**
     * Shared by onError and onException. The provider and language are the last selected values,
     * not tied to the recognizer that failed.
     */
    private fun reportFailure(errorCode: Int){
        val log = StringBuilder()
        log.append("recognize failure, error code : ").append(errorCode).append(", ")
        log.append("provider : ").append(provider).append(", ")
        log.append("language : ").append(languageId).append(',')
        log.append("network info : ").append(Network.description).append(' ')
        // 保存异常信息并上报
        ExceptionManage.putException(
            ExceptionBody().apply {
                modules = Constant.MODULE_ASR
                detail = log.toString()
            })
    }
}
