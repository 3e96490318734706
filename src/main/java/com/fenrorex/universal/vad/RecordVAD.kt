/*
 * Classifies each incoming audio chunk as speech or silence and adds up an estimated duration for
 * each. It steps a small state machine, fires IVADCallback events, and buffers every chunk in an
 * AudioBuffer. The calls go in this order: create, set options on the returned Property, build,
 * then putAudio for each chunk and getAudio for the buffered bytes. putAudio returns 0 when speech
 * begins, 2 while muted, and 1 otherwise.
 */
package com.fenrorex.universal.vad

import com.fenrorex.universal.utils.Utils

@Deprecated(message = "use vad.VAD")
class RecordVAD {

  companion object {
    /** 开始说话的状态  */
    const val STATE_BEGIN_SPEAK = 0

    /** 正在说话中的状态  */
    const val STATE_SPEAKING = 1

    /** 静音状态  */
    const val STATE_MUTE = 2

    /** 未知状态  */
    const val STATE_UNKNOWN = -1



    /** VAD模式 高音质  */
    const val MODE_QUALITY = 0

    /** VAD模式 低码率  */
    const val MODE_LOW_BITRATE = 1

    /** VAD模式 较强  */
    const val MODE_AGGRESSIVE = 2

    /** VAD模式 极强  */
    const val MODE_VERY_AGGRESSIVE = 3


    private var instance: RecordVAD? = null

    /**
     * Each call replaces the stored instance. The returned Property is an inner object, so its
     * build goes back to this new instance.
     */
    fun create(): Property {
      instance = RecordVAD()
      return instance!!.property
    }

  }


  inner class Property {
    var eosTimeout = 1800
      private set

    var sampleRate = 16000
      private set

    var interval = 100
      private set

    var muteDb = 12
      private set

    var beginSpeakTimeMs = 200
      private set

    var beginMuteTimeMs = 300
      private set

    var detectWay = 1
      private set

    private var callback: IVADCallback? = null

    fun beginSpeakTimeMs(beginSpeakTimeMs: Int): Property {
      this.beginSpeakTimeMs = beginSpeakTimeMs
      return this
    }

    fun beginMuteTimeMs(beginMuteTimeMs: Int): Property {
      this.beginMuteTimeMs = beginMuteTimeMs
      return this
    }

    var iCallback: IVADCallback?
      get() = callback
      set(value) {
        callback = value
      }


    /**
     * @param eosTimeout 尾部静音超时时间，毫秒
     */
    fun vadEos(eosTimeout: Int): Property {
      this.eosTimeout = eosTimeout
      return this
    }

    /**
     * @param bosTimeout 起始静音超时时间，毫秒
     */
    fun vadBos(bosTimeout: Int): Property {
      return this
    }

    /**
     * @param sampleRate 采样率
     */
    fun sampleRate(sampleRate: Int): Property {
      this.sampleRate = sampleRate
      return this
    }

    /**
     * @param interval 频率
     */
    fun interval(interval: Int): Property {
      this.interval = interval
      return this
    }

    /**
     * @param db 反馈分贝值
     */
    fun muteDb(db: Int): Property {
      muteDb = db
      return this
    }

    /**
     * @param detectWay 侦测方式
     */
    fun detectWay(detectWay: Int): Property {
      this.detectWay = detectWay
      return this
    }

    /**
     * @param callback 回调监听
     */
    fun callback(callback: IVADCallback): Property {
      this.callback = callback
      return this
    }

    /**
     * Goes back to the outer build. That step copies the begin thresholds, so changing them after
     * build has no effect on detection, while eosTimeout and muteDb are read live.
     */
    fun build(): RecordVAD {
      return this@RecordVAD.build()
    }

  }



  enum class State {
    SPEAKING,
    MUTE_READY,
    MUTE,
    UNKONWN
  }

  private var property = Property()

  private val audioBuffer = AudioBuffer()

  private var silenceMs = 0   //ms
  private var speechMs = 0   //ms
  private var state = State.UNKONWN
  var volume = 0
    private set

