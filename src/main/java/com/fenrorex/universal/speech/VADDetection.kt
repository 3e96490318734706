/*
 * Sorts each audio chunk into sound or silence by its measured volume and keeps a speaking,
 * end-of-speech or mute state. It fires a callback only when the state changes. Counters turn runs
 * of chunks into time, on the basis that one chunk is 100 ms.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.utils.Utils

/**
 * @describe: 单点VAD检测
 */
class VADDetection(muteTimeMs: Int, eos: Int, private val callback: ICallback) {

    interface ICallback {
        fun onVolume(volume: Int)

        fun onBeginSpeak()

        fun onEndSpeak()

        fun onMute()
    }

    enum class State {
        SPEAKING, ENDSPEAK, MUTE, UNKONWN
    }

    // 2000ms
    val MUTE_TIMEOUT = 2_000
    // db
    val NO_SPEAK_DB = 12
    val START_SPEAK_COUNT = 5

    // counted in 100ms units
    private var muteTimeUnits = (if (muteTimeMs < MUTE_TIMEOUT) MUTE_TIMEOUT else muteTimeMs) / 100
    /**
     * eos is raised to at least 500 ms, so eos 800 ends speech after 8 quiet chunks; muteTimeMs
     * 1500 is raised to 2000, which gives 20 chunks.
     */
    val SPEAK_SUBMIT_COUNT = (if (eos < 500) 500 else eos) / 100
    private var muteCount = 0
    private var speakCount = 0

    var state: State = State.UNKONWN
        private set
    val muteTimeMs: Int
        get() = muteTimeUnits * 100
    var noSpeakDB = NO_SPEAK_DB

    fun putAudio(audio: ByteArray): Boolean {
        val volume = Utils.volumeMeasure(audio)
        callback.onVolume(volume)
        // Volumes from 0 to noSpeakDB count as silence, and negative values fall into the sound
        // branch. The mute limit is tested before the end-of-speech limit, so with the defaults
        // the state becomes ENDSPEAK at 5 quiet chunks and MUTE at 20.
        if (volume in 0..noSpeakDB) {
            // 设置静音
            muteCount++
            if (muteCount >= muteTimeUnits) {
                // 静音状态
                if (state != State.MUTE) {
                    state = State.MUTE
                    speakCount = 0
                    callback.onMute()
                }
            } else if (muteCount >= SPEAK_SUBMIT_COUNT) {
                // 当为结束也可以当成静音时
                if (state != State.ENDSPEAK) {
                    state = State.ENDSPEAK
                    speakCount = 0
                    callback.onEndSpeak()
                }
            }
        } else {
            // 有声音
            // 计数器加
            speakCount++
            if(speakCount >= START_SPEAK_COUNT){
                //声音长度有效的
                muteCount = 0
                // muteCount resets only after 5 loud chunks, so a short noise does not undo a
                // pending end-of-speech.
                if (state != State.SPEAKING) {
                    state = State.SPEAKING
                    callback.onBeginSpeak()
                }
            }
        }
        // Returns false only in MUTE; UNKONWN, SPEAKING and ENDSPEAK all return true.
        return state != State.MUTE
    }
}
