package com.fenrorex.universal.player

/**
 * Playback events; session is the AudioData's (or the caller's) session.
 */
interface IPlayerCallback {

    fun onPlayerStarted(session: Int)

    fun onPlayerFinished(session: Int)

    fun onPlayerFailure(session: Int, code: Int)
}
