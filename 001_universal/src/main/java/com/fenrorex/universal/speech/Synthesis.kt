/*
 * Routes text-to-speech to one of several registered engines keyed by provider id, chosen for each
 * request from the language's synthesis settings. Callback and playback settings go to each engine
 * registered at call time, so registration should come first. startSynthesis stops every engine
 * before handing the data to the chosen one, so only one speaks at a time. destroy empties the
 * registry.
 */
package com.fenrorex.universal.speech

import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.language.LangSynthesis

object Synthesis : ISynthesis {

    val synthesis: MutableMap<Int, ISynthesis> = mutableMapOf()

    fun register(provider: Int, synthesis: ISynthesis) {
        this.synthesis[provider] = synthesis
    }

    fun unregister(provider: Int) {
        synthesis.remove(provider)
    }


    override fun callback(callback: ISynthesisCallback): ISynthesis {
        synthesis.values.forEach {
            it.callback(callback)
        }
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        synthesis.values.forEach {
            it.ttsAudioCallback(callback)
        }
        return this
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        synthesis.values.forEach {
            it.autoPlay(autoPlay)
        }
        return this
    }

    override fun autoCleanPlay(clean: Boolean): ISynthesis {
        synthesis.values.forEach {
            it.autoCleanPlay(clean)
        }
        return this
    }

    private fun providerFor(synthesis: LangSynthesis): Int {
        return synthesis.provider
    }


    /**
     * Returns false when no engine is registered for the language's provider, although every
     * engine has still been stopped.
     */
    override fun startSynthesis(data: SynthesisData): Boolean {
        stopSynthesis()
        val synthesis = data.language.synthesis
        val provider = providerFor(synthesis)
        Logger.d("startSynthesis : $provider, synthesis = ${this.synthesis[provider]}")
        return this.synthesis[provider]?.startSynthesis(data) ?: false
    }

    /**
     * Unlike startSynthesis, nothing is stopped first, and a missing engine again yields false.
     */
    override fun putSynthesis(data: SynthesisData): Boolean {
        val synthesis = data.language.synthesis
        val provider = providerFor(synthesis)
        return this.synthesis[provider]?.putSynthesis(data) ?: false
    }

    override fun stopSynthesis() {
        synthesis.values.forEach {
            it.stopSynthesis()
        }
    }

    override fun destroy() {
        synthesis.values.forEach {
            it.destroy()
        }
        synthesis.clear()
    }
}
