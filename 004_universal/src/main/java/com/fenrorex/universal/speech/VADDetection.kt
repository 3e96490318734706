/*
 * Classifies a stream of audio chunks as speech or silence by their volume, and turns runs of loud
 * or quiet chunks into state changes reported through ICallback. putAudio is the only entry point,
 * and it keeps all counting state between calls.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.utils.Utils

class VADDetection(muteTimeMs:Int,eos:Int,private val callback: ICallback) {
    val MUTE_TIMEOUT       = 2000
    val NO_SPEAK_DB        = 12
    val START_SPEAK_COUNT  = 5//0.5s
    /**
     * eos is raised to at least 500 and then turned into a chunk count, so 1800 gives 18 and 300
     * gives 5.
     */
    val SPEAK_SUBMIT_COUNT = (if (eos < 500) 500 else eos)/100
    enum class State{
        SPEAKING,
        ENDSPEAK,
        MUTE,
        UNKONWN
    }

    /**
     * The time is raised to at least 2000, so 1000 gives 20 and 3000 gives 30; getMuteTimeMs
     * multiplies back by 100, so counts are 100 ms units.
     */
    private var muteTimeCount: Int = (if (muteTimeMs<MUTE_TIMEOUT) MUTE_TIMEOUT else muteTimeMs)/100
    private var silentCount : Int = 0
    private var speakCount  : Int = 0

    interface ICallback {
        fun onBeginSpeak()
        fun onMute()
        fun onEndSpeak()
        fun onVolume(volume: Int)
    }

    var state       : State     = State.UNKONWN
        private set
    var noSpeakDB    = NO_SPEAK_DB
    fun getMuteTimeMs() = muteTimeCount * 100

    fun putAudio(audio: ByteArray): Boolean {
        val volume = Utils.volumeMeasure(audio)
        callback.onVolume(volume)
        // A negative volume counts as speech as well; with noSpeakDB at 12, a volume of 13 counts
        // as speech and 12 counts as silence.
        if (volume<0 || noSpeakDB < volume) {
            speakCount++
            if (START_SPEAK_COUNT <= speakCount && Int.MAX_VALUE >= speakCount) {
                silentCount = 0
                if (state != State.SPEAKING) {
                    state = State.SPEAKING
                    callback.onBeginSpeak()
                }
            }
        } else {
            silentCount++
            if (muteTimeCount <= silentCount && Int.MAX_VALUE >= silentCount) {
                if (state != State.MUTE) {
                    state = State.MUTE
                    speakCount = 0
                    callback.onMute()
                }
            } else if (SPEAK_SUBMIT_COUNT <= silentCount && Int.MAX_VALUE >= silentCount) {
                if (state != State.ENDSPEAK) {
                    state = State.ENDSPEAK
                    speakCount = 0
                    callback.onEndSpeak()
                }
            }
        }
        // Returns false only in MUTE; ENDSPEAK still returns true.
        return state != State.MUTE
    }
}
