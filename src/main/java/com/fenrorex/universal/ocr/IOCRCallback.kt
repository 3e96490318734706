package com.fenrorex.universal.ocr

/**
 * Callback handed to the OCR engines (IOCRRecognizer.callback); the library itself only passes it
 * on, the engines define what they report through it.
 */
interface IOCRCallback
