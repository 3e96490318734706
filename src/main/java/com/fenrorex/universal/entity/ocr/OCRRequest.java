/*
 * Wraps a single OCRConfig, which is held by reference and is null until set.
 */
package com.fenrorex.universal.entity.ocr;

public class OCRRequest {
    private OCRConfig config;

    public OCRConfig getConfig() {
        return config;
    }

    public void setConfig(OCRConfig config) {
        this.config = config;
    }
}
