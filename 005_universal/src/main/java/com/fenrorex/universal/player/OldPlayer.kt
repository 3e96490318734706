/*
 * Plays audio for a numbered session in one of two ways. playByFile decodes a local file on a
 * private Worket thread and writes 16-bit PCM to an AudioTrack. playByUri hands a Uri to an
 * AndroidPlayer and forwards its events. Both report through callback, and the worker reads the
 * shared sessionId when it reports. The worker prepares the extractor, track and decoder, loops
 * until end of stream or until running is cleared, then releases everything itself; stopPlay tears
 * down both paths.
 */
package com.fenrorex.universal.player

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri

import com.fenrorex.logger.Logger
import com.fenrorex.universal.player.ijk.AndroidPlayer
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback

class OldPlayer {
    private var decodeThread: Worket?=null
    /**
     * Written by each play call and read by the worker and by playByUri's failure path when they
     * report; AndroidPlayer events carry their own sid instead.
     */
    private var sessionId = 0
    private var player: AndroidPlayer?=null
    var callback:IPlayerCallback?=null
    /**
     * Set true by the worker only when prepare succeeds, and cleared by stopPlay and by the
     * worker's release; playByUri does not touch it.
     */
    var isPlaying =false

    /**
     * Each call starts a new decode thread; a thread left by an earlier call is released first, so
     * two threads never write audio.
     */
    fun playByFile(session:Int,filePath:String){
        // This runs on the caller's thread and blocks it for at least the 100 ms sleep inside
        // release before the new thread is created.
        decodeThread?.release()
        sessionId=session
        decodeThread =  Worket(filePath)
        decodeThread?.start()
    }


    /**
     * Unlike playByFile, playback runs inside AndroidPlayer and its events are forwarded to
     * callback; failures while starting are printed and reported through the failure callback.
     */
    fun playByUri(context: Context,session: Int, uri: Uri) {
        sessionId=session
        try {
            // If stopping or releasing the previous player throws, no new player is built and
            // failure is reported below.
            player?.stop()
            player?.release()
            player = AndroidPlayer()
            player?.setCallback(object : IMediaPlayerCallback {
                override fun onStart(sid: Int) {
                    callback?.onPlayerStarted(sid)
                }

                override fun onFinish(sid: Int) {
                    callback?.onPlayerFinished(sid)
                }

                override fun onError(sid: Int,errCode:Int) {
                    callback?.onPlayerFailure(sid,errCode)
                }

                override fun onStop(sid: Int) {
                }

            })
            player?.start(context, uri,sessionId)
        } catch (e: Exception) {
            e.printStackTrace()
            // Code 4005 is the one failure code used everywhere in this class, including by the
            // worker.
            callback?.onPlayerFailure(sessionId,4005)
        }
    }


