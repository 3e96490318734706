/*
 * Keeps one shared acoustic echo canceler bound to a recording session, and switches audio between
 * speakerphone communication mode and normal mode. speakerphoneEnabled stores allowAEC, and
 * isSupportAEC combines that flag with platform availability. initAEC creates the canceler for a
 * session id and rebuilds it when the id changes. release disables and drops the canceler and
 * resets the stored id to -1. setAECEnabled acts only while a canceler exists and returns false
 * otherwise.
 */
package com.fenrorex.universal.echo

import android.content.Context
import android.media.AudioManager
import android.media.audiofx.AcousticEchoCanceler
import android.os.Handler
import android.os.Looper

import com.fenrorex.logger.Logger
import com.fenrorex.universal.record.Recorder

object AECHelper {

    private var canceler: AcousticEchoCanceler? = null
    var mSessionId = -1
    var allowAEC = false
    private val handler = Handler(Looper.getMainLooper())

    fun speakerphoneEnabled(context: Context, enable: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        allowAEC = enable
        audioManager.mode = if (enable) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = enable
        // allowAEC was set just above, so turning speakerphone off never starts the recorder.
        if (isSupportAEC()) {
            Logger.d("support aec")
            Recorder.startRecord()
            // The recorder runs for 60 ms before the main-thread handler stops it.
            handler.postDelayed({
                Recorder.stopRecord()
            }, 60L)
        } else {
            Logger.d("no support aec")
        }
    }

    fun isSupportAEC(): Boolean {
        return AcousticEchoCanceler.isAvailable() && allowAEC
    }

    /**
     * 创建AEC类，配合麦克风录音使用，sessionId变化时重新创建
     * @param audioSession Int 录音的sessionId
     * @return Boolean 成功返回true，反之false
     */
    fun initAEC(audioSession: Int): Boolean {
        if (canceler == null) {
            Logger.d("init aec")
            mSessionId = audioSession
            canceler = AcousticEchoCanceler.create(audioSession)
            canceler?.enabled = true
        } else {
            // After release the call recurses once and now takes the canceler == null branch with
            // the new id.
            if (audioSession != mSessionId) {//发现id变化，需重新创建
                release()
                Logger.d("reset aec")
                initAEC(audioSession)
            }
        }
        return canceler?.enabled ?: false
    }

    /**
     * 设置AEC的开关
     * @param enable  true为开启，反之关闭
     * @return Boolean 当前的开关状态
     */
    fun setAECEnabled(enable: Boolean): Boolean {
        canceler?.enabled = enable
        return canceler?.enabled ?: false
    }

    /**
     * release and reset global params
     */
    fun release() {
        Logger.d("release aec")
        mSessionId = -1
        canceler?.enabled = false
        canceler?.release()
        canceler = null
    }

}
