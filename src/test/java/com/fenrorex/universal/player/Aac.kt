package com.fenrorex.universal.player

import android.media.MediaFormat
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The device's AAC file reading: the extractor gives [pcm] as the file's audio track, the decoder passes it on. */
object Aac {
    fun install(path: String, pcm: ByteArray) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), pcm)
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
            ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
    }
}
