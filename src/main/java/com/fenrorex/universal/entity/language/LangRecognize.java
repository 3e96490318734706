/*
 * Plain data holder for a language's recognition settings: an int provider, an int stream
 * provider, a language string and an int support value, with getters, setters and a field-by-field
 * copy.
 */
package com.fenrorex.universal.entity.language;

public class LangRecognize {

    private int provider;
    private String language;

    private int support;
    private int streamProvider;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getStreamProvider() {
        return streamProvider;
    }

    public void setStreamProvider(int streamProvider) {
        this.streamProvider = streamProvider;
    }

    /**
     * The copy is a new object, so later setter calls on it do not reach the original. The
     * language String reference is shared, which is harmless because Strings are immutable.
     */
    public LangRecognize copy() {
        LangRecognize copy = new LangRecognize();
        copy.provider = provider;
        copy.language = language;
        copy.support = support;
        copy.streamProvider = streamProvider;
        return copy;
    }

    @Override
    public String toString() {
        return "LangRecognize{" +
                "provider=" + provider +
                ", language='" + language + '\'' +
                ", support=" + support +
                '}';
    }
}
