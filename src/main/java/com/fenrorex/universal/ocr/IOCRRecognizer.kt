package com.fenrorex.universal.ocr

import com.fenrorex.universal.entity.ocr.OCRRequest

/**
 * OCR engine, registered by provider id with OCRRecognizer.
 */
interface IOCRRecognizer {

    fun cancle(session: Int)

    fun recognize(body: OCRRequest)

    fun callback(callback: IOCRCallback?)
}
