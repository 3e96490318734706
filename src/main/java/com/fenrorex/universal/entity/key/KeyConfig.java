/*
 * Ties a provider code to four Key objects, one each for recognizer, synthesis, translate and ocr.
 */
package com.fenrorex.universal.entity.key;

public class KeyConfig {
    private int provider;
    /**
     * Any of the four Key fields is null if it was never set, so a reader must check it before
     * calling its getters.
     */
    private Key recognizer;
    private Key synthesis;
    private Key translate;
    private Key ocr;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public Key getRecognizer() {
        return recognizer;
    }

    public void setRecognizer(Key recognizer) {
        this.recognizer = recognizer;
    }

    public Key getSynthesis() {
        return synthesis;
    }

    public void setSynthesis(Key synthesis) {
        this.synthesis = synthesis;
    }

    public Key getTranslate() {
        return translate;
    }

    public void setTranslate(Key translate) {
        this.translate = translate;
    }

    public Key getOcr() {
        return ocr;
    }

    public void setOcr(Key ocr) {
        this.ocr = ocr;
    }
}
