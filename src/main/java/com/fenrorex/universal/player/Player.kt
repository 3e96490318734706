/*
 * Decodes an audio file with MediaExtractor and MediaCodec and streams the decoded 16-bit PCM into
 * an AudioTrack, reporting progress for one session id to IPlayerCallback. Callers must call
 * prepare first, which opens the file, builds and starts the track, and starts the decoder; decode
 * should run only if prepare returned true. decode is a blocking loop on the caller's thread that
 * feeds compressed samples in and writes PCM out until end of stream. release may come from
 * another thread: it clears ready so the loop breaks, waits briefly for the loop to exit, then
 * frees the codec, track and extractor.
 */
package com.fenrorex.universal.player

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.echo.AECHelper
import java.util.concurrent.atomic.AtomicBoolean

class Player(private val session: Int, private val audioPath: String) {
    /**
     * True while decode runs; release polls it to avoid freeing the codec under the loop.
     */
    private val decoding = AtomicBoolean(false)
    /**
     * Makes release take effect once; any later call does nothing.
     */
    private val released = AtomicBoolean(false)
    private val mimeType = MediaFormat.MIMETYPE_AUDIO_AAC

    private var extractor: MediaExtractor? = null
    private var audioTrack: AudioTrack? = null
    private var codec: MediaCodec? = null

    var callback: IPlayerCallback? = null
    /**
     * Written by release from another thread and checked by decode on each iteration, so the loop
     * sees the change without locking.
     */
    @Volatile
    private var ready = false
    private var playSpeed: Float = 1.0f

    private fun sleepQuietly(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun prepare(): Boolean {
        ready = false
        try {
            extractor = MediaExtractor()
            Logger.i("play file path : $audioPath")
            extractor?.setDataSource(audioPath)
            var format: MediaFormat? = null
            // Selects the first track whose MIME type starts with "audio/"; with zero tracks the
            // range 0..-1 is empty and format stays null.
            for (i in 0..(extractor?.trackCount!! - 1)) {
                val trackFormat = extractor!!.getTrackFormat(i)
                if (trackFormat.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                    extractor?.selectTrack(i)
                    format = trackFormat
                    break
                }
            }

            val mime: String
            if (format == null) {
                // Fallback when no audio track was found: AAC-LC, 16000 Hz, mono, 128 kbps. Both
                // the AudioTrack and the decoder are then built from this format.
                format = MediaFormat.createAudioFormat(mimeType, 16000, 1)
                format!!.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
                format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                mime = mimeType
            } else {
                mime = format.getString(MediaFormat.KEY_MIME) ?: ""
            }

            // init audio track
            val channelConfig = if (format!!.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2)
                // A channel count of 2 gives stereo; every other count gives mono.
                AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
            val minBufSize = AudioTrack.getMinBufferSize(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT)
            // With AEC available and a session set, the track joins that session on the voice-call
            // stream; otherwise the music stream is used.
            audioTrack = if (AECHelper.isSupportAEC() && AECHelper.mSessionId != -1) {
                AudioTrack(AudioManager.STREAM_VOICE_CALL,
                        format!!.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minBufSize,
                        AudioTrack.MODE_STREAM, AECHelper.mSessionId)
            } else {
                AudioTrack(AudioManager.STREAM_MUSIC,
                        format!!.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minBufSize,
                        AudioTrack.MODE_STREAM)
            }
            // Speed is applied only here, so setPlaySpeed must be called before prepare to affect
            // this track.
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.M) {
                val playbackParams = audioTrack?.playbackParams
                if (playbackParams != null) {
                    playbackParams.speed = playSpeed
                    audioTrack?.playbackParams = playbackParams
                }
            }
            // The track is already playing before the decoder starts, so decode can write PCM to
            // it at once.
            audioTrack?.play()
            codec = MediaCodec.createDecoderByType(mime)
            codec?.configure(format, null, null, 0)
            codec?.start()
            callback?.onPlayerStarted(session)
            ready = true
        } catch (e: Exception) {
            // Any failure reports ERR_AUDIO_DECODE_EXCEPTION, frees what was created, and makes
            // prepare return false; because release has now run, later release calls do nothing.
            Logger.e(e, "init audio player exption")
            callback?.onPlayerFailure(session, Error.ERR_AUDIO_DECODE_EXCEPTION)
            release()
        }
        return ready
    }

