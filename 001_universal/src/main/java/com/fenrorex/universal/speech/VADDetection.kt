/*
 * Classifies each audio buffer as quiet or loud by its measured volume and counts consecutive
 * quiet and loud buffers. From those counts it moves through the SPEAKING, ENDSPEAK and MUTE
 * states, calling the callback on each change and reporting every volume. putAudio must be called
 * once per buffer, in order, because the counters carry over between calls.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.utils.Utils

/**
 * Description: VAD断句
 */
class VADDetection(muteTimeMs: Int, eos: Int, private val callback: ICallback) {

    /****************************** 静音阈值，静音时间 */
    val MUTE_TIMEOUT = 2000                                                                     // 单句最低存在的静音毫秒
    val NO_SPEAK_DB = 12                                                                        // 静音分贝阈值
    val START_SPEAK_COUNT = 5                                                                   // 开始说话所需的连续帧数
    /**
     * Example: eos 300 is raised to 500, so 5 quiet frames end speech; eos 1250 gives 12.
     */
    val SPEAK_SUBMIT_COUNT = (if (eos < 500) 500 else eos)/100                                  // 结束说话可触发时间，根据外界
    /**
     * Example: muteTimeMs 1500 is raised to 2000 and stored as 20, while 3000 gives 30; the getter
     * returns the stored value times 100.
     */
    private var muteTimeUnits = (if (muteTimeMs < MUTE_TIMEOUT) MUTE_TIMEOUT else muteTimeMs)/100  // 提交发送准备数据时间
    val muteTimeMs: Int get() = muteTimeUnits * 100

    var state = State.UNKONWN
        private set
    private var muteFrameCount = 0
    private var speakFrameCount = 0
    var noSpeakDB = NO_SPEAK_DB

    enum class State { SPEAKING, ENDSPEAK, MUTE, UNKONWN }

    /**
     * 返回true，继续作为输出，返回false，停止输出数据
     */
    fun putAudio(audio: ByteArray): Boolean {
        val dValue = Utils.volumeMeasure(audio)
        callback.onVolume(dValue)
        // A negative measured value falls to the loud branch, so it is counted as sound, not
        // silence.
        if (0 <= dValue && noSpeakDB >= dValue) {
            ++muteFrameCount
            // MUTE is tested first, so once the quiet run reaches muteTimeUnits it wins; if
            // SPEAK_SUBMIT_COUNT is not below muteTimeUnits, ENDSPEAK never fires.
            if (muteTimeUnits <= muteFrameCount && Integer.MAX_VALUE >= muteFrameCount) {
                if (state != State.MUTE) {
                    state = State.MUTE
                    speakFrameCount = 0
                    callback.onMute()
                }
            } else if (SPEAK_SUBMIT_COUNT <= muteFrameCount && Integer.MAX_VALUE >= muteFrameCount) {
                if (state != State.ENDSPEAK) {
                    state = State.ENDSPEAK
                    speakFrameCount = 0
                    callback.onEndSpeak()
                }
            }
        } else {
            ++speakFrameCount
            if (START_SPEAK_COUNT <= speakFrameCount && Integer.MAX_VALUE >= speakFrameCount) {
                // Silence resets only after START_SPEAK_COUNT loud frames, so short noise bursts
                // do not break a pause; speakFrameCount is reset when speech ends.
                muteFrameCount = 0
                if (state != State.SPEAKING) {
                    state = State.SPEAKING
                    callback.onBeginSpeak()
                }
            }
        }
        return state != State.MUTE
    }

    interface ICallback {
        fun onBeginSpeak()
        fun onEndSpeak()
        fun onMute()
        fun onVolume(volume: Int)
    }

}
