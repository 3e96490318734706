/*
 * Holds a language id and three provider codes: a plain provider, a ttsProvider and an
 * nmtProvider.
 */
package com.fenrorex.universal.entity.ocr;

public class OCRConfig {
    /**
     * Every field is an int, so an unset one reads 0 and the setters accept any value.
     */
    private int langId;
    private int provider;
    private int ttsProvider;
    private int nmtProvider;

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public int getTtsProvider() {
        return ttsProvider;
    }

    public void setTtsProvider(int ttsProvider) {
        this.ttsProvider = ttsProvider;
    }

    public int getNmtProvider() {
        return nmtProvider;
    }

    public void setNmtProvider(int nmtProvider) {
        this.nmtProvider = nmtProvider;
    }
}
