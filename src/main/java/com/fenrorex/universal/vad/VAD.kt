/*
 * Sorts each incoming PCM chunk into voice or silence and turns the summed durations into a
 * speaking/mute state machine. It fires callbacks when speech begins, when end-of-speech times out
 * and when silence runs long. Callers get the Property builder from create(), set thresholds, then
 * call build() to reset the state and work out bytes per millisecond before feeding chunks to
 * putAudio. Each chunk's duration comes from its byte count, and every chunk goes into a buffer
 * that getAudio exposes.
 */
package com.fenrorex.universal.vad

import com.fenrorex.universal.utils.Utils

class VAD {
    companion object {
        const val STATE_BEGIN_SPEAK = 0
        const val STATE_SPEAKING = 1
        const val STATE_MUTE = 2
        const val STATE_UNKNOWN = -1

        const val MODE_QUALITY = 0
        const val MODE_LOW_BITRATE = 1
        const val MODE_AGGRESSIVE = 2
        const val MODE_VERY_AGGRESSIVE = 3

        /**
         * The new VAD can be reached only through Property.build(), so the builder chain has to
         * end with build().
         */
        fun create(): Property {
            return VAD().property
        }
    }

    enum class State {
        SPEAKING,
        MUTE_READY,
        MUTE,
        UNKONWN
    }

    private var state = State.UNKONWN

    private var property = Property()

    private var muteAccumMs = 0
    private var speakAccumMs = 0

    private var volume = 0

    private var longMuteReported = false

    private val audioBuffer = AudioBuffer()

    private var audioLength = 0

    /**
     * The default of 32 fits 16 kHz 16-bit audio (16000*2/1000); build() works it out again from
     * property.sampleRate.
     */
    private var bytesPerMs = 32

    /**
     * Integer division drops the remainder, so a 100-byte chunk at 32 bytes/ms counts as 3 ms; a
     * sample rate below 500 makes bytesPerMs zero, and this division then throws.
     */
    private fun bytesToMs(bytes: Int): Int {
        return bytes / bytesPerMs
    }

    private fun isVoice(sampRate: Int, chunk: ByteArray): Boolean {
        when (property.detectWay) {
            1 -> {
                Utils.bytesToShorts(chunk)
                return false
            }
            2 -> {
                // Volume is updated only here, so getVolume keeps its last value under any other
                // detect way.
                volume = Utils.volumeMeasure(chunk)
                if (volume < property.muteDb) {
                    return false
                }
            }
        }
        return true
    }

    fun build(): VAD {
        state = State.UNKONWN
        // There are two bytes per sample, so 8000 Hz gives 16 bytes/ms; this must run before
        // putAudio, or durations use the default of 32.
        bytesPerMs = property.sampleRate * 2 / 1000
        return this
    }

    fun putAudio(audio: ByteArray?): Int {
        // The default return reflects the state before this chunk: MUTE reports mute, and every
        // other state, including unknown, reports speaking.
        var ret = when (state) {
            State.MUTE -> STATE_MUTE
            State.MUTE_READY, State.UNKONWN, State.SPEAKING -> STATE_SPEAKING
        }

        // A null chunk changes nothing and only returns the current state code.
        audio?.let {
            audioLength = it.size
            val isVoice = isVoice(property.sampleRate, it)

            if (!isVoice) {
                muteAccumMs += bytesToMs(audioLength)

                // Once silence reaches beginMuteTimeMs, the speech count restarts, so speech must
                // again last beginSpeakTimeMs before it counts.
                if (muteAccumMs >= property.beginMuteTimeMs) {
                    speakAccumMs = 0

                    if (state == State.UNKONWN || state == State.SPEAKING) {
                        state = State.MUTE_READY
                    }
                }

                // With the defaults, 300 ms of silence gives MUTE_READY and 1800 ms fires
                // onEosTimeout once, because the state then leaves MUTE_READY.
                if (state == State.MUTE_READY && muteAccumMs >= property.eosTimeout) {
                    state = State.MUTE
                    ret = STATE_MUTE
                    property.iCallback?.onEosTimeout()
                }
            } else {
                if (speakAccumMs <= 0) {
                    //有效帧都开始累积了才开始存储
                    audioBuffer.clean()
                }
                speakAccumMs += bytesToMs(audioLength)
                // muteAccumMs is cleared only here, so voiced bursts shorter than beginSpeakTimeMs
                // do not break a run of silence.
                if (speakAccumMs >= property.beginSpeakTimeMs) {
                    muteAccumMs = 0
                    val oldState = state
                    var onBeginSpeak = false
                    // onBeginSpeak fires only when coming from UNKONWN or MUTE; coming back from
                    // MUTE_READY resumes speaking without a new begin event.
                    if (oldState != State.SPEAKING && oldState != State.MUTE_READY) {
                        ret = STATE_BEGIN_SPEAK
                        onBeginSpeak = true
                        property.iCallback?.onBeginSpeak()
                    }
                    if (oldState != State.SPEAKING) {
                        state = State.SPEAKING
                        if (!onBeginSpeak) {
                            ret = STATE_SPEAKING
                        }
                    }
                }
            }

            // The flag is set again whenever the state is not MUTE or the silence is shorter, so
            // onLongMute fires once per stretch of long silence.
            if (state == State.MUTE && muteAccumMs >= property.longMuteTimeMs) {
                if (!longMuteReported) {
                    longMuteReported = true
                    property.iCallback?.onLongMute()
                }
            } else {
                longMuteReported = false
            }
            // Every chunk is stored whether it is voice or silence, so the buffer holds all audio
            // since its last clean.
            audioBuffer.putAudio(it)
        }

        return ret
    }

    fun getAudio(): ByteArray? {
        return audioBuffer.getAudio()
    }

    fun getVolume(): Int {
        return volume
    }

    /**
     * Being inner lets build() reset and return the owning VAD; the values can be read outside
     * but, apart from iCallback, changed only through these chained setters.
     */
    inner class Property {
        var sampleRate = 16000
            private set
        var muteDb = 12
            private set
        var detectWay = 1
            private set
        var beginSpeakTimeMs = 200
            private set
        var beginMuteTimeMs = 300
            private set
        var longMuteTimeMs = 5 * 1000
            private set
        var iCallback: IVADCallback? = null
        var eosTimeout = 1800
            private set

        fun longMuteTimeMs(longMuteTimeMs: Int): Property {
            this.longMuteTimeMs = longMuteTimeMs
            return this
        }

        fun beginSpeakTimeMs(beginSpeakTimeMs: Int): Property {
            this.beginSpeakTimeMs = beginSpeakTimeMs
            return this
        }

        fun beginMuteTimeMs(beginMuteTimeMs: Int): Property {
            this.beginMuteTimeMs = beginMuteTimeMs
            return this
        }

        fun vadEos(eos: Int): Property {
            this.eosTimeout = eos
            return this
        }

        fun vadBos(bos: Int): Property {
            return this
        }

        fun sampleRate(sampleRate: Int): Property {
            this.sampleRate = sampleRate
            return this
        }

        fun muteDb(db: Int): Property {
            this.muteDb = db
            return this
        }

        fun detectWay(detectWay: Int): Property {
            this.detectWay = detectWay
            return this
        }

        fun callback(callback: IVADCallback): Property {
            this.iCallback = callback
            return this
        }

        fun build(): VAD {
            return this@VAD.build()
        }

    }
}