    fun stopPlay() {
        isPlaying =false
        // Each teardown has its own try, so a failure in the worker's release still lets the
        // AndroidPlayer be stopped and released.
        try {
            decodeThread?.release()
            Logger.i("destroy player decode")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            player?.stop()
            player?.release()
            player = null
            Logger.i("destroy aac player")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private inner class Worket(private val filePath:String) : Thread() {
        /**
         * Volatile because release clears it from another thread while the loop rereads it on each
         * pass.
         */
        @Volatile private var running = false
        private var audioTrack:AudioTrack?=null
        private val mimeType = "audio/mp4a-latm"
        private var extractor: MediaExtractor?=null
        private var codec: MediaCodec?=null

        override fun run() {
            super.run()
            // prepare's result both enables the loop and sets the outer isPlaying; onPlayerStarted
            // fires only once the decoder and AudioTrack are running.
            running = prepare()
            isPlaying = running
            if (running) {
                callback?.onPlayerStarted(sessionId)
                decodeLoop()
            }
            // Runs even after a failed prepare, so partly built objects are freed; if stopPlay or
            // playByFile already released, codec and audioTrack are null here and are skipped.
            release()
        }

        private fun prepare():Boolean{
            var prepared = false
            try {
                extractor = MediaExtractor()
                Logger.i( "play file path : $filePath")
                extractor?.setDataSource(filePath)

                var format:MediaFormat?=null
                // The first track whose MIME type starts with "audio/" is selected; with none,
                // format stays null and the fallback below is used.
                for (i in 0 until (extractor?.trackCount ?: 0)) {
                    val temp = extractor?.getTrackFormat(i)!!
                    val mime = temp.getString(MediaFormat.KEY_MIME)
                    if (mime.startsWith("audio/")) {
                        extractor?.selectTrack(i)
                        format = temp
                        break
                    }
                }


                val mimetype:String
                if (format==null){
                    // Fallback is AAC LC at 16000 Hz with one channel, so the AudioTrack below
                    // opens at 16000 Hz with CHANNEL_OUT_MONO.
                    format = MediaFormat.createAudioFormat(mimeType, 16000, 1)
                    format.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                    mimetype = mimeType
                } else {
                    mimetype = format.getString(MediaFormat.KEY_MIME)
                }

                val sampleRate = format!!.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                // A channel count of 2 selects stereo output; every other count selects mono.
                val channelConfig = if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2)
                    AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
                val min = AudioTrack.getMinBufferSize(sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT)
                // Output is 16-bit PCM with the track's sample rate and channel layout.
                audioTrack = AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        min,
                        AudioTrack.MODE_STREAM)
                // In MODE_STREAM the track starts playing before any data and plays PCM as write
                // supplies it.
                audioTrack?.play()

                codec = MediaCodec.createDecoderByType(mimetype)
                codec?.configure(format, null, null, 0)
                codec?.start()
                prepared = true
            } catch (e: Exception) {
                e.printStackTrace()
                // Any setup exception, such as an unreadable path or no decoder for the MIME type,
                // is reported once here and prepare returns false.
                callback?.onPlayerFailure(sessionId,4005)
            }
            return prepared

        }

        /**
         * 循环解码并写入 AudioTrack
         */
        private fun decodeLoop(){
                var inputBuffers = codec?.inputBuffers
                var outputBuffers = codec?.outputBuffers

                val bufferInfo = MediaCodec.BufferInfo()
                // 10 000 µs is 10 ms per dequeue, so one pass blocks on the codec for about 20 ms
                // at most before running is checked again.
                val kTimeOutUs: Long = 10000
                var sawInputEOS = false
                var sawOutputEOS = false

            try {
                // The loop runs until the decoder emits end of stream, release clears running, or
                // codec becomes null.
                while (!sawOutputEOS && running) {
                    if (!sawInputEOS) {
                        // A null codec yields -1, which is handled like no free input buffer on
                        // this pass.
                        val inputBufIndex = codec?.dequeueInputBuffer(kTimeOutUs) ?: -1
                        if (inputBufIndex >= 0) {
                            val dstBuf = inputBuffers?.get(inputBufIndex)
                            val sampleSize = extractor?.readSampleData(dstBuf, 0) ?: -1

                            // A negative size means the extractor has no more data; an empty
                            // buffer flagged END_OF_STREAM tells the decoder to drain, and no more
                            // input is read.
                            if (sampleSize < 0) {
                                sawInputEOS = true
                                codec?.queueInputBuffer(inputBufIndex, 0, 0, 0L, BUFFER_FLAG_END_OF_STREAM)
                            } else {
                                val presentationTimeUs = extractor?.sampleTime ?: -1L
                                if (presentationTimeUs >= 0) {
                                    codec?.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0)
                                    extractor?.advance()
                                } else sawInputEOS = true

                            }
                        }

                    }

                    // -255 marks a released (null) decoder
                    val res = codec?.dequeueOutputBuffer(bufferInfo, kTimeOutUs) ?: -255
                    if (res >= 0) {
                        // Codec config buffers carry setup data rather than PCM, so they are
                        // returned unwritten and the pass restarts.
                        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Logger.i( "audio encoder: codec config buffer")
                            codec?.releaseOutputBuffer(res, false)
                            continue
                        }

                        // Only the window offset to offset+size is copied; for example, offset 0
                        // and size 4096 copies 4096 bytes. In stream mode write blocks until the
                        // bytes are queued, which paces decoding to playback speed.
                        if (bufferInfo.size != 0) {
                            val outBuf = outputBuffers?.get(res)
                            outBuf?.position(bufferInfo.offset)
                            outBuf?.limit(bufferInfo.offset + bufferInfo.size)
                            val bytes = ByteArray(bufferInfo.size)
                            outBuf?.get(bytes)
                            audioTrack?.write(bytes,0,bytes.size)
                        }

                        codec?.releaseOutputBuffer(res, false)
                        if ((bufferInfo.flags and BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Logger.i( "saw output EOS.")
                            sawOutputEOS = true
                        }
                    } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec?.outputBuffers
                        Logger.i( "output buffers have changed.")
                    } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        val oformat = codec?.outputFormat
                        Logger.i( "output format has changed to $oformat")
                    } else if (res == -255) {
                        sawOutputEOS = true
                        Logger.i( "decoder is release")
                    }
                }
                // Normal loop exit includes release clearing running, so a stopped playback also
                // reports finished.
                callback?.onPlayerFinished(sessionId)
            } catch (e:Exception){
                e.printStackTrace()
                // Failure is reported only while running is still set, so an exception caused by
                // release stopping the codec mid-loop stays silent.
                if (running) callback?.onPlayerFailure(sessionId,4005)
            } finally {
                running = false
            }
        }

        /**
         * Called from this thread at the end of run and from other threads via playByFile and
         * stopPlay. The codec is stopped before it is released and the track is stopped only if it
         * is playing. Each step has its own try so one failure does not skip the rest.
         */
        fun release(){
            running = false
            isPlaying = false
            // The loop rechecks running about every 20 ms plus any blocking write, so this pause
            // gives it time to leave before the codec is stopped.
            sleepBriefly()
            try {
                codec?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                codec?.release()
                codec = null
                Logger.i("acc decoder release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                if (audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack?.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                audioTrack?.release()
                audioTrack = null
                Logger.i("acc player release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                extractor?.release()
                Logger.i("acc extractor release")
            }catch (e:Exception){
                e.printStackTrace()
            }
            Logger.i("acc worker release")
        }
    }

    /**
     * Used by the worker's release; an interrupt ends the sleep early and is only printed.
     */
    private fun sleepBriefly(){
        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }
}
