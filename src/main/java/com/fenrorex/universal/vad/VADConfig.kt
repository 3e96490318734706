/*
 * Immutable VAD settings with defaults; muteDb defaults to 15, unlike Property's 12.
 */
package com.fenrorex.universal.vad

data class VADConfig(
    val enabled: Boolean = false,
    val vadWay: Int = 1,
    val sampleRate: Int = 16000,
    val eosTimeMs: Int = 1800,
    val beginSpeakTimeMs: Int = 200,
    val beginMuteTimeMs: Int = 300,
    val longMuteTimeMs: Int = 5000,
    val muteDb: Int = 15
)
