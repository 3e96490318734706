package com.fenrorex.universal.player.ijk

/**
 * Events from AndroidPlayer and MyPlayer, each with the session given to start.
 */
interface IMediaPlayerCallback {

    fun onStart(session: Int)

    fun onStop(session: Int)

    fun onFinish(session: Int)

    fun onError(session: Int, code: Int)
}
