/*
 * Dispatches OCR work to recognizers registered by provider id. recognize stores the request's
 * provider, and cancle goes to that stored provider. An unknown id does nothing. callback reaches
 * only the recognizers registered when it is called.
 */
package com.fenrorex.universal.ocr

import android.util.SparseArray
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.entity.ocr.OCRRequest

class OCRRecognizer : IOCRRecognizer {

    private val recognizers = SparseArray<IOCRRecognizer>()

    /**
     * Stays -1 until the first recognize, so an earlier cancle finds nothing unless a recognizer
     * is registered under -1.
     */
    private var currentProvider = -1

    fun register(provider: Int, recognizer: IOCRRecognizer) {
        recognizers?.put(provider, recognizer)
    }

    fun unregister(provider: Int) {
        recognizers?.remove(provider)
    }

    override fun cancle(session: Int) {
        val recognizer = recognizers?.get(currentProvider)
        recognizer?.cancle(session)
    }

    override fun recognize(body: OCRRequest) {
        val config: OCRConfig = body.config
        currentProvider = config.provider
        val recognizer = recognizers?.get(currentProvider)
        recognizer?.recognize(body)
    }

    override fun callback(callback: IOCRCallback?) {
        for (i in 0 until recognizers.size()) {
            val recognizer = recognizers.get(recognizers.keyAt(i))
            recognizer?.callback(callback)
        }
    }
}
