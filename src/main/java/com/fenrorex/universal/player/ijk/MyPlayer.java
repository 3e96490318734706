package com.fenrorex.universal.player.ijk;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fenrorex.logger.Logger;
import com.fenrorex.universal.common.Error;

import java.io.IOException;

/**
 * Plays audio files one after another with one android.media.MediaPlayer, reset for each start.
 * start prepares synchronously and reports onStart (or onError) before it returns; finish and
 * errors while playing come on the looper of the thread that built the player (the main looper
 * when that thread has none).
 */
public class MyPlayer {

    private MediaPlayer mediaPlayer;
    private IMediaPlayerCallback callback;
    private int session;

    public IMediaPlayerCallback getCallback() {
        return callback;
    }

    public void setCallback(IMediaPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Plays the file at path. A file that cannot be opened or prepared reports
     * ERR_SPEECH_INVALID_PLAYER, an error while playing ERR_AUDIO_DECODE_EXCEPTION.
     */
    public void start(String path, int session) {
        boolean started;
        synchronized (this) {
            this.session = session;
            try {
                MediaPlayer player = obtainPlayer();
                player.setDataSource(path);
                player.prepare();
                player.start();
                started = true;
            } catch (IOException | RuntimeException e) {
                Logger.e(e, "my player start failure, path = " + path);
                // back to idle, so the next start can set a new source
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                started = false;
            }
        }
        IMediaPlayerCallback cb = callback;
        if (cb != null) {
            if (started) {
                cb.onStart(session);
            } else {
                cb.onError(session, Error.ERR_SPEECH_INVALID_PLAYER);
            }
        }
    }

    /**
     * The player of an earlier start is reset to idle; the first start builds it.
     */
    private MediaPlayer obtainPlayer() {
        if (mediaPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(mp -> {
                IMediaPlayerCallback cb = callback;
                if (cb != null) {
                    cb.onFinish(session);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Logger.w("my player error, what = " + what + ", extra = " + extra);
                IMediaPlayerCallback cb = callback;
                if (cb != null) {
                    cb.onError(session, Error.ERR_AUDIO_DECODE_EXCEPTION);
                }
                // handled: no completion follows the error
                return true;
            });
            mediaPlayer = player;
        } else {
            mediaPlayer.reset();
        }
        return mediaPlayer;
    }

    public synchronized boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Stops playback and reports onStop; does nothing when no player is held.
     */
    public void stop() {
        synchronized (this) {
            if (mediaPlayer == null) {
                return;
            }
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.w("my player stop in invalid state");
            }
        }
        IMediaPlayerCallback cb = callback;
        if (cb != null) {
            cb.onStop(session);
        }
    }

    /**
     * Frees the MediaPlayer; a later start builds a new one.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
