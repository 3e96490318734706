/*
 * Reads audio from Recorder.record in a loop while Recorder.isRecording is set and passes each
 * chunk read to Recorder.callback. When the loop ends or fails, it stops and releases the record,
 * signals onFinish and clears the record.
 */
package com.fenrorex.universal.record

/**
 * Description : AudioRecord读取录音音频数据
 */

private object RecorderReadRecord : Runnable {

    override fun run() {
        try {
            while (Recorder.isRecording) {
                if (Recorder.record != null) {
                    val arrayCount = Recorder.record!!.read(Recorder.buffer,
                            0, Recorder.bufferSize)
                    // copyOfRange gives the callback a new array holding only the bytes read,
                    // because buffer is reused on the next read. A read of zero or a negative
                    // result sends nothing.
                    if (arrayCount > 0) Recorder.callback?.onAudio(Recorder.buffer.copyOfRange(0, arrayCount))
                } else {
                    Recorder.isRecording = false
                }
            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            // Only exceptions other than IllegalStateException reach onError. An
            // IllegalStateException just ends the loop and goes on to cleanup.
            Recorder.callback?.onError(4004);
        } finally {
            try {
                Recorder.isRecording = false
                Recorder.record?.stop()
                Recorder.record?.release()
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                Recorder.callback?.onFinish();
                Recorder.record = null
            }
        }
    }
}
