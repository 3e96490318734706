/*
 * Wraps the list of OCRConfig entries, which is stored and returned by reference.
 */
package com.fenrorex.universal.entity.ocr;

import java.util.List;

public class OCRBean {
    private List<OCRConfig> ocr;

    public List<OCRConfig> getOcr() {
        return ocr;
    }

    public void setOcr(List<OCRConfig> ocr) {
        this.ocr = ocr;
    }
}