  /**
   * 侦测是否有语音
   */
  private fun detectSpeech(rate: Int, audio: ByteArray?): Boolean {
    var result = true
    when (property.detectWay) {
      1 -> {
        Utils.bytesToShorts(audio!!)
        result = false
      }

      2 -> {
        volume = Utils.volumeMeasure(audio!!)
        //判断音量大小，来判断是不是静音
        result = volume >= property.muteDb
      }
    }
    return result
  }

  /**
   * Resets only the state. The silence and speech counters keep their values.
   */
  fun build(): RecordVAD {
    state = State.UNKONWN
    muteThresholdMs = property.beginMuteTimeMs
    speakThresholdMs = property.beginSpeakTimeMs
    return this
  }

  private var longMuteReported = false
  private var lastAudioLength = 0
  private val frameDivisor = 32
  /**
   * Treats 32 bytes as one millisecond, so a 3200-byte chunk counts as 100 ms.
   */
  private fun durationOf(length: Int) = length / frameDivisor
  private var muteThresholdMs = 300
  private var speakThresholdMs = 200
  private var longMuteThresholdMs = 5 * 1000

  /**
   * 返回是否发生端点检测
   */
  fun putAudio(cpaudio: ByteArray?): Int {
    // The default status comes from the current state: 2 while MUTE, otherwise 1.
    var result = when (state) {
      State.MUTE_READY -> 1
      State.UNKONWN -> 1
      State.SPEAKING -> 1
      State.MUTE -> 2
    }

    // A null chunk returns that status without touching any counters.
    val audio = cpaudio ?: return result
    lastAudioLength = audio.size

    val speech = detectSpeech(property.sampleRate, audio)
    if (!speech) {
      //静音
      silenceMs += durationOf(lastAudioLength)
      // With 100 ms chunks and the default threshold of 300, three silent chunks clear the speech
      // count and move UNKONWN or SPEAKING to MUTE_READY.
      if (silenceMs >= muteThresholdMs) {
        speechMs = 0
        if (state == State.UNKONWN || state == State.SPEAKING) {
          state = State.MUTE_READY
        }
      }

      // Silence at or past eosTimeout (18 such chunks by default) moves MUTE_READY to MUTE. This
      // returns 2 and fires onEosTimeout once per transition.
      if (state == State.MUTE_READY && silenceMs >= property.eosTimeout) {
        if (state != State.MUTE) {
          state = State.MUTE
          result = 2
          property.iCallback?.onEosTimeout()
        }
      }
    } else {
      // The first speech chunk after the speech count was cleared trims the buffer down to about
      // the last three chunks, so only that much lead-in audio stays.
      if (speechMs <= 0) audioBuffer.clean()
      speechMs += durationOf(lastAudioLength)
      //正在说话
      if (speechMs >= speakThresholdMs) {
        // Silence is cleared only once speech lasts the full threshold, so short bursts leave the
        // silence count running.
        silenceMs = 0
        var begin = false
        // Only UNKONWN or MUTE counts as a new start, with result 0 and onBeginSpeak. A return
        // from MUTE_READY to SPEAKING gives 1 and fires no callback.
        if (state != State.SPEAKING && state != State.MUTE_READY) {
          begin = true
          result = 0
          property.iCallback?.onBeginSpeak()
        }
        if (state != State.SPEAKING) {
          state = State.SPEAKING
          if (!begin) result = 1
        }
      }
    }

    // Fires onLongMute once for each stretch of at least 5000 ms of silence in MUTE. The flag
    // rearms as soon as that condition stops holding.
    if (state == State.MUTE && silenceMs >= longMuteThresholdMs) {
      if (!longMuteReported) {
        longMuteReported = true
        property.iCallback?.onLongMute()
      }
    } else {
      longMuteReported = false
    }

    // Every non-null chunk is buffered, whatever the state.
    audioBuffer.putAudio(audio)
    return result
  }

  /**
   * 获取语音缓存
   */
  fun getAudio(): ByteArray? = audioBuffer.getAudio()
}
