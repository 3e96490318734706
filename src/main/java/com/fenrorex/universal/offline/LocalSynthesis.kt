/*
 * Routes speech synthesis to ISynthesis engines registered by provider id. callback,
 * ttsAudioCallback, autoPlay and autoCleanPlay go to every engine registered at that moment, so
 * engines added later miss those settings. startSynthesis and putSynthesis pick one engine from
 * the data's language synthesis provider.
 */
package com.fenrorex.universal.offline

import com.fenrorex.logger.Logger
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData

object LocalSynthesis : ISynthesis {

    private val synthesizers: MutableMap<Int, ISynthesis> = LinkedHashMap()

    fun register(provider: Int, synthesis: ISynthesis) {
        synthesizers[provider] = synthesis
    }

    fun unregister(provider: Int) {
        synthesizers.remove(provider)
    }

    /**
     * Returns the map itself, so changes a caller makes to it change routing here.
     */
    fun getSynthesis() = synthesizers

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        synthesizers.forEach { (_, synthesis) ->
            synthesis.callback(callback)
        }
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        synthesizers.forEach { (_, synthesis) ->
            synthesis.ttsAudioCallback(callback)
        }
        return this
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        synthesizers.forEach { (_, synthesis) ->
            synthesis.autoPlay(autoPlay)
        }
        return this
    }

    override fun autoCleanPlay(clean: Boolean): ISynthesis {
        synthesizers.forEach { (_, synthesis) ->
            synthesis.autoCleanPlay(clean)
        }
        return this
    }

    override fun startSynthesis(data: SynthesisData): Boolean {
        // Stops every engine first so that only the chosen provider produces speech. putSynthesis
        // skips this step.
        stopSynthesis()
        val provider = data.language.synthesis.provider
        Logger.d("startSynthesis : $provider, synthesis = ${synthesizers[provider]}")
        // Returns false when no engine is registered for the provider.
        return synthesizers[provider]?.startSynthesis(data) ?: false
    }

    override fun putSynthesis(data: SynthesisData): Boolean {
        val provider = data.language.synthesis.provider
        return synthesizers[provider]?.putSynthesis(data) ?: false
    }

    override fun stopSynthesis() {
        synthesizers.forEach { (_, synthesis) ->
            synthesis.stopSynthesis()
        }
    }

    override fun destroy() {
        synthesizers.forEach { (_, synthesis) ->
            synthesis.destroy()
        }
        // After the clear, startSynthesis and putSynthesis return false until engines are
        // registered again.
        synthesizers.clear()
    }
}
