/*
 * Plays audio either by decoding a file through Player on a new thread for each call, or by
 * handing a Uri to an AndroidPlayer. Both paths forward start, finish and failure events to
 * callback and update isPlaying. A new playByFile or playByUri call releases the previous player
 * of the same kind, and stopPlay releases both.
 */
package com.fenrorex.universal.player

import android.content.Context
import android.net.Uri
import com.fenrorex.universal.player.ijk.AndroidPlayer
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback

class AACPlayer {

    var callback: IPlayerCallback ?= null
    var isPlaying: Boolean = false
    private var player: Player ?= null
    private var androidPlayer: AndroidPlayer ?= null

    fun playByFile(session: Int, filePath: String) {
        // Decoding runs on a new thread per call; each thread releases its own player, while
        // player keeps the newest one for stopPlay.
        Thread(Runnable {
            val own = Player(session, filePath)
            try {
            // Inside the Runnable lambda, this is the AACPlayer, so swaps from concurrent calls
            // are serialized; the new Player takes whatever callback is set at this moment.
            val previous = synchronized(this) {
                player.also { player = own.also { it.callback = callback } }
            }
            // The previous Player is released outside the lock, after the new one is already
            // published for stopPlay.
            previous?.release()
            if (own.prepare()) {
                    isPlaying = true
                    own.decode()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Only the newest playback clears isPlaying, so an older thread that finishes late
                // does not report a newer file as stopped.
                if (player === own) isPlaying = false
                own.release()
            }
        }).start()
    }

    fun playByUri(context: Context, session: Int, uri: Uri) {
        try {
            androidPlayer?.stop()
            androidPlayer?.release()
            androidPlayer = AndroidPlayer().also {
                it.callback = object : IMediaPlayerCallback {

                    override fun onFinish(session: Int) {
                        callback?.onPlayerFinished(session)
                        isPlaying = false
                    }

                    override fun onError(session: Int, error: Int) {
                        isPlaying = false
                        // Unlike MP3Player, an error here reports only the failure, not a finished
                        // event.
                        callback?.onPlayerFailure(session, error)
                    }

                    override fun onStart(session: Int) {
                        isPlaying = true
                        callback?.onPlayerStarted(session)
                    }

                    override fun onStop(session: Int) {
                        isPlaying = false
                    }

                }
            }
            androidPlayer?.start(context, uri, session)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopPlay() {
        isPlaying = false
        try {
            // player keeps its reference after release, so the decode thread's finally still finds
            // player === own and clears isPlaying.
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            androidPlayer?.stop()
            androidPlayer?.release()
            androidPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
