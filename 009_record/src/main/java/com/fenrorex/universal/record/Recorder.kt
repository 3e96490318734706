/*
 * Wraps one F1Recorder in a singleton that streams PCM chunks to the shared callback between
 * startRecord and stopRecord.
 */
package com.fenrorex.universal.record

import com.az.a2miclibrary.F1Recorder
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.FenrorexApplication

object Recorder {
    var isRecording = false
    var callback: IRecordCallback? = null
    private var recorder: F1Recorder? = null

    init {
        recorder = F1Recorder.createInstance(FenrorexApplication.getFenrorexContext())
    }

    /**
     * 开始录音
     */
    fun startRecord(): Int {
        // Any exception in these steps makes the method return -1; otherwise it returns 0.
        try {
            Logger.i("start record")
            recorder?.Open()
            recorder?.startRecording(pcmListener)
            isRecording = true
            callback?.onStarted()
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
        return 0
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        try {
            Logger.i("stop record")
            recorder?.Close()
            callback?.onFinish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared outside the try, so the flag resets even when Close or onFinish throws.
        isRecording = false
    }

    /**
     * 录音回调
     */
    private val pcmListener = object : F1Recorder.PcmListener {
        override fun onPcmData(bytes: ByteArray?, size: Int) {
            val length = bytes?.size ?: 0
            // Drops empty chunks and any chunk whose buffer holds fewer than size bytes; a null
            // buffer counts as length 0.
            if (size < 1 || length < size) {
                return
            }
            // Forwards only the first size bytes, so a size of 320 in a 640-byte buffer sends 320
            // bytes.
            callback?.onAudio(bytes!!.copyOfRange(0, size))
        }
    }

}
