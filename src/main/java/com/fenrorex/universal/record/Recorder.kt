/*
 * Captures 16 kHz mono 16-bit PCM from the microphone through one shared AudioRecord and streams
 * the bytes to a callback from a background thread. startRecord takes a class-level lock, creates
 * the record if needed, starts it and spawns the read thread; stopRecord only clears isRecording.
 * The read thread then leaves its loop, stops and releases the record, reports onFinish and sets
 * record to null, so the next start builds a fresh instance. Errors are returned as codes and also
 * passed to onError.
 */
package com.fenrorex.universal.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error

object Recorder {

    val UNIT_FREQUENCY = 1600
    /**
     * This gives 3200 bytes per read: 1600 samples of 2 bytes each, which at 16000 Hz is 100 ms of
     * audio.
     */
    val BUFFER_SIZE = UNIT_FREQUENCY * 1 * 16 / 8
    private var bufferSize = BUFFER_SIZE
    private const val frequency = 16000 //采样率
    private const val channelConfiguration = AudioFormat.CHANNEL_IN_MONO // 通道格式
    private const val encodingBitRate = AudioFormat.ENCODING_PCM_16BIT // 编码格式

    init {
        AudioRecord.getMinBufferSize(frequency, channelConfiguration, encodingBitRate)
    }

    /** create buffer base on bufferSize */
    private var buffer = ByteArray(bufferSize)

    @Volatile
    private var record: AudioRecord? = createRecord()
    @Volatile
    var isRecording = false
    var callback: IRecordCallback? = null

    private fun createRecord(): AudioRecord {
        // The internal buffer is twice the read size, 6400 bytes.
        return AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, encodingBitRate, bufferSize * 2)
    }

    /** start to record audio */
    fun startRecord(): Int = synchronized(Recorder::class.java) {
        tryStart()
    }

    /** init and prepare record */
    private fun tryStart(): Int {
        // 0 means started; 4001 already recording, 4002 unexpected failure, 4003 record could not
        // initialize.
        var error: Int = 0
        // Rebuilds the record when a previous session or a failed start has set it to null.
        record = record ?: createRecord()
        try {
            if (!isRecording) {
                // 3 (recording) when the record still records while its read thread stops
                val state = if (record?.recordingState == AudioRecord.RECORDSTATE_RECORDING) 3 else record?.state
                when {
                    state == AudioRecord.STATE_INITIALIZED -> {
                        Logger.d("record initialized")
                        record?.startRecording()
                        isRecording = true
                        callback?.onStarted()
                        readRecord()
                    }
                    // The broken instance is released and dropped, so a later start retries with a
                    // new one.
                    state == AudioRecord.STATE_UNINITIALIZED -> {
                        Logger.w("record uninitialized")
                        error = Error.ERR_AUDIO_RECORD_UNINIT
                        try {
                            record?.stop()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                        record?.release()
                        record = null
                    }
                    state == 3 -> {
                        Logger.w("record recording")
                        error = Error.ERR_AUDIO_RECORD_USE
                    }
                }
            } else {
                Logger.w("record recording")
                error = Error.ERR_AUDIO_RECORD_USE
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            error = Error.ERR_AUDIO_RECORD_START
        }
        if (error != 0) callback?.onError(error)
        return error
    }

    /** start a new thread to read audio data */
    private fun readRecord() {
        Thread {
            try {
                while (isRecording && null != record) {
                    record?.apply {
                        /**
                         * The read blocks until data arrives. The copy lets the shared buffer be
                         * reused by the next read without changing bytes already handed to the
                         * callback.
                         */
                        val read = read(buffer, 0, bufferSize)
                        if (read > 0) callback?.onAudio(buffer.copyOfRange(0, read))
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onError(Error.ERR_AUDIO_RECORD_EXCEPTION)
            } finally {
                // This uses the same lock as startRecord, so a new start cannot create or start a
                // record while this block tears the old one down.
                synchronized(Recorder::class.java) {
                    try {
                        isRecording = false
                        record?.stop()
                        record?.release()
                        callback?.onFinish()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The record is nulled even when stop or release throws, so the next start
                        // never reuses a released record.
                        record = null
                    }
                }
            }
        }.start()
    }

    /** stop recording; the read thread then releases the record */
    fun stopRecord() {
        synchronized(Recorder::class.java) {
            isRecording = false
        }
    }
}
