/*
 * Collects audio chunks in one fixed 960000-byte array. When a new chunk would not fit, the array
 * is first trimmed to its most recent bytes. getAudio hands out a copy of everything stored.
 */
package com.fenrorex.universal.vad

import com.fenrorex.logger.Logger

class AudioBuffer {

  private val buffer = ByteArray(960000)
  private var size = 0
  private var lastChunkSize = 0


  fun clean() {
    // Keeps the last three chunk-lengths of bytes and moves them to the front. For example, with
    // size 5000 and a 1000-byte chunk, bytes 2000..4999 move to 0 and size becomes 3000. If the
    // data is no longer than that, it is all dropped.
    val needClean = lastChunkSize * 3
    val off = if (size > needClean) size - needClean else 0
    if (off > 0) System.arraycopy(buffer, off, buffer, 0, needClean)
    size = if (off > 0) needClean else 0
  }

  fun putAudio(cpaudio: ByteArray?) {
    val audio = cpaudio ?: return
    if (audio!!.size <= 0) return

    // This is set before clean runs, so a trim for overflow is sized by the incoming chunk.
    lastChunkSize = audio!!.size

    val avaiable = buffer.size - size
    if (avaiable <= 0) return

    if (avaiable <= audio.size) {
      Logger.w("vad audio overflow")
      clean()
    }

    if (size < 0) size = 0
    val max = audio.size
    if (max > 0) {
      System.arraycopy(audio, 0, buffer, size, max)
      size += max
    }

  }

  /**
   * Returns null when nothing is stored, otherwise a new array holding the stored bytes.
   */
  fun getAudio(): ByteArray? {
      var result: ByteArray? = null
      val len = size
      if (len > 0) {
          result = ByteArray(len)
          System.arraycopy(buffer, 0, result, 0, len)
      }
      return result
  }
}