    fun setPlaySpeed(speed: Float) {
        playSpeed = speed
    }

    fun decode() {
        decoding.set(true)
        val inputBuffers = codec?.inputBuffers
        var outputBuffers = codec?.outputBuffers
        val info = MediaCodec.BufferInfo()
        var isInput = true
        var isOutput = false
        // Each dequeue waits at most 10000 µs (10 ms), so an idle loop rechecks ready about every
        // 20 ms.
        val kTimeOutUs: Long = 10000
        try {
            while (!isOutput) {
                if (!ready) {
                    break
                }
                if (isInput) {
                    // Feeding stops once the end of input is reached, and the loop then only
                    // drains output.
                    val inputIndex = codec?.dequeueInputBuffer(kTimeOutUs) ?: -1
                    if (inputIndex >= 0) {
                        val buffer = inputBuffers!![inputIndex]
                        val sampleSize = extractor?.readSampleData(buffer, 0) ?: -1
                        // A negative size means no samples remain; an empty buffer flagged
                        // END_OF_STREAM lets the decoder flush its last output and signal EOS.
                        if (sampleSize < 0) {
                            isInput = false
                            codec?.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        } else {
                            val presentationTimeUs = extractor?.sampleTime ?: -1L
                            if (presentationTimeUs >= 0) {
                                codec?.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0)
                                extractor?.advance()
                            } else {
                                // A negative sample time ends feeding without sending an EOS
                                // buffer.
                                isInput = false
                            }
                        }
                    }
                }

                // -255 means the codec has already been released
                val outputIndex = codec?.dequeueOutputBuffer(info, kTimeOutUs) ?: -255
                when {
                    outputIndex >= 0 -> {
                        // Codec-config buffers carry no PCM, so they are returned without writing
                        // to the track.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            Logger.i("audio encoder: codec config buffer")
                            codec?.releaseOutputBuffer(outputIndex, false)
                        } else {
                            if (info.size != 0) {
                                // Copies only the range from offset to offset + size into a new
                                // array; the blocking track write then paces decoding to playback
                                // speed.
                                val outputBuffer = outputBuffers?.get(outputIndex)
                                outputBuffer?.position(info.offset)
                                outputBuffer?.limit(info.offset + info.size)
                                val pcmData = ByteArray(info.size)
                                outputBuffer?.get(pcmData)
                                audioTrack?.write(pcmData, 0, info.size)
                            }
                            codec?.releaseOutputBuffer(outputIndex, false)
                            if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Logger.i("saw output EOS.")
                                isOutput = true
                            }
                        }
                    }
                    outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                        // The cached output array is refetched because indexes returned later
                        // refer to the new buffers.
                        outputBuffers = codec?.outputBuffers
                        Logger.i("output buffers have changed.")
                    }
                    outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val format = codec?.outputFormat
                        Logger.i("output format has changed to $format")
                    }
                    outputIndex == -255 -> {
                        isOutput = true
                        Logger.i("decoder is release")
                    }
                }
            }

            // Also reached when the loop breaks because ready went false or the codec was
            // released, not only on output EOS.
            callback?.onPlayerFinished(session)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onPlayerFailure(session, Error.ERR_AUDIO_DECODE_EXCEPTION)
            // Cleared before release, which runs on this same thread, so it does not spend its
            // full 500 ms waiting for the loop it is called from.
            decoding.set(false)
            release()
        } finally {
            decoding.set(false)
        }
    }

    fun release() {
        if (released.compareAndSet(false, true)) {
            ready = false
            // Wait for the decoding loop to exit
            var waits = 100
            // Waits up to 100 × 5 ms = 500 ms; if decode is still running after that, teardown
            // goes ahead anyway.
            while (waits-- > 0 && decoding.get()) {
                sleepQuietly(5)
            }
            try {
                // Each teardown step has its own try, so a failure in one step does not skip
                // freeing the rest.
                codec?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                codec?.release()
                codec = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // stop is called only while playing.
                if (audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack?.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                audioTrack?.release()
                audioTrack = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                extractor?.release()
                extractor = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.d("player release")
        }
    }

}
