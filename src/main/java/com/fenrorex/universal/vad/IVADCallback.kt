package com.fenrorex.universal.vad

/**
 * Callbacks for voice activity events: silence timeouts at the start and end, speech start and
 * end, and long silence.
 */
interface IVADCallback {
  // 起始静音超时
  fun onBosTimeout()

  // 尾部静音超时
  fun onEosTimeout()

  fun onBeginSpeak()
  fun onEndSpeak()

  // 超长静音
  fun onLongMute()
}
