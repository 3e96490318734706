package com.fenrorex.universal.player

/**
 * Player fed with audio chunks: startPlay, then writeAudio for each chunk.
 */
interface IPlayer {

    fun startPlay()

    fun writeAudio(data: AudioData)

    fun stopPlay()

    fun cleanPlay()

    fun destroy()

    fun callback(callback: IPlayerCallback)
}
