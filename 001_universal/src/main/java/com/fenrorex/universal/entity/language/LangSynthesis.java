package com.fenrorex.universal.entity.language;

/**
 * Carries synthesis settings for one language. Provider, gender and support are ints, and language
 * and voicer are strings, each with an unchecked getter and setter.
 */
public class LangSynthesis {
    private int provider;
    private String language;
    private String voicer;
    private int gender;
    private int support;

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

    public String getVoicer() {
        return voicer;
    }

    public void setVoicer(String voicer) {
        this.voicer = voicer;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes. A null prints as 'null', so an unset field shows
        // up but looks the same as the literal text null.
        return "LangSynthesis{" +
                "provider=" + provider +
                ", language='" + language + '\'' +
                ", voicer='" + voicer + '\'' +
                ", gender=" + gender +
                ", support=" + support +
                '}';
    }
}
