package com.fenrorex.universal.player

/**
 * 音频数据体
 */
data class AudioData(var session: Int, var audio: ByteArray)
