/*
 * Pairs one chunk of encoded audio bytes with its session.
 */
package com.fenrorex.universal.player

data class AudioData(var session: Int, var audio: ByteArray)
