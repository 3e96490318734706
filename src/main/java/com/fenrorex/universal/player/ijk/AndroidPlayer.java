package com.fenrorex.universal.player.ijk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.fenrorex.logger.Logger;
import com.fenrorex.universal.common.Error;

import java.io.IOException;

/**
 * Plays one Uri with android.media.MediaPlayer, prepared asynchronously. Reports start, stop,
 * finish and error through callback with the session given to start; the events come on the
 * looper of the thread that called start (the main looper when that thread has none).
 */
public class AndroidPlayer {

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
     * Starts playing uri; a player still held from an earlier start is released first. A failure
     * to set the source reports ERR_SPEECH_INVALID_PLAYER, an error while playing
     * ERR_AUDIO_DECODE_EXCEPTION.
     */
    public void start(Context context, Uri uri, final int session) {
        release();
        this.session = session;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            mp.start();
            IMediaPlayerCallback cb = callback;
            if (cb != null) {
                cb.onStart(session);
            }
        });
        player.setOnCompletionListener(mp -> {
            IMediaPlayerCallback cb = callback;
            if (cb != null) {
                cb.onFinish(session);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.w("android player error, what = " + what + ", extra = " + extra);
            IMediaPlayerCallback cb = callback;
            if (cb != null) {
                cb.onError(session, Error.ERR_AUDIO_DECODE_EXCEPTION);
            }
            // handled: no completion follows the error
            return true;
        });
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.e(e, "android player start failure, uri = " + uri);
            release();
            IMediaPlayerCallback cb = callback;
            if (cb != null) {
                cb.onError(session, Error.ERR_SPEECH_INVALID_PLAYER);
            }
        }
    }

    /**
     * Stops playback and reports onStop; does nothing when no player is held.
     */
    public void stop() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // not yet prepared or already failed: nothing plays
            Logger.w("android player stop in invalid state");
        }
        IMediaPlayerCallback cb = callback;
        if (cb != null) {
            cb.onStop(session);
        }
    }

    /**
     * Frees the MediaPlayer; start builds a new one.
     */
    public void release() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            player.release();
        }
    }
}
